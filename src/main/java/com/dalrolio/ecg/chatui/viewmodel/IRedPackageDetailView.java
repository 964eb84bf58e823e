/*
 * Defines the red package detail screen: receive count, tip and status texts, an icon, whether the
 * package is valid, and its sender and receiver rows as IRedPackageFriendView.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import android.graphics.drawable.Drawable;

import com.dalrolio.ecg.chatui.data.model.IRedPackageDetail;

import java.util.List;

/**
 * What the red package detail screen shows.
 */
public interface IRedPackageDetailView {

    boolean hasReceive();

    String getReceiveCount();

    String getReceiveTip();

    String getReceiveStatus();

    Drawable getIconDrawable();

    String getStatusTip();

    boolean isValid();

    IRedPackageDetail getRedPackageDetail();

    IRedPackageFriendView getSender();

    List<IRedPackageFriendView> getReceiverList();
}
