/*
 * Loads topics (timeline items) from Firebase Realtime Database and attaches their themes before
 * handing results to an IDataChange callback. Single-topic lookups fetch the timeline, then its
 * theme. List queries (a page of all topics, one user's topics) first fetch every theme once, turn
 * it into an id-keyed map, then run the topic query and fill in each item's theme from that map.
 * Theme and favourite lists fan out one single-topic lookup per entry and report the list built so
 * far after each answer. All results arrive asynchronously through the callbacks; no method
 * returns data directly.
 */
package com.dalrolio.timeline.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.timeline.model.ThemeTopic;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.TopicCollect;
import com.dalrolio.timeline.model.TopicTheme;
import com.dalrolio.timeline.utils.TopicUtils;
import com.dalrolio.timeline.view.IDataChange;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TopicManager {
    private static String TAG = "TopicManager";

    /**
     * Two reads in sequence: the timeline by id, then its theme if it names one. Only a missing
     * id, a failed timeline read or a null timeline reach OnFailed; any theme problem still yields
     * OnSuccess with the timeline as read.
     */
    public static void queryTopic(final Context context, String topicId, final IDataChange<TimelineItem> dataChange) {
        if (TextUtils.isEmpty(topicId)) {
            dataChange.OnFailed();
            return;
        }
        FirebaseManager.getInstance(context.getApplicationContext()).getTimelineById(topicId, new IDataChange<TimelineItem>() {
            @Override public void OnSuccess(final TimelineItem timeline) {
                if (null == timeline) {
                    dataChange.OnFailed();
                    return;
                }
                if (TextUtils.isEmpty(timeline.getThemeId())) {
                    dataChange.OnSuccess(timeline);
                    return;
                }
                // A null theme leaves the timeline's theme untouched, so callers must allow for
                // items whose theme id is set but whose theme is absent.
                FirebaseManager.getInstance(context.getApplicationContext()).queryTopicTheme(timeline.getThemeId(), new IDataChange<TopicTheme>() {
                    @Override public void OnSuccess(TopicTheme obj) {
                        if (null != obj) {
                            timeline.setTheme(obj);
                        }
                        dataChange.OnSuccess(timeline);
                    }

                    @Override public void OnFailed() {
                        // 没找到专题不影响时间轴展示
                        dataChange.OnSuccess(timeline);
                    }
                });
            }

            @Override public void OnFailed() {
                dataChange.OnFailed();
            }
        });
    }

    /**
     * Themes are loaded once up front, then passed to the live per-user query below. A null
     * callback is ignored silently, while an empty uid reports OnFailed.
     */
    public static void queryUserTopic(final Context context, final String uid, final IDataChange<List<TimelineItem>> dataChange) {
        if (null == dataChange) {
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            dataChange.OnFailed();
            return;
        }
        FirebaseManager.getInstance(context.getApplicationContext()).queryTopicThemes(new IDataChange<List<TopicTheme>>() {
            @Override
            public void OnSuccess(List<TopicTheme> obj) {
                queryUserTopic(context, getThemeMap(obj), uid, dataChange);
            }

            @Override
            public void OnFailed() {
                // A failed theme read falls back to an empty map, so the user's topics still load,
                // each with a null theme.
                queryUserTopic(context, getThemeMap(null), uid, dataChange);
            }
        });
    }

    /**
     * Reads the topic ids listed under freeData/themeTopic/<themeId>, newest first, then looks up
     * each topic through the single-topic queryTopic. The callback may fire many times, once per
     * successful lookup.
     */
    public static void queryThemeTopic(final Context context, final String themeId, final IDataChange<List<TimelineItem>> dataChange) {
        if (null == dataChange) {
            return;
        }
        if (TextUtils.isEmpty(themeId)) {
            dataChange.OnFailed();
            return;
        }
        FirebaseDatabaseMgr.getInstance(context).getCommon().child("freeData").child("themeTopic").child(themeId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot dataSnapshot) {
                final List<ThemeTopic> list = ThemeTopic.wrap(dataSnapshot);
                // The arguments are swapped into compareLong, so the order is descending: create
                // times 100, 300, 200 become 300, 200, 100.
                Collections.sort(list, new Comparator<ThemeTopic>() {
                    @Override public int compare(ThemeTopic o1, ThemeTopic o2) {
                        return compareLong(o2.getCreateTime(), o1.getCreateTime());
                    }
                });
                final HashMap<String, TimelineItem> hashMap = new HashMap<>(list.size());
                if (list.isEmpty()) {
                    dataChange.OnSuccess(new ArrayList<TimelineItem>());
                    return;
                }
                // A one-element array lets the anonymous callbacks share and bump a counter of
                // finished lookups; the map keeps each topic's result by its id.
                final int[] done = {0};
                for (final ThemeTopic entry : list) {
                    queryTopic(context, entry.getTopicId(), new IDataChange<TimelineItem>() {
                        @Override public void OnSuccess(TimelineItem obj) {
                            done[0]++;
                            if (null != obj) {
                                hashMap.put(entry.getTopicId(), obj);
                            }
                            // Called once per topic found, each time with the list so far. If the
                            // theme has no topics or every lookup fails, an empty list is
                            // delivered; a cancelled read reports OnFailed.
                            dataChange.OnSuccess(mergeList(hashMap, list));
                        }

                        @Override public void OnFailed() {
                            if (++done[0] == list.size() && hashMap.isEmpty()) {
                                dataChange.OnSuccess(mergeList(hashMap, list));
                            }
                        }
                    });
                }
            }

            @Override public void onCancelled(DatabaseError firebaseError) {
                dataChange.OnFailed();
            }
        });
    }

    /**
     * Rebuilds the sorted order from the theme list, keeping only topics already found. Example:
     * list order A, B, C with the map holding C and A gives [A, C]. Each call makes a new list, so
     * earlier callbacks keep their own snapshot.
     */
    private static List<TimelineItem> mergeList(final HashMap<String, TimelineItem> hashMap, final List<ThemeTopic> list) {
        List<TimelineItem> result = new ArrayList<>(list.size());
        for (ThemeTopic entry:list) {
            if (hashMap.containsKey(entry.getTopicId())) {
                result.add(hashMap.get(entry.getTopicId()));
            }
        }
        return result;
    }

    /**
     * addValueEventListener stays attached, so dataChange runs again on every later change to this
     * user's topics, until the screen that asked (an Activity context) is destroyed. The theme map
     * is the one passed in, so themes added afterwards are not attached.
     */
    private static void queryUserTopic(final Context context, final HashMap<String, TopicTheme> themes, String uid, final IDataChange<List<TimelineItem>> dataChange) {
        final Query query = FirebaseDatabaseMgr.getInstance(context).getCommon().child("coreData").child("topic").orderByChild("createUid").equalTo(uid);
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The check runs only when a change arrives, so the listener detaches at the first
                // update after the Activity is gone. With a non-Activity context it is never
                // removed here.
                if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                    query.removeEventListener(this);
                    return;
                }
                List<TimelineItem> result = TopicUtils.wrap(dataSnapshot);
                for (TimelineItem item : result) {
                    if (null != item && !TextUtils.isEmpty(item.getThemeId())) {
                        item.setTheme(themes.get(item.getThemeId()));
                    }
                }
                dataChange.OnSuccess(result);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                dataChange.OnFailed();
            }
        });
    }

    /**
     * Passing -1 as endTime means no upper bound is set, so this returns the newest page under the
     * sort column.
     */
    public static void queryTopic(final Context context, String sortColumn, int pageSize, final IDataChange<List<TimelineItem>> dataChange) {
        queryTopic(context, sortColumn, pageSize, -1L, dataChange);
    }

    /**
     * Same pattern as queryUserTopic: themes first, then a single read of one page of topics, with
     * an empty theme map if the theme read fails.
     */
    public static void queryTopic(final Context context, final String sortColumn, final int pageSize, final long endTime, final IDataChange<List<TimelineItem>> dataChange) {
        if (null == dataChange) {
            return;
        }
        FirebaseManager.getInstance(context.getApplicationContext()).queryTopicThemes(new IDataChange<List<TopicTheme>>() {
            @Override
            public void OnSuccess(List<TopicTheme> obj) {
                queryTopic(context, getThemeMap(obj), sortColumn, pageSize, endTime, dataChange);
            }

            @Override
            public void OnFailed() {
                queryTopic(context, getThemeMap(null), sortColumn, pageSize, endTime, dataChange);
            }
        });
    }

    /**
     * Builds a theme-id map, skipping null themes and themes with empty ids. A duplicate id keeps
     * the last one seen. A null list gives an empty map.
     */
    private static HashMap<String, TopicTheme> getThemeMap(List<TopicTheme> obj) {
        HashMap<String, TopicTheme> themeHashMap = new HashMap<>();
        if (null != obj) {
            for (TopicTheme theme : obj) {
                if (null != theme && !TextUtils.isEmpty(theme.getId())) {
                    themeHashMap.put(theme.getId(), theme);
                }
            }
        }
        return themeHashMap;
    }

    /**
     * Each query part is optional and applied only when its argument is meaningful: a non-empty
     * sortColumn, a positive endTime, a positive pageSize.
     */
    private static void queryTopic(final Context context, final HashMap<String, TopicTheme> themes, String sortColumn, int pageSize, long endTime, final IDataChange<List<TimelineItem>> dataChange) {
        if (null == dataChange) {
            return;
        }
        Query query = getTopicFirebase(context);
        if (!TextUtils.isEmpty(sortColumn)) {
            query = query.orderByChild(sortColumn);
        }
        if (endTime > 0) {
            // endAt caps the ordered value. With sortColumn "createTime", endTime 5000 and
            // pageSize 20, the result is at most the 20 highest createTimes that are not above
            // 5000, which suits paging backwards from the oldest item already shown.
            query = query.endAt(endTime);
        }
        if (pageSize > 0) {
            // limitToLast keeps the end of the ordering, the largest values, not the first rows.
            query = query.limitToLast(pageSize);
        }
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<TimelineItem> items = TopicUtils.wrap(dataSnapshot);
                for (TimelineItem item : items) {
                    if (null != item && !TextUtils.isEmpty(item.getThemeId())) {
                        item.setTheme(themes.get(item.getThemeId()));
                    }
                }
                dataChange.OnSuccess(items);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                dataChange.OnFailed();
            }
        });
    }


    /**
     * Reads the signed-in user's collected topics, then looks up each one and rebuilds the list as
     * answers come in. The same result list object is passed on every callback and grows over
     * time. The user on UserManager must be set before this is called.
     */
    public static void queryFavoTopic(final Context context, final IDataChange<List<TimelineItem>> dataChange) {
        if (null == dataChange) {
            return;
        }
        String uid = UserManager.getInstance().user.getUid();
        if (TextUtils.isEmpty(uid)) {
            dataChange.OnFailed();
            return;
        }
        FirebaseDatabaseMgr.getInstance(context).getCommonFree().child("userCollectTopic").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final List<TopicCollect> collects = TopicUtils.wrapTopicCollects(dataSnapshot);
                final HashMap<String, TopicCollect> hashMap = TopicUtils.wrapCollectMap(collects);
                final List<TimelineItem> result = new ArrayList<>(collects.size());
                if (collects.isEmpty()) {
                    dataChange.OnSuccess(result);
                    return;
                }
                // done counts finished lookups. OnSuccess with a null topic is counted but
                // delivers nothing.
                final int[] done = {0};
                for (TopicCollect collect:collects) {
                    queryTopic(context, collect.getTopicId(), new IDataChange<TimelineItem>() {
                        @Override public void OnSuccess(TimelineItem obj) {
                            done[0]++;
                            if (null != obj) {
                                result.add(obj);
                                // Re-sorted after every insert using the collect map, because
                                // lookups can finish in any order.
                                TopicUtils.sortTopicCollects(result, hashMap);
                                dataChange.OnSuccess(result);
                            }
                        }

                        @Override public void OnFailed() {
                            // An empty list is delivered only once every lookup has finished and
                            // none produced a topic, so an all-failed favourite list still ends in
                            // OnSuccess.
                            if (++done[0] == collects.size() && result.isEmpty()) {
                                dataChange.OnSuccess(result);
                            }
                        }
                    });

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                dataChange.OnFailed();
            }
        });
    }

    /**
     * Reports whether the current user has collected topicId, by checking for a node at
     * topicBeCollected/<topicId>/<uid>. A missing node gives OnSuccess(false), not OnFailed.
     */
    public static void queryTopicByUser(final Context context, final String topicId, final IDataChange<Boolean> dataChange) {
        if (null == dataChange) {
            return;
        }
        final String uid = UserManager.getInstance().user.getUid();
        if (TextUtils.isEmpty(uid)) {
            dataChange.OnFailed();
            return;
        }
        FirebaseDatabaseMgr.getInstance(context).getCommonFree().child("topicBeCollected").child(topicId).child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot's key is the last path segment, so the key check matches the uid
                // used to build the path; existence is the deciding test.
                boolean res = null != dataSnapshot && dataSnapshot.exists() && uid.equals(dataSnapshot.getKey());
                LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "queryTopicByUser result:", res);
                dataChange.OnSuccess(res);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                dataChange.OnFailed();
            }
        });
    }

    /**
     * The base reference for the all-topics queries, coreData/topic; the per-user query builds the
     * same path inline.
     */
    private static DatabaseReference getTopicFirebase(Context context) {
        return FirebaseDatabaseMgr.getInstance(context).getCommon().child("coreData").child("topic");
    }

    /**
     * Returns -1, 0 or 1 like Long.compare, and avoids the overflow that subtracting two longs
     * could cause, e.g. Long.MIN_VALUE minus 1.
     */
    public static int compareLong(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }
}
