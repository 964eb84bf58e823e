package com.dalrolio.timeline.model;

/**
 * A private message between timeline users (coreData/message/&lt;id&gt;), the body of message/send.
 */
public class MsgInfo extends BaseModel {
    private int version;

    public void setVersion(int version) {
        this.version = version;
    }
}
