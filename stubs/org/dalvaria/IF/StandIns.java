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
        String configServer = ConfigServerStandIn.start();
        java.util.Arrays.fill(com.dalrolio.chatservice.gswitch.SwitchManager.URLS, configServer + "/switch");
        java.util.Arrays.fill(com.dalrolio.chatservice.config.ConfigManager.URLS, configServer + "/config");
        com.dalrolio.ecg.chatui.skin.SkinManager.URL = SkinServerStandIn.start() + "/skin";
        ConfigServerStandIn.setChatServerUrl(ChatServerStandIn.launch());
        ConfigServerStandIn.setFileServerUrl(FileServerStandIn.launch());
        com.dalrolio.chatservice.model.ConfigManager.cdnUrl = FileServerStandIn.launch() + "/";
        com.dalrolio.timeline.server.TimelineApiServer.start();
        com.dalrolio.chatservice.chatui.mamager.ChatFileManager.FILE_UPLOAD_URL = UploadServerStandIn.launch();
        com.dalrolio.chatservice.translate.TranslateManager.URL = TranslateServiceStandIn.launch();
        com.dalrolio.chatservice.chatui.log.LogReportManager.URL = ReportServerStandIn.launch() + "/log";
    }
}
