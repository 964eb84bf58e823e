package com.dalrolio.timeline.model;

/**
 * Body of user/update: the user and the profile fields to change.
 */
public class UpdatePersonInfo extends BaseModel {
    private String uid;
    private String headBoxImagePath;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setHeadBoxImagePath(String headBoxImagePath) {
        this.headBoxImagePath = headBoxImagePath;
    }
}
