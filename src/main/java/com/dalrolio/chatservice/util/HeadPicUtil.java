package com.dalrolio.chatservice.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.model.ConfigManager;

import java.io.File;

public class HeadPicUtil {

    private static final int FRAME_DURATION = 125;

    /**
     * A custom head is stored on the CDN as "<uid>_<picVer>.jpg".
     */
    public static String getCustomPicUrl(String uid, int picVer) {
        return ConfigManager.getCDNUrl(uid + "_" + picVer + ".jpg");
    }

    /**
     * Frame i (from 1) of an animated head frame: "<dir>/<name>_<i>.png".
     */
    public static String getFramePath(String dir, String name, int i) {
        return new File(dir, name + "_" + i + ".png").getPath();
    }

    /**
     * The frames from the game's frame folder, 125 ms each, repeating; frames missing on disk are
     * left out.
     */
    public static Drawable getHeadFrameDrawable(String name, int count) {
        String dir = (String) JniController.getInstance().excuteJNIMethod("getNativeFrameFolder", null);
        AnimationDrawable drawable = new AnimationDrawable();
        for (int i = 1; i <= count; i++) {
            Drawable frame = Drawable.createFromPath(getFramePath(dir, name, i));
            if (frame != null) {
                drawable.addFrame(frame, FRAME_DURATION);
            }
        }
        return drawable;
    }
}
