/*
 * A skin-support loader strategy that reads the skin package file named by SkinHelper and hands
 * its resources to SkinCompatResources. Returning null from loadSkinInBackground tells the library
 * nothing was loaded, so app resources remain; returning skinName marks success.
 */
package com.dalrolio.ecg.chatui.skin;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.io.File;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

/**
 * Loads the skin package last downloaded for the current user; without one the app's own
 * resources stay in use.
 */
public class SkinCustomLoader implements SkinCompatManager.SkinLoaderStrategy {

    private static final String TAG = "SkinCustomLoader";

    @Override
    public String loadSkinInBackground(Context context, String skinName) {
        String skinPath = SkinHelper.getSkinPath(context);
        // A missing path and a path that isn't a regular file both count as no skin.
        if (TextUtils.isEmpty(skinPath) || !new File(skinPath).isFile()) {
            SDKLog.d(TAG, "no skin package");
            return null;
        }
        String pkgName = SkinCompatManager.getInstance().getSkinPackageName(skinPath);
        Resources resources = SkinCompatManager.getInstance().getSkinResources(skinPath);
        // A file whose package name or resources can't be read is treated like no skin.
        if (TextUtils.isEmpty(pkgName) || resources == null) {
            SDKLog.e(TAG, "bad skin package:" + skinPath);
            return null;
        }
        SkinCompatResources.getInstance().setupSkin(resources, pkgName, skinName, this);
        SDKLog.d(TAG, "skin loaded:" + skinPath);
        return skinName;
    }

    @Override
    public String getTargetResourceEntryName(Context context, String skinName, int resId) {
        // Null keeps resource entry names unchanged when they are looked up in the skin package.
        return null;
    }

    @Override
    public int getType() {
        // The strategy type this loader answers to within SkinCompatManager.
        return Integer.MAX_VALUE;
    }
}
