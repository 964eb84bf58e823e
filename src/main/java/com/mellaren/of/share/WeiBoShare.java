/*
 * Shares a ShareContent to Weibo: shareInner turns the title or content, the URL and an optional
 * image into one WeiboMultiMessage, remembers the share in mCurrentShare and hands the message to
 * the Weibo client on the UI thread. The client's answer later reaches doResultIntent, whose
 * callbacks go through notifyCurrentShare, which reports and clears the remembered share. Any
 * failure before the client is reached, and any throw while handing the message over, reports
 * SHARE_FAILED.
 */
package com.mellaren.of.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.mellaren.of.weibo.WeiBoSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * Shares to Weibo through the Weibo client. The result comes back in the activity's result or new
 * intent, which ShareManager hands to doResultIntent.
 */
public class WeiBoShare extends BaseShare {
    private static final String TAG = "WeiBoShare";

    /**
     * The one share waiting for the Weibo client's answer.
     */
    private ShareContent mCurrentShare;

    WeiBoShare() {
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // The SDK is set up with the same activity; isSupport and doResultIntent ask it for its
        // API and do nothing useful while that API is null.
        WeiBoSdk.getInstance().init(activity);
    }

    @Override
    public void destroy() {
        super.destroy();
        // With no share remembered, an answer arriving after destroy reports nothing.
        mCurrentShare = null;
    }

    @Override
    protected void shareInner(final ShareContent share) {
        try {
            // The throw lands in the outer catch, so invalid content is reported as SHARE_FAILED
            // rather than escaping.
            if (!checkShareContent(share)) {
                throw new IllegalArgumentException("Share content is null!!!");
            }
            if (!isSupport()) {
                handlerNotSupport(share);
                return;
            }
            final WeiboMultiMessage message = new WeiboMultiMessage();
            TextObject text = new TextObject();
            // Title wins over content; with title "Hi" and URL "u" the text is "Hi u", and with
            // neither title nor content it is the URL alone.
            text.text = share.hasTitle() ? share.getTitle() : share.getContent();
            if (share.hasUrl()) {
                text.text = text.text == null ? share.getUrl() : text.text + " " + share.getUrl();
            }
            message.textObject = text;
            if (share.hasImage()) {
                // Blocks the share thread until the image is loaded.
                ImageObject image = new ImageObject();
                // The image is scaled to fit within 1000 by 1000 and get() waits for it; a load
                // failure throws into the outer catch before mCurrentShare is set.
                FutureTarget<Bitmap> target = Glide.with(mActivity).asBitmap().apply(new RequestOptions().fitCenter())
                        .load(share.getImage()).submit(1000, 1000);
                try {
                    image.setImageData(target.get());
                } finally {
                    // Releases the Glide target even when get() throws.
                    Glide.with(mActivity).clear(target);
                }
                message.imageObject = image;
            }
            // Set before the UI thread can hand the message over, so the answer finds it; only one
            // share is tracked, and a newer one replaces it.
            mCurrentShare = share;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkActivity(mActivity);
                        WeiBoSdk.getInstance().getApi().shareMessage(mActivity, message, true);
                    } catch (Exception e) {
                        Log.e(TAG, "shareMessage", e);
                        // Reports the failure through the share remembered above.
                        onWbShareFail();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "shareInner", e);
            notifyShareResult(share, ShareManager.SHARE_FAILED);
        }
    }

    /**
     * Intents that carry no Weibo share answer are left alone by the SDK.
     */
    public void doResultIntent(Activity activity, Intent intent) {
        IWBAPI api = WeiBoSdk.getInstance().getApi();
        if (api == null || intent == null) {
            // Leaves mCurrentShare untouched, so a later intent can still carry the answer.
            return;
        }
        api.doResultIntent(intent, new WbShareCallback() {
            @Override
            public void onComplete() {
                onWbShareSuccess();
            }

            @Override
            public void onError(UiError error) {
                Log.d(TAG, "share error:" + error.errorMessage);
                onWbShareFail();
            }

            @Override
            public void onCancel() {
                onWbShareCancel();
            }
        });
    }

    public void onWbShareSuccess() {
        notifyCurrentShare(ShareManager.SHARE_SUCCESS);
    }

    public void onWbShareCancel() {
        notifyCurrentShare(ShareManager.SHARE_CANCEL);
    }

    public void onWbShareFail() {
        notifyCurrentShare(ShareManager.SHARE_FAILED);
    }

    private void notifyCurrentShare(int result) {
        // Reading then clearing makes each share reported at most once: a second callback finds
        // null and is ignored.
        ShareContent share = mCurrentShare;
        mCurrentShare = null;
        if (share != null) {
            notifyShareResult(share, result);
        }
    }

    @Override
    protected void handlerNotSupport(ShareContent content) {
        Log.d(TAG, "Not support Weibo share!!!!");
        notifyShareResult(content, ShareManager.SHARE_FAILED);
    }

    @Override
    protected int getDefaultType() {
        return ShareManager.SHARE_WEIBO;
    }

    @Override
    protected boolean isSupport() {
        IWBAPI api = WeiBoSdk.getInstance().getApi();
        return api != null && api.isWBAppInstalled();
    }
}
