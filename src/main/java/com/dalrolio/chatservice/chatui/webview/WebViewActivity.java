/*
 * Hosts a web page. showActivity puts the url into an Intent extra, and onCreate builds a
 * JavaScript-enabled WebView whose two clients share one WebViewHelper, then loads that url.
 * onActivityResult lets the helper handle results first.
 */
package com.dalrolio.chatservice.chatui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.mellaren.of.webview.WebViewHelper;

/**
 * The chat module's web page screen: one WebView whose pages call the app through WebViewHelper's
 * URL schemes; a page closes it with ecgWebviewClose://.
 */
public class WebViewActivity extends Activity {
    private static final String EXTRA_URL = "url";

    private WebViewHelper mHelper;

    public static void showActivity(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // onCreate reads the url back under the same key.
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built first because both clients take it and onActivityResult later relies on it.
        mHelper = new WebViewHelper(this);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewHelper.JsWebViewClient(mHelper));
        webView.setWebChromeClient(new WebViewHelper.JsWebChromeClient(mHelper));
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the helper does not take the result, normal Activity handling runs.
        if (!mHelper.handlerActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
