/*
 * Wraps the Weibo SDK for login, session checks and token access, with one instance per process.
 * init stores the activity and creates and registers the API object, so it must run before login,
 * logout, getToken or wakupSession. Login goes through the installed client when present,
 * otherwise through the web page. The result reaches AuthListener, which on a valid token saves it
 * through AccessTokenHelper, posts the user's details to native code via Native.postNotification,
 * and then fires the optional WeiBoCallback. Later token reads use that stored copy.
 */
package com.mellaren.of.weibo;

import android.app.Activity;
import android.util.Log;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import org.cocos2dx.ext.Native;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiBoSdk {

    private static final String TAG = "WeiBoSdk";

    private IWBAPI mApi;

    private Activity activity;

    /**
     * Reports the outcome of wakupSession. onComplete fires when a valid session exists or login
     * succeeds; onError covers SDK errors, invalid tokens and cancellation alike.
     */
    public interface WeiBoCallback {

        void onComplete();

        void onError();
    }

    private static class Instance {

        private static WeiBoSdk instance = new WeiBoSdk();
    }

    public static WeiBoSdk getInstance() {
        return Instance.instance;
    }

    private WeiBoSdk() {
    }

    public void init(Activity activity) {

        this.activity = activity;

        mApi = WBAPIFactory.createWBAPI(activity);

        AuthInfo authInfo = new AuthInfo(
                this.activity,
                "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"
        );

        mApi.registerApp(activity, authInfo);
    }

    public IWBAPI getApi() {
        return mApi;
    }

    /**
     * start login
     */
    public void login() {

        SDKLog.d(TAG, "WeiBo login ....");

        // Uses a listener with no callback, so a successful login only saves the token and
        // notifies native code.
        login(new AuthListener());
    }

    /**
     * do the login
     */
    private void login(AuthListener listener) {

        SDKLog.d(TAG, "WeiBo login has listener ....");

        if (mApi.isWBAppInstalled()) {

            mApi.authorizeClient(activity, listener);
        } else {
            mApi.authorizeWeb(activity, listener);
        }
    }

    /**
     * do the logout
     */
    public void logout() {

        SDKLog.d(TAG, "WeiBo logout ....");

        // Only the stored token is removed; isLogin and getToken then report no session.
        AccessTokenHelper.clearAccessToken(activity);
    }

    /**
     * wakeup session
     */
    public void wakupSession(WeiBoCallback callback) {

        if (callback == null) {
            return;
        }

        // A valid stored token completes at once, with no SDK call and no native notification.
        // Otherwise login runs with a listener that carries the callback.
        if (isLogin()) {
            //already logined
            callback.onComplete();
        } else {
            //login
            login(new AuthListener(callback));
        }
    }


    /**
     * get token
     */
    public String getToken() {
        // Returns null when no token is stored or its session is no longer valid.
        Oauth2AccessToken token = AccessTokenHelper.readAccessToken(activity);
        if (isTokenValid(token)) {
            return token.getAccessToken();
        }
        return null;
    }

    private boolean isLogin() {
        Oauth2AccessToken token = AccessTokenHelper.readAccessToken(activity);
        return isTokenValid(token);
    }

    /**
     * check token valid or not
     */
    private boolean isTokenValid(Oauth2AccessToken token) {
        return token != null && token.isSessionValid();
    }

    /**
     * Sends msgId login_sucess_weibo with the screen name, uid and access token, as a JSON string
     * under the onResponsed3rdPlatform notification. A JSONException is only logged and nothing is
     * sent.
     */
    private static void notifyWeiBoResult(Oauth2AccessToken token) {

        SDKLog.d(TAG, "notifyWeiBoResult");

        try {
            JSONObject json = new JSONObject();
            json.put("msgId", "login_sucess_weibo");
            json.put("userName", token.getScreenName());
            json.put("platform", "weibo");
            json.put("userId", token.getUid());
            json.put("accessToken", token.getAccessToken());
            Native.postNotification("onResponsed3rdPlatform", json.toString());
        } catch (JSONException e) {
            Log.e(TAG, "onLoginComplete", e);
        }
    }

    /**
     * login/auth callback
     */
    public class AuthListener implements WbAuthListener {

        /**
         * Null when the no-argument constructor is used; every branch checks it before use.
         */
        private WeiBoCallback callback;

        public AuthListener() {

        }

        public AuthListener(WeiBoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(Oauth2AccessToken token) {

            SDKLog.d(TAG, "onSuccess");

            // The token is checked even on completion. An invalid token is treated like an error
            // and is neither saved nor reported to native code.
            if (isTokenValid(token)) {

                SDKLog.d(TAG, "onLoginComplete uid: " + token.getUid());

                // 保存 Token
                AccessTokenHelper.writeAccessToken(activity, token);

                notifyWeiBoResult(token);

                if (callback != null) {
                    //when has login/auth callback
                    callback.onComplete();
                }

            } else {

                if (callback != null) {
                    //auth has error
                    callback.onError();
                }
            }
        }

        @Override
        public void onError(UiError error) {

            SDKLog.d(TAG, "WeiBo errorCode: " + error.errorCode + ", errorMessage: " + error.errorMessage);

            if (callback != null) {
                //auth has error
                callback.onError();
            }
        }

        @Override
        public void onCancel() {

            SDKLog.d(TAG, "onCancel");

            if (callback != null) {
                //no auth result
                callback.onError();
            }
        }
    }

}
