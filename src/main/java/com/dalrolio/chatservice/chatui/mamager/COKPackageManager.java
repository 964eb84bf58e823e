package com.dalrolio.chatservice.chatui.mamager;

import android.content.Context;

/**
 * Store channel of a build by its package name: internal builds contain "inner", beta builds
 * "beta"; release builds end with the channel suffix, e.g. ".gp" for Google Play.
 */
public class COKPackageManager {

    public static boolean isInner(Context context) {
        return isInner(context.getPackageName());
    }

    public static boolean isInner(String pkg) {
        return pkg.contains("inner");
    }

    public static boolean isBeta(String pkg) {
        return pkg.contains("beta");
    }

    public static boolean isCN1(String pkg) {
        return pkg.endsWith(".cn1");
    }

    public static boolean isGoogle(String pkg) {
        return pkg.endsWith(".gp");
    }

    public static boolean isAmazon(String pkg) {
        return pkg.endsWith(".amazon");
    }

    public static boolean isAu(String pkg) {
        return pkg.endsWith(".au");
    }

    public static boolean isCafebazaar(String pkg) {
        return pkg.endsWith(".cafebazaar");
    }

    public static boolean isGash(String pkg) {
        return pkg.endsWith(".gash");
    }

    public static boolean isMycard(String pkg) {
        return pkg.endsWith(".mycard");
    }

    public static boolean isTstore(String pkg) {
        return pkg.endsWith(".tstore");
    }
}
