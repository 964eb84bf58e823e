/*
 * Application-wide activity lifecycle callbacks. Every callback logs, but only events for the IF
 * activity do further work. When IF is created, Facebook support is switched off below API 15;
 * otherwise, if it stays enabled and supported, the SDK, a profile tracker, a login callback
 * manager, an app-events logger and an access-token tracker are set up, and the like button is
 * created. Start and stop keep the shared CommonUtil.APP_COUNT for every activity. Resume and
 * pause report foreground and background to the game publisher, and destroy stops the trackers.
 * The profile tracker forwards login data to the GL thread and can republish a pending feed
 * dialog.
 */
package org.dalvaria.IF;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.branch.referral.Branch;

import org.dalvaria.stac.empire.sns.FBUtil;
import org.dalvaria.util.CommonUtil;
import org.dalvaria.util.GameContext;

public final class COKLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "COKLifecycleCallbacks";

    /**
     * Only an instance of IF counts as the main activity. Every other activity is logged and then
     * ignored by the callbacks that check this.
     */
    private boolean isMainActivity(Activity activity) {
        if (activity instanceof IF) {
            return true;
        }
        SDKLog.d(TAG, "notMainActivity");
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        SDKLog.d(TAG, "onActivityCreated");
        if (!isMainActivity(activity)) {
            return;
        }

        // ICE_CREAM_SANDWICH_MR1 is API 15. Clearing the flag here also turns off the activateApp
        // call in onActivityResumed, because that call checks the same flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            GameContext.getGameInstance().facebookEnabled = false;
        }

        //fb
        if (GameContext.getGameInstance().facebookEnabled && FBUtil.isSupportFacebook()) {
            // The SDK is initialized first so that it is ready before the trackers, the callback
            // manager and the logger below are created.
            FacebookSdk.sdkInitialize(GameContext.getGameInstance());
            FacebookSdk.setApplicationName("Clash of Kings");
            initProfileTracker(activity);
            initCallbackManager(activity);
            initAppEventsLogger(activity);
            //provide current token when facebook token renew after activity created immediately
            tracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    Log.d(TAG, "Facebook token changed");
                    AccessToken.setCurrentAccessToken(currentAccessToken);
                }
            };
            // The isTracking guard keeps startTracking from being called on a tracker that is
            // already running.
            if (!tracker.isTracking()) {
                tracker.startTracking();
            }
            FBUtil.createLikeButton(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        SDKLog.d(TAG, "onActivityStarted");
        // The counter changes before the main-activity check, so it covers every activity. Paired
        // with the decrement in onActivityStopped, it counts activities that are started but not
        // stopped. For example, two starts and one stop leave 1.
        CommonUtil.APP_COUNT++;
        if (!isMainActivity(activity)) {
            return;
        }
        // Tells Branch that its session will be initialized later rather than when the activity
        // starts.
        Branch.expectDelayedSessionInitialization(true);

        try {
            // Any exception from Jni.cancelAll is printed and swallowed, so the start callback
            // still completes.
            Jni.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {
        SDKLog.d(TAG, "onActivityResumed");
        if (!isMainActivity(activity)) {
            return;
        }

        // Any exception here, such as a missing fb_app_id resource, is swallowed silently. In that
        // case activateApp is skipped, but the foreground event below still fires.
        try {
            String fbAppId = activity.getResources().getString(R.string.fb_app_id);
            if (GameContext.getGameInstance().facebookEnabled && FBUtil.isSupportFacebook()) {
                AppEventsLogger.activateApp(activity.getApplication(), fbAppId);
            }
        } catch (Exception e) {
        }
        // Fires on every resume of IF, whether or not Facebook is enabled.
        GameContext.getGamePublisher().triggerEventAppForground();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        SDKLog.d(TAG, "onActivityPaused");
        if (!isMainActivity(activity)) {
            return;
        }
        // The background event is the counterpart of the foreground event sent in
        // onActivityResumed.
        GameContext.getGamePublisher().triggerEventAppBackground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        SDKLog.d(TAG, "onActivityStopped");
        // This decrement balances the increment in onActivityStarted for every activity, including
        // those other than IF.
        CommonUtil.APP_COUNT--;
        if (!isMainActivity(activity)) {
            return;
        }
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        SDKLog.d(TAG, "onActivitySaveInstanceState");
        if (!isMainActivity(activity)) {
            return;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SDKLog.d(TAG, "onActivityDestroyed");
        if (!isMainActivity(activity)) {
            return;
        }
        //fb
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
        // The tracker can be null when Facebook was disabled or unsupported at creation, hence the
        // null check before stopping it.
        if (tracker != null && tracker.isTracking()) {
            tracker.stopTracking();
        }
    }

    ////////////fb///////////////
    private ProfileTracker profileTracker;
    private CallbackManager callbackManager;
    private AppEventsLogger appEventsLogger;
    /**
     * This field is package-private and is reassigned on each creation of IF while Facebook is
     * enabled.
     */
    AccessTokenTracker tracker;

    /**
     * Creates the tracker only once per callbacks instance. It also resets FBUtil.preRequest to 0,
     * so any pending request code set before this runs is cleared.
     */
    private void initProfileTracker(Activity activity) {
        if (profileTracker != null) {
            return;
        }
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile,
                                                   Profile currentProfile) {

                AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                // Login data is forwarded only when both a profile and a current access token
                // exist. Otherwise the change is just logged.
                if (currentProfile == null || currentAccessToken == null) {
                    // the profile is null
                    SDKLog.d(TAG, "fb onCurrentProfileChanged profile is null");
                } else {
                    SDKLog.d(TAG, "fb onCurrentProfileChanged id " + currentProfile.getId());
                    SDKLog.d(TAG, "fb onCurrentProfileChanged name " + currentProfile.getName());
                    SDKLog.d(TAG, "fb change FBUtil.preRequest=" + FBUtil.preRequest);
                    //hand id, name and token over to the game's GL thread
                    final String tempId = currentProfile.getId();
                    final String tempName = currentProfile.getName();
                    final String tmpAccessToken = currentAccessToken.getToken();
                    // The id, name and token are copied into final locals and passed to the native
                    // setter on the game's GL thread, not on the thread that delivered the profile
                    // change.
                    GameContext.getGameInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            FBUtil.nativeSetIsLogin(true, tempId, tempName, tmpAccessToken);
                        }
                    });
                    SDKLog.d(TAG, "fb onCurrentProfileChanged FBUtil.preRequest=" + FBUtil.preRequest);
                    int requestType = FBUtil.preRequest;
                    SDKLog.d(TAG, "fb onCurrentProfileChanged requestType=" + requestType);
                    // Only a pending request code of 5 triggers a republish of the feed dialog.
                    // Any other value does nothing more.
                    if (requestType == 5) {
                        SDKLog.d(TAG, "fb onCurrentProfileChanged execute feed");
                        // A feedType of 1 is lowered to 0 when the current token lacks the
                        // publish_actions permission. The feed dialog is then republished with
                        // that type.
                        if (FBUtil.feedType == 1 && !AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                            FBUtil.feedType = 0;
                        }
                        FBUtil.rePublishFeedDialog();
                    }
                }
            }
        };
        FBUtil.preRequest = 0;
    }

    /**
     * Creates one CallbackManager, shares it with the game instance, and registers it with
     * LoginManager. Within this file, the registered login callback ignores success, cancel and
     * error, so login data reaches the game only through the profile tracker.
     */
    private void initCallbackManager(Activity activity) {
        if (callbackManager != null) {
            return;
        }
        callbackManager = CallbackManager.Factory.create();
        GameContext.getGameInstance().setCallbackManager(callbackManager);
        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                    }

                });
    }

    private void initAppEventsLogger(Activity activity) {
        if (appEventsLogger != null) {
            return;
        }
        String fbAppId;
        try {
            fbAppId = activity.getResources().getString(R.string.fb_app_id);
        } catch (Exception e) {
            // If the app id cannot be read, the placeholder "nullerr" is used and the logger is
            // still created and shared.
            fbAppId = "nullerr";
            SDKLog.e(TAG, "getAppEventsLogger Exception getResources().getString");
        }
        // The third argument, the access token, is passed as null.
        appEventsLogger = AppEventsLogger.newLogger(GameContext.getGameInstance(), fbAppId, null);
        GameContext.getGameInstance().setAppEventsLogger(appEventsLogger);
    }

    ////////////fb///////////
}
