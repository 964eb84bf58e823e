/*
 * Wires up the chat UI layer: init builds one conversation, friend and group api, hands each to
 * its manager singleton and records it by name in a shared static map. initApi and destroyApi
 * start or stop every api in that map together and track the lifecycle in two flags. recoverApi
 * reads those flags to decide whether a rebuilt api must be started at once. getApi returns the
 * stored api, rebuilding it only when the name is present with a null value. init must run first,
 * because until then the map is empty and getContext returns null.
 */
package com.dalrolio.ecg.chatui.manager;

import android.content.Context;
import android.util.ArrayMap;

import com.dalrolio.chatservice.chatui.handler.HandlerManager;
import com.dalrolio.chatservice.chatui.listener.RedPackageWrapper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.ecg.chatui.data.api.BaseApi;
import com.dalrolio.ecg.chatui.data.api.ConversationApi;
import com.dalrolio.ecg.chatui.data.api.FriendApi;
import com.dalrolio.ecg.chatui.data.api.GroupApi;
import com.dalrolio.ecg.chatui.data.api.impl.ConversationApiImpl;
import com.dalrolio.ecg.chatui.data.api.impl.FriendApiImpl;
import com.dalrolio.ecg.chatui.data.api.impl.GroupApiImpl;
import com.dalrolio.ecg.chatui.handler.RedPackageHandlerImpl;
import com.dalrolio.ecg.chatui.skin.SkinManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description : 管理聊天的一些api
 */

public class ChatManager {
  private final static String TAG = "ChatManager";
  /**
   * Holds the application context rather than the one passed to init, so this static field does
   * not keep a short-lived activity alive.
   */
  private static Context sContext;
  /**
   * Filled by init and recoverApi; the same objects are also held by the three manager singletons,
   * so both places must be updated together.
   */
  private static Map<String, BaseApi> sApis;
  /**
   * apiInited becomes true on the first initApi and stays true; apiDestoryed is set by destroyApi
   * and cleared by initApi, so together they mean started and not stopped.
   */
  private static AtomicBoolean apiInited = new AtomicBoolean(false);
  private static AtomicBoolean apiDestoryed = new AtomicBoolean(false);

  static {
    sApis = new ArrayMap<>();
  }

  public static Context getContext() {
    return sContext;
  }

  public static void init(final Context context) {
    SDKLog.d(TAG, "init");

    sContext = context.getApplicationContext();

    ConversationApiImpl conversationApi = new ConversationApiImpl();
    ConversationManager.getInstance().setApi(conversationApi);

    FriendApiImpl friendApi = new FriendApiImpl();
    FriendManager.getInstance().setApi(friendApi);

    GroupApiImpl groupApi = new GroupApiImpl();
    GroupManager.getInstance().setApi(groupApi);

    // recoverApi's switch and getApi look entries up under these exact strings.
    sApis.put("ConversationApi", conversationApi);
    sApis.put("FriendApi", friendApi);
    sApis.put("GroupApi", groupApi);

    // From here on the RedPackageProxyManager singleton receives red-package callbacks.
    initRedPackageProxy();

    SkinManager.init(getContext());

    SDKLog.d(TAG, "init finish");
  }


  private static void initRedPackageProxy(){
    RedPackageWrapper.getInstance().registerListener(RedPackageProxyManager.getInstance());
    HandlerManager.getInstance().setRedPackageHandler(new RedPackageHandlerImpl());
  }


  // Recreates the named api, hands it to its manager and inits it if the apis are currently active
  public static void recoverApi(String apiName) {

    if (sApis.containsKey(apiName)) {
      sApis.remove(apiName);
    }

    BaseApi api = null;
    switch (apiName) {
      case "ConversationApi": {
        api = new ConversationApiImpl();
        ConversationManager.getInstance().setApi((ConversationApi) api);
      }
      break;
      case "GroupApi": {
        api = new GroupApiImpl();
        GroupManager.getInstance().setApi((GroupApi) api);
      }
      break;
      case "FriendApi": {
        api = new FriendApiImpl();
        FriendManager.getInstance().setApi((FriendApi) api);
      }
      break;
    }

    // Starts the new api only when initApi has run and destroyApi has not run since; otherwise the
    // next initApi starts it, because that loop reads the map updated below.
    if (apiInited.get() && !apiDestoryed.get()) {
      api.init();
    }

    sApis.put(apiName, api);

  }

  public static void initApi() {
    SDKLog.d(TAG, "initApi");
    // Starts each api in the map at the time of the call, in the map's iteration order.
    for (Map.Entry<String, BaseApi> entry : sApis.entrySet()) {
      entry.getValue().init();
    }
    apiInited.set(true);
    apiDestoryed.set(false);
  }

  public static void destroyApi() {
    SDKLog.d(TAG, "destroyApi");

    for (Map.Entry<String, BaseApi> entry : sApis.entrySet()) {
      entry.getValue().destroy();
    }

    // apiInited stays true, so the flags read as started-then-stopped until initApi runs again.
    apiDestoryed.set(true);
  }

  public static BaseApi getApi(String apiName) {
    // Rebuilds only an entry stored with a null value; a name that was never registered is not in
    // the map, so this returns null for it.
    if (sApis.containsKey(apiName) && sApis.get(apiName) == null) {
      recoverApi(apiName);
    }

    return sApis.get(apiName);
  }

  public static String getAppId() {
    return WebSocketManager.getAppId();
  }

  public static String getUid() {
    return UserManager.getInstance().getCurrentUserId();
  }
}
