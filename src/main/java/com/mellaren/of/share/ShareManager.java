/*
 * Holds one handler instance per platform in a static map and hands out the one that matches a
 * request's type, along with the shared single-thread executor that every share runs on. The host
 * activity calls init, which binds each handler to the activity and then checks the launch intent
 * for invitation or share-link deep links. onNewIntent, handlerActivityResult and the Weibo
 * callbacks pass later platform results to the right handler, and destroy releases the activity.
 * Result codes and type codes are separate ranges that reuse the same small integers.
 */
package com.mellaren.of.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mellaren.of.twitter.TwitterSdk;
import com.mellaren.of.vk.VkShareUtil;
import com.mellaren.of.weibo.WeiBoSdk;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ShareManager {
    private static final String TAG = "ShareManager";

    /**
     * Result codes passed to notifyShareResult and listeners; they overlap in value with the type
     * codes below (1 is both success and Facebook), so keep the two apart.
     */
    public static final int SHARE_SUCCESS = 1;
    public static final int SHARE_FAILED = 2;
    public static final int SHARE_CANCEL = 3;

    /**
     * Type codes read from ShareContent.getType(); they choose the handler in create and decide
     * which results also go to FBUtil.
     */
    public static final int SHARE_FACEBOOK = 1;
    public static final int SHARE_WECHAT = 2;
    public static final int SHARE_WEIBO = 3;
    public static final int SHARE_WECHAT_MOMEENT = 4;
    public static final int SHARE_VK = 5;
    public static final int SHARE_TWITTER = 6;
    public static final int SHARE_MESSAGER = 7;

    /**
     * One worker thread: shares queue up and run strictly one after another, so a slow image
     * download delays every later share.
     */
    public static final Executor sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Share Thread");
        }
    });

    private static final String FACEBOOK = "faceBook";
    private static final String WECHAT = "wechat";
    private static final String WEIBO = "weibo";
    private static final String VK = "vk";
    private static final String TWITTER = "twitter";

    /**
     * Filled once in the static block and only read afterwards; the FACEBOOK entry serves both
     * Facebook and Messenger types, and WECHAT serves both WeChat types.
     */
    private static final HashMap<String, BaseShare> sCache = new HashMap<>();

    static {
        sCache.put(FACEBOOK, new FacebookShare());
        sCache.put(WECHAT, new WeChatShare());
        sCache.put(WEIBO, new WeiBoShare());
        sCache.put(VK, new VKShare());
        sCache.put(TWITTER, new TwitterShare());
    }

    public static void init(Activity activity) {
        Log.d(TAG, "init");
        for (Map.Entry<String, BaseShare> entry : sCache.entrySet()) {
            if (entry == null) {
                return;
            }
            try {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    entry.getValue().init(activity);
                } else {
                    return;
                }
            } catch (Throwable th) {
                Log.e(TAG, entry.getKey() + " init", th);
            }
        }
        // Deep links are handled after the handlers are bound, using the intent the activity was
        // started with.
        handlerIntent(activity.getIntent());
        openWACHandlerIntent(activity.getIntent());
    }

    public static void destroy() {
        Log.d(TAG, "destroy");
        for (Map.Entry<String, BaseShare> entry : sCache.entrySet()) {
            if (entry == null) {
                break;
            }
            try {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    entry.getValue().destroy();
                } else {
                    break;
                }
            } catch (Throwable th) {
                Log.e(TAG, entry.getKey() + " destroy", th);
            }
        }
    }

    public static WeChatShare getWeChatShare() {
        return (WeChatShare) sCache.get(WECHAT);
    }

    public static WeiBoShare getWeiBoShare() {
        return (WeiBoShare) sCache.get(WEIBO);
    }

    public static TwitterShare getTwitterShare() {
        return (TwitterShare) sCache.get(TWITTER);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        try {
            // Weibo sees the intent first, then the same invitation parsing as at launch runs;
            // openWACHandlerIntent is not called here, so share links are read only in init.
            getWeiBoShare().doResultIntent(activity, intent);
            handlerIntent(intent);
        } catch (Exception e) {
            Log.e(TAG, "onNewIntent", e);
        }
    }

    public static boolean handlerActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            // Order matters: the Twitter share and VK each return true when they consume the
            // result, which stops the chain. The Twitter SDK and Weibo steps run whenever they are
            // reached, and the method returns false even after they handle the result.
            boolean result = getTwitterShare().onActivityResult(requestCode, resultCode, data);
            if (result) {
                return true;
            }
            TwitterSdk.onActivityResult(requestCode, resultCode, data);
            result = VkShareUtil.onActivityResult(requestCode, resultCode, data);
            if (result) {
                return true;
            }
            if (WeiBoSdk.getInstance().getApi() != null) {
                WeiBoSdk.getInstance().getApi().authorizeCallback(activity, requestCode, resultCode, data);
            }
            getWeiBoShare().doResultIntent(activity, data);
        } catch (Exception e) {
            Log.e(TAG, "handlerActivityResult", e);
        }
        return false;
    }

    public static void onWbShareSuccess() {
        try {
            WeiBoShare weiboShare = getWeiBoShare();
            if (weiboShare != null) {
                weiboShare.onWbShareSuccess();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onWbShareSuccess", e);
        }
    }

    public static void onWbShareCancel() {
        try {
            WeiBoShare weiboShare = getWeiBoShare();
            if (weiboShare != null) {
                weiboShare.onWbShareCancel();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onWbShareCancel", e);
        }
    }

    public static void onWbShareFail() {
        try {
            WeiBoShare weiboShare = getWeiBoShare();
            if (weiboShare != null) {
                weiboShare.onWbShareFail();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onWbShareFail", e);
        }
    }

    /**
     * The listener is attached to params before dispatch so notifyShareResult can find it later;
     * null params or an unknown type (for example 8) get a no-op share that never reports a
     * result.
     */
    public static IShare create(ShareContent params, IShare.ShareListener listener) {
        if (params != null) {
            params.setListener(listener);
            switch (params.getType()) {
                case SHARE_FACEBOOK:
                case SHARE_MESSAGER:
                    return sCache.get(FACEBOOK);
                case SHARE_WECHAT:
                case SHARE_WECHAT_MOMEENT:
                    return getWeChatShare();
                case SHARE_WEIBO:
                    return getWeiBoShare();
                case SHARE_VK:
                    return sCache.get(VK);
                case SHARE_TWITTER:
                    return getTwitterShare();
                default:
                    break;
            }
        }
        return new IShare() {
            @Override
            public void share(ShareContent pParams) {
                //do nothing
            }
        };
    }

    /**
     * Example: type 4 (WeChat moments) gives COK_WECHAT_ followed by a random UUID; types other
     * than WeChat and Weibo get only the COK_ prefix.
     */
    public static String buildTransactionId(int type) {
        String transaction;
        switch (type) {
            case SHARE_WECHAT:
            case SHARE_WECHAT_MOMEENT:
                transaction = "COK_WECHAT_" + UUID.randomUUID().toString();
                break;
            case SHARE_WEIBO:
                transaction = "COK_WEIBO_" + UUID.randomUUID().toString();
                break;
            default:
                transaction = "COK_" + UUID.randomUUID().toString();
                break;
        }
        return transaction;
    }

    private static final String INVITATION_CODE = "code";
    private static final String INVITATION_PLATFORM = "pf";
    private static final String SCHEME_COK = "cok";
    private static final String AUTHORITY_INVITATION = "invitation";
    private static final String AUTHORITY_CLASHOFKINGS = "clashofkings";

    public static boolean isEnable() {
        return SwitchManager.isEnable("h5_native_share_android");
    }

    public static void handlerIntent(Intent intent) {
        try {
            if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
                return;
            }
            Set<String> categories = intent.getCategories();
            if (categories == null || !categories.contains(Intent.CATEGORY_BROWSABLE)) {
                return;
            }
            Uri uri = intent.getData();
            if (uri == null || !SCHEME_COK.equals(uri.getScheme())) {
                return;
            }
            String authority = uri.getAuthority();
            if (TextUtils.isEmpty(authority) || !authority.contains(AUTHORITY_INVITATION)) {
                return;
            }
            final String code = uri.getQueryParameter(INVITATION_CODE);
            final String platform = uri.getQueryParameter(INVITATION_PLATFORM);
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(platform)) {
                return;
            }
            Log.d(TAG, "code:" + code + ", platform:" + platform);
            // If switches are ready, the values go straight to the native side; otherwise they are
            // delivered once switches load, and on that deferred path only when
            // invitation_code_launch is enabled.
            if (SwitchManager.hasInit()) {
                ECGNativeJniAdapter.setInvitationCodeAndPlatform(code, platform);
            } else {
                SwitchManager.addSingleListener(new SwitchManager.Listener() {
                    @Override
                    public void onBefore() {
                        //do nothing
                    }

                    @Override
                    public void onAfter() {
                        setInvitationCodeAndPlatform(code, platform);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "handlerIntent", e);
        }
    }

    public static void openWACHandlerIntent(Intent intent) {
        try {
            if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
                return;
            }
            Set<String> categories = intent.getCategories();
            if (categories == null || !categories.contains(Intent.CATEGORY_BROWSABLE)) {
                return;
            }
            Uri uri = intent.getData();
            if (uri == null || !SCHEME_COK.equals(uri.getScheme())) {
                return;
            }
            String authority = uri.getAuthority();
            // Same filters as handlerIntent, except the authority must contain
            // AUTHORITY_CLASHOFKINGS and no query parameters are required.
            if (TextUtils.isEmpty(authority) || !authority.contains(AUTHORITY_CLASHOFKINGS)) {
                return;
            }
            Log.d(TAG, "setParamStrFromShareUrl...1+" + uri.toString());
            // The whole URI string, query included, is passed on without parsing.
            ECGNativeJniAdapter.setParamStrFromShareUrl(uri.toString());
        } catch (Exception e) {
            Log.e(TAG, "openWACHandlerIntent", e);
        }
    }


    private static void setInvitationCodeAndPlatform(String code, String platform) {
        if (SwitchManager.isEnable("invitation_code_launch")) {
            ECGNativeJniAdapter.setInvitationCodeAndPlatform(code, platform);
        } else {
            Log.d(TAG, "invitation_code_launch switch is disable!");
        }
    }
}
