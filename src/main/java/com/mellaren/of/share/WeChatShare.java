/*
 * Shares text, web pages and images to WeChat through the open SDK, as a chat message or a
 * timeline post. shareMessage builds a WXMediaMessage, tags the request with a transaction id and
 * records the share in mShareMap under that id before sending. WeChat later answers through
 * onShareResult(BaseResp), whose transaction removes the matching share and maps the error code to
 * a result. init must run before sharing, because mApi stays null until then and isSupport reports
 * false while it is null.
 */
package com.mellaren.of.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.mellaren.of.weixin.WeixinUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.dalvaria.IF.IF;

public class WeChatShare extends BaseShare {
    private static final String TAG = "WeChatShare";
    public static final int TYPE_SESSION = 0;
    public static final int TYPE_TIMELINE = 1;
    private IWXAPI mApi;
    /**
     * Replaced in init by WeChatKeyManager, so a key passed to setApiKey before init does not
     * survive it.
     */
    private String mApiKey = "YOUR_WECHAT_APP_ID";
    /**
     * Pending shares keyed by transaction id; entries leave when a callback arrives, when sendReq
     * fails, or when destroy clears the map.
     */
    private HashMap<String, ShareContent> mShareMap = new HashMap<>();

    protected WeChatShare() {
    }

    public void setApiKey(String apiKey) {
        this.mApiKey = apiKey;
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        this.mApiKey = WeChatKeyManager.getApiKey(activity);
        this.mApi = WXAPIFactory.createWXAPI(activity, this.mApiKey);
    }

    @Override
    public void destroy() {
        super.destroy();
        // After clearing, late WeChat callbacks find no match and are only logged.
        this.mShareMap.clear();
        this.mApi = null;
    }

    public IWXAPI getApi() {
        return this.mApi;
    }

    @Override
    protected void shareInner(ShareContent share) {
        if (isSupport()) {
            shareMessage(share);
        } else {
            handlerNotSupport(share);
        }
    }

    private void shareMessage(ShareContent share) {
        try {
            if (!checkShareContent(share)) {
                throw new IllegalArgumentException("Share content is null!!!");
            } else if (this.mApi == null) {
                throw new IllegalArgumentException("IWXAPI is null!!!");
            } else {
                WXMediaMessage msg = getShareContent(share);
                Log.d(TAG, "sendMessage content:" + share.toString());
                IF.isSharing = true;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = ShareManager.buildTransactionId(share.getType());
                req.message = msg;
                // Type 4 selects scene 1, the timeline; every other type uses scene 0, a chat
                // session.
                if (4 == share.getType()) {
                    req.scene = 1;
                } else {
                    req.scene = 0;
                }
                Log.d(TAG, "sendMessage transaction:" + req.transaction);
                // Recorded before sendReq because the reply is matched by transaction, and removed
                // again if sending fails so no stale entry remains.
                this.mShareMap.put(req.transaction, share);
                if (!this.mApi.sendReq(req)) {
                    this.mShareMap.remove(req.transaction);
                    throw new Exception("WeChat sendReq failed!!!");
                }
            }
        } catch (Exception e) {
            notifyShareResult(share, 2);
        }
    }

    private WXMediaMessage getShareContent(ShareContent share) throws Exception {
        WXMediaMessage msg2 = new WXMediaMessage();
        msg2.title = share.getTitle();
        msg2.description = share.getContent();
        // Picks one media object by priority: URL, then image, then title text, then content text;
        // a web page with no title gets a fixed fallback title.
        if (share.hasUrl()) {
            if (TextUtils.isEmpty(msg2.title)) {
                msg2.title = "Clash of Kings";
            }
            msg2.mediaObject = new WXWebpageObject(share.getUrl());
        } else if (share.hasImage()) {
            // Blocks until the image is loaded and scaled to fit within 1000 by 1000; the finally
            // releases the Glide request even if loading throws.
            FutureTarget<Bitmap> target = Glide.with(this.mActivity).asBitmap().apply(new RequestOptions().fitCenter()).load(share.getImage()).into(1000, 1000);
            try {
                msg2.mediaObject = new WXImageObject(target.get());
            } finally {
                Glide.with(this.mActivity).clear(target);
            }
        } else if (share.hasTitle()) {
            msg2.mediaObject = new WXTextObject(share.getTitle());
        } else {
            msg2.mediaObject = new WXTextObject(share.getContent());
        }
        return msg2;
    }

    public void onShareResult(BaseResp resp) {
        Log.d(TAG, "onShareResult");
        try {
            // When sharing is disabled, the response is handed to WeixinUtil instead of being
            // matched here.
            if (!isEnable()) {
                WeixinUtil.onShareResult(resp);
                return;
            }
            if (resp == null) {
                throw new IllegalArgumentException("Share resp is null!!!");
            }
            Log.d(TAG, "onShareResult errCode:" + resp.errCode + " type: " + resp.getType() + " transaction:" + resp.transaction);
            onShareResult(resp.transaction, resp.errCode);
        } catch (Exception e) {
            Log.e(TAG, "onShareResult", e);
        }
    }

    public void onShareResult(String transaction, int errCode) {
        try {
            Log.d(TAG, "onShareResult errCode:" + errCode + " transaction:" + transaction);
            ShareContent share = this.mShareMap.remove(transaction);
            if (share == null) {
                throw new IllegalArgumentException("Not match share for callback");
            }
            // In the WeChat SDK, 0 means success and maps to 1, and -2 means user cancel and maps
            // to 3; any other code removes the entry without notifying a result.
            if (errCode != -2) {
                if (errCode == 0) {
                    notifyShareResult(share, 1);
                }
            } else {
                notifyShareResult(share, 3);
            }
        } catch (Exception e) {
            Log.e(TAG, "onShareResult", e);
        }
    }

    @Override
    protected int getDefaultType() {
        return 2;
    }

    @Override
    protected boolean isSupport() {
        IWXAPI iwxapi = this.mApi;
        return iwxapi != null && iwxapi.isWXAppInstalled();
    }

    @Override
    protected void handlerNotSupport(ShareContent content) {
        Log.d(TAG, "Not support WeChat share!!!!");
        showUnSupportDialog("132221");
        notifyShareResult(content, 2);
    }

    public static boolean isEnable() {
        return ShareManager.isEnable();
    }

    public void sendMessage(String title, String image, int shareType) {
        share(new ShareContent(wrapType(shareType), title, (String) null, image));
    }

    public void sendMessage(String title, String desc, String url, int shareType) {
        share(new ShareContent(wrapType(shareType), title, desc, url, (String) null));
    }

    /**
     * Maps the public TYPE constants to share types: TYPE_TIMELINE (1) becomes 4, which
     * shareMessage sends to scene 1, and anything else becomes 2, the default type.
     */
    private int wrapType(int shareType) {
        if (shareType == 1) {
            return 4;
        }
        return 2;
    }
}
