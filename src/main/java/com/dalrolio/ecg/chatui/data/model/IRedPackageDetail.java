package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

/**
 * A red package's detail as the game reports it: who sent it and who received what.
 */
public interface IRedPackageDetail {

    String getId();

    int getType();

    boolean hasReceive();

    int getStatus();

    int getReceiveMaxCount();

    int getReceivedCount();

    String getItemId();

    int getItemMaxCount();

    int getItemReceivedCount();

    int getReceiveCount();

    boolean isValid();

    IRedPackageFriend getSender();

    List<IRedPackageFriend> getReceiverList();

    interface IRedPackageFriend {

        IFriend getFriend();

        IRedPackageDetail getRedPackage();

        long getTime();

        int getReceiverCount();

        boolean isSender();
    }
}
