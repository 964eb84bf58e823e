/*
 * Checks whether a topic is in the current user's liked list, and signs a game player into the
 * timeline. A uid cached in shared preferences under "timeline_" plus the game uid is reused;
 * otherwise the player is registered over HTTP and the returned uid is cached. Both paths then
 * load the User from Firebase into UserManager and call its init. Failures are only logged or
 * ignored, and the caller is never told the outcome.
 */
package com.dalrolio.timeline.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.optc.log.SharePrefrenceUtil;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.IDataChange;

import org.json.JSONException;
import org.json.JSONObject;

public class FireUtil {
    /**
     * Returns whether UserManager's topiclikelist contains the given id.
     */
    public static boolean isLiked(String topicid)
    {
        if(UserManager.getInstance().topiclikelist.contains(topicid))
            return true;
        else
            return false;
    }

    public static void createUser(final Context context, String gameUid, String serverId, String nickName)
    {
        final String finalGameUid = gameUid;

        // The app id is set first, so the registration call below uses the id picked from the
        // package name.
        if(context.getPackageName().contains("inner"))
        {
            HttpController.getInstance().setAppId("111111");
        }
        else
        {
            HttpController.getInstance().setAppId("");
        }
        String userId = SharePrefrenceUtil.getString(context,"timeline_" + finalGameUid,"");
        // An empty cached value means this game uid has no stored timeline uid yet, so
        // registration is needed.
        if(userId == null || userId.length() == 0)
        {
            final User user = new User();
            user.setNickName(nickName);
            user.setServerId(serverId);
            user.setGameUid(gameUid);

            // Without both ids no request is sent and the method returns silently.
            if(TextUtils.isEmpty(gameUid)||TextUtils.isEmpty(serverId))
            {
                return;
            }

            HttpController.getInstance().registerUser(finalGameUid, serverId, nickName, new TimelineCallback() {
                @Override
                public void onSuccess(String bodyJson) {
                    Log.e("@@msg","onSuccess");
                    try {
                        JSONObject jsonObject = new JSONObject(bodyJson);
                        String uid = jsonObject.optString("uid");

                        // The uid is cached before the Firebase lookup, so later calls take the
                        // cached branch even if that lookup fails.
                        SharePrefrenceUtil.putString(context,"timeline_" + finalGameUid,uid);
                        FirebaseManager.getInstance(context).getUser(uid, new IDataChange<User>() {
                            @Override
                            public void OnSuccess(User obj) {
                                UserManager.getInstance().user = obj;

                                UserManager.getInstance().init(context);
                            }

                            @Override
                            public void OnFailed() {

                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int code, String msgJson) {
                    Log.e("@@msg","onFailed");
                }

                @Override
                public void onFinish() {
                    Log.e("@@msg","onFinish");
                }
            });
        }
        else
        {
            // Cached path: no registration request is sent, only the Firebase user lookup.
            FirebaseManager.getInstance(context).getUser(userId, new IDataChange<User>() {
                @Override
                public void OnSuccess(User obj) {
                    UserManager.getInstance().user = obj;
                    UserManager.getInstance().init(context);
                }

                @Override
                public void OnFailed() {
                    // getUserInfo Failed
                }
            });
        }
    }
}
