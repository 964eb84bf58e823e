package com.dalrolio.chatservice.chatui.mamager.model;

/**
 * The game's answer to a red-package payment (Gson bean): status 0 is success.
 */
public class RedPackagePayItemResult {
    private int status;
    private String errorMsg;

    public int getStatus() {
        return status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
