/*
 * Fills an AvatarView with a picture, a privilege badge and an animated frame, taken from a
 * conversation, group, message sender or friend. Each public setAvatar checks its argument with
 * ChatArgHelper, sets or resets the badge, then unwraps the argument into a ChatChannel or
 * UserInfo for the private overloads. Any exception falls back to the default avatar. Channel
 * avatars come from a prepared bitmap, from the chatroom head-pic directory (via Glide or
 * AsyncImageLoader, chosen by a switch), or from the user the channel shows. PENDING_FRAMES is
 * shared by all calls and maps each view to the AnimationDrawable being built for it, so a frame
 * load only lands if its drawable is still the one mapped to that view.
 */
package com.dalrolio.ecg.chatui.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.controller.SwitchUtils;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.image.AsyncImageLoader;
import com.dalrolio.chatservice.image.ImageLoaderListener;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.db.DBHelper;
import com.dalrolio.chatservice.util.HeadPicUtil;
import com.dalrolio.chatservice.util.ImageUtil;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;

public class AvatarHelper {
    private static final String TAG = "AvatarHelper";
    /**
     * Weak keys let a collected view leave the map by itself, and the synchronized wrapper
     * serializes puts, gets and removes made from different calls.
     */
    private static final Map<AvatarView, AnimationDrawable> PENDING_FRAMES =
            Collections.synchronizedMap(new WeakHashMap<AvatarView, AnimationDrawable>());

    /**
     * 显示对应点击的对象的信息
     *
     * @param message
     */
    public static void showPlayer(IMessage message) {
        try {
            // An invalid message throws here and is only logged, so nothing is shown to the
            // caller.
            if (!ChatArgHelper.checkMessage(message)) {
                throw new IllegalArgumentException("Message arg error!");
            }

            // 显示点击的用户信息
            MsgItem msgItem = (MsgItem) message.getMessage();
            // The player is identified by the MsgItem's uid and display name.
            GameAction.showPlayer(msgItem.uid, msgItem.getName());
        } catch (Exception e) {
            Log.e(TAG, "showPlayer", e);
        }
    }

    public static void setAvatar(final AvatarView avatar, IConversation conversation) {
        // A ClassCastException from the cast below is caught here too, and ends in the default
        // avatar.
        try {
            if (!ChatArgHelper.checkConversation(conversation)) {
                throw new IllegalArgumentException("Conversation arg error!");
            }
            // Channel avatars carry no privilege badge, so any badge left from an earlier binding
            // of a reused view is cleared.
            avatar.resetPrivilege();
            setAvatar(avatar, (ChatChannel) conversation.getConversation());
        } catch (Exception e) {
            Log.e(TAG, "setAvatar", e);
            avatar.resetDefaultAvatar();
        }
    }

    public static void setAvatar(AvatarView avatar, IGroup group) {
        try {
            if (!ChatArgHelper.checkGroup(group)) {
                throw new IllegalArgumentException("Group arg error!");
            }
            avatar.resetPrivilege();
            setAvatar(avatar, (ChatChannel) group.getGroup());
        } catch (Exception e) {
            Log.e(TAG, "setAvatar", e);
            avatar.resetDefaultAvatar();
        }
    }

    public static void setAvatar(AvatarView avatar, IMessage message) {
        try {
            if (!ChatArgHelper.checkMessage(message)) {
                throw new IllegalArgumentException("Message arg error!");
            }

            MsgItem msgItem = (MsgItem) message.getMessage();
            // gmod maps to a badge resource, or -1 when no badge applies (see getModResourceId).
            int modResId = getModResourceId(msgItem.getGmod());
            avatar.setPrivilege(msgItem.isKingMsg(), modResId);

            // The avatar image follows the sender, not the message, while the badge above comes
            // from the message.
            setAvatar(avatar, (UserInfo) message.getSender().getFriend());
        } catch (Exception e) {
            Log.e(TAG, "setAvatar", e);
            avatar.resetDefaultAvatar();
        }
    }

    public static void setAvatar(AvatarView avatar, IFriend friend) {
        try {
            if (!ChatArgHelper.checkFriend(friend)) {
                throw new IllegalArgumentException("Friend arg error!");
            }

            avatar.resetPrivilege();
            setAvatar(avatar, (UserInfo) friend.getFriend());
        } catch (Exception e) {
            Log.e(TAG, "setAvatar", e);
            avatar.resetDefaultAvatar();
        }
    }

