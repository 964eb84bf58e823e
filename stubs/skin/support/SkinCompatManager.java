// Stand-in for Android-Skin-Support (skin.support, served only by JitPack): loads a skin package
// through a loader strategy in the background, then re-applies it to the skinned activities, whose
// views it inflates through the added inflaters.
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.annotation.Skinable;
import skin.support.app.SkinLayoutInflater;
import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {

    private static final String TAG = "SkinCompatManager";

    private static volatile SkinCompatManager sInstance;
    private static final java.util.concurrent.Executor LOADER = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private final Application mApp;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<SkinLoaderStrategy> mStrategyMap = new SparseArray<>();
    private final List<SkinLayoutInflater> mInflaters = new ArrayList<>();
    private final Map<Activity, Boolean> mActivities = new WeakHashMap<>();
    private boolean mSkinAllActivityEnable = true;
    private boolean mSkinStatusBarColorEnable = true;
    private boolean mSkinWindowBackgroundEnable = true;

    private SkinCompatManager(Application app) {
        mApp = app;
        app.registerActivityLifecycleCallbacks(new Callbacks());
    }

    public static SkinCompatManager withoutActivity(Application application) {
        if (sInstance == null || sInstance.mApp != application) {
            synchronized (SkinCompatManager.class) {
                if (sInstance == null || sInstance.mApp != application) {
                    sInstance = new SkinCompatManager(application);
                }
            }
        }
        return sInstance;
    }

    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    /**
     * This stub starts with no loader strategies, so loadSkin logs and returns for any type not
     * added here. The library's manager registers its built-in loaders (assets, build-in, prefix
     * build-in and none) itself.
     */
    public SkinCompatManager addStrategy(SkinLoaderStrategy strategy) {
        mStrategyMap.put(strategy.getType(), strategy);
        return this;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        mInflaters.add(inflater);
        return this;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        mSkinStatusBarColorEnable = enable;
        return this;
    }

    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        mSkinWindowBackgroundEnable = enable;
        return this;
    }

    public SkinCompatManager setSkinAllActivityEnable(boolean enable) {
        mSkinAllActivityEnable = enable;
        return this;
    }

    /**
     * Loads the skin through the strategy of that type on a worker thread. Without a loaded skin
     * the app's own resources are used. Either way the skinned activities are refreshed.
     */
    public void loadSkin(final String skinName, int strategy) {
        // Unlike the library, this stub takes no load listener and does not save the chosen skin
        // name and strategy in preferences, so a skin is not restored on the next start.
        final SkinLoaderStrategy loader = mStrategyMap.get(strategy);
        if (loader == null) {
            Log.e(TAG, "no strategy " + strategy);
            return;
        }
        // One load at a time, in order; a failed one falls back before the next starts.
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                String loaded = null;
                try {
                    loaded = loader.loadSkinInBackground(mApp, skinName);
                } catch (Exception e) {
                    Log.e(TAG, "loadSkin", e);
                }
                if (loaded == null) {
                    SkinCompatResources.getInstance().reset();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Activity activity : new ArrayList<>(mActivities.keySet())) {
                            applySkin(activity);
                        }
                    }
                });
            }
        });
    }

    /** The package name in a skin package file, or null. */
    public String getSkinPackageName(String skinPkgPath) {
        PackageInfo info = mApp.getPackageManager().getPackageArchiveInfo(skinPkgPath, 0);
        return info == null ? null : info.packageName;
    }

    /** Resources read from a skin package file, or null. */
    public Resources getSkinResources(String skinPkgPath) {
        try {
            AssetManager assets = AssetManager.class.newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, skinPkgPath);
            Resources app = mApp.getResources();
            return new Resources(assets, app.getDisplayMetrics(), app.getConfiguration());
        } catch (Exception e) {
            Log.e(TAG, "getSkinResources", e);
            return null;
        }
    }

    private boolean isSkinable(Activity activity) {
        return mSkinAllActivityEnable || activity.getClass().isAnnotationPresent(Skinable.class);
    }

    private void applySkin(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.windowBackground, android.R.attr.colorPrimaryDark});
        int windowBackground = a.getResourceId(0, 0);
        int statusBarColor = a.getResourceId(1, 0);
        a.recycle();
        if (mSkinWindowBackgroundEnable && windowBackground != 0) {
            activity.getWindow().setBackgroundDrawable(SkinCompatResources.getDrawable(activity, windowBackground));
        }
        if (mSkinStatusBarColorEnable && statusBarColor != 0) {
            activity.getWindow().setStatusBarColor(SkinCompatResources.getColor(activity, statusBarColor));
        }
        applySkin(activity.getWindow().getDecorView());
    }

    private static void applySkin(View view) {
        if (view instanceof SkinCompatSupportable) {
            ((SkinCompatSupportable) view).applySkin();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i));
            }
        }
    }

    /** Skinnable views first; everything else as AppCompat would create it. */
    private class SkinFactory implements LayoutInflater.Factory2 {
        private final Activity mActivity;

        SkinFactory(Activity activity) {
            mActivity = activity;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            for (SkinLayoutInflater inflater : mInflaters) {
                View view = inflater.createView(context, name, attrs);
                if (view != null) {
                    return view;
                }
            }
            if (mActivity instanceof AppCompatActivity) {
                return ((AppCompatActivity) mActivity).getDelegate().createView(parent, name, context, attrs);
            }
            return null;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }

    private class Callbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            // Before the activity's own onCreate, so this factory is the one its layouts use.
            LayoutInflater inflater = activity.getLayoutInflater();
            if (isSkinable(activity) && inflater.getFactory() == null) {
                LayoutInflaterCompat.setFactory2(inflater, new SkinFactory(activity));
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (isSkinable(activity)) {
                mActivities.put(activity, Boolean.TRUE);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivities.remove(activity);
        }
    }

    public interface SkinLoaderStrategy {

        /** Loads the skin into SkinCompatResources; returns the skin name, or null on failure. */
        String loadSkinInBackground(Context context, String skinName);

        /** The skin's entry name for the app resource, or null for the same name. */
        String getTargetResourceEntryName(Context context, String skinName, int resId);

        int getType();
    }
}
