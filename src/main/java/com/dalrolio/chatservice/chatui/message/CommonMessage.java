/*
 * Represents a chat message for one channel: the channel type and id, a post value, the content
 * text and a MessageExtra that decorates it. parse fills it from a JSON string and copies post
 * into the extra. getMessage turns content into a Spannable and lets the extra add its spans on
 * top. Any parse failure is logged and yields null.
 */
package com.dalrolio.chatservice.chatui.message;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import org.json.JSONObject;

public class CommonMessage {

    private static final String TAG = "CommonMessage";

    /**
     * Values stored in channelType; TYPE_ALL is 100, apart from the per-channel values 0 to 3.
     */
    public static final int TYPE_COUNTRY = 0;//国家频道
    public static final int TYPE_ALLIANCE = 1;//联盟频道
    public static final int TYPE_USER = 2;//私聊频道
    public static final int TYPE_GROUP = 3;//群组频道
    public static final int TYPE_ALL = 100;//所有

    protected int channelType;
    protected String channelId;
    protected int post;
    protected String content;
    protected MessageExtra extra;

    public int getChannelType() {
        return channelType;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getPost() {
        return post;
    }

    public String getContent() {
        return content;
    }

    public MessageExtra getExtra() {
        return extra;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setPost(int post) {
        this.post = post;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtra(MessageExtra extra) {
        this.extra = extra;
    }

    /**
     * Empty content returns an empty span without consulting extra at all.
     */
    public Spannable getMessage() {
        if (TextUtils.isEmpty(content)) {
            return new SpannableString("");
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        if (extra != null) {
            // The false argument is passed through to MessageExtra.appendSpan along with the raw
            // content.
            extra.appendSpan(content, false, ssb);
        }
        return ssb;
    }

    public static CommonMessage parse(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                throw new IllegalArgumentException("Json is null!");
            }
            CommonMessage msg = new CommonMessage();
            JSONObject object = new JSONObject(json);
            // A missing channelType or post becomes -1 rather than 0, so 0 still means
            // TYPE_COUNTRY only when it is actually sent.
            msg.channelType = object.optInt("channelType", -1);
            msg.channelId = object.optString("channelId");
            msg.content = object.optString("content");
            msg.post = object.optInt("post", -1);
            JSONObject params = object.optJSONObject("extra");
            msg.extra = MessageExtra.parse(params);
            // The message's post value is copied into the extra so its span logic can use it. Any
            // exception on this path ends in the catch and a null result.
            msg.extra.mPost = msg.post;
            return msg;
        } catch (Exception e) {
            SDKLog.e(TAG, "parse common message err:", e);
        }
        return null;
    }
}
