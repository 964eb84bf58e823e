/*
 * Presents a HolidayEntry as an IRedPackageDetail for the red-package UI. The counts come straight
 * from the entry's fields, while whether the current user received anything is found by scanning
 * the entry's infos for the current user's uid. The sender and each receiver are wrapped in small
 * IRedPackageFriend objects that keep a reference back to this detail. The sender's details are
 * read from the entry's send fields.
 */
package com.dalrolio.ecg.chatui.data.model.impl.redpackage;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IRedPackageDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 节日红包详情
 */
public class HolidayRedPackageDetail extends BaseRedPackageDetail {
    private final HolidayEntry mEntry;

    HolidayRedPackageDetail(HolidayEntry entry, int channelType) {
        super(channelType);
        mEntry = entry;
    }

    @Override
    public String getId() {
        // The id joins the package's redId with the current user's serverId, not a server ID
        // stored in the entry.
        return mEntry.ext.redId + "_" + UserManager.getInstance().getCurrentUser().serverId;
    }

    @Override
    public boolean hasReceive() {
        // Null entries inside infos are skipped by isCurrentUser, but a null infos list simply
        // means not received.
        if (mEntry.infos == null) {
            return false;
        }
        for (HolidayEntry.Info o : mEntry.infos) {
            if (isCurrentUser(o)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getStatus() {
        // Status depends only on receipt by the current user: 0 once received, otherwise 1.
        if (hasReceive()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getReceiveMaxCount() {
        return mEntry.max;
    }

    @Override
    public int getReceivedCount() {
        return mEntry.total;
    }

    @Override
    public String getItemId() {
        return mEntry.itemId;
    }

    @Override
    public int getItemMaxCount() {
        return mEntry.itemMax;
    }

    @Override
    public int getItemReceivedCount() {
        return mEntry.itemCount;
    }

    @Override
    public int getReceiveCount() {
        return mEntry.count;
    }

    @Override
    public boolean isValid() {
        // A detail counts as valid only when the entry names a sender uid.
        return !TextUtils.isEmpty(mEntry.sendUid);
    }

    @Override
    public IRedPackageDetail.IRedPackageFriend getSender() {
        return new HolidaySender(this);
    }

    @Override
    public List<IRedPackageFriend> getReceiverList() {
        List<IRedPackageFriend> list = new ArrayList<>();
        // Each element of infos must be non-null here, because the receiver constructor reads its
        // fields directly.
        if (mEntry.infos != null && !mEntry.infos.isEmpty()) {
            for (HolidayEntry.Info o : mEntry.infos) {
                list.add(new HolidayReceiver(this, o));
            }
        }
        return list;
    }

    private boolean isCurrentUser(HolidayEntry.Info info) {
        if (info == null || info.uid == null) {
            return false;
        }
        return info.uid.equals(UserManager.getInstance().getCurrentUserId());
    }

    static class HolidayReceiver implements IRedPackageDetail.IRedPackageFriend {
        private final HolidayRedPackageDetail mRedPackage;
        private final HolidayEntry.Info mInfo;
        private final IFriend mFriend;

        public HolidayReceiver(HolidayRedPackageDetail entry, HolidayEntry.Info info) {
            mRedPackage = entry;
            mInfo = info;

            // The friend is built once at construction, so later changes to the info's fields are
            // not reflected.
            mFriend = new FriendImpl(info.uid, info.name, info.headPic, info.headPicVer);
        }

        @Override
        public IFriend getFriend() {
            return mFriend;
        }

        @Override
        public IRedPackageDetail getRedPackage() {
            return mRedPackage;
        }

        @Override
        public long getTime() {
            // The seconds value is widened to long before multiplying, so for example 3,000,000
            // seconds gives 3,000,000,000 milliseconds instead of overflowing int.
            return (long) mInfo.time * 1000;
        }

        @Override
        public int getReceiverCount() {
            return mInfo.value;
        }

        @Override
        public boolean isSender() {
            return false;
        }
    }

    static class HolidaySender implements IRedPackageDetail.IRedPackageFriend {
        private final HolidayRedPackageDetail mRedPackage;
        private final IFriend mFriend;

        public HolidaySender(HolidayRedPackageDetail entry) {
            mRedPackage = entry;

            mFriend = new FriendImpl(entry.mEntry.sendUid, entry.mEntry.sendName, entry.mEntry.sendHeadPic, entry.mEntry.sendHeadPicVer);
        }

        @Override
        public IFriend getFriend() {
            return mFriend;
        }

        @Override
        public IRedPackageDetail getRedPackage() {
            return mRedPackage;
        }

        @Override
        public long getTime() {
            // The 1000L literal promotes the product to long, converting seconds to milliseconds
            // without int overflow.
            return mRedPackage.mEntry.addingTime * 1000L;
        }

        @Override
        public int getReceiverCount() {
            // The sender's own received amount is always reported as 0.
            return 0;
        }

        @Override
        public boolean isSender() {
            return true;
        }
    }
}
