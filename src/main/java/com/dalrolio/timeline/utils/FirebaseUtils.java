/*
 * Signs a game player into the timeline and reports the result to the caller's ITimeLine.Listener
 * on the main thread. createUser picks the app id from the package name. It then reuses a uid
 * cached under "timeline_" plus the game uid or, if there is none, registers over HTTP and caches
 * the returned uid. Both paths end in getUser, which loads the User from Firebase, stores it in
 * UserManager, runs UserManager.init and CommentManager.initVoteCache, then reports success. Each
 * failure, whether thrown or reported by a callback, ends in onFailed through ListenerWrapper,
 * which also drops results that arrive after one has been delivered.
 */
package com.dalrolio.timeline.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.host.ITimeLine;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.optc.log.SharePrefrenceUtil;
import com.dalrolio.timeline.manager.CommentManager;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.IDataChange;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUtils {

    private static final String TAG = "FirebaseUtils";

    public static void createUser(final Context context, String gameUid, String serverId, String nickName,
                                  ITimeLine.Listener listener) {
        LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "createUser gameUid:", gameUid,
                ", serverId:" + serverId, ", nickName:" + nickName);

        // The wrapper is created before the try so the catch below can report through it. The same
        // wrapper is passed to registerUser and getUser, so every path shares its main-thread
        // delivery.
        ListenerWrapper listenerWrapper = new ListenerWrapper(listener);

        try {
            // A null context fails here with an exception, which the catch turns into onFailed.
            if (context.getPackageName().contains("inner")) {
                HttpController.getInstance().setAppId("111111");
            } else {
                HttpController.getInstance().setAppId("");
            }

            String uid = SharePrefrenceUtil.getString(context, "timeline_" + gameUid, "");
            LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "createUser uid:", uid);
            if (TextUtils.isEmpty(uid)) {
                registerUser(context, gameUid, serverId, nickName, listenerWrapper);
            } else {
                getUser(context, uid, listenerWrapper);
            }
        } catch (Exception e) {
            listenerWrapper.onFailed();
        }
    }

    /**
     * A missing context, gameUid or serverId is thrown as NullPointerException only so that the
     * catch below reports onFailed; nickName is not checked.
     */
    private static void registerUser(final Context context, final String gameUid, final String serverId, final String nickName,
                                     final ITimeLine.Listener listener) {

        try {
            if (context == null || TextUtils.isEmpty(gameUid) || TextUtils.isEmpty(serverId)) {
                throw new NullPointerException("Context or gameUid or serverId is null !!!!");
            }
            LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "registerUser gameUid:",
                    gameUid);

            HttpController.getInstance().registerUser(gameUid, serverId, nickName, new TimelineCallback() {
                @Override
                public void onSuccess(String bodyJson) {
                    try {
                        LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "registerUser onSuccess:", bodyJson);
                        JSONObject jsonObject = new JSONObject(bodyJson);
                        String uid = jsonObject.optString("uid");
                        // The uid is cached before getUser, so a later createUser skips
                        // registration even if the Firebase lookup fails. A response without uid
                        // yields an empty string, which getUser then rejects as a failure.
                        SharePrefrenceUtil.putString(context, "timeline_" + gameUid, uid);
                        getUser(context, uid, listener);

                    } catch (JSONException e) {
                        LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "getUser e:", e);
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msgJson) {
                    LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "onFailed code:",
                            code, "msgJson:" + msgJson);

                    if (listener != null) {
                        listener.onFailed();
                    }
                }

                // onFinish reports nothing, so the listener hears only from onSuccess or onFailed.
                @Override
                public void onFinish() {
                    LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "onFinish");
                }
            });
        } catch (Exception e) {
            LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "", e);
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    /**
     * Inside OnSuccess the user is stored before UserManager.init and the vote cache setup, and
     * the listener is told last. A listener therefore sees both already set up.
     */
    private static void getUser(final Context context, String uid, final ITimeLine.Listener listener) {
        try {
            // An empty uid fails here without reaching Firebase.
            if (context == null || TextUtils.isEmpty(uid)) {
                throw new NullPointerException("Context or uid is null!!!");
            }
            LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "getUser uid:", uid);

            FirebaseManager.getInstance(context).getUser(uid, new IDataChange<User>() {
                @Override
                public void OnSuccess(User obj) {
                    LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "getUser onSuccess");
                    UserManager.getInstance().user = obj;
                    UserManager.getInstance().init(context);
                    CommentManager.getInstance(context).initVoteCache();

                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void OnFailed() {
                    LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "OnFailed");
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    // Delivers the first result on the main thread and holds the listener weakly
    private static class ListenerWrapper implements ITimeLine.Listener {

        /**
         * Bound to the main looper, so the wrapped listener runs on the UI thread whatever thread
         * the HTTP or Firebase callbacks use.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Held weakly so a pending sign-in does not keep the listener alive; if it has been
         * collected, the result is dropped.
         */
        private WeakReference<ITimeLine.Listener> wListener;
        /**
         * Set only inside a posted runnable on the main thread. It is volatile so calls from other
         * threads see the update.
         */
        private volatile boolean hasCall;

        public ListenerWrapper(ITimeLine.Listener l) {
            this.wListener = new WeakReference<>(l);
            hasCall = false;
        }

        @Override
        public void onSuccess() {
            // Checked when the call arrives, but set only when a posted runnable runs. A second
            // result that arrives while the first is still queued is therefore posted as well.
            if (hasCall) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    hasCall = true;
                    if (wListener.get() != null) {
                        wListener.get().onSuccess();
                    }
                }
            });

        }

        @Override
        public void onFailed() {
            // Uses the same flag as onSuccess, so a failure that arrives after a delivered success
            // is dropped, and a success after a delivered failure is dropped too.
            if (hasCall) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    hasCall = true;
                    if (wListener.get() != null) {
                        wListener.get().onFailed();
                    }
                }
            });

        }
    }
}
