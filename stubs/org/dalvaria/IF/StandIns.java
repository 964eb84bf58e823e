package org.dalvaria.IF;

/**
 * Starts the stand-ins of the game's servers and outside services in this process, on 127.0.0.1, and
 * points the module's own settings (switch/config URLs, chat server address, ...) at them. The game
 * stand-in calls it before it starts the chat module; a real game would reach its real servers.
 */
public final class StandIns {
    private static boolean started;

    private StandIns() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        ConfigServerStandIn.setChatServerUrl(ChatServerStandIn.launch());
        ConfigServerStandIn.setFileServerUrl(FileServerStandIn.launch());
        com.dalrolio.timeline.server.TimelineApiServer.start();
        // the chat's voice upload URL (by name, while ChatFileManager may not be built yet)
        try {
            Class.forName("com.dalrolio.chatservice.chatui.mamager.ChatFileManager")
                    .getField("FILE_UPLOAD_URL").set(null, UploadServerStandIn.launch());
        } catch (ReflectiveOperationException e) {
            System.err.println("StandIns: ChatFileManager not built: " + e);
        }
        com.dalrolio.chatservice.translate.TranslateManager.URL = TranslateServiceStandIn.launch();
    }
}
