/*
 * Process-wide holder of config settings: init passes URLS to the ConfigInterface factory, which
 * fetches the config, and parsed settings are swapped in through the setters. getInstance uses
 * double-checked locking on a volatile field, so concurrent first calls still build one instance.
 */
package com.dalrolio.chatservice.config;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.impl.ConfigInterface;

/**
 * Settings from the config server. init() blocks while the config is fetched (with retries);
 * until an answer is parsed the settings keep their defaults.
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";

    public static final String[] URLS = new String[]{
            "https://api-config.primary.example/api/v1/config",
            "https://api-config.secondary.example/api/v1/config"};

    private static volatile ConfigManager sInstance;

    /**
     * Volatile so a setting replaced on another thread is seen by readers; a default ChatSetting
     * serves until then.
     */
    private volatile ChatSetting chatSetting = new ChatSetting();
    /**
     * Stays null until set, and AutoTranslateConfig.parse returns null without an autoTranslate
     * section, so readers must handle null.
     */
    private volatile AutoTranslateConfig autoTranslateConfig;
    /**
     * One object for the life of the process, unlike the two replaceable settings.
     */
    private final UserSetting userSetting = new UserSetting();

    public static ConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (ConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ConfigManager();
                }
            }
        }
        return sInstance;
    }

    private ConfigManager() {
    }

    public void init() {
        SDKLog.d(TAG, "init");
        ConfigInterface.Factory.create(URLS).initConfig();
    }

    public void setInitResult(boolean initResult) {
        SDKLog.d(TAG, "setInitResult:" + initResult);
    }

    public ChatSetting getChatSetting() {
        return chatSetting;
    }

    public void setChatSetting(ChatSetting chatSetting) {
        this.chatSetting = chatSetting;
    }

    public AutoTranslateConfig getAutoTranslateConfig() {
        return autoTranslateConfig;
    }

    public void setAutoTranslateConfig(AutoTranslateConfig autoTranslateConfig) {
        this.autoTranslateConfig = autoTranslateConfig;
    }

    public UserSetting getUserSetting() {
        return userSetting;
    }
}
