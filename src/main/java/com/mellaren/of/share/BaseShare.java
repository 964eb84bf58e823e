/*
 * Common flow for platform share handlers: share() hands each request to ShareManager's single
 * share thread, where the subclass's shareInner does the work. Subclasses report each outcome
 * through notifyShareResult, which sends it to the request's listener or, when there is none, to
 * the native side over JNI. mActivity is set by init and cleared by destroy, and the unsupported
 * dialog is posted to the main looper and skipped once the activity is gone.
 */
package com.mellaren.of.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.model.LanguageManager;

import org.dalvaria.stac.empire.sns.FBUtil;

public abstract class BaseShare implements IShare {
    private final static String TAG = "BaseShare";

    /**
     * Host activity for dialogs; it is null before init and after destroy, so UI code checks it
     * before use.
     */
    protected Activity mActivity;

    public void init(Activity activity) {
        Log.d(TAG, "init");
        mActivity = activity;
    }

    public void destroy() {
        Log.d(TAG, "destroy");
        mActivity = null;
    }

    @Override
    public void share(final ShareContent pParams) {
        shareOnShareThread(pParams);
    }

    private void shareOnShareThread(final ShareContent content) {
        // Runs on ShareManager's single-thread executor, so requests are handled one at a time in
        // submission order and shareInner never runs on the caller's thread.
        ShareManager.sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                shareInner(content);
            }
        });
    }

    protected abstract void handlerNotSupport(ShareContent content);

    protected abstract int getDefaultType();

    protected abstract boolean isSupport();

    protected abstract void shareInner(final ShareContent content);

    private boolean needNotify(final ShareContent content) {
        if (content == null) {
            return false;
        }
        int type = content.getType();
        // Only these four types also report to FBUtil; for example, a Messenger share (type 7) or
        // a VK share (type 5) returns false here.
        if (type == ShareManager.SHARE_FACEBOOK || type == ShareManager.SHARE_WECHAT
                || type == ShareManager.SHARE_WECHAT_MOMEENT || type == ShareManager.SHARE_WEIBO) {
            return true;
        }
        return false;
    }

    protected void notifyShareResult(ShareContent content, int pShareResult) {
        Log.d(TAG, "notifyShareResult");
        // Any failure here, including empty content, is logged and swallowed, so callers never see
        // an exception and that result is dropped.
        try {
            if (!checkShareContent(content)) {
                throw new IllegalArgumentException("Share content is null!!!");
            }
            if (needNotify(content)) {
                FBUtil.nativeFbDialogResult(pShareResult);
            }
            // A listener set by ShareManager.create takes the result instead of the native side;
            // both receive the type along with the result code.
            if (content.hasListener()) {
                content.getListener().onShareResult(content.getType(), pShareResult);
            } else {
                int type = content == null ? getDefaultType() : content.getType();
                JniController.getInstance().excuteJNIVoidMethod("notifyShareResult", new Object[]{pShareResult, type});
            }
        } catch (Exception e) {
            Log.e(TAG, "notifyShareResult", e);
        }
    }

    protected void showUnSupportDialog(final String key) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mActivity != null && !mActivity.isFinishing()) {
                    new AlertDialog.Builder(mActivity)
                            .setMessage(LanguageManager.getLangByKey(key))
                            .show();
                }
            }
        });
    }

    protected boolean isHttp(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("http") || url.startsWith("https");
    }

    protected void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected boolean checkShareContent(ShareContent content) {
        return content != null && !content.isEmpty();
    }

    protected static void checkActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            throw new IllegalArgumentException("Activity is null or finish!!!");
        }
    }
}
