package com.dalrolio.timeline.model;

/**
 * Body of fans/follow and fans/unfollow: fromUid acts on targetUid.
 */
public class FansItem extends BaseModel {
    private String fromUid;
    private String targetUid;

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }
}
