package com.dalrolio.chatservice.chatui.listener;

import android.app.Activity;

import com.dalrolio.chatservice.model.MsgItem;

/**
 * What the red package screens hear: detail data from the game, a package's status, a request to
 * show a package's detail.
 */
public interface RedPackageListener {

    void onReceiveRedPackageInfo(int redPacketType, String json);

    void onReceiveRedPackageStatus(String redPackageId, int status);

    void showRedPackageDetail(Activity activity, MsgItem msgItem, String action);
}
