package com.dalrolio.chatservice.ndk;

/**
 * Payment results reported to the game, each with its code and action name.
 */
public enum ECGNdkConstant {
    PAY_FAILED(1, "payFailed"),
    PAY_EXCEPTION(2, "payException"),
    PAY_UNKNOW(3, "payUnknow");

    private final int code;
    private final String action;

    ECGNdkConstant(int code, String action) {
        this.code = code;
        this.action = action;
    }

    public int getCode() {
        return code;
    }

    public String getAction() {
        return action;
    }
}
