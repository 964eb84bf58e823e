/*
 * Sends the timeline app's requests to one JSON backend through a process-wide OkHttpUtils client,
 * which is set up whenever an HttpController is constructed. Each public action builds a model
 * object or a map of strings or objects, may hand a small path-and-id map to TimeLineDot.dot, and
 * posts to Firebase_BaseUrl plus a relative path. The three post helpers put the shared appId into
 * every body, serialize it with Gson and execute it asynchronously, so results arrive only through
 * the supplied TimelineCallback. Most actions go through getInstance(), so setAppId should be
 * called on the singleton before the first request.
 */
package com.dalrolio.timeline.manager;

import android.text.TextUtils;

import com.dalrolio.optc.log.OPTCLogInstance;
import com.dalrolio.optc.log.http.OkHttpUtils;
import com.dalrolio.optc.log.http.interceptor.LoggerInterceptor;
import com.dalrolio.timeline.model.BaseModel;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.FansItem;
import com.dalrolio.timeline.model.InformItem;
import com.dalrolio.timeline.model.LikeItem;
import com.dalrolio.timeline.model.MsgInfo;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.UpdatePersonInfo;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.model.VisitItem;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class HttpController {

    public static final String TAG = "OPT.HTTP";
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds (10 seconds).
     */
    private static final long DEFAULT_TIMEOUT = 10000L;
    private static final int DEFAULT_MAX_RETRY = 3;
    /**
     * Upper limit handed to the OkHttp dispatcher for requests running at the same time.
     */
    private static final int DEFAULT_MAX_REQUEST = 5;
    public static final String MEDIA_TYPE_JSON = "application/json; charset=utf-8";

    public static String Firebase_BaseUrl = "https://api.timeline.example/microblog/";
    private static final String COMMENT_CREATE = "comment/create";
    private static final String CANCEL_COLLECT_TOPIC = "collection/remove";
    private static final String COLLECT_TOPIC = "collection/create";
    private static final String LIKE_CREATE = "like/create";
    private static final String USER_UPDATE = "user/update";
    protected static final String TOPIC_CREATE = "topic/create";
    private static final String USER_CREATE = "user/create";
    private static final String TOPIC_READ = "topic/read";
    private static final String MESSAGE_READ = "message/read";
    private static final String MESSAGE_SEND = "message/send";
    private static final String CHANNEL_REMOVE = "channel/remove";
    private static final String USER_READ_BECOMMENT = "user/readBeComment";
    private static final String FANS_FOLLOW = "fans/follow";
    private static final String FANS_UNFOLLOW = "fans/unfollow";
    private static final String USER_VISIT = "user/visit";
    private static final String TOPIC_COMPLAIN = "topic/complain";
    private static final String LIKE_REMOVE = "like/remove";
    private static final String COMMENT_UPVOTE = "comment/upvote";
    private static final String COMMENT_CANCAL_UPVOTEE = "comment/cancelupvote";
    private static final String COMMENT_DOWNVOTE = "comment/downvote";
    private static final String COMMENT_CANCAL_DOWNVOTEE = "comment/canceldownvote";

    /**
     * Put into every request body by the post helpers; it stays null until setAppId is called.
     */
    private String appId;
    private static volatile HttpController mInstance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance, and the second check inside the lock stops two threads from each
     * constructing one.
     */
    public static HttpController getInstance() {
        if (mInstance == null) {
            synchronized (HttpController.class) {
                if (mInstance == null) {
                    mInstance = new HttpController();
                }
            }
        }
        return mInstance;
    }

    /**
     * Every construction, including the one made by getInstance, rebuilds and reinstalls the
     * shared HTTP client.
     */
    public HttpController() {
        initHttp();
    }

    /**
     * Static and global: it replaces the client OkHttpUtils uses for all requests, not just this
     * object's, and switches OPTC debug logging on.
     */
    public static void initHttp() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggerInterceptor(TAG, true))
                .build();
        // Must run before the dispatcher line below, which reads the client back from OkHttpUtils
        // in order to cap it.
        OkHttpUtils.initClient(okHttpClient);
        OPTCLogInstance.getInstance().setDebugEnable(true);
        // 配置最大请求数
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().setMaxRequests(DEFAULT_MAX_REQUEST);
    }

    /**
     * @param url        请求url
     * @param paramsMap  post请求的参数集合
     * @param callback   OkHttpUtil提供的回调
     */
    public void post(String url, HashMap<String, Object> paramsMap, final TimelineCallback callback) {
        // An empty url or an empty map returns without sending anything. The callback is then
        // never invoked, so onFinish does not fire either.
        if (TextUtils.isEmpty(url)) return;
        if (paramsMap == null || paramsMap.size() == 0) return;
        // Mutates the caller's map, and any "appId" key the caller supplied is overwritten.
        paramsMap.put("appId", appId);
        String content = new Gson().toJson(paramsMap);
        OkHttpUtils.postString().url(url)
                .content(content)
                .mediaType(MediaType.parse(MEDIA_TYPE_JSON))
                .build()
                .execute(callback);
    }

    /**
     * Same steps as the map overload of post, but typed to String values. The action methods that
     * build their own parameter maps use this one.
     */
    public void postString(String url, HashMap<String, String> paramsMap, final TimelineCallback callback) {
        if (TextUtils.isEmpty(url)) return;
        if (paramsMap == null || paramsMap.size() == 0) return;
        paramsMap.put("appId", appId);
        String content = new Gson().toJson(paramsMap);
        OkHttpUtils.postString().url(url)
                .content(content)
                .mediaType(MediaType.parse(MEDIA_TYPE_JSON))
                .build()
                .execute(callback);
    }

    /**
     * @param url        请求url
     * @param obj        请求内容
     * @param callback   OkHttpUtil提供的回调
     */
    public void post(String url, BaseModel obj, final TimelineCallback callback) {
        // An empty url or a null model returns silently, with no callback.
        if (TextUtils.isEmpty(url)) return;
        if (obj == null) return;
        // Writes appId into the caller's model before serializing it, so the object still holds
        // that value after the call.
        obj.setAppId(appId);
        OkHttpUtils.postString().url(url)
                .content(new Gson().toJson(obj))
                .mediaType(MediaType.parse(MEDIA_TYPE_JSON))
                .build()
                .execute(callback);
    }


    public void registerUser(HashMap<String, Object> maps, TimelineCallback timelineCallback) {
        // Goes through getInstance() rather than this, so appId comes from the singleton even when
        // the method is called on another instance.
        getInstance().post(Firebase_BaseUrl + USER_CREATE, maps, timelineCallback);
    }

    public void registerUser(User user, TimelineCallback timelineCallback) {
        getInstance().post(Firebase_BaseUrl + USER_CREATE, user, timelineCallback);
    }

    /**
     * commentItem is read before post's null check, so it must be non-null here. The tracking map
     * carries the url path and the topic id.
     */
    public void addComment(final CommentItem commentItem, TimelineCallback timelineCallback) {
        Map<String, String> dots = new HashMap<>();
        dots.put("urlPath", COMMENT_CREATE);
        dots.put("topicId", commentItem.getTopicId());
        TimeLineDot.dot(dots);
        getInstance().post(Firebase_BaseUrl + COMMENT_CREATE, commentItem, timelineCallback);
    }

    public void addLike(LikeItem likeItem, TimelineCallback timelineCallback) {
        Map<String, String> dots = new HashMap<>();
        dots.put("urlPath", LIKE_CREATE);
        // Unlike addComment, a null item or an empty topic id only leaves topicId out of the
        // tracking map. post then drops a null item without sending.
        if(likeItem != null && !TextUtils.isEmpty(likeItem.getTopicId())){
            dots.put("topicId", likeItem.getTopicId());
        }
        TimeLineDot.dot(dots);
        getInstance().post(Firebase_BaseUrl + LIKE_CREATE, likeItem, timelineCallback);
    }

    public void informperson(InformItem informItem, TimelineCallback timelineCallback) {
        TimeLineDot.dot("urlPath", TOPIC_COMPLAIN);
        getInstance().post(Firebase_BaseUrl + TOPIC_COMPLAIN, informItem, timelineCallback);
    }

    /**
     * Makes no TimeLineDot call, unlike addLike.
     */
    public void cancelLike(LikeItem likeItem, TimelineCallback timelineCallback) {
        getInstance().post(Firebase_BaseUrl + LIKE_REMOVE, likeItem, timelineCallback);
    }

    public void complainUser() {

    }

    public void createTopic(TimelineItem topicItem, TimelineCallback timelineCallback) {
        Map<String, String> dots = new HashMap<>();
        dots.put("urlPath", TOPIC_CREATE);
        // Same rule as addLike: themeId is added to the tracking map only when it is present.
        if(topicItem != null && !TextUtils.isEmpty(topicItem.getThemeId())){
            dots.put("themeId", topicItem.getThemeId());
        }
        TimeLineDot.dot(dots);
        getInstance().post(Firebase_BaseUrl + TOPIC_CREATE, topicItem, timelineCallback);
    }

    public void updateUser(UpdatePersonInfo updatePersonInfo, TimelineCallback timelineCallback) {
        getInstance().post(Firebase_BaseUrl + USER_UPDATE, updatePersonInfo, timelineCallback);
    }

    /**
     * Fire-and-forget: the empty callback ignores both success and failure. UserManager's user
     * must be set, since getUid() is called on it.
     */
    public void channelRemove(String oppositeUid) {
        HashMap<String, String> parma = new HashMap<>();
        parma.put("oppositeUid", oppositeUid);
        parma.put("uid", UserManager.getInstance().user.getUid());
        getInstance().postString(Firebase_BaseUrl + CHANNEL_REMOVE, parma, new TimelineCallback() {
            @Override
            public void onSuccess(String bodyJson) {
            }

            @Override
            public void onFailed(int errorCode, String msgJson) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Same fire-and-forget pattern as channelRemove, sent to the message-read path with the
     * opposite user's id and the current user's id.
     */
    public void messageRead(String oppositeUid) {
        HashMap<String, String> parma = new HashMap<>();
        parma.put("oppositeUid", oppositeUid);
        parma.put("uid", UserManager.getInstance().user.getUid());
        getInstance().postString(Firebase_BaseUrl+MESSAGE_READ, parma, new TimelineCallback() {
            @Override
            public void onSuccess(String bodyJson) {
            }

            @Override
            public void onFailed(int errorCode, String msgJson) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public void messageSend(MsgInfo msgInfo, TimelineCallback timelineCallback) {
        TimeLineDot.dot("urlPath", MESSAGE_SEND);
        // Sets the version on the caller's message object before it is serialized.
        msgInfo.setVersion(1);
        getInstance().post(Firebase_BaseUrl + MESSAGE_SEND, msgInfo, timelineCallback);
    }

    /**
     * Posts only the current user's uid and ignores the result.
     */
    public void readBeComment() {
        HashMap<String, String> parma = new HashMap<>();
        parma.put("uid", UserManager.getInstance().user.getUid());
        getInstance().postString(Firebase_BaseUrl+USER_READ_BECOMMENT, parma, new TimelineCallback() {
            @Override
            public void onSuccess(String bodyJson) {
            }

            @Override
            public void onFailed(int errorCode, String msgJson) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public void unFollow(FansItem fansInfo, TimelineCallback timelineCallback) {
        getInstance().post(Firebase_BaseUrl + FANS_UNFOLLOW, fansInfo, timelineCallback);
    }

    public void follow(FansItem fansInfo, TimelineCallback timelineCallback) {
        TimeLineDot.dot("urlPath", FANS_FOLLOW);
        getInstance().post(Firebase_BaseUrl + FANS_FOLLOW, fansInfo, timelineCallback);
    }

    public void visit(VisitItem visitInfo, TimelineCallback timelineCallback) {
        TimeLineDot.dot("urlPath", USER_VISIT);
        getInstance().post(Firebase_BaseUrl + USER_VISIT, visitInfo, timelineCallback);
    }

    /**
     * Calls postString on this object directly rather than through getInstance(), so appId comes
     * from this instance.
     */
    public void readTopic(String topicId) {
        Map<String, String> dots = new HashMap<>();
        dots.put("urlPath", TOPIC_READ);
        dots.put("topicId", topicId );
        TimeLineDot.dot(dots);
        HashMap<String, String> params = new HashMap<>();
        params.put("topicId",topicId);
        params.put("uid", UserManager.getInstance().user.getUid());
        postString(Firebase_BaseUrl+TOPIC_READ, params, new TimelineCallback() {
            @Override
            public void onSuccess(String bodyJson) {
            }

            @Override
            public void onFailed(int errorCode, String msgJson) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Sets the appId that every later request body built through this instance carries.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Third overload on the user-create path: it sends three string fields instead of a model or
     * an object map.
     */
    public void registerUser(String gameUid, String serverId, String nickName, TimelineCallback timelineCallback) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("gameUid", gameUid);
        maps.put("serverId", serverId);
        maps.put("nickName", nickName);
        getInstance().postString(Firebase_BaseUrl+USER_CREATE,maps,timelineCallback);
    }

    /**
     * The body holds createUid and commentId; the topic id goes only into the tracking map. appId
     * is put here, and postString then overwrites it with the singleton's appId.
     */
    public void upVote(CommentItem item, TimelineCallback callback) {
        String uid = UserManager.getInstance().user.getUid();
        Map<String, String> dots = new HashMap<>();
        dots.put("urlPath", COMMENT_UPVOTE);
        dots.put("topicId", item.getTopicId());
        dots.put("createUid", uid);
        dots.put("commentId", item.getId());
        TimeLineDot.dot(dots);
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("createUid", uid);
        params.put("commentId", item.getId());
        getInstance().postString(Firebase_BaseUrl+COMMENT_UPVOTE, params, callback);
    }

    /**
     * Builds the same body and tracking map as upVote, sent to the cancel-upvote path.
     */
    public void cancelUpVote(CommentItem item, TimelineCallback callback) {
        String uid = UserManager.getInstance().user.getUid();
        Map<String, String> dots = new HashMap<>();
        dots.put("urlPath", COMMENT_CANCAL_UPVOTEE);
        dots.put("topicId", item.getTopicId());
        dots.put("createUid", uid);
        dots.put("commentId", item.getId());
        TimeLineDot.dot(dots);
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("createUid", uid);
        params.put("commentId", item.getId());
        getInstance().postString(Firebase_BaseUrl+COMMENT_CANCAL_UPVOTEE, params, callback);
    }

    /**
     * Same as upVote apart from the path. The raw Map type here holds the same String keys and
     * values.
     */
    public void downVote(CommentItem item, TimelineCallback callback) {
        String uid = UserManager.getInstance().user.getUid();
        Map dots = new HashMap<>();
        dots.put("urlPath", COMMENT_DOWNVOTE);
        dots.put("topicId", item.getTopicId());
        dots.put("createUid", uid);
        dots.put("commentId", item.getId());
        TimeLineDot.dot(dots);
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("createUid", uid);
        params.put("commentId", item.getId());
        getInstance().postString(Firebase_BaseUrl+COMMENT_DOWNVOTE, params, callback);
    }

    /**
     * Mirror of downVote for the cancel-downvote path.
     */
    public void cancelDownVote(CommentItem item, TimelineCallback callback) {
        String uid = UserManager.getInstance().user.getUid();
        Map dots = new HashMap<>();
        dots.put("urlPath", COMMENT_CANCAL_DOWNVOTEE);
        dots.put("topicId", item.getTopicId());
        dots.put("createUid", uid);
        dots.put("commentId", item.getId());
        TimeLineDot.dot(dots);
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("createUid", uid);
        params.put("commentId", item.getId());
        getInstance().postString(Firebase_BaseUrl+COMMENT_CANCAL_DOWNVOTEE, params, callback);
    }

    /**
     * Uses the key userId for the current user, where the vote methods use createUid. The topic id
     * comes from item.getId().
     */
    public void favoTopic(TimelineItem item, TimelineCallback callback) {
        String uid = UserManager.getInstance().user.getUid();
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("userId", uid);
        params.put("topicId", item.getId());
        getInstance().postString(Firebase_BaseUrl+COLLECT_TOPIC, params, callback);
    }

    /**
     * Builds the same body as favoTopic, sent to the collection-remove path.
     */
    public void cancelFavoTopic(TimelineItem item, TimelineCallback callback) {
        String uid = UserManager.getInstance().user.getUid();
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("userId", uid);
        params.put("topicId", item.getId());
        getInstance().postString(Firebase_BaseUrl+CANCEL_COLLECT_TOPIC, params, callback);
    }
}
