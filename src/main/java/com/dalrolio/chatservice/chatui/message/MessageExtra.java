/*
 * Holds the optional extra attributes of a chat message (source type, horn flag, bubble images,
 * title, content, expiry and click rules), which are parsed from a JSON string and written back
 * with toJson. The constructor parses the JSON and copies its fields onto a new object bound to
 * the message and its raw text. Title and content strings and spans are built lazily and cached,
 * so later calls reuse the first result. The static gotoGame checks the click rules, marks and
 * stores the click when recording is on, runs the content's click action, then drops the cached
 * content span so it is rebuilt.
 */
package com.dalrolio.chatservice.chatui.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.db.DBManager;

import org.json.JSONObject;

public class MessageExtra extends MessageSpan {

    public static final int FROM_GAME = 1;
    public static final int FROM_SERVER = 2;
    public static final int FROM_WEB = 3;
    private static final String TAG = "MessageExtra";

    protected MsgItem mMessage = null;
    protected String mContent = null;
    protected ContentInfo mContentInfo = null;
    protected int mPost = 0;

    protected int mSourceType = 0;//来源
    protected int mIsShowHorn = 0;//是否显示喇叭
    protected int mSelfCanClick;//自己是否可以点击
    protected int mRecordClickState = 0;//是否需要记录点击状态
    /**
     * Set to 1 once the message has been clicked; it is only read when mRecordClickState is 1 (see
     * hasClicked).
     */
    private int mClicked = 0;
    protected String mBubbleImage = null;//未点击气泡图片
    protected String mClickBubbleImage = null;//已点击气泡图片
    protected TitleInfo mTitleInfo = null;//标题
    protected EndTimeInfo mEndTimeInfo = null;//过期时间，过期时间后气泡超时样式


    /**
     * Lazy caches filled by getTitle, getTitleSpan, getContent and getContentSpan; of these, only
     * the content span is ever reset, in gotoGame.
     */
    private String mTitleCache = null;
    private Spannable mTitleSpanCache = null;
    private String mContentCache = null;
    private Spannable mContentSpanCache = null;


    public MessageExtra(){}
    /**
     * Parses json into a temporary object and copies its fields over; the display caches stay
     * empty, so they are built from the copied data on first use.
     */
    public MessageExtra(MsgItem message, String content, String json){
        mMessage = message;
        mContent = content;
        MessageExtra extra = MessageExtra.parse(json);
        clone(extra);
    }

    private void clone(MessageExtra extra){
        mSourceType = extra.mSourceType;
        mIsShowHorn = extra.mIsShowHorn;
        mPost = extra.mPost;
        mBubbleImage = extra.mBubbleImage;
        mTitleInfo = extra.mTitleInfo;
        mContentInfo = extra.mContentInfo;
        mEndTimeInfo = extra.mEndTimeInfo;
        mSelfCanClick = extra.mSelfCanClick;
        mRecordClickState = extra.mRecordClickState;
        mClickBubbleImage = extra.mClickBubbleImage;
        mClicked = extra.mClicked;
    }

    public boolean isShowHorn(){
        return mIsShowHorn == 1;
    }

    public boolean canSelfClick(){
        return mSelfCanClick == 1;
    }

    public boolean recordClickStatus(){
        return mRecordClickState == 1;
    }

    public boolean hasClicked(){
        // A stored click only counts while click recording is on; with recordClickStatu 0, a
        // hasClicked of 1 in the JSON still yields false.
        if(!recordClickStatus()) {
            return false;
        }
        return mClicked == 1;
    }

    public boolean hasBubbleImage(){
        return !TextUtils.isEmpty(mBubbleImage);
    }

    public String getBubbleImage() {
        return mBubbleImage;
    }

    public boolean hasClickBubbleImage(){
        return !TextUtils.isEmpty(mClickBubbleImage);
    }

    public String getClickBubbleImage() {
        return mClickBubbleImage;
    }

    public String getTitle(){
        // An empty cached title counts as missing, so with no TitleInfo the empty string is worked
        // out again on each call.
        if(!TextUtils.isEmpty(mTitleCache)){
            return mTitleCache;
        }
        mTitleCache = mTitleInfo != null ? mTitleInfo.getTitle(): "";
        return mTitleCache;
    }

    public Spannable getTitleSpan(boolean expire){
        // Built once: after the first call the cached span is returned whatever expire is passed
        // later.
        if(mTitleSpanCache != null) {
            return mTitleSpanCache;
        }
        if(mTitleInfo == null){
            mTitleSpanCache = new SpannableString(getTitle());
        }else{
            mTitleSpanCache = mTitleInfo.getSpan(getTitle(), expire);
        }
        return mTitleSpanCache;
    }

    public String getContent() {
        // Same rule as getTitle, so an empty result is not kept; with no ContentInfo the raw
        // content given to the constructor is used as is.
        if(!TextUtils.isEmpty(mContentCache)){
            return mContentCache;
        }
        mContentCache = mContentInfo == null ? mContent : mContentInfo.getContent(mContent);
        return mContentCache;
    }

    public void setContentInfo(ContentInfo contentInfo) {
        mContentInfo = contentInfo;
    }

    public void setPost(int post) {
        mPost = post;
    }


    public Spannable getContentSpan() {
        if(mContentSpanCache != null) {
            return mContentSpanCache;
        }
        if(mContentInfo == null){
            mContentSpanCache = new SpannableString(getContent());
        }else{
            // Passes hasClicked so a clicked message can be styled differently; gotoGame clears
            // this cache after a click so the next call rebuilds it.
            mContentSpanCache = mContentInfo.getSpan(mMessage, getContent(), hasClicked());
        }
        return mContentSpanCache;
    }

