/*
 * Decides whether an alliance qualifies under a set of thresholds. The thresholds are a minimum
 * time since the alliance was created, a minimum time since joining, an optional allow-list of
 * alliance ids, a minimum member count and a minimum rank. A negative value stands for "unset":
 * unset times fall back to 3 and 6 days, and an unset count or rank turns that check off.
 */
package com.dalrolio.chatservice.chatui.mamager.model;

import com.dalrolio.chatservice.model.TimeManager;

import java.util.HashSet;
import java.util.Set;

public class AllianceConfig {

    private static final long HOUR = 3600000; //1小时
    private static final long DEFAULT_CREATE_TIME = 3 * 24 * HOUR;
    private static final long DEFAULT_JOIN_TIME = 6 * 24 * HOUR;

    final Set<String> mIdSet = new HashSet<>();
    final int mMemberCount;
    final double mCreateTime; //微联盟创建时间
    final double mJoinTime; //微联盟加入时间
    final int mRank; //微联盟巨头等级

    public AllianceConfig() {
        mMemberCount = -1;
        mRank = -1;
        mCreateTime = -1;
        mJoinTime = -1;
    }

    public AllianceConfig(Set<String> idSet, int memberCount, int rank, double createTime, double joinTime) {
        mIdSet.addAll(idSet);
        mMemberCount = memberCount;
        mRank = rank;
        // Times arrive in hours and are stored in milliseconds, e.g. 1.5 becomes 5,400,000. A
        // negative input stays negative and so selects the default in isEnable.
        mCreateTime = createTime * HOUR;
        mJoinTime = joinTime * HOUR;
    }

    public boolean isEnable(AllianceInfo allianceInfo) {
        if (allianceInfo == null) {
            return false;
        }

        long currentTime = TimeManager.getInstance().getCurrentTimeMS();

        // With the default, an alliance created less than 3 × 24 × 3,600,000 = 259,200,000 ms
        // before now is rejected.
        double createTime = mCreateTime < 0 ? DEFAULT_CREATE_TIME : mCreateTime;
        if (currentTime - allianceInfo.getCreateTime() < createTime) {
            return false;
        }

        double joinTime = mJoinTime < 0 ? DEFAULT_JOIN_TIME : mJoinTime;
        if (currentTime - allianceInfo.getJoinTime() < joinTime) {
            return false;
        }

        // An empty id set puts no restriction on the alliance id; a non-empty one works as an
        // allow-list.
        if (mIdSet != null && !mIdSet.isEmpty()) {
            if (!mIdSet.contains(allianceInfo.getAllianceId())) {
                return false;
            }
        }

        // The no-arg constructor sets -1 here, so the member-count and rank checks are skipped in
        // that case.
        if (mMemberCount >= 0) {
            if (allianceInfo.getMemberCount() < mMemberCount) {
                return false;
            }
        }

        if (mRank >= 0) {
            if (allianceInfo.getRank() < mRank) {
                return false;
            }
        }

        return true;
    }
}
