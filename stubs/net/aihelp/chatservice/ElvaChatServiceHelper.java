// Stand-in for AIHelp's SDK (net.aihelp, a hosted help-desk service that no registry serves): the
// FAQ screen cannot be had, so the FAQ asked for is logged and kept for whoever looks.
package net.aihelp.chatservice;

import android.util.Log;

public final class ElvaChatServiceHelper {
    private static final String TAG = "ElvaChatServiceHelper";
    private static volatile String sShownFaq;

    private ElvaChatServiceHelper() {
    }

    public static void showFAQ(String faqId) {
        Log.d(TAG, "showFAQ " + faqId);
        sShownFaq = faqId;
    }

    /** The FAQ last asked for, or null. */
    public static String getShownFaq() {
        return sShownFaq;
    }
}
