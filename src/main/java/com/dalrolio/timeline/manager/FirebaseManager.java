/*
 * Wraps three Firebase Realtime Database roots behind one lazily created instance and turns
 * queries on them into callbacks on IDataChange and IDataChangeList. Most reads go to the
 * community root. Its coreData branch holds records such as comments, users, topics, themes and
 * messages, and its freeData branch holds per-user index nodes whose child keys point back into
 * coreData. List methods read such an index, fetch each referenced record, and reassemble the
 * results with putSlot or putById. The config root supplies the rule version and avatar boxes, and
 * the write methods target the open root. Persistent listeners rerun their callbacks whenever data
 * changes, and several methods read UserManager's current user, which must be set before they run.
 */
package com.dalrolio.timeline.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.optc.log.Utils;
import com.dalrolio.timeline.model.ChannelInfo;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.HeadBox;
import com.dalrolio.timeline.model.MsgInfo;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.TopicTheme;
import com.dalrolio.timeline.model.TopiclikeItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.AvatarBoxUtils;
import com.dalrolio.timeline.utils.CommentUtils;
import com.dalrolio.timeline.utils.GsonUtil;
import com.dalrolio.timeline.utils.TopicThemeUtils;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.view.IDataChangeList;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile FirebaseManager instance;

    /**
     * Community root taken from FirebaseDatabaseMgr.getCommon(). Nearly every read in this class
     * starts from it through getCommunityFireBase().
     */
    private DatabaseReference communityFireBase = null;

    /**
     * Config root. Only getRuleVersion and queryAvatarBox read from it.
     */
    private DatabaseReference configFireBase = null;

    //开放数据FireBase库
    private DatabaseReference openFireBase = null;

    /**
     * Returns the same reference the constructor stored, so callers outside this class can build
     * their own queries on the community root.
     */
    public DatabaseReference getCommunityFireBase() {
        return communityFireBase;
    }

    public final static String APP_ID = "100001";
    public final static String APP_ID_TEST = "111111";

    /**
     * Top-level branch names under the community root. coreData holds the records themselves, and
     * freeData holds the per-user index and relation nodes whose keys refer to those records.
     */
    public final static String CoreData = "coreData";
    public final static String FreeData = "freeData";
    public final static String ObserveNodeData = "observeNode";


    /**
     * All three roots come from the same FirebaseDatabaseMgr instance for the given context. The
     * context is used only here.
     */
    private FirebaseManager(Context mContext) {
        communityFireBase = FirebaseDatabaseMgr.getInstance(mContext).getCommon();
        configFireBase = FirebaseDatabaseMgr.getInstance(mContext).getConfig();
        openFireBase = FirebaseDatabaseMgr.getInstance(mContext).getOpen();
    }

    /**
     * Only the context from the first call is used; later calls return the existing instance and
     * ignore their argument. The outer null check skips locking once the instance exists. The
     * inner check stops two threads that both passed the outer check from building two managers.
     */
    public static FirebaseManager getInstance(Context mContext) {

        if (null == instance) {
            synchronized (FirebaseManager.class) {
                if (null == instance) {
                    instance = new FirebaseManager(mContext);
                }
            }
        }
        return instance;
    }


    /**
     * //获取所有评论列表
     *
     * @param topicId
     */
    public void getCommentList(String topicId, final IDataChangeList<CommentItem> iDataChangeList) {
        // Persistent listener on comments whose topicId equals the argument. It stays attached and
        // reruns on every change to any matching comment, and this method keeps no handle to
        // remove it.
        getCommunityFireBase().child(CoreData).child("comment").orderByChild("topicId").equalTo(topicId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // When CommentUtils enables its optimized path, that helper builds and delivers
                // the result, and the code below is skipped entirely.
                if(CommentUtils.commentOptEnable()){
                    CommentUtils.onCommentMergeChange(dataSnapshot,iDataChangeList);
                    return;
                }

                // With no matching comments nothing is delivered, so the caller keeps whatever
                // list it last received.
                if (!dataSnapshot.exists()) {
                    return;
                }
                // Holds only top-level comments. Replies are attached to these items by the child
                // queries below rather than added here.
                final ArrayList<CommentItem> list = new ArrayList<CommentItem>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot != null && snapshot.getValue() != null) {
                        CommentItem item = GsonUtil.fromJson(snapshot, CommentItem.class);
                        // The id comes from the child key. The reply lookup below queries by it
                        // through parentCommentId.
                        item.setId(snapshot.getKey());
                        //获取parentCommentId replyToCommentId均为"" 那么该条数据为一级评论
                        if (TextUtils.isEmpty(item.getParentCommentId()) && TextUtils.isEmpty(item.getReplyToCommentId())) {
                            list.add(item);
                        }
                    }
                }
                // Each top-level comment gets a one-shot reply query that stores its replies on it
                // through setChildList, and every completion, whether success or failure, delivers
                // the whole top-level list again. For 3 top-level comments the caller gets 3
                // callbacks, with replies filled in on more items each time, in whatever order the
                // queries finish. An empty list skips the loop, so no callback fires.
                for (int i = 0; i < list.size(); i++) {
                    final CommentItem item = list.get(i);
                    getCommentChildrenListForSingle(item, item.getId(), new IDataChangeList<CommentItem>() {
                        @Override
                        public void OnSuccess(ArrayList<CommentItem> commentItems) {
                            if (iDataChangeList != null) {
                                iDataChangeList.OnSuccess(list);
                            }
                        }

                        @Override
                        public void OnFailed() {
                            if (iDataChangeList != null) {
                                iDataChangeList.OnSuccess(list);
                            }
                        }
                    });
                }
            }

            // Cancellation, for example a denied read, reports OnFailed. After that the SDK sends
            // no further events to this listener.
            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }


    /**
     * //某个uid的点赞列表
     */
    public void getUidLike(String outUid, final IDataChangeList<TopiclikeItem> iDataChangeList) {
        // Persistent query of likeOfTopic records whose createUid equals outUid. The null check
        // does not filter out empty results, so when nothing matches an empty list is still
        // delivered.
        getCommunityFireBase().child(CoreData).child("likeOfTopic").orderByChild("createUid").equalTo(outUid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    final ArrayList<TopiclikeItem> list = new ArrayList<TopiclikeItem>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        if (snapshot != null && snapshot.getValue() != null) {
                            // Items keep the order the query returns them in. Unlike the comment
                            // readers, no id is copied from the key here.
                            list.add(GsonUtil.fromJson(snapshot, TopiclikeItem.class));
                        }
                    }
                    if (iDataChangeList != null) {
                        iDataChangeList.OnSuccess(list);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }


    //获取uid对应的user对象

    /**
     * @param uid
     * @param iDataChange
     */
    public void getUser(final String uid, final IDataChange<User> iDataChange) {
        // A null uid returns without querying and without calling either callback.
        if (uid == null) {
            return;
        }
        // Persistent listener, so OnSuccess fires again on every change to this user's node. This
        // is why the list methods built on getUser can deliver more than once.
        getCommunityFireBase().child(CoreData).child("user").child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                LogUtil.printVariablesWithFuctionName(Log.DEBUG,"chatservice.debug","onDataChange");
                // A missing user node produces no callback at all, neither OnSuccess nor OnFailed.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    User user = GsonUtil.fromJson(dataSnapshot, User.class);
                    // The uid is taken from the node key and written onto the parsed user.
                    if (dataSnapshot.getKey() != null && user != null) {
                        user.setUid(dataSnapshot.getKey());
                    }
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(user);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChange != null) {
                    iDataChange.OnFailed();
                }
            }
        });
    }

    /**
     * @param uid
     * @param iDataChange
     */
    public void getUserForSingle(final String uid, final IDataChange<User> iDataChange) {
        if (uid == null) {
            return;
        }
        // Same parsing as getUser, but with a one-shot read, so the callback fires at most once
        // per call.
        getCommunityFireBase().child(CoreData).child("user").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    User user = GsonUtil.fromJson(dataSnapshot, User.class);
                    if (dataSnapshot.getKey() != null && user != null) {
                        user.setUid(dataSnapshot.getKey());
                    }
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(user);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChange != null) {
                    iDataChange.OnFailed();
                }
            }
        });
    }

    /**
     * 获取ID对应的帖子
     *
     * @param topicId
     * @param iDataChange
     */
    public void getTimelineById(final String topicId, final IDataChange<TimelineItem> iDataChange) {
        // One-shot read. TimelineItem.wrap receives the snapshot even when the topic does not
        // exist, so what the caller gets for an unknown id depends on wrap.
        getCommunityFireBase().child(CoreData).child("topic").child(topicId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                TimelineItem item = TimelineItem.wrap(dataSnapshot);
                if (iDataChange != null) {
                    iDataChange.OnSuccess(item);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChange != null) {
                    iDataChange.OnFailed();
                }
            }
        });
    }

    /**
     * 获取对应帖子的总评论数
     *
     * @param topicId
     * @param iDataChange
     */
    public void getTimelineCommentCountById(final String topicId, final IDataChange<Integer> iDataChange) {
        // Reads only the commentCount child, once. A missing count produces no callback; a present
        // value is converted to Integer by the SDK.
        getCommunityFireBase().child(CoreData).child("topic").child(topicId).child("commentCount").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess((Integer) dataSnapshot.getValue(Integer.class));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChange != null) {
                    iDataChange.OnFailed();
                }
            }
        });
    }

    /**
     * 获取commentId对应的所有回复列表
     *
     * @param commentId
     * @param iDataChangeList
     */
    public void getCommentChildrenList(String commentId, final IDataChangeList<CommentItem> iDataChangeList) {
        // Persistent query for comments whose parentCommentId equals commentId. Replies are
        // delivered flat, with no grouping by replyToCommentId.
        getCommunityFireBase().child(CoreData).child("comment").orderByChild("parentCommentId").equalTo(commentId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Same CommentUtils switch as in getCommentList, but routed to its expand handler.
                if(CommentUtils.commentOptEnable()){
                    CommentUtils.onCommentExpandChange(dataSnapshot,iDataChangeList);
                    return;
                }

                // No replies means no callback, unlike getCommentChildrenListForSingle, which
                // reports an empty list.
                if (!dataSnapshot.exists()) {
                    return;
                }
                ArrayList<CommentItem> list = new ArrayList<CommentItem>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot != null && snapshot.getValue() != null) {
                        CommentItem item = GsonUtil.fromJson(snapshot, CommentItem.class);
                        item.setId(snapshot.getKey());
                        list.add(item);
                    }
                }
                if (iDataChangeList != null) {
                    iDataChangeList.OnSuccess(list);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }


    /**
     * 获取commentId对应的所有回复列表
     *
     * @param commentId
     * @param iDataChangeList
     */
    public void getCommentChildrenListForSingle(final CommentItem parentCommentItem, String commentId, final IDataChangeList<CommentItem> iDataChangeList) {
        // One-shot version of the reply query, used by getCommentList to fill one parent item.
        getCommunityFireBase().child(CoreData).child("comment").orderByChild("parentCommentId").equalTo(commentId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                final ArrayList<CommentItem> list = new ArrayList<CommentItem>();

                // An empty result still reports success with an empty list, so getCommentList
                // redelivers its list for this parent too. The parent's own child list is left
                // untouched in this case.
                if (!dataSnapshot.exists()) {
                    if (iDataChangeList != null) {
                        iDataChangeList.OnSuccess(list);
                    }
                    return;
                }

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot != null && snapshot.getValue() != null) {
                        CommentItem item = GsonUtil.fromJson(snapshot, CommentItem.class);
                        item.setId(snapshot.getKey());
                        list.add(item);
                    }
                }
                // Replies are stored on the parent before the callback runs, so a caller holding
                // the parent list sees them when notified.
                parentCommentItem.setChildList(list);
                if (iDataChangeList != null) {
                    iDataChangeList.OnSuccess(list);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }

    /**
     * @param uid
     * @return void(没有返回) 调用方法回调返回数据
     * 获取我的粉丝列表
     */
    public void getUserFansList(final String uid, final IDataChangeList<User> iDataChangeList) {
        if (uid == null) {
            return;
        }

        // Persistent read of the userFans index under uid, ordered by each entry's createtime. The
        // child keys are the fans' uids.
        getCommunityFireBase().child(FreeData).child("userFans").child(uid).orderByChild("createtime").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // An empty index means no callback.
                if (!dataSnapshot.exists()) {
                    return;
                }
                final ArrayList<String> uidList = new ArrayList<String>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Only the key is used; the entry's value is ignored.
                    if (snapshot != null) {
                        uidList.add(snapshot.getKey());
                    }
                }
                // userSlots keeps one position per uid in index order, and arrived marks which
                // positions have loaded. putSlot rebuilds userArrayList from them on each arrival,
                // so fetches that finish out of order still land in index order. Example with uids
                // [a,b,c]: c arrives first giving [c], then a giving [a,c], then b giving [a,b,c],
                // which matches the size and is delivered.
                final ArrayList<User> userArrayList = new ArrayList<User>();
                final ArrayList<User> userSlots = new ArrayList<User>(Collections.nCopies(uidList.size(), (User) null));
                final boolean[] arrived = new boolean[uidList.size()];
                for (int i = 0; i < uidList.size(); i++) {
                    final int finalI = i;
                    // getUser keeps a persistent listener per fan, so once all have arrived, any
                    // later change to one of them redelivers the full list. A fan whose user node
                    // is missing never arrives, so in that case the list is never delivered.
                    getUser(uidList.get(i), new IDataChange<User>() {
                        @Override
                        public void OnSuccess(User user) {
                            putSlot(userSlots, arrived, finalI, user, userArrayList);
                            // The caller is notified once every uid has arrived. The list is in
                            // createtime order.
                            if (userArrayList.size() == uidList.size()) {
                                if (iDataChangeList != null) {
                                    iDataChangeList.OnSuccess(userArrayList);
                                }
                            }
                        }

                        @Override
                        public void OnFailed() {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }

    /**
     * @param uid
     * @return void(没有返回) 调用方法回调返回数据
     * 获取我关注的人的列表
     */
    public void getUserFlollwsList(String uid, final IDataChangeList<User> iDataChangeList) {
        if (uid == null) {
            return;
        }

        // Same flow as getUserFansList, over the userFollow index. Users are fetched with
        // getUserForSingle, so the list does not redeliver when a followed user's profile changes,
        // only when the index itself changes.
        getCommunityFireBase().child(FreeData).child("userFollow").child(uid).orderByChild("createtime").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (!dataSnapshot.exists()) {
                    return;
                }
                final ArrayList<String> uidList = new ArrayList<String>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot != null) {
                        uidList.add(snapshot.getKey());
                    }
                }
                final ArrayList<User> userArrayList = new ArrayList<User>();
                final ArrayList<User> userSlots = new ArrayList<User>(Collections.nCopies(uidList.size(), (User) null));
                final boolean[] arrived = new boolean[uidList.size()];
                for (int i = 0; i < uidList.size(); i++) {
                    final int finalI = i;
                    getUserForSingle(uidList.get(i), new IDataChange<User>() {
                        @Override
                        public void OnSuccess(User user) {
                            putSlot(userSlots, arrived, finalI, user, userArrayList);
                            if (userArrayList.size() == uidList.size()) {
                                if (iDataChangeList != null) {
                                    iDataChangeList.OnSuccess(userArrayList);
                                }
                            }
                        }

                        @Override
                        public void OnFailed() {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }

    /**
     * @param uid
     * @return void(没有返回) 调用方法回调返回数据
     * 获取喜欢我的人的列表
     */
    public void getUserlikemeList(String uid, final IDataChangeList<User> iDataChangeList) {
        if (uid == null) {
            return;
        }

        // Same flow as getUserFansList, over the userBeLike index, with persistent getUser
        // fetches.
        getCommunityFireBase().child(FreeData).child("userBeLike").child(uid).orderByChild("createtime").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (!dataSnapshot.exists()) {
                    return;
                }
                final ArrayList<String> uidList = new ArrayList<String>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot != null) {
                        uidList.add(snapshot.getKey());
                    }
                }
                final ArrayList<User> userArrayList = new ArrayList<User>();
                final ArrayList<User> userSlots = new ArrayList<User>(Collections.nCopies(uidList.size(), (User) null));
                final boolean[] arrived = new boolean[uidList.size()];
                for (int i = 0; i < uidList.size(); i++) {
                    final int finalI = i;
                    getUser(uidList.get(i), new IDataChange<User>() {
                        @Override
                        public void OnSuccess(User user) {
                            putSlot(userSlots, arrived, finalI, user, userArrayList);
                            if (userArrayList.size() == uidList.size()) {
                                if (iDataChangeList != null) {
                                    iDataChangeList.OnSuccess(userArrayList);
                                }
                            }
                        }

                        @Override
                        public void OnFailed() {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }


    /**
     * 获取聊天频道列表
     *
     * @param iDataChangeList 返回频道信息列表
     */
    public void getChannelInfoList(final IDataChangeList<ChannelInfo> iDataChangeList) {
        // UserManager's user must be set, because its uid is read before the query is built. Reads
        // that user's messageChannel node ordered by createtime, and delivers every change.
        getCommunityFireBase().child(FreeData).child("messageChannel").child(UserManager.getInstance().user.getUid()).orderByChild("createtime").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (!dataSnapshot.exists()) {
                    return;
                }
                ArrayList<ChannelInfo> channelIdList = new ArrayList<ChannelInfo>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot != null && snapshot.getValue() != null) {
                        ChannelInfo item = GsonUtil.fromJson(snapshot, ChannelInfo.class);
                        // The channel id is the child key, not a field of the parsed JSON.
                        item.setChannelId(snapshot.getKey());
                        channelIdList.add(item);
                    }
                }
                if (iDataChangeList != null) {
                    iDataChangeList.OnSuccess(channelIdList);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }


    /**
     * 获取谁看了我
     *
     * @param uid
     * @param iDataChangeList 返回User信息
     */
    public void getWhoSeeMeList(final String uid, final IDataChangeList<User> iDataChangeList) {
        if (uid == null) {
            return;
        }

        // Same flow as getUserFansList, over the userBeVisit index, where the keys are visitor
        // uids.
        getCommunityFireBase().child(FreeData).child("userBeVisit").child(uid).orderByChild("createtime").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (!dataSnapshot.exists()) {
                    return;
                }
                final ArrayList<String> visiteFromUidList = new ArrayList<String>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot != null) {
                        visiteFromUidList.add(snapshot.getKey());
                    }
                }
                final ArrayList<User> userArrayList = new ArrayList<User>();
                final ArrayList<User> userSlots = new ArrayList<User>(Collections.nCopies(visiteFromUidList.size(), (User) null));
                final boolean[] arrived = new boolean[visiteFromUidList.size()];
                for (int i = 0; i < visiteFromUidList.size(); i++) {
                    final int finalI = i;
                    getUser(visiteFromUidList.get(i), new IDataChange<User>() {
                        @Override
                        public void OnSuccess(User user) {
                            putSlot(userSlots, arrived, finalI, user, userArrayList);
                            if (userArrayList.size() == visiteFromUidList.size()) {
                                if (iDataChangeList != null) {
                                    iDataChangeList.OnSuccess(userArrayList);
                                }
                            }
                        }

                        @Override
                        public void OnFailed() {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }


    /**
     * 获取我的评论列表
     *
     * @param uid
     * @param iDataChangeList
     */
    public void getMyCommentList(String uid, final IDataChangeList<CommentItem> iDataChangeList) {
        // Persistent read of the userBeComment index for uid, ordered by each entry's value. The
        // keys are comment ids under coreData/comment.
        getCommunityFireBase().child(FreeData).child("userBeComment").child(uid).orderByValue().addValueEventListener(new ValueEventListener() {
            // Per-call map from each comment reference to its listener. It is owned by this outer
            // listener, so the next index change can detach them.
            private final Map<DatabaseReference, ValueEventListener> itemListeners = new HashMap<DatabaseReference, ValueEventListener>();

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Detaching first stops listeners from the previous index snapshot from writing
                // into a list that has been replaced. Without this, each index change would stack
                // another listener on every comment.
                removeListeners(itemListeners);

                // The listeners were already removed above, so an emptied index leaves nothing
                // attached and delivers nothing.
                if (!dataSnapshot.exists()) {
                    return;
                }
                // Filled as each comment loads, in arrival order rather than index order.
                final ArrayList<CommentItem> myCommentList = new ArrayList<CommentItem>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot != null && snapshot.getValue() != null) {
                        final DatabaseReference itemRef = getCommunityFireBase().child(CoreData).child("comment").child(snapshot.getKey());
                        // Each comment gets its own persistent listener, stored so that
                        // removeListeners can detach it later.
                        itemListeners.put(itemRef, itemRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                CommentItem item = GsonUtil.fromJson(dataSnapshot, CommentItem.class);
                                item.setId(dataSnapshot.getKey());
                                // putById replaces the earlier copy when this comment changes
                                // again, so the list holds one entry per id. The full list is
                                // delivered after every arrival or update, including partial lists
                                // before all comments have loaded.
                                putById(myCommentList, item);
                                if (iDataChangeList != null) {
                                    iDataChangeList.OnSuccess(myCommentList);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError firebaseError) {

                            }
                        }));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }


    /**
     * 获取我的回复列表
     *
     * @param uid
     * @param iDataChangeList
     */
    public void getMyReplyCommentList(String uid, final IDataChangeList<CommentItem> iDataChangeList) {
        // Reads the userComment index for uid ordered by value and attaches a persistent listener
        // to each referenced comment.
        getCommunityFireBase().child(FreeData).child("userComment").child(uid).orderByValue().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (!dataSnapshot.exists()) {
                    return;
                }
                final ArrayList<CommentItem> myCommentList = new ArrayList<CommentItem>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot != null && snapshot.getValue() != null) {
                        getCommunityFireBase().child(CoreData).child("comment").child(snapshot.getKey()).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                CommentItem item = GsonUtil.fromJson(dataSnapshot, CommentItem.class);
                                item.setId(dataSnapshot.getKey());
                                // Each load, and each later change of any referenced comment,
                                // appends a new entry here, and the whole list is delivered every
                                // time.
                                myCommentList.add(item);
                                if (iDataChangeList != null) {
                                    iDataChangeList.OnSuccess(myCommentList);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError firebaseError) {
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }


    /**
     * 获取与某个人的聊天记录
     *
     * @param outUid
     * @param num    最多获取的条数
     * @param iDataChangeList
     */
    public void getMessageList(String outUid, int num, final IDataChangeList<MsgInfo> iDataChangeList) {

        // UserManager's user must be set. Reads that user's messageIdList entry for outUid,
        // ordered by value and limited to the num entries with the largest values. With 50 ids and
        // num 20, the 20 highest-valued ids come back in ascending value order.
        getCommunityFireBase().child(FreeData).child("messageIdList").child(UserManager.getInstance().user.getUid()).child(outUid).orderByValue().limitToLast(num).addValueEventListener(new ValueEventListener() {
            // Holds the per-message listeners of the current page so the next index change can
            // detach them.
            private final Map<DatabaseReference, ValueEventListener> msgListeners = new HashMap<DatabaseReference, ValueEventListener>();

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Drops the listeners of the previous page before new ones are added, so changes
                // to the index do not accumulate listeners on old messages.
                removeListeners(msgListeners);
                // There is no existence check. An empty snapshot yields an empty id list, the loop
                // below is skipped, and no callback fires.
                final ArrayList<String> msgIdList = new ArrayList<String>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot != null && snapshot.getValue() != null) {
                        msgIdList.add(snapshot.getKey());
                    }
                }
                final ArrayList<MsgInfo> msgInfoArrayList = new ArrayList<MsgInfo>();
                // msgSlots keeps each message at its index position, so the delivered list follows
                // the index's value order whatever order the reads finish in.
                final ArrayList<MsgInfo> msgSlots = new ArrayList<MsgInfo>(Collections.nCopies(msgIdList.size(), (MsgInfo) null));
                final boolean[] arrived = new boolean[msgIdList.size()];
                for (int i = 0; i < msgIdList.size(); i++) {
                    final int finalI = i;
                    final DatabaseReference msgRef = getCommunityFireBase().child(CoreData).child("message").child(msgIdList.get(i));
                    msgListeners.put(msgRef, msgRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            MsgInfo msgInfo = GsonUtil.fromJson(dataSnapshot, MsgInfo.class);
                            // Unlike getMessageListMore, every arrival is delivered, so the caller
                            // first sees partial pages that grow until the whole page has loaded.
                            putSlot(msgSlots, arrived, finalI, msgInfo, msgInfoArrayList);
                            if (iDataChangeList != null) {
                                iDataChangeList.OnSuccess(msgInfoArrayList);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError firebaseError) {

                        }
                    }));
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }

    /**
     * 加载更多
     *
     * @param outUid
     * @param num      最多获取的条数
     * @param lastTime 排序值的上限
     * @param iDataChangeList
     */
    public void getMessageListMore(String outUid, int num, long lastTime, final IDataChangeList<MsgInfo> iDataChangeList) {
        // endAt(lastTime) keeps only ids whose value is at most lastTime, and limitToLast(num)
        // then takes the num largest of those. Example: values 10 to 60 in steps of 10, lastTime
        // 40 and num 2 give the ids valued 30 and 40; an id valued exactly lastTime is included.
        getCommunityFireBase().child(FreeData).child("messageIdList").child(UserManager.getInstance().user.getUid()).child(outUid).orderByValue().limitToLast(num).endAt(lastTime).addValueEventListener(new ValueEventListener() {
            private final Map<DatabaseReference, ValueEventListener> msgListeners = new HashMap<DatabaseReference, ValueEventListener>();

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Same detaching as in getMessageList, so each new page replaces the previous
                // one's listeners.
                removeListeners(msgListeners);
                final ArrayList<String> msgIdList = new ArrayList<String>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot != null && snapshot.getValue() != null) {
                        msgIdList.add(snapshot.getKey());
                    }
                }
                final ArrayList<MsgInfo> msgInfoArrayList = new ArrayList<MsgInfo>();
                final ArrayList<MsgInfo> msgSlots = new ArrayList<MsgInfo>(Collections.nCopies(msgIdList.size(), (MsgInfo) null));
                final boolean[] arrived = new boolean[msgIdList.size()];
                for (int i = 0; i < msgIdList.size(); i++) {
                    final int finalI = i;
                    final DatabaseReference msgRef = getCommunityFireBase().child(CoreData).child("message").child(msgIdList.get(i));
                    msgListeners.put(msgRef, msgRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            MsgInfo msgInfo = GsonUtil.fromJson(dataSnapshot, MsgInfo.class);
                            putSlot(msgSlots, arrived, finalI, msgInfo, msgInfoArrayList);
                            // The caller is notified only once every message id in the page has
                            // arrived.
                            if (msgInfoArrayList.size() == msgIdList.size()) {
                                if (iDataChangeList != null) {
                                    iDataChangeList.OnSuccess(msgInfoArrayList);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError firebaseError) {

                        }
                    }));
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }

    /**
     * 检查某个人是否是我的关注
     *
     * @param uid
     * @param iDataChange
     */
    public void isMyFollow(String uid, final IDataChange<Boolean> iDataChange) {
        // Persistent check of whether the userFollow node for the current user has any value under
        // uid. Presence maps to true and absence to false, and the answer is resent whenever that
        // node changes. UserManager's user must be set.
        getCommunityFireBase().child(FreeData).child("userFollow").child(UserManager.getInstance().user.getUid()).child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot != null && snapshot.getValue() != null) {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(true);
                    }
                } else {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(false);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChange != null) {
                    iDataChange.OnFailed();
                }
            }
        });
    }


    /**
     * 检查某个人是否是我的粉丝
     *
     * @param uid
     * @param iDataChange
     */
    public void isMyFans(String uid, final IDataChange<Boolean> iDataChange) {
        // Same presence check, against the current user's userFans node.
        getCommunityFireBase().child(FreeData).child("userFans").child(UserManager.getInstance().user.getUid()).child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot != null && snapshot.getValue() != null) {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(true);
                    }
                } else {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(false);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChange != null) {
                    iDataChange.OnFailed();
                }
            }
        });
    }


    /**
     * 检查我是否喜欢某个人
     *
     * @param uid
     * @param iDataChange
     */
    public void isMyLike(String uid, final IDataChange<Boolean> iDataChange) {
        // Same presence check, against the current user's userLikeUser node.
        getCommunityFireBase().child(FreeData).child("userLikeUser").child(UserManager.getInstance().user.getUid()).child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot != null && snapshot.getValue() != null) {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(true);
                    }
                } else {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(false);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (iDataChange != null) {
                    iDataChange.OnFailed();
                }
            }
        });
    }

    //判断包名 如果返回 firebase 返回社区库的地址
    public String getFirebaseUrl(Context mContext) {
        String FirebaseUrl;
        // Picks the community database URL by whether the package name contains "inner". Every
        // other package name gets the second URL.
        if (mContext.getPackageName().contains("inner")) {
            FirebaseUrl = "https://forumdb111111.firebaseio.com/";
        } else {
            FirebaseUrl = "https://forumdb100001.firebaseio.com/";
        }
        return FirebaseUrl;
    }

    public String getConfigFirebaseUrl(Context mContext) {
        String FirebaseUrl;
        // Same package-name test as getFirebaseUrl, choosing between the two config database URLs.
        if (mContext.getPackageName().contains("inner")) {
            FirebaseUrl = "https://forumdbconfig111111.firebaseio.com/";
        } else {
            FirebaseUrl = "https://forumdbconfig100001.firebaseio.com/";
        }
        return FirebaseUrl;
    }

    public String getOpenFirebaseUrl(Context mContext) {
        String FirebaseUrl;
        // Same package-name test, choosing between the two open database URLs.
        if (mContext.getPackageName().contains("inner")) {
            FirebaseUrl = "https://forumdbopen111111.firebaseio.com/";
        } else {
            FirebaseUrl = "https://forumdbopen100001.firebaseio.com/";
        }
        return FirebaseUrl;
    }


    /**
     * The callback is a raw IDataChange and receives null on success.
     */
    public void createTopic(TimelineItem timelineItem, final IDataChange callback) {
        Map<String,String> params = new HashMap<>();
        params.put("urlPath","topic/create");
        if(timelineItem!=null && !TextUtils.isEmpty(timelineItem.getThemeId())){
            params.put("themeId",timelineItem.getThemeId());
        }
        // The event carries urlPath and, when a theme is set, themeId. It is logged before the
        // write starts, so it is recorded whether or not the write later succeeds.
        TimeLineDot.dot(params);
        // push() creates a new unique key under topic on the open root, so each call adds a topic
        // instead of overwriting one. The completion listener maps a null error to OnSuccess and
        // anything else to OnFailed.
        openFireBase.child("topic").push().setValue(timelineItem, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                if (firebaseError == null) {
                    if (callback != null) {
                        callback.OnSuccess(null);
                    }
                } else {
                    if (callback != null) {
                        callback.OnFailed();
                    }
                }
            }
        });
    }


    public void getRuleVersion(final IDataChange<Integer> callback) {
        // Persistent listener on the nested path regulation/version of the config root. The
        // callback fires again whenever the version changes, and a missing value produces no
        // callback.
        configFireBase.child("regulation/version").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    if (callback != null) {
                        callback.OnSuccess((Integer) dataSnapshot.getValue(Integer.class));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (callback != null) {
                    callback.OnFailed();
                }
            }
        });

    }


    /**
     * 查询配置文件币箱信息
     *
     * @param dataChange
     */
    public void queryAvatarBox(final IDataChange<List<HeadBox>> dataChange) {
        // With no callback there is nothing to report, so no query is made. This lets the code
        // below call dataChange without null checks.
        if (dataChange == null) {
            return;
        }
        configFireBase.child("headBox").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final List<HeadBox> headBoxes = AvatarBoxUtils.wrap(dataSnapshot);
                final User user = UserManager.getInstance().user;
                // Without a logged-in uid, or with no boxes, there is nothing to merge, so the
                // config list is returned unchanged, even when it is null.
                if (user == null || TextUtils.isEmpty(user.getUid()) || headBoxes == null || headBoxes.isEmpty()) {
                    dataChange.OnSuccess(headBoxes);
                    return;
                }

                // The user's owned boxes are fetched next and merged into the config list by
                // AvatarBoxUtils.merger. A failure of this second read fails the whole query.
                queryUserAvatarBoxes(UserManager.getInstance().user.getUid(), new IDataChange<HashMap<String, String>>() {
                    @Override
                    public void OnSuccess(HashMap<String, String> obj) {
                        dataChange.OnSuccess(AvatarBoxUtils.merger(headBoxes, obj));
                    }

                    @Override
                    public void OnFailed() {
                        dataChange.OnFailed();
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                dataChange.OnFailed();
            }
        });
    }

    /**
     * 查询用户有的币箱
     *
     * @param uid
     * @param dataChange
     */
    private void queryUserAvatarBoxes(final String uid, final IDataChange<HashMap<String, String>> dataChange) {
        if (dataChange == null) {
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            dataChange.OnFailed();
        }
        // One-shot read of headBoxList for uid. The snapshot is turned into a map by
        // AvatarBoxUtils.wrapUserAvatarBoxs, which also receives the uid.
        getCommunityFireBase().child(FreeData).child("headBoxList").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                dataChange.OnSuccess(AvatarBoxUtils.wrapUserAvatarBoxs(uid, dataSnapshot));
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                dataChange.OnFailed();
            }
        });
    }


    /**
     * 查询话题主题
     *
     * @param dataChange
     */
    public void queryTopicThemes(final IDataChange<List<TopicTheme>> dataChange) {
        if (dataChange == null) {
            return;
        }
        // One-shot read of every entry under coreData/theme, parsed by TopicThemeUtils.wrap. It
        // uses the field directly, which is the same reference getCommunityFireBase returns.
        communityFireBase.child(CoreData).child("theme").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<TopicTheme> topicThemes = TopicThemeUtils.wrap(dataSnapshot);
                dataChange.OnSuccess(topicThemes);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                dataChange.OnFailed();
            }
        });
    }


    /**
     * 获取主题
     *
     * @param themId     主题Id
     * @param dataChange
     */
    public void queryTopicTheme(String themId, final IDataChange<TopicTheme> dataChange) {
        if (dataChange == null) {
            return;
        }

        // A null or empty id fails at once, without a query.
        if (TextUtils.isEmpty(themId)) {
            dataChange.OnFailed();
        } else {
            communityFireBase.child(CoreData).child("theme").child(themId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // TopicTheme.wrap receives the snapshot even when the theme does not exist.
                    TopicTheme topicTheme = TopicTheme.wrap(dataSnapshot);
                    dataChange.OnSuccess(topicTheme);
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {
                    dataChange.OnFailed();
                }
            });
        }
    }


    /**
     * 记录已阅读的规则版本 存储到数据库
     *
     * @param version
     */
    public void setRegulationVersion(int version) {
        // updateChildren writes only version and time under the current user's uid in regulation
        // and leaves that node's other children as they are. No completion listener is attached,
        // so the outcome is not observed here, and UserManager's user must be set.
        HashMap<String, Object> updateData = new HashMap<>();
        updateData.put("version", version);
        updateData.put("time", System.currentTimeMillis());
        openFireBase.child("regulation").child(UserManager.getInstance().user.getUid()).updateChildren(updateData);
    }


    public void updateUserHead(long headPicVer) {
        // The node key is the token Utils.getMD5Hex returns for the uid concatenated with the
        // version; for example, uid "42" and version 7 give the string "427". The same uid and
        // version always map to the same node, so repeating a call updates that node rather than
        // adding another.
        String logToken = Utils.getMD5Hex(UserManager.getInstance().user.getUid() + headPicVer);
        HashMap<String, Object> updateData = new HashMap<>();
        updateData.put("createUid", UserManager.getInstance().user.getUid());
        // lastUpdateTime comes from the device clock at the time of the call.
        updateData.put("lastUpdateTime", System.currentTimeMillis());
        updateData.put("headPicVer", headPicVer);
        openFireBase.child("userhead").child(logToken).updateChildren(updateData);
    }

    public void updateUserBg(long bgPicVer) {
        // Same keying as updateUserHead, written under background with the field backgroundPicVer.
        String logToken = Utils.getMD5Hex(UserManager.getInstance().user.getUid() + bgPicVer);
        HashMap<String, Object> updateData = new HashMap<>();
        updateData.put("createUid", UserManager.getInstance().user.getUid());
        updateData.put("lastUpdateTime", System.currentTimeMillis());
        updateData.put("backgroundPicVer", bgPicVer);

        openFireBase.child("background").child(logToken).updateChildren(updateData);
    }

    /**
     * Stores value at index and refills out with the values that have arrived, in index order.
     */
    private static <T> void putSlot(ArrayList<T> slots, boolean[] arrived, int index, T value, ArrayList<T> out) {
        // out is rebuilt from scratch on each call, so a value arriving again for the same index
        // replaces its earlier entry instead of adding a second one. out reaches slots.size() only
        // once every index has arrived, and a null value still counts as arrived and is added as
        // null.
        slots.set(index, value);
        arrived[index] = true;
        out.clear();
        for (int i = 0; i < slots.size(); i++) {
            if (arrived[i]) {
                out.add(slots.get(i));
            }
        }
    }

    /**
     * Replaces the item with the same id in list, or appends it when none matches.
     */
    private static void putById(ArrayList<CommentItem> list, CommentItem item) {
        // TextUtils.equals treats two null ids as equal. This is a linear scan, so each put costs
        // the length of the list.
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getId(), item.getId())) {
                list.set(i, item);
                return;
            }
        }
        list.add(item);
    }

    /**
     * Detaches every listener in the map, then empties it, so the map only ever holds the
     * listeners of the latest snapshot.
     */
    private static void removeListeners(Map<DatabaseReference, ValueEventListener> listeners) {
        for (Map.Entry<DatabaseReference, ValueEventListener> entry : listeners.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }
        listeners.clear();
    }
}
