/* Stand-in for the Weibo SDK (com.sina.weibo.sdk, IWBAPI line; not served by any registry): the members the share code uses. */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(Activity activity) {
        return new WBAPIImpl(activity);
    }

    /**
     * Talks to the Weibo client: sign-in through its SSO screen, shares through its share screen.
     * Their answers come back in the activity's result. Web sign-in needs Weibo's server, which no
     * stand-in gives, so it answers with an error.
     */
    private static class WBAPIImpl implements IWBAPI {
        private static final String WEIBO_PACKAGE = "com.sina.weibo";
        private static final int REQUEST_CODE_SSO = 32973;
        private static final int REQUEST_CODE_SHARE = 1001;
        private final Activity activity;
        private AuthInfo authInfo;
        private WbAuthListener authListener;

        WBAPIImpl(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            this.authInfo = authInfo;
        }

        @Override
        public boolean isWBAppInstalled() {
            try {
                activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public void authorizeClient(Activity activity, WbAuthListener listener) {
            authListener = listener;
            Intent intent = new Intent().setClassName(WEIBO_PACKAGE, "com.sina.weibo.SSOActivity")
                    .putExtra("appKey", authInfo.getAppKey())
                    .putExtra("redirectUri", authInfo.getRedirectUrl())
                    .putExtra("scope", authInfo.getScope());
            activity.startActivityForResult(intent, REQUEST_CODE_SSO);
        }

        @Override
        public void authorizeWeb(Activity activity, WbAuthListener listener) {
            listener.onError(new UiError(-1, "Weibo web authorization is not available", null));
        }

        @Override
        public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            WbAuthListener listener = authListener;
            if (requestCode != REQUEST_CODE_SSO || listener == null) {
                return;
            }
            authListener = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                listener.onComplete(Oauth2AccessToken.parseAccessToken(data.getExtras()));
            } else {
                listener.onCancel();
            }
        }

        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY").setPackage(WEIBO_PACKAGE)
                    .putExtra("_weibo_appKey", authInfo.getAppKey());
            if (message.textObject != null) {
                intent.putExtra("_weibo_message_text", message.textObject.text);
            }
            if (message.imageObject != null) {
                intent.putExtra("_weibo_message_image", message.imageObject.imageData);
            }
            activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
        }

        /**
         * Only intents carrying the client's answer code (0 done, 1 cancelled, 2 failed) are read.
         */
        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (!data.hasExtra("_weibo_resp_errcode")) {
                return;
            }
            int errCode = data.getIntExtra("_weibo_resp_errcode", -1);
            if (errCode == 0) {
                callback.onComplete();
            } else if (errCode == 1) {
                callback.onCancel();
            } else {
                callback.onError(new UiError(errCode, data.getStringExtra("_weibo_resp_errstr"), null));
            }
        }
    }
}
