package com.dalrolio.timeline.model;

import java.io.Serializable;

/**
 * Base of the bodies sent to the timeline API; HttpController stamps the app id on each.
 */
public class BaseModel implements Serializable {
    private String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