    private static void setAvatar(final AvatarView avatar, final ChatChannel channel) {
        // A reused view drops the previous user's frame, and frames still loading for it.
        PENDING_FRAMES.remove(avatar);
        avatar.setFrameDrawable(null);
        // Channel type 3 draws from the chatroom head-pic files keyed by channel ID. Every other
        // type falls through to a user's head picture.
        if (channel.channelType == 3) {
            // With no members the fixed drawable is shown and no file or cache is touched.
            if (channel.memberUidArray == null || channel.memberUidArray.isEmpty()) {
                // 显示默认头像
                avatar.setAvatarResource(R.drawable.mail_pic_flag_31);
            } else {
                // A bitmap already held on the channel wins over any load from disk.
                if (channel.chatRoomBitmap != null) {
                    avatar.setAvatarBitmap(channel.chatRoomBitmap);
                } else {
                    // The path is the head directory plus "chatroom/" plus the bare channel ID, so
                    // channel "abc" reads "<headDir>chatroom/abc".
                    String headPicPath = AvatarHelper.getChatroomHeadPicPath(avatar.getContext()) + AvatarHelper.getChatroomHeadPicFile(channel.channelID);

                    if (SwitchManager.isEnable("ecg_chat_image_load_opt_android")) {
                        Glide.with(avatar)
                                .load(headPicPath)
                                .apply(RequestOptions.placeholderOf(R.drawable.g044))
                                .into(avatar.getAvatarView());

                    } else {
                        // A cache hit is applied at once, with no asynchronous load.
                        if (AsyncImageLoader.getInstance().isCacheExistForKey(headPicPath)) {
                            // 本地有缓存
                            avatar.setAvatarBitmap(AsyncImageLoader.getInstance().loadBitmapFromCache(headPicPath));
                        } else {
                            // 显示quickPic
                            if (isChatroomHeadPicExist(avatar.getContext(), channel.channelID)) {
                                // The fixed drawable stays as a placeholder until the stored file
                                // has been decoded.
                                avatar.setAvatarResource(R.drawable.mail_pic_flag_31);

                                // The channel ID is tagged on the inner image view, so the
                                // callback can tell whether the view has since been rebound to
                                // another channel.
                                avatar.getAvatarView().setTag(channel.channelID);
                                AsyncImageLoader.getInstance().loadBitmapFromStore(headPicPath, new ImageLoaderListener() {
                                    @Override
                                    public void onImageLoaded(Bitmap bitmap) {
                                        try {
                                            // A missing or non-String tag means the view no longer
                                            // belongs to this load, and the bitmap is dropped.
                                            if (avatar.getAvatarView().getTag() == null
                                                    || !(avatar.getAvatarView().getTag() instanceof String)) {
                                                return;
                                            }

                                            String headPic = (String) avatar.getAvatarView().getTag();
                                            // An empty tag does not block delivery; only a
                                            // non-empty tag that differs from this channel's ID
                                            // does.
                                            if (StringUtils.isNotEmpty(headPic)) {
                                                if (!headPic.equals(channel.channelID)) {
                                                    return;
                                                }
                                            }

                                            if (bitmap != null) {
                                                // Delivery goes through runOnUIThread, which only
                                                // posts when the view's context is an Activity that
                                                // is not finishing.
                                                AvatarHelper.runOnUIThread(avatar.getContext(), avatar, bitmap);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // With no file on disk, only the placeholder is shown and no load
                                // starts.
                                avatar.setAvatarResource(R.drawable.mail_pic_flag_31);
                            }
                        }
                    }
                }
            }
        } else {
            UserInfo user = null;

            // 如果channel是单聊
            if (channel.channelType == 2) {
                user = channel.channelShowUserInfo;
            } else if (channel.showItem != null) {
                user = channel.showItem.getUser();
            }

            // A user without a headPic gets the default avatar. The frame stays cleared from the
            // start of this method.
            if (user != null && !TextUtils.isEmpty(user.headPic)) {
                setAvatar(avatar, user);
            } else {
                // 显示默认头像
                avatar.setDefaultAvatar();
            }
        }
    }

    /**
     * 显示头像
     *
     * @param avatar
     * @param user
     */
    private static void setAvatar(final AvatarView avatar, final UserInfo user) {
        // A null user or view returns quietly, leaving the view as it was.
        if (user == null || avatar == null) {
            return;
        }

        // The default is set first, so an earlier user's picture is not left showing while the new
        // one loads.
        avatar.setDefaultAvatar();
        // 加载头像
        ImageUtil.setHeadImage(avatar.getContext(), user.headPic, avatar.getAvatarView(), user);

        // 显示头像边框
        if (SwitchUtils.lordFrameShow) {
            if (SwitchManager.isEnable("ecg_chat_image_load_opt_android")) {
                // Each frame loads on its own. Once frameCount frames have arrived they are added
                // in index order at 125 ms and the drawable is attached and started, so 8 frames
                // make a 1 s cycle. With frameCount 0 the frame is cleared.
                final AnimationDrawable drawable = new AnimationDrawable();
                // Math.max keeps a negative frameCount from throwing on array creation; the loop
                // below then runs zero times.
                final Drawable[] frames = new Drawable[Math.max(user.frameCount, 0)];
                // The counter lives in a one-element array because the anonymous target can only
                // capture effectively final locals.
                final int[] loaded = new int[1];
                avatar.setFrameDrawable(null);
                // Registering this drawable makes any load still pending for an earlier binding of
                // the view fail the identity check below.
                PENDING_FRAMES.put(avatar, drawable);
                for (int i = 1; i <= user.frameCount; i++) {
                    final int index = i - 1;
                    // The native frame folder is fetched through JNI once per frame.
                    String path = (String) JniController.getInstance().excuteJNIMethod("getNativeFrameFolder", null);
                    Glide.with(avatar.getContext())
                            .load(HeadPicUtil.getFramePath(path, user.framePicName, i))
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    // A callback whose drawable is no longer the one mapped to the
                                    // view belongs to an earlier binding and is ignored.
                                    if (PENDING_FRAMES.get(avatar) != drawable) {
                                        return;
                                    }
                                    // A second delivery for the same index replaces the drawable
                                    // without counting twice, so the total only reaches frameCount
                                    // when every slot is filled.
                                    if (frames[index] == null) {
                                        loaded[0]++;
                                    }
                                    frames[index] = resource;

                                    if (loaded[0] == user.frameCount) {
                                        for (Drawable frame : frames) {
                                            drawable.addFrame(frame, 125);
                                        }
                                        avatar.setFrameDrawable(drawable);
                                        avatar.startFrameAnimation();
                                    }
                                }
                            });
                }
            } else {
                // Without the switch, the whole frame animation is built at once by HeadPicUtil
                // and started straight away.
                avatar.setFrameDrawable(HeadPicUtil.getHeadFrameDrawable(user.framePicName, user.frameCount));
                avatar.startFrameAnimation();
            }
        } else {
            // With frames turned off, any frame left from a reused view is removed.
            avatar.setFrameDrawable(null);
        }
    }


    /**
     * The current chatroom head-pic file name is the bare channel ID, with no extension.
     */
    public static String getChatroomHeadPicFile(String channelID) {
        return channelID;
    }

    /**
     * A null context yields null, and callers that concatenate it get the literal text "null" at
     * the front of the path.
     */
    public static String getChatroomHeadPicPath(Context context) {
        if (context == null) {
            return null;
        }
        return DBHelper.getHeadDirectoryPath(context) + "chatroom/";
    }

    /**
     * The legacy file name is the channel ID plus ".png", e.g. "abc.png".
     */
    public static String getOldChatroomHeadPicFile(String channelID) {
        return channelID + ".png";
    }

    /**
     * 头像是否存在
     *
     * @return
     */
    public static boolean isChatroomHeadPicExist(Context context, String channelID) {
        // As a side effect, each call deletes any legacy ".png" file for the channel. Failures
        // here are ignored so the check below still runs.
        try {
            String oldUrl = AvatarHelper.getChatroomHeadPicPath(context) + AvatarHelper.getOldChatroomHeadPicFile(channelID);
            File oldFile = new File(oldUrl);
            if (oldFile.exists()) {
                oldFile.delete();
            }
        } catch (Exception e) {
            // ignore
        }

        String url = AvatarHelper.getChatroomHeadPicPath(context) + AvatarHelper.getChatroomHeadPicFile(channelID);
        File f = new File(url);
        // The result reflects only the extension-less file.
        if (f.exists()) {
            return true;
        } else {
            return false;
        }
    }

    private static void runOnUIThread(Context context, final AvatarView avatarView, final Bitmap bitmap) {
        try {
            // Without an Activity there is no UI thread to post to, so the bitmap is dropped.
            if (context == null || !(context instanceof Activity)) {
                return;
            }

            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    avatarView.setAvatarBitmap(bitmap);
                }
            });
        } catch (Exception e) {
            // ignore
        }
    }


    private static int getModResourceId(int gmod) {
        int resId = -1;
        // gmod 2, 4 and 5 share one badge. gmod 3 gets its own badge only while the
        // "ecg_chat_show_gm3" switch is on, and any other value keeps -1.
        switch (gmod) {
            case 2:
            case 4:
            case 5:
                resId = R.drawable.mod;
                break;
            case 3:
                if (SwitchManager.isEnable("ecg_chat_show_gm3")) {
                    resId = R.drawable.cs_gmod_headback;
                }
                break;
        }

        return resId;
    }
}
