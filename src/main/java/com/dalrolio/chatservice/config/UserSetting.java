package com.dalrolio.chatservice.config;

/**
 * The user's own settings kept on the config server (alliance push).
 */
public class UserSetting {

    private volatile boolean alliancePush = true;

    public boolean isAlliancePush() {
        return alliancePush;
    }

    public void setAlliancePush(boolean alliancePush) {
        this.alliancePush = alliancePush;
    }
}
