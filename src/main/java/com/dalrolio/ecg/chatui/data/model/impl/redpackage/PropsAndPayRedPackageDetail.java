/*
 * Presents a PropsAndPayEntry as an IRedPackageDetail for the red-package UI. Limits and status
 * are read from the entry's info and status fields, while the received item total and the current
 * user's share are computed from its records. The sender and each record are wrapped in nested
 * IRedPackageFriend objects that refer back to this detail, and the sender's own received count is
 * the package-wide receive count.
 */
package com.dalrolio.ecg.chatui.data.model.impl.redpackage;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IRedPackageDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 道具 & 付费 红包详情
 */
public class PropsAndPayRedPackageDetail extends BaseRedPackageDetail {
    protected final PropsAndPayEntry mEntry;

    PropsAndPayRedPackageDetail(PropsAndPayEntry entry, int channelType) {
        super(channelType);
        mEntry = entry;
    }

    @Override
    public boolean hasReceive() {
        // A null records list means not received; null records inside it are skipped by
        // isCurrentUser.
        if (mEntry.records == null) {
            return false;
        }
        for (PropsAndPayEntry.Record o : mEntry.records) {
            if (isCurrentUser(o)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getId() {
        // Unlike the holiday detail, the id uses the server ID carried in the entry's ext rather
        // than the current user's.
        return mEntry.info.id + "_" + mEntry.ext.serverId;
    }

    @Override
    public int getStatus() {
        return mEntry.status;
    }

    @Override
    public int getReceiveMaxCount() {
        return mEntry.info.count;
    }

    @Override
    public int getReceivedCount() {
        return mEntry.info.receiveCount;
    }

    @Override
    public int getItemMaxCount() {
        return mEntry.info.goldCount;
    }

    @Override
    public int getItemReceivedCount() {
        // Sums the value of every record, counting null records as 0; for example values 5, null
        // and 3 give 8.
        int total = 0;
        if (mEntry.records != null) {
            for (PropsAndPayEntry.Record o : mEntry.records) {
                total += o == null ? 0 : o.value;
            }
        }
        return total;
    }

    @Override
    public int getReceiveCount() {
        // The hasReceive guard ensures records is non-null before the loop below runs.
        if (!hasReceive()) {
            return 0;
        }
        // If the current user has several records, only the first one's value is returned.
        for (PropsAndPayEntry.Record o : mEntry.records) {
            if (isCurrentUser(o)) {
                return o.value;
            }
        }
        return 0;
    }

    @Override
    public boolean isValid() {
        // A detail counts as valid only when the entry's info carries a non-empty id.
        return !TextUtils.isEmpty(mEntry.info.id);
    }

    @Override
    public IRedPackageDetail.IRedPackageFriend getSender() {
        return new PropsAndPaySender(this);
    }

    @Override
    public List<IRedPackageFriend> getReceiverList() {
        List<IRedPackageFriend> list = new ArrayList<>();
        // Each record must be non-null here, because the receiver constructor reads its fields
        // directly.
        if (mEntry.records != null && !mEntry.records.isEmpty()) {
            for (PropsAndPayEntry.Record o : mEntry.records) {
                list.add(new PropsAndPayReceiver(this, o));
            }
        }
        return list;
    }

    private boolean isCurrentUser(PropsAndPayEntry.Record o) {
        if (o == null || o.uid == null) {
            return false;
        }
        return o.uid.equals(UserManager.getInstance().getCurrentUserId());
    }

    static class PropsAndPayReceiver implements IRedPackageDetail.IRedPackageFriend {
        private final PropsAndPayRedPackageDetail mRedPackage;
        private final PropsAndPayEntry.Record mRecord;
        private final IFriend mFriend;

        public PropsAndPayReceiver(PropsAndPayRedPackageDetail entry, PropsAndPayEntry.Record record) {
            mRedPackage = entry;
            mRecord = record;

            mFriend = new FriendImpl(record.uid, record.name, record.headPic, record.headPicVer);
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
            // The record time is passed through unchanged, with no seconds-to-milliseconds
            // conversion as in the holiday detail.
            return mRecord.time;
        }

        @Override
        public int getReceiverCount() {
            return mRecord.value;
        }

        @Override
        public boolean isSender() {
            return false;
        }
    }

    static class PropsAndPaySender implements IRedPackageDetail.IRedPackageFriend {
        private final PropsAndPayRedPackageDetail mRedPackage;
        private final IFriend mFriend;

        public PropsAndPaySender(PropsAndPayRedPackageDetail entry) {
            mRedPackage = entry;

            // The sender's identity comes from the entry's info fields.
            mFriend = new FriendImpl(entry.mEntry.info.uid, entry.mEntry.info.name, entry.mEntry.info.headPic, entry.mEntry.info.headPicVer);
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
            return mRedPackage.mEntry.info.time;
        }

        @Override
        public int getReceiverCount() {
            // This is the same package-wide count that getReceivedCount returns, not an amount the
            // sender took.
            return mRedPackage.mEntry.info.receiveCount;
        }

        @Override
        public boolean isSender() {
            return true;
        }
    }
}
