package org.dalvaria.IF;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.dalrolio.chatservice.admob.AdMobManager;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.chatui.video.VideoManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.chatservice.push.PushInterface;
import com.dalrolio.chatservice.view.recyclerrefreshview.MailListActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.activity.MainActivity;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.manager.ChatManager;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.mellaren.of.share.ShareManager;

import org.dalvaria.util.GameContext;

import java.util.HashMap;

/**
 * Stand-in for the game's main activity (the host, a cocos2d-x activity in the real game) and the
 * app's launcher. It does the game's part and no more: it starts the chat module through the entry
 * points that the game calls, opens the chat's main screen once the module is up, offers the
 * game's ways into the chat (buttons: the chat, the hub, the mail list), and runs the game actions
 * that the chat hands it (here: shows them on its screen).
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
        WebViewAdapter.openURL(url);
    }

    /** The game runs an action: it shows it on its screen. */
    public static void runGameAction(String action, String param) {
        final String told = action + ": " + param;
        Log.i(TAG, "game action " + told);
        final IF game = instance;
        if (game != null) {
            game.runOnUiThread(() -> game.mActionView.setText(told));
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
        addButton(root, R.id.if_chat, "Chat", v -> ChatMainActivity.showActivity(this, ConversationType.TYPE_COUNTRY));
        addButton(root, R.id.if_hub, "Hub", v -> MainActivity.showActivity(this));
        addButton(root, R.id.if_mail, "Mail", v -> startActivity(new Intent(this, MailListActivity.class)));
        setContentView(root);
        mAmazonRc = RequestContext.create(this);
        mAmazonRc.registerListener(new AmazonAuthorizeListener());
        startChat();
        ShareManager.init(this);
        checkUpdateAndRegisterPush();
    }

    /** A button of the game's menu that opens a screen of the chat. */
    private void addButton(LinearLayout root, int id, String text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(onClick);
        root.addView(button);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobManager.getInstance().onResume();
        VideoManager.getInstance().getSplashManager().onResume();
        String[] action = Jni.takeActionAfterResume();
        if (action != null) {
            runGameAction(action[0], action[1] + "|" + action[2] + "|" + action[3]);
        }
    }

    @Override
    protected void onPause() {
        AdMobManager.getInstance().onPause();
        VideoManager.getInstance().getSplashManager().onPause();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ShareManager.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
        if (!ShareManager.handlerActivityResult(this, requestCode, resultCode, data)) {
            WebViewAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        AdMobManager.getInstance().onDestroy();
        ShareManager.destroy();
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

    /** Starts the chat module as the game does. */
    private void startChat() {
        UIManager.init(this);
        AdMobManager.getInstance().init(this);
        VideoManager.getInstance().getSplashManager().playSplashVideo(this);
        VideoManager.getInstance().getSplashManager().notifyGameSplashVideoStart();
        ConfigManager.getInstance().gameLang = GameContext.lang;
        LanguageManager.initChatLanguage(GameContext.LANGUAGE);
        UserManager.getInstance().setCurrentUser(currentUser());
        ChatServiceController.hostActivity = this;
        ChatServiceController.hostClass = IF.class;
        ChatManager.init(this);
        ECGNaviteAdapter.initSwitch(nativeSwitches());
        ECGNaviteAdapter.notifyUserSettingSwitchChange("new_chat_setting_android", true);
        mHandler.post(mOpenChatWhenUp);
    }

    /** The game's self-update check and its push token registration at login. */
    private void checkUpdateAndRegisterPush() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            new CheckManager(this).execPHP(UpdateServerStandIn.launch() + "/ver?version=" + version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "update check", e);
        }
        PushInterface.Factory.create(ReportServerStandIn.launch() + "/push").uploadGoogleFcmPush(GameContext.pushToken, "login");
    }

    /** Opens the chat's main screen (the country tab) once the module says it can open. */
    private final Runnable mOpenChatWhenUp = new Runnable() {
        @Override
        public void run() {
            if (ECGNaviteAdapter.isCanOpenChat()) {
                ChatManager.initApi();
                ChatMainActivity.showActivity(IF.this, ConversationType.TYPE_COUNTRY);
            } else {
                mHandler.postDelayed(this, OPEN_CHAT_CHECK_MS);
            }
        }
    };
}
