package org.dalvaria.IF;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.mellaren.of.webview.WebViewHelper;

/**
 * The game's web view: a WebView laid over the game's activity, whose pages call the app through
 * WebViewHelper's URL schemes.
 */
public class WebViewAdapter {
    private static final String TAG = "WebViewAdapter";
    private static final String AMAZON_URL = "https://www.amazon.com";

    /**
     * The web view that an Amazon Prime page closed last.
     */
    public static WebView theClosedWebView;

    private static WebView sWebView;
    private static WebViewHelper sHelper;

    /**
     * Loads url into the game's web view, laying a new one over the game when none is shown (a
     * page that closes the view removes it from the screen).
     */
    public static void openURL(final String url) {
        final Activity activity = IF.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sWebView == null || sWebView.getParent() == null) {
                    sHelper = new WebViewHelper(activity);
                    sWebView = new WebView(activity);
                    sWebView.getSettings().setJavaScriptEnabled(true);
                    sWebView.setWebViewClient(new WebViewHelper.JsWebViewClient(sHelper));
                    sWebView.setWebChromeClient(new WebViewHelper.JsWebChromeClient(sHelper));
                    activity.addContentView(sWebView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                Log.d(TAG, "openURL:" + url);
                sWebView.loadUrl(url);
            }
        });
    }

    /**
     * Hands the file chooser's answer to the web view; false for any other request.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return sHelper != null && sHelper.handlerActivityResult(requestCode, resultCode, data);
    }

    /**
     * Expires every cookie the web view holds for Amazon, so the next Amazon page starts signed
     * out.
     */
    public static void clearAmazonCookies(Activity activity) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(AMAZON_URL);
        if (cookies == null) {
            return;
        }
        for (String cookie : cookies.split(";")) {
            String name = cookie.split("=")[0].trim();
            cookieManager.setCookie(AMAZON_URL, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
        }
        cookieManager.flush();
    }
}
