// Stand-in for Android-Skin-Support (skin.support, served only by JitPack): resources looked up in
// the loaded skin package by the app resource's type and name, falling back to the app's own.
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import skin.support.SkinCompatManager;

public class SkinCompatResources {

    private static volatile SkinCompatResources sInstance;

    private Resources mResources;
    private String mSkinPkgName = "";
    private String mSkinName = "";
    private SkinCompatManager.SkinLoaderStrategy mStrategy;

    public static SkinCompatResources getInstance() {
        if (sInstance == null) {
            synchronized (SkinCompatResources.class) {
                if (sInstance == null) {
                    sInstance = new SkinCompatResources();
                }
            }
        }
        return sInstance;
    }

    public synchronized void setupSkin(Resources resources, String pkgName, String skinName, SkinCompatManager.SkinLoaderStrategy strategy) {
        mResources = resources;
        mSkinPkgName = pkgName;
        mSkinName = skinName;
        mStrategy = strategy;
    }

    public void reset() {
        setupSkin(null, "", "", null);
    }

    /** Null while the app's own resources are in use. */
    public Resources getSkinResources() {
        return mResources;
    }

    public String getSkinPkgName() {
        return mSkinPkgName;
    }

    public boolean isDefaultSkin() {
        return mResources == null;
    }

    /** The skin's id for the app resource resId, or 0 when no skin is loaded or it lacks one. */
    private synchronized int getTargetResId(Context context, int resId) {
        if (mResources == null) {
            return 0;
        }
        try {
            String name = mStrategy == null ? null : mStrategy.getTargetResourceEntryName(context, mSkinName, resId);
            if (TextUtils.isEmpty(name)) {
                name = context.getResources().getResourceEntryName(resId);
            }
            String type = context.getResources().getResourceTypeName(resId);
            return mResources.getIdentifier(name, type, mSkinPkgName);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static int getColor(Context context, int resId) {
        return getColorStateList(context, resId).getDefaultColor();
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        SkinCompatResources skin = getInstance();
        Resources resources = skin.mResources;
        int targetResId = skin.getTargetResId(context, resId);
        if (targetResId != 0 && resources != null) {
            return resources.getColorStateList(targetResId, null);
        }
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        SkinCompatResources skin = getInstance();
        Resources resources = skin.mResources;
        int targetResId = skin.getTargetResId(context, resId);
        if (targetResId != 0 && resources != null) {
            return resources.getDrawable(targetResId, null);
        }
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * A drawable by name: the app's drawable of that name (as the skin shows it), else the skin
     * package's own, else null.
     */
    public static Drawable getDrawable(Context context, String name) {
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resId != 0) {
            return getDrawable(context, resId);
        }
        SkinCompatResources skin = getInstance();
        Resources resources = skin.mResources;
        if (resources == null) {
            return null;
        }
        int skinId = resources.getIdentifier(name, "drawable", skin.mSkinPkgName);
        return skinId == 0 ? null : resources.getDrawable(skinId, null);
    }
}
