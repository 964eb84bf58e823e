package org.dalvaria.IF;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.dalrolio.chatservice.admob.AdMobManager;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;

import org.dalvaria.util.GameContext;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Stand-in for the game's main activity (the host, a cocos2d-x activity in the real game) and the
 * app's launcher. It does the game's part and no more: it starts the chat module through the entry
 * points that the game calls, opens the chat's main screen once the module is up, and runs the
 * game actions that the chat hands it (here: shows them on its screen).
 */
public class IF extends Activity {
    private static final String TAG = "IF";
    private static final long OPEN_CHAT_CHECK_MS = 200;

    public static final int REQUEST_SUCESS = 1;
    public static final int REQUEST_CANCEL = 3;
    public static final int TYPE_WEIXIN = 2;
    public static final int TYPE_WEIXIN_CIRCLE = 4;
    public static boolean isSharing;

    private static IF instance;
    private static String sLastAction;

    public boolean facebookEnabled = true;
    private CallbackManager mCallbackManager;
    private AppEventsLogger mAppEventsLogger;
    private RequestContext mAmazonRc;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mActionView;

    public static IF getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /** Login with Amazon is offered when its SDK is in the app. */
    public static boolean isSupportAmazon() {
        try {
            Class.forName("com.amazon.identity.auth.device.api.authorization.AuthorizationManager");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public RequestContext getAmazonRc() {
        return mAmazonRc;
    }

    public CallbackManager getCallbackManager() {
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        return mCallbackManager;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        mCallbackManager = callbackManager;
    }

    public void setAppEventsLogger(AppEventsLogger logger) {
        mAppEventsLogger = logger;
    }

    /** The game's GL thread is its main thread here. */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /** The game loads the url in its web view. */
    public void updateURL(String url) {
        // WebViewAdapter.openURL(url);
        callModule("org.dalvaria.IF.WebViewAdapter", false, "openURL", new Class<?>[]{String.class}, url);
    }

    /** The game runs an action: it shows it on its screen. */
    public static void runGameAction(String action, String param) {
        sLastAction = action + ": " + param;
        Log.i(TAG, "game action " + sLastAction);
        final IF game = instance;
        if (game != null) {
            game.runOnUiThread(() -> game.mActionView.setText(sLastAction));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        StandIns.start();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(R.id.if_title);
        title.setText(R.string.app_name);
        root.addView(title);
        mActionView = new TextView(this);
        mActionView.setId(R.id.if_action);
        root.addView(mActionView);
        setContentView(root);
        mAmazonRc = RequestContext.create(this);
        mAmazonRc.registerListener(new AmazonAuthorizeListener());
        startChat();
        // ShareManager.init(this);
        callModule("com.mellaren.of.share.ShareManager", false, "init", new Class<?>[]{Activity.class}, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobManager.getInstance().onResume();
        // VideoManager.getInstance().getSplashManager().onResume();
        callObject(splashManager(), "onResume", new Class<?>[0]);
        String[] action = Jni.takeActionAfterResume();
        if (action != null) {
            runGameAction(action[0], action[1] + "|" + action[2] + "|" + action[3]);
        }
    }

    @Override
    protected void onPause() {
        AdMobManager.getInstance().onPause();
        // VideoManager.getInstance().getSplashManager().onPause();
        callObject(splashManager(), "onPause", new Class<?>[0]);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // ShareManager.onNewIntent(this, intent);
        callModule("com.mellaren.of.share.ShareManager", false, "onNewIntent",
                new Class<?>[]{Activity.class, Intent.class}, this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
        // if (!ShareManager.handlerActivityResult(this, requestCode, resultCode, data))
        //     WebViewAdapter.onActivityResult(requestCode, resultCode, data);
        Object handled = callModule("com.mellaren.of.share.ShareManager", false, "handlerActivityResult",
                new Class<?>[]{Activity.class, int.class, int.class, Intent.class}, this, requestCode, resultCode, data);
        if (!Boolean.TRUE.equals(handled)) {
            callModule("org.dalvaria.IF.WebViewAdapter", false, "onActivityResult",
                    new Class<?>[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        AdMobManager.getInstance().onDestroy();
        // ShareManager.destroy();
        callModule("com.mellaren.of.share.ShareManager", false, "destroy", new Class<?>[0]);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** The game's native switches, as the game hands them to the chat module. */
    static HashMap<String, String> nativeSwitches() {
        HashMap<String, String> switches = new HashMap<>();
        switches.put("ecg_chat_custom_websocket", "true");
        return switches;
    }

    /** The current player, as the game hands it to the chat module. */
    static UserInfo currentUser() {
        UserInfo user = new UserInfo(GameContext.uid);
        user.userName = GameContext.userName;
        user.lang = GameContext.lang;
        user.serverId = GameContext.serverId;
        user.cityLevel = GameContext.cityLevel;
        user.allianceId = GameContext.allianceId;
        user.allianceRank = GameContext.allianceRank;
        return user;
    }

    /**
     * Starts the chat module as the game does. A class not in the build yet is called by
     * reflection; its comment gives the direct call to switch to.
     */
    private void startChat() {
        UIManager.init(this);
        AdMobManager.getInstance().init(this);
        // VideoManager.getInstance().getSplashManager().playSplashVideo(this);
        callObject(splashManager(), "playSplashVideo", new Class<?>[]{Activity.class}, this);
        // VideoManager.getInstance().getSplashManager().notifyGameSplashVideoStart();
        callObject(splashManager(), "notifyGameSplashVideoStart", new Class<?>[0]);
        ConfigManager.getInstance().gameLang = GameContext.lang;
        LanguageManager.initChatLanguage(GameContext.LANGUAGE);
        // UserManager.getInstance().setCurrentUser(currentUser());
        callModule("com.dalrolio.chatservice.model.UserManager", true, "setCurrentUser",
                new Class<?>[]{UserInfo.class}, currentUser());
        // ChatServiceController.hostActivity = this;
        setModuleField("com.dalrolio.chatservice.controller.ChatServiceController", "hostActivity", this);
        // ChatServiceController.hostClass = IF.class;
        setModuleField("com.dalrolio.chatservice.controller.ChatServiceController", "hostClass", IF.class);
        // ChatManager.init(this);
        callModule("com.dalrolio.ecg.chatui.manager.ChatManager", false, "init", new Class<?>[]{Context.class}, this);
        // ECGNaviteAdapter.initSwitch(nativeSwitches());
        callModule("com.dalrolio.chatservice.ndk.ECGNaviteAdapter", false, "initSwitch",
                new Class<?>[]{Object.class}, nativeSwitches());
        // ECGNaviteAdapter.notifyUserSettingSwitchChange("new_chat_setting_android", true);
        callModule("com.dalrolio.chatservice.ndk.ECGNaviteAdapter", false, "notifyUserSettingSwitchChange",
                new Class<?>[]{String.class, boolean.class}, "new_chat_setting_android", true);
        mHandler.post(mOpenChatWhenUp);
    }

    /** Opens the chat's main screen (the country tab) once the module says it can open. */
    private final Runnable mOpenChatWhenUp = new Runnable() {
        @Override
        public void run() {
            // ECGNaviteAdapter.isCanOpenChat()
            Object up = callModule("com.dalrolio.chatservice.ndk.ECGNaviteAdapter", false, "isCanOpenChat", new Class<?>[0]);
            if (up == null) {
                return;
            }
            if (Boolean.TRUE.equals(up)) {
                // ChatManager.initApi();
                callModule("com.dalrolio.ecg.chatui.manager.ChatManager", false, "initApi", new Class<?>[0]);
                // ChatMainActivity.showActivity(IF.this, ConversationType.TYPE_COUNTRY);
                callModule("com.dalrolio.ecg.chatui.activity.ChatMainActivity", false, "showActivity",
                        new Class<?>[]{Context.class, int.class}, IF.this, 1);
            } else {
                mHandler.postDelayed(this, OPEN_CHAT_CHECK_MS);
            }
        }
    };

    /** Calls the chat module by name while the class is not in the build yet. */
    public static Object callModule(String className, boolean onInstance, String method, Class<?>[] types, Object... args) {
        try {
            Class<?> clazz = Class.forName(className);
            Object target = onInstance ? clazz.getMethod("getInstance").invoke(null) : null;
            return clazz.getMethod(method, types).invoke(target, args);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, className + " is not in the build yet");
        } catch (Exception e) {
            Log.e(TAG, "callModule " + className + "." + method, e);
        }
        return null;
    }

    /** VideoManager.getInstance().getSplashManager(), or null while it is not in the build. */
    private static Object splashManager() {
        return callModule("com.dalrolio.chatservice.chatui.video.VideoManager", true, "getSplashManager", new Class<?>[0]);
    }

    private static Object callObject(Object target, String method, Class<?>[] types, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            return target.getClass().getMethod(method, types).invoke(target, args);
        } catch (Exception e) {
            Log.e(TAG, "callObject " + method, e);
        }
        return null;
    }

    private static void setModuleField(String className, String field, Object value) {
        try {
            Class.forName(className).getField(field).set(null, value);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, className + " is not in the build yet");
        } catch (Exception e) {
            Log.e(TAG, "setModuleField " + className + "." + field, e);
        }
    }
}
