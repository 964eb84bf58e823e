/*
 * Shares text, a link and an optional image to VK through the VK SDK, logging the user in first
 * when no session exists, and reports each outcome as 1 success, 2 failure or 3 cancelled. init
 * must run first to store a weak reference to the activity. shareVK keeps the request in static
 * state and either shares at once or starts login. The host must forward activity results to
 * onActivityResult, whose login callback posts the token to the native side and resumes the
 * pending share on the executor.
 */
package com.mellaren.of.vk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellaren.of.share.ShareContent;
import com.mellaren.of.share.ShareManager;
import com.mellaren.of.vk.photo.VKImageParameters;
import com.mellaren.of.vk.photo.VKUploadImage;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.controller.SwitchUtils;
import com.dalrolio.chatservice.util.LogUtil;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.cocos2dx.ext.Native;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VK share utility.
 */
public class VkShareUtil {
    private static final String TAG = "VkShareUtil";
    /**
     * Held weakly so this static class does not keep a finished activity alive; a null or cleared
     * reference makes shareVK report failure.
     */
    private static WeakReference<Activity> sActivityWeak;

    /**
     * The request waiting for login to finish; the login callbacks read it because VK.login
     * returns before the user answers.
     */
    private static ShareContent sCurrentShare;

    /**
     * True only while a share is waiting on login, so a login not started by shareVK never opens
     * the dialog or reports a share result. Volatile because it is written on the executor thread
     * and read in the login callback.
     */
    private static volatile boolean sFlag;

