package com.dalrolio.chatservice.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One @-mention of a message (fastjson bean, sent to the chat server and kept with drafts).
 */
public class InputAtContent {
    private String uid;
    private String atNameText;
    private String lang;
    private int startPos;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAtNameText() {
        return atNameText;
    }

    public void setAtNameText(String atNameText) {
        this.atNameText = atNameText;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    /**
     * Only a mention of the NPC carries a language (the game language, set when it is written).
     */
    @JSONField(serialize = false)
    public boolean isNpcAt() {
        return !TextUtils.isEmpty(lang);
    }
}
