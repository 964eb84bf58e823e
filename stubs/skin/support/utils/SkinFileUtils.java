// Stand-in for Android-Skin-Support (skin.support, served only by JitPack): where skin packages
// are stored.
package skin.support.utils;

import android.content.Context;

import java.io.File;

public class SkinFileUtils {

    /** The skins folder in the app's cache, created when missing; null if it cannot be made. */
    public static String getSkinDir(Context context) {
        File dir = new File(context.getCacheDir(), "skins");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}