    public boolean isSupportExpire(){
        return mEndTimeInfo != null;
    }

    /**
     * Returns 0 when there is no expiry information.
     */
    public int getExpireDuration(){
        return mEndTimeInfo != null ? mEndTimeInfo.getExpireDuration() : 0;
    }

    public Spannable getExpireSpan(){
        return mEndTimeInfo.getSpan();
    }

    public void appendSpan(String content, boolean hasClicked, SpannableStringBuilder builder) {
        super.appendSpan(mMessage, content, hasClicked, builder);
    }

    @Override
    public JSONObject toJson(){
        return toJson(false);
    }


    public JSONObject toJson(boolean hasClicked){
        JSONObject json = new JSONObject();
        try{
            json.put("sourceType", mSourceType);
            json.put("isShowHorn", mIsShowHorn);
            json.put("post", mPost);
            // A null value is not stored by put, so a missing bubble image name leaves the key
            // absent.
            json.put("bubbleImageName", mBubbleImage);

            if(mTitleInfo != null){
                // putOpt skips null values, so a sub-object whose toJson gives null leaves its key
                // out.
                json.putOpt("titleInfo", mTitleInfo.toJson());
            }

            if(mContentInfo != null) {
                json.putOpt("contentInfo", mContentInfo.toJson());
            }

            if(mEndTimeInfo != null) {
                json.putOpt("endTimeInfo", mEndTimeInfo.toJson());
            }

            json.put("isSelfCanClick", mSelfCanClick);
            json.put("recordClickStatu", mRecordClickState);
            // The click flag is written only on request, as gotoGame does when it stores the
            // click.
            if(hasClicked) {
                json.put("hasClicked", mClicked);
            }
            json.put("clickedBubbleImageName", mClickBubbleImage);
        }catch (Exception e){
            SDKLog.d(TAG, "toJson err:", e);
        }
        return json;
    }

    public static void gotoGame(Context context, MsgItem msg){
        // Returns with no effect when there is no message or extra, when a self message's extra
        // does not allow self clicks (isSelfCanClick must be 1), when another user's message was
        // already clicked under click recording, or when the content has no click action.
        if(msg == null) {
            return;
        }
        MessageExtra extra = msg.getMessageExtra();
        if(extra == null ) {
            return;
        }
        if(msg.isSelfMsg() && !extra.canSelfClick()) {
            return;
        }
        if(!msg.isSelfMsg() && extra.hasClicked()) {
            return;
        }
        if(extra.mContentInfo == null || extra.mContentInfo.mClickInfo == null) {
            return;
        }

        if(extra.recordClickStatus()){
            // The flag is set before serialising so the stored attachment JSON carries hasClicked
            // 1; the database row is only updated when the message has a chat channel.
            extra.mClicked = 1;
            JSONObject json = extra.toJson(true);
            if(json != null && msg.chatChannel != null) {
                msg.attachmentId = json.toString();
                DBManager.getInstance().updateMessage(msg, msg.chatChannel.getChatTable());
            }
        }

        // Game-share wait messages go to gotoGameWait, all others to gotoGame.
        if(msg.isGameShareWaitMessage()){
            extra.mContentInfo.mClickInfo.gotoGameWait(context);
        }else{
            extra.mContentInfo.mClickInfo.gotoGame(context);
        }
        // Caches are reset after the click so the next render rebuilds the content span with the
        // new click state.
        msg.invalidMessageExtra();
        extra.mContentSpanCache = null;
    }

    public static MessageExtra parse(String jsonStr){
        try{
            // Empty input is turned into an exception so it takes the same log-and-return-null
            // path as malformed JSON.
            if(TextUtils.isEmpty(jsonStr)) {
                throw new IllegalArgumentException("Json is null!");
            }

            JSONObject json = new JSONObject(jsonStr);
            return parse(json);
        }catch (Exception e){
            SDKLog.e(TAG, "parse message extra err:", e);
        }

        return null;
    }

    public static MessageExtra parse(JSONObject json){
        try{
            if(json == null) {
                throw new IllegalArgumentException("MessageExtra is null!");
            }
            MessageExtra messageExtra = new MessageExtra();

            // Missing keys fall back to defaults: ints to 0, and strings to empty via optString.
            messageExtra.mSourceType = json.optInt("sourceType", 0);
            messageExtra.mIsShowHorn = json.optInt("isShowHorn", 0);
            messageExtra.mBubbleImage = json.optString("bubbleImageName");

            messageExtra.mPost = json.optInt("post", 0);

            JSONObject titleJson = json.optJSONObject("titleInfo");
            if(titleJson != null){
                messageExtra.mTitleInfo = TitleInfo.parse(titleJson);
            }

            // Called even when contentInfo is absent, in which case ContentInfo.parse receives
            // null.
            messageExtra.mContentInfo = ContentInfo.parse(json.optJSONObject("contentInfo"));

            JSONObject endJson = json.optJSONObject("endTimeInfo");
            if(endJson != null) {
                messageExtra.mEndTimeInfo = EndTimeInfo.parse(endJson);
            }
            // The -1 default differs from the other flags; canSelfClick is true only for 1, so a
            // missing key means self clicks are not allowed.
            messageExtra.mSelfCanClick = json.optInt("isSelfCanClick", -1);
            // The key spelling recordClickStatu matches the one toJson writes, so the value
            // round-trips.
            messageExtra.mRecordClickState = json.optInt("recordClickStatu", 0);
            messageExtra.mClickBubbleImage = json.optString("clickedBubbleImageName");
            messageExtra.mClicked = json.optInt("hasClicked", 0);
            return messageExtra;
        }catch (Exception e){
            SDKLog.e(TAG, "parse message extra err:", e);
        }
        return null;
    }






}
