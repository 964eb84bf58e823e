/*
 * Keeps one line-based JSON connection to the game server. connect opens the socket and starts a
 * reader thread for it; that thread forwards every incoming object to NetClientManager with this
 * client's uid, and marks the client logged in when a login reply carries ok. socket, writer and
 * the login flag are shared between caller threads and the reader and guarded by this object's
 * lock; each reader changes them only while its socket is still the current one, so a reader of an
 * old connection cannot clear a newer one.
 */
package org.dalvaria.IF;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.cocos2dx.ext.Native;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One connection to the game server, one JSON object a line: {"c":"login"|"ext"|"logout", ...} out,
 * the server's objects in, each handed to the game through NetClientManager.ReceveObj.
 */
public class NetClient {
    private static final String TAG = "NetClient";
    private static final int CONNECT_TIMEOUT_MS = 10000;

    /**
     * Random per client; tags every forwarded object and names the reader thread.
     */
    public final String uid = UUID.randomUUID().toString();
    private Socket socket;
    private Writer writer;
    private String zone;
    /**
     * Volatile because send reads it without taking the lock.
     */
    private volatile boolean loggedIn;
    private boolean blueBox;

    public synchronized boolean connect(String ip, int port, String zone) {
        // Any earlier connection is closed first; its reader then sees another socket and leaves
        // the state alone.
        disconnect();
        this.zone = zone;
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            // Assigned only once connected, so a failed connect leaves socket null and the client
            // disconnected.
            socket = s;
            writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "connect " + ip + ":" + port + " blueBox:" + blueBox, e);
            return false;
        }
        final Socket s = socket;
        new Thread(() -> readLoop(s), "NetClient-" + uid).start();
        return true;
    }

    private void readLoop(Socket s) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                SFSObject obj = SFSObject.newFromJsonData(line);
                if ("login".equals(obj.getUtfString("c"))) {
                    // A reply without "ok" counts as a failed login.
                    boolean ok = Boolean.TRUE.equals(obj.getBool("ok"));
                    synchronized (this) {
                        if (socket == s) {
                            loggedIn = ok;
                        }
                    }
                }
                NetClientManager.ReceveObj(uid, obj);
            }
        } catch (Exception e) {
            Log.d(TAG, "connection closed: " + e);
        }
        // Runs whether the stream ended or reading threw; any exception, including one from
        // parsing a line, ends reading for this connection.
        synchronized (this) {
            if (socket == s) {
                try {
                    s.close();
                } catch (IOException e) {
                    Log.e(TAG, "close", e);
                }
                socket = null;
                loggedIn = false;
            }
        }
    }

    private synchronized boolean write(SFSObject obj) {
        // isConnected takes the same lock, which the calling thread already holds.
        if (writer == null || !isConnected()) {
            return false;
        }
        try {
            // One object per line, flushed at once so it is not held in the writer's buffer.
            writer.write(obj.toJson() + "\n");
            writer.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write", e);
            return false;
        }
    }

    public boolean login(ISFSObject sfso, String username, String passwd) {
        SFSObject obj = new SFSObject();
        obj.putUtfString("c", "login");
        obj.putUtfString("zone", zone);
        obj.putUtfString("user", username);
        obj.putUtfString("pass", passwd);
        if (sfso != null) {
            obj.putSFSObject("p", sfso);
        }
        return write(obj);
    }

    /** An extension request of a logged-in user. */
    public boolean send(String cmd, ISFSObject ifsobj) {
        // Returns false without writing until a login reply with ok has arrived.
        return loggedIn && send1(cmd, ifsobj);
    }

    /** An extension request, before login too. */
    public boolean send1(String cmd, ISFSObject ifsobj) {
        SFSObject obj = new SFSObject();
        obj.putUtfString("c", "ext");
        obj.putUtfString("cmd", cmd);
        if (ifsobj != null) {
            obj.putSFSObject("p", ifsobj);
        }
        return write(obj);
    }

    public boolean logout() {
        SFSObject obj = new SFSObject();
        obj.putUtfString("c", "logout");
        // Cleared before writing, so send refuses at once even if this write fails.
        loggedIn = false;
        return write(obj);
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public synchronized boolean disconnect() {
        if (socket == null) {
            return false;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "disconnect", e);
        }
        socket = null;
        writer = null;
        loggedIn = false;
        return true;
    }

    public boolean setBlueBox(boolean bBlueBox) {
        blueBox = bBlueBox;
        return true;
    }

    /** Hands a server object to the game's net layer. */
    public void ReceveObj(ISFSObject obj) {
        // Sends the uid and the object's JSON joined by '|'.
        Native.postNotification("NetClient.ReceveObj", uid + "|" + obj.toJson());
    }
}
