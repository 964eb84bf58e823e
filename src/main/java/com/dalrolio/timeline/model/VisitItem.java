package com.dalrolio.timeline.model;

/**
 * Body of user/visit: fromUid acts on targetUid.
 */
public class VisitItem extends BaseModel {
    private String fromUid;
    private String targetUid;

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }
}