    public static void init(Activity activity) {
        LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "init");
        // When VK sharing is switched off or the SDK class is absent, the activity is not stored,
        // so every later shareVK call reports failure.
        if (!checkSupport()) {
            return;
        }
        try {
            VK.addTokenExpiredHandler(() -> Log.d(TAG, "Vk Token is Expired,please relogin"));
            VK.initialize(activity.getApplicationContext());
            sActivityWeak = new WeakReference<>(activity);
        } catch (Exception ignore) {
        }
    }

    public static void destroy() {
        LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "destroy");
        sCurrentShare = null;
        if (sActivityWeak != null) {
            sActivityWeak.clear();
        }
    }

    @SuppressWarnings("unused")
    public static void shareVK(String title, String imageUrl, String url) {
        shareVK(new ShareContent(5, title, url, imageUrl));
    }

    public static void shareVK(final ShareContent params) {
        // Each early exit reports failure, except null params, which onShareResult only logs
        // because it has no listener or type to report to.
        if (params == null || !checkSupport() || (sActivityWeak == null || sActivityWeak.get() == null || sActivityWeak.get().isFinishing())) {
            onShareResult(params, 2);
            return;
        }
        sCurrentShare = params;
        sFlag = true;
        if (VK.isLoggedIn()) {
            shareVK(sActivityWeak.get(), sCurrentShare);
        } else {
            // After login the result comes back through onActivityResult, which continues the
            // share from sCurrentShare.
            VKScope[] scopes = {VKScope.FRIENDS, VKScope.WALL, VKScope.PHOTOS, VKScope.MESSAGES, VKScope.DOCS};
            VK.login(sActivityWeak.get(), Arrays.asList(scopes));
        }
    }

    /**
     * Returns whether the VK SDK handled the result, so the host can tell whether it should
     * process the result itself.
     */
    public static boolean onActivityResult(int requestCode,int resultCode, Intent intent) {
        LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "onActivityResult");
        if (!checkSupport()) {
            return false;
        }

        VKAuthCallback callback = new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken vkAccessToken) {
                LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "onResult:" + sFlag);
                notifyVKResult(vkAccessToken);
                // The token is posted even for logins not started by shareVK; sFlag decides only
                // whether a share follows.
                if (sFlag && sActivityWeak != null && sActivityWeak.get() != null) {
                    //Already login
                    shareVK(sActivityWeak.get(), sCurrentShare);
                }
            }

            @Override
            public void onLoginFailed(int errorCode) {
                LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "onActivityResult onError", errorCode);
                // sFlag is cleared here so a second failure callback cannot report the same share
                // twice.
                if (sFlag) {
                    sFlag = false;
                    if (errorCode == VKAuthCallback.AUTH_CANCELED) {
                        onShareResult(sCurrentShare, 3);
                    } else {
                        onShareResult(sCurrentShare, 2);
                    }
                }
            }
        };

        try {
            // Exceptions from the SDK are logged and treated as not handled.
            return VK.onActivityResult(requestCode, resultCode, intent, callback);
        } catch (Exception e) {
            Log.e(TAG, "Vk onActivityResult Exception:" + e.getMessage());
        }
        return false;
    }

    private static void notifyVKResult(VKAccessToken res) {
        LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "notifyVKResult");
        try {
            JSONObject object = new JSONObject();
            object.put("msgId", "login_sucess_other");
            // The numeric user id is also sent as the user name, since the token carries no
            // display name.
            object.put("userName", String.valueOf(res.getUserId()));
            object.put("platform", "vk");
            object.put("userId", String.valueOf(res.getUserId()));
            object.put("accessToken", res.getAccessToken());
            Native.postNotification("onResponsed3rdPlatform", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void shareVK(final Activity activity, final ShareContent params) {
        // Runs on a background executor because shareVKInner blocks on Glide's get() while the
        // image downloads.
        ShareManager.sExecutor.execute(() -> shareVKInner(activity, params));
    }

    private static void shareVKInner(Activity activity, final ShareContent params) {
        try {
            // Cleared before any checks, so a later login does not reopen this share even if this
            // attempt fails.
            sFlag = false;
            if (params == null || params.isEmpty()) {
                LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "Share Entry is null!");
                onShareResult(params, 2);
                return;
            }
            if (activity == null || activity.isFinishing()) {
                onShareResult(params, 2);
                return;
            }
            LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, params.toString());
            VKShareDialog dialog = new VKShareDialog();
            if (params.hasTitle()) {
                dialog.setText(params.getTitle());
            } else if (params.hasContent()) {
                dialog.setText(params.getContent());
            }
            if (params.hasImage()) {
                // The extension check only decides whether an image is attached; a URL it rejects,
                // such as one ending in .jpeg, still shares its text and link without the image.
                boolean supported = getImageParameters(params.getImage()) != null;
                if (supported) {
                    // Blocks until the image is loaded and fitted within 1000 by 1000 pixels; a
                    // failed load throws into the catch below and the whole share is reported as
                    // failed.
                    Bitmap bitmap = Glide.with(activity.getApplicationContext())
                            .asBitmap()
                            .apply(new RequestOptions().fitCenter())
                            .load(params.getImage())
                            .submit(1000, 1000)
                            .get();
                    dialog.setAttachmentImages(new VKUploadImage[]{
                            new VKUploadImage(bitmap, VKImageParameters.pngImage())
                    });
                } else {
                    LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "VKShare not support imageUrl:" + params.getImage());
                }
            }

            // The title is used as the link caption when present, so it may show both as the post
            // text and on the link.
            if (params.hasUrl()) {
                if (params.hasTitle()) {
                    dialog.setAttachmentLink(params.getTitle(), params.getUrl());
                } else {
                    dialog.setAttachmentLink("", params.getUrl());
                }
            }

            // Results from the dialog are reported through the same path as every other outcome:
            // complete gives 1, cancel gives 3.
            dialog.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                @Override
                public void onVkShareComplete(int postId) {
                    LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "onVkShareComplete postId:" + postId);
                    onShareResult(params, 1);
                }

                @Override
                public void onVkShareCancel() {
                    LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "onVkShareCancel");
                    onShareResult(params, 3);
                }
            }).show(activity.getFragmentManager(), "VK_SHARE_DIALOG");

        } catch (Exception e) {
            onShareResult(params, 2);
            LogUtil.printException(e);
        }
    }

    // resultCode: 1 success, 2 failure, 3 cancelled
    private static void onShareResult(ShareContent params, int resultCode) {
        // A missing listener sends the result and share type to native code through JNI; otherwise
        // the listener alone receives it. Any exception, including the one for null params, is
        // only logged.
        try {
            if (params == null) {
                throw new IllegalArgumentException("Share params is null!!!");
            }
            if (!params.hasListener()) {
                int type = params.getType();
                JniController.getInstance().excuteJNIVoidMethod("notifyShareResult", new Object[]{
                        resultCode, type
                });
            } else {
                params.getListener().onShareResult(params.getType(), resultCode);
            }
        } catch (Exception e) {
            Log.e(TAG, "onShareResult", e);
        }
    }

    /**
     * Takes the text after the last dot, case-insensitively: "a/b.PNG" gives PNG parameters,
     * "a/b.jpg" gives JPEG at quality 0.75, while "a/b." or a name without a dot gives null.
     */
    private static VKImageParameters getImageParameters(String imageUrl) {
        if (StringUtils.isNotEmpty(imageUrl) && imageUrl.length() > 0) {
            final int extensionIndex = imageUrl.lastIndexOf(".");
            if (extensionIndex >= 0 && extensionIndex < imageUrl.length() - 1) {
                String extension = imageUrl.substring(extensionIndex + 1);
                if ("jpg".equalsIgnoreCase(extension)) {
                    return VKImageParameters.jpgImage(0.75f);
                }
                if ("png".equalsIgnoreCase(extension)) {
                    return VKImageParameters.pngImage();
                }
            }
        }
        return null;
    }

    private static boolean checkSupport() {
        // The remote switch is checked before the class lookup, so disabling it stops every entry
        // point even when the SDK is present.
        if (SwitchUtils.vkShareDisEnable) {
            LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "VK Share disable.");
            return false;
        }
        if (isSupport()) {
            return true;
        }
        LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "VK SDK not support.");
        return false;
    }

    /**
     * Probes for the SDK by class name, so an app built without the VK library reports it as
     * unsupported instead of crashing.
     */
    private static boolean isSupport() {
        try {
            Class.forName("com.vk.api.sdk.VK");
            return true;
        } catch (Exception e) {
            LogUtil.printException(e);
        }
        return false;
    }
}
