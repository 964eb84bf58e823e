package org.dalvaria.IF;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game server (SmartFoxServer 2X) that NetClient talks to, on 127.0.0.1, one JSON
 * object a line: "login" logs the user into the zone (a user name is needed), "ext" runs an extension
 * request (it is kept in requests and answered with its command and params), "logout" logs out.
 */
public final class GameServerStandIn {
    private static ServerSocket sServer;
    /** The extension requests received, as "user|cmd|params". */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    private GameServerStandIn() {
    }

    /** Starts the server (once) and returns its port. */
    public static synchronized int launch() {
        if (sServer == null) {
            try {
                sServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new IllegalStateException("game server stand-in: " + e, e);
            }
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket s = sServer.accept();
                        new Thread(() -> serve(s), "GameServerStandIn-client").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "GameServerStandIn");
            accept.setDaemon(true);
            accept.start();
        }
        return sServer.getLocalPort();
    }

    private static void serve(Socket s) {
        String user = null;
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                SFSObject req = SFSObject.newFromJsonData(line);
                String c = req.getUtfString("c");
                SFSObject res = new SFSObject();
                res.putUtfString("c", c);
                if ("login".equals(c)) {
                    String name = req.getUtfString("user");
                    boolean ok = name != null && !name.isEmpty();
                    user = ok ? name : null;
                    res.putBool("ok", ok);
                    res.putUtfString("zone", req.getUtfString("zone"));
                    res.putUtfString("user", name);
                } else if ("ext".equals(c)) {
                    requests.add(user + "|" + req.getUtfString("cmd") + "|"
                            + (req.containsKey("p") ? req.getSFSObject("p").toJson() : "{}"));
                    res.putUtfString("cmd", req.getUtfString("cmd"));
                    if (req.containsKey("p")) {
                        res.putSFSObject("p", req.getSFSObject("p"));
                    }
                } else if ("logout".equals(c)) {
                    user = null;
                } else {
                    res.putUtfString("error", "unknown request");
                }
                out.write(res.toJson() + "\n");
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }
}
