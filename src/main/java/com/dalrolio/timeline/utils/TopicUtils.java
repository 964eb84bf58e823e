/*
 * Converts Firebase snapshots into lists of collected-topic records and timeline items. The
 * collected records can be keyed by topic id and used to sort timeline items, most recently
 * collected first. Read failures are logged and become empty lists. canClick decides whether a
 * special text is clickable by comparing its required version with the running app version.
 */
package com.dalrolio.timeline.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.timeline.model.SpecialText;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.TopicCollect;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TopicUtils {


    private static final String TAG = "TopicUtils";

    /**
     * Unlike wrap, this keeps whatever TopicCollect.wrap returns, null included. wrapCollectMap
     * later skips null entries.
     */
    public static List<TopicCollect> wrapTopicCollects(DataSnapshot dataSnapshot){
        try {
            if (dataSnapshot == null || !dataSnapshot.exists()) {
                throw new IllegalArgumentException("DataSnapshot is null or not exist!!!");
            }

            LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "dataSnapshot count:",
                    (int)dataSnapshot.getChildrenCount());

            List<TopicCollect> result = new ArrayList<>();
            Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
            while (iterator.hasNext()){
                DataSnapshot item = iterator.next();
                TopicCollect topicCollect = TopicCollect.wrap(item);
                result.add(topicCollect);
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "wrap error:", e);
        }
        return new ArrayList<>();
    }

    /**
     * Null items from TimelineItem.wrap are dropped, and the items stay in snapshot order.
     */
    public static List<TimelineItem> wrap(DataSnapshot dataSnapshot) {

        try {
            if (dataSnapshot == null || !dataSnapshot.exists()) {
                throw new IllegalArgumentException("DataSnapshot is null or not exist!!!");
            }
            LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "dataSnapshot count:",
                    (int)dataSnapshot.getChildrenCount());

            List<TimelineItem> result = new ArrayList<>();
            Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
            while (iterator.hasNext()){
                DataSnapshot item = iterator.next();
                TimelineItem timelineItem = TimelineItem.wrap(item);
                if(timelineItem == null){
                    continue;
                }
                result.add(timelineItem);
            }

            return result;
        } catch (Exception e) {
            Log.e(TAG, "wrap error:", e);
        }
        return new ArrayList<>();
    }


    public static boolean canClick(SpecialText specialText) {
        if(specialText == null || TextUtils.isEmpty(specialText.getCanClickVersion())){
            return  false;
        }
        try {
            String gameVersion = ChatServiceController.getApplicationVersionName();
            // Versions compare component by component, as numbers: "1.10" sorts after
            // "1.9". A null app version makes the comparison throw, which ends as false.
            if (compareVersion(specialText.getCanClickVersion(), gameVersion) <= 0) {
                return  true;
            }
        } catch (Exception e) {

        }
        return  false;
    }

    /**
     * Returns negative, zero or positive as a is lower, equal or higher than b. Missing parts
     * count as "0", so "1.2" equals "1.2.0". If either part is not a number, the two parts are
     * compared as strings.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = compareLong(Long.parseLong(sa), Long.parseLong(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Sorts the list in place using compare below.
     */
    public static void sortTopicCollects(List<TimelineItem> items, final HashMap<String,TopicCollect> topicCollectMap){
        Collections.sort(items, new Comparator<TimelineItem>() {
            @Override
            public int compare(TimelineItem lhs, TimelineItem rhs) {
                return TopicUtils.compare(topicCollectMap,lhs,rhs);
            }
        });
    }

    /**
     * A record with no topic id is skipped. If two records share a topic id, the later one
     * replaces the earlier one.
     */
    public static HashMap<String,TopicCollect> wrapCollectMap(List<TopicCollect> collects){
        HashMap<String, TopicCollect> result = new HashMap<>();
        if(collects == null) {
            return result;
        }
        for(TopicCollect topicCollect : collects){
            if(topicCollect == null || TextUtils.isEmpty(topicCollect.getTopicId())){
                continue;
            }
            result.put(topicCollect.getTopicId(), topicCollect);
        }
        return result;
    }

    /**
     * With no collected records, items are ordered newest creation time first. Otherwise items are
     * matched by id and ordered newest collection time first, and uncollected items count as -1,
     * so they go last. For example, A collected at 200, B at 100 and uncollected C sort as A, B,
     * C. Collections.sort is stable, so items that tie keep their order.
     */
    public static int compare(HashMap<String,TopicCollect> topicCollectMap, TimelineItem item1, TimelineItem item2){
        //判断是否有收藏
        if(topicCollectMap == null || topicCollectMap.isEmpty()){
            return compareLong(item2.getCreateTime(),item1.getCreateTime());
        }

        long item1Time = -1;
        if(topicCollectMap.containsKey(item1.getId())){
            TopicCollect topicCollect1 = topicCollectMap.get(item1.getId());
            item1Time = topicCollect1.getTime();
        }

        long item2Time = -1;
        if(topicCollectMap.containsKey(item2.getId())){
            TopicCollect topicCollect2 = topicCollectMap.get(item2.getId());
            item2Time = topicCollect2.getTime();
        }

         return compareLong(item2Time,item1Time);
    }

    public static int compareLong(long x, long y)
    {
        // Gives the same result as Long.compare.
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }
}
