package com.dalrolio.chatservice.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.UserInfo;

/**
 * Heads, emoji and named drawables into image views: built-in pictures from the app's drawables,
 * the rest from the CDN through Glide.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * A custom head (headPicVer > 0) comes from the CDN; a built-in head is the drawable of that
     * name, else its CDN picture. Without a user, headPic is a drawable name or an url.
     */
    public static void setHeadImage(Context context, String headPic, ImageView imageView, UserInfo user) {
        if (context == null || imageView == null) {
            return;
        }
        if (user == null || user.headPicVer <= 0) {
            int resId = UIManager.getId(context, "drawable", headPic);
            if (resId != 0) {
                imageView.setImageResource(resId);
                return;
            }
        }
        String url = user != null ? user.getHeadUrl() : headPic;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SDKLog.d(TAG, "setHeadImage url:" + url);
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * The head picture of a language channel, e.g. "lang_en"; 0 when the app has none.
     */
    public static int getHeadResId(Context context, String name) {
        return UIManager.getId(context, "drawable", name);
    }

    /**
     * bigIcon, else the drawable "emoj_<category>_<id>", else the CDN picture
     * "emoj/<category>/<id>.gif|png".
     */
    public static void setEmojImage(Context context, int bigIcon, String category, String id, ImageView imageView, boolean gif) {
        if (context == null || imageView == null) {
            return;
        }
        int resId = bigIcon != 0 ? bigIcon : UIManager.getId(context, "drawable", "emoj_" + category + "_" + id);
        if (resId != 0) {
            imageView.setImageResource(resId);
            return;
        }
        String url = ConfigManager.getCDNUrl("emoj/" + category + "/" + id + (gif ? ".gif" : ".png"));
        if (gif) {
            Glide.with(context).asGif().load(url).into(imageView);
        } else {
            Glide.with(context).load(url).into(imageView);
        }
    }

    public static Drawable getDrawableByResName(Context context, String name) {
        int resId = UIManager.getId(context, "drawable", name);
        if (resId == 0) {
            return null;
        }
        return context.getResources().getDrawable(resId);
    }
}
