/*
 * Connects a hosting activity's WebView to native features in three ways. It intercepts links
 * whose schemes mark them as native commands, sends image-upload requests to a system chooser, and
 * serves some page resources from the app's assets. JsWebViewClient passes each link through the
 * helper's handlers in a fixed order: the first handler that returns true consumes the link, and
 * any link left over is loaded into the same WebView. JsWebChromeClient forwards file-chooser
 * requests to the helper, which holds the pending callback in a field until handlerActivityResult
 * receives the chooser's result; the activity must forward that result. Share results go back to
 * the page as a JavaScript call posted onto the WebView.
 */
package com.mellaren.of.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.mellaren.of.share.IShare;
import com.mellaren.of.share.ShareContent;
import com.mellaren.of.share.ShareManager;
import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;
import com.dalrolio.ecg.chatui.helper.GameAction;

import java.io.IOException;
import java.lang.reflect.Method;

import org.cocos2dx.ext.Native;
import org.dalvaria.IF.AmazonSignOutListener;
import org.dalvaria.IF.IF;
import org.dalvaria.IF.WebViewAdapter;

/**
 * The activity given to the constructor launches the chooser and browser intents, and it is
 * checked for null or finishing before each launch. Both client classes take a helper, and the
 * pending upload callbacks live on that helper.
 */
public class WebViewHelper {
    /**
     * JSBrige代码中的打开图片选择跳转的 requestCode code.
     * ps:如果需要选择其他类型的文件，需要修改此循环类型
     */
    private static final int JS_CHOOSER_RESULT_CODE = 9200;

    /**
     * H5 call share的参数名.
     */
    private static final String SHARE_SCHEME = "nativeShare";
    /**
     * Name of the page's JavaScript function that notifyShareResult calls with the share type and
     * result codes.
     */
    private static final String SHARE_METHOD = "shareResult";

    private static final String TAG = "WebViewHelper";

    /**
     * Scheme, matched ignoring case, of links that ask for an external view of the target in the
     * OPEN_URI_URL query parameter. The prime links handled by handleAmazonPrimeUrl use this same
     * scheme, which is why that handler runs first.
     */
    private static final String OPEN_URI_SCHEME = "ecgOpenUrl";
    private static final String OPEN_URI_URL = "url";

    /**
     * Scheme of the link that closes the page: it finishes the chat module's web activity, or
     * otherwise removes and destroys the WebView and notifies the game.
     */
    private static final String CLOSE_URI_SCHEME = "ecgWebviewClose";

    /**
     * Scheme for opening a one-to-one chat; CHAT_UID and USER_NAME name its two required query
     * parameters.
     */
    private static final String OPEN_SINGLE_CHAT = "webOpenSingleChat";
    private static final String CHAT_UID = "chatUid";
    private static final String USER_NAME = "userName";


    private static final String ECG_CHAT = "ecgchat";

    /**
     * Scheme whose last path segment and full query are forwarded to GameAction.h5CallGame.
     */
    private static final String H5_CALL_GAME_SCHEME = "cokh5callgame";

    private Activity activity;
    /**
     * Pending single-uri upload callback set by the openFileChooser overloads. It is nulled after
     * it receives its answer, so each stored callback is answered at most once.
     */
    private ValueCallback<Uri> valueCallback;
    /**
     * Pending multi-uri callback set by onShowFileChooser; when it is set, it takes precedence
     * over valueCallback in handlerActivityResult.
     */
    private ValueCallback<Uri[]> valueCallbackL;

    public WebViewHelper(Activity activity) {
        this.activity = activity;
    }

    public void openImageChooserActivity() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult( Intent.createChooser( i, null ), JS_CHOOSER_RESULT_CODE );
    }

    /**
     * Returns false only for request codes it does not own, so the caller can pass other results
     * on. Every result carrying the chooser's code returns true, whether or not a callback was
     * waiting.
     */
    public boolean handlerActivityResult(int requestCode, int resultCode, Intent intent) {
        if (JS_CHOOSER_RESULT_CODE != requestCode) {
            return false;
        }

        // A cancelled or failed pick answers both pending callbacks with null and clears them.
        if (Activity.RESULT_OK != resultCode) {
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
                valueCallback = null;
            }
            if (valueCallbackL != null) {
                valueCallbackL.onReceiveValue(null);
                valueCallbackL = null;
            }
            return true;
        }

        if (null == valueCallback && valueCallbackL == null) {
            return true;
        }

        // A multi-uri callback wins over the single one; the single callback then stays pending.
        if (valueCallbackL != null) {
            return handlerActivityResultL(requestCode, resultCode, intent);
        }

        // The single callback receives the intent's data uri, or null when no intent came back.
        Uri result = intent == null ? null : intent.getData();
        if (valueCallback != null) {
            valueCallback.onReceiveValue(result);
            valueCallback = null;
        }

        return true;
    }

    /**
     * Expects valueCallbackL to be non-null, and handlerActivityResult calls it only in that case.
     * A data string yields a one-element array. Otherwise each clip item's uri fills an array the
     * size of the clip, so three picked images give a length-3 array. With no intent, or neither
     * source present, the callback receives null.
     */
    public boolean handlerActivityResultL(int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;
        // Collect the selected uris, either a single one or all clip items
        if (intent != null) {
            String dataString = intent.getDataString();
            if (dataString != null) {
                results = new Uri[]{ Uri.parse(dataString) };
            } else {
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt( i );
                        results[i] = item.getUri();
                    }
                }
            }
        }
        valueCallbackL.onReceiveValue( results );
        valueCallbackL = null;
        return true;
    }

    /**
     * Each openFileChooser overload stores its callback in valueCallback, replacing any earlier
     * pending one, and ignores the accept type and capture hints.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        Log.d( TAG, "openFileChooser For Android < 3.0" );
        valueCallback = uploadMsg;
        openImageChooserActivity();
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        Log.d( TAG, "openFileChooser For Android  >= 3.0" );
        valueCallback = uploadMsg;
        openImageChooserActivity();
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        Log.d( TAG, "openFileChooser For Android  >= 4.1" );
        valueCallback = uploadMsg;
        openImageChooserActivity();
    }

    /**
     * Returning true tells the WebView that filePathCallback will be answered later, here through
     * handlerActivityResultL. The chooser params are not read, so the accepted type is always
     * images.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Log.d( TAG, "openFileChooser For Android >= 5.0" );
        valueCallbackL = filePathCallback;
        openImageChooserActivity();
        return true;
    }

    /**
     * 处理AmazonPrime相关的url：清除cookies、亚马逊登录，或关闭当前WebView并通知游戏.
     *
     * @param webView 当前webView
     * @param url 加载的url地址
     * @return 如果url符合要求 返回true .否则为false
     */
    public boolean handleAmazonPrimeUrl(final WebView webView, String url) {
        // A cheap substring test runs before parsing. This literal is matched case-sensitively,
        // while the scheme check after it ignores case.
        if (!url.contains("ecgopenurl://webViewAdpter?url=amazonprime:")) {
            return false;
        }
        Log.d( TAG, "amazon prime activity process." );
        Uri uri = Uri.parse( url );
        if (!isOpenUrl( uri )) {
            return false;
        }
        // For a link ending in ?url=amazonprime:clearcookies, the value is
        // "amazonprime:clearcookies", which selects the first branch below. An empty value returns
        // false, so the link falls through to the later handlers.
        String urlString = uri.getQueryParameter( OPEN_URI_URL );
        if (TextUtils.isEmpty( urlString )) {
            Log.d( TAG, "handleAmazonPrimeUrl, openUrl is null!!!" );
            return false;
        }

        if (urlString.contains( "amazonprime:clearcookies" )) { //清除cookies
            Log.d( TAG, "handleAmazonPrimeUrl, clear cookies." );
            WebViewAdapter.clearAmazonCookies( activity );
            // Cookies are cleared whatever IF.isSupportAmazon() returns; only the sign-out call
            // depends on it.
            if (IF.isSupportAmazon()) {
                AuthorizationManager.signOut( activity, new AmazonSignOutListener() );
            }
            return true;
        }

        if (urlString.contains( "amazonprime:LoginWithAmazon" )) { //亚马逊登录
            Log.d( TAG, "handleAmazonPrimeUrl, LoginWithAmazon." );
            if (IF.isSupportAmazon()) {
                // This branch returns true even when the authorize call is skipped, so the link is
                // consumed with no action taken.
                AuthorizationManager.authorize( new AuthorizeRequest.Builder( IF.getInstance().getAmazonRc() )
                        .addScopes( ScopeFactory.scopeNamed( "profile prime:benefit_status" ), ProfileScope.userId() )
                        .build() );
            }
            return true;
        }

        // Removes every occurrence of the prefix, so "amazonprime:offers" becomes "offers", the
        // value posted with the notification.
        final String realUrl = urlString.replace( "amazonprime:", "" );

        // The close and the notification run inside the Runnable handed to
        // IF.getInstance().runOnUiThread, so this method returns true without waiting for them.
        // The WebView is stored in WebViewAdapter.theClosedWebView before it is destroyed.
        IF.getInstance().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                WebViewAdapter.theClosedWebView = webView;
                closeWebView( webView );
                Native.postNotification( "onAmazonPrimeActivityProcess", realUrl );
            }
        } );

        return true;
    }


    private boolean isShareUrl(Uri uri) {
        if (null == uri) {
            return false;
        }
        // This and the other scheme tests compare ignoring case and treat a null uri or a null
        // scheme as no match.
        String scheme = uri.getScheme();
        return SHARE_SCHEME.equalsIgnoreCase( scheme );
    }

    /**
     * 此方法是处理H5调用分享.
     *
     * @param webView webView
     * @param url     加载的url地址
     * @return 如果url符合要求 返回true .否则为false
     */
    public boolean onHandlerShare(final WebView webView, String url) {
        // An empty url is rejected before parsing; a link with another scheme returns false so
        // later handlers can inspect it.
        if (TextUtils.isEmpty( url )) {
            return false;
        }

        try {
            Uri uri = Uri.parse( url );
            if (!isShareUrl( uri )) {
                return false;
            }

            ShareContent content = ShareContent.parse( uri );
            // A null parse result is turned into an exception so the single catch logs it and
            // returns false, the same path as any failure while creating or starting the share.
            if (null == content) {
                throw new IllegalArgumentException( "Url parse params error!!!" );
            }

            // The listener keeps the WebView so that whatever type and result the sharer reports
            // can be passed to notifyShareResult.
            ShareManager.create( content, new IShare.ShareListener() {
                @Override
                public void onShareResult(int shareType, int result) {
                    Log.d( TAG, "onShareResult shareType:" + shareType + ", result:" + result );
                    notifyShareResult( webView, shareType, result );
                }
            } ).share( content );
        } catch (Exception e) {
            Log.e( TAG, "onHandlerShare", e );
            return false;
        }

        return true;
    }

    private boolean isOpenUrl(Uri uri) {
        if (null == uri) {
            return false;
        }
        String scheme = uri.getScheme();
        return OPEN_URI_SCHEME.equalsIgnoreCase( scheme );
    }

    /**
     * 用系统浏览器打开.
     *
     * @param webView 当前webView
     * @param url     目标URL
     * @return 如果url符合要求 返回true .否则为false
     */
    private boolean onHandlerOpenUrl(final WebView webView, String url) {
        // When SwitchManager reports webView_jumpBrowser disabled, this returns false before the
        // scheme check. The link then continues to the close, chat and game handlers and, if none
        // match, is loaded inside the WebView.
        if( SwitchManager.isDisable("webView_jumpBrowser")){
            Log.d( TAG, "onHandlerOpenUrl, switch is disable!!!" );
            return false;
        }
        if (TextUtils.isEmpty( url )) {
            Log.d( TAG, "onHandlerOpenUrl, url is null!!!" );
            return false;
        }

        try {
            Uri uri = Uri.parse( url );
            if (!isOpenUrl( uri )) {
                return false;
            }

            String urlString = uri.getQueryParameter( OPEN_URI_URL );
            // Unlike the other failures, a missing target or a gone activity returns true: the
            // link was recognised, so it is swallowed rather than loaded.
            if (TextUtils.isEmpty( urlString )) {
                Log.d( TAG, "onHandlerOpenUrl, openUrl is null!!!" );
                return true;
            }

            Log.d( TAG, "onHandlerOpenUrl, openUrl:" + urlString );
            Intent intent = new Intent( Intent.ACTION_VIEW );
            intent.setData( Uri.parse( urlString ) );

            if (activity == null || activity.isFinishing()) {
                Log.d( TAG, "onHandlerOpenUrl, Activity is null or finish." );
                return true;
            }

            // Any exception from the launch, such as no activity handling the intent, is caught
            // and returns false.
            activity.startActivity( intent );
        } catch (Exception e) {
            Log.e( TAG, "onHandlerOpenUrl", e );
            return false;
        }

        return true;
    }

    private boolean isOpenSingleChatUrl(Uri uri) {
        if (null == uri) {
            return false;
        }
        String scheme = uri.getScheme();
        return OPEN_SINGLE_CHAT.equalsIgnoreCase( scheme );
    }

    private boolean onWebOpenSingleChat(final WebView webView, String url) {
        if (TextUtils.isEmpty( url )) {
            Log.d( TAG, "onWebOpenSingleChat, url is null!!!" );
            return false;
        }

        try {
            Uri uri = Uri.parse( url );
            if (!isOpenSingleChatUrl( uri )) {
                return false;
            }

            // Only null is rejected, so an empty uid or user name still opens a chat.
            String uid = uri.getQueryParameter( CHAT_UID );
            String userName = uri.getQueryParameter( USER_NAME );
            if( uid == null || userName == null){
                return false;
            }
            //判断是否来自聊天模块的WebViewActivity.
            Class<?> clazz = Class.forName( "com.dalrolio.chatservice.chatui.webview.WebViewActivity" );
            Context context = webView.getContext();
            // When the page lives in the chat module's activity, the chat opens from that
            // activity; otherwise the overload without an activity is used.
            if(context instanceof Activity && clazz.isInstance( context )){
                // 如果来自聊天模块的WebViewActivity，则在该Activity上打开单聊.
                Activity activity = (Activity) context;
                if(activity != null && !activity.isFinishing() ) {
                    ServiceInterface.showChatActivity(activity, uid, userName );
                }
            }else {
                // 否则直接打开IM单聊.
                ServiceInterface.showChatActivity( uid, userName );
            }
        } catch (Exception e) {
            Log.e( TAG, "onWebOpenSingleChat", e );
            return false;
        }
        return true;
    }

    private boolean isCloseUrl(Uri uri) {
        if (null == uri) {
            return false;
        }
        String scheme = uri.getScheme();
        return CLOSE_URI_SCHEME.equalsIgnoreCase( scheme );
    }

    /**
     * 关闭页面.
     *
     * @param webView 用于关闭本身
     * @param url     目标URL
     * @return 如果url符合要求 返回true .否则为false
     */
    private boolean onHandlerCloseUrl(final WebView webView, String url) {
        // Uses the same activity test as onWebOpenSingleChat. For the chat activity, finishing it
        // closes the page. Otherwise the WebView is removed and destroyed through the UI-thread
        // runnable and the game is told through the GL-thread runnable.
        if (TextUtils.isEmpty( url )) {
            Log.d( TAG, "onHandlerCloseUrl, url is null!!!" );
            return false;
        }

        try {
            Uri uri = Uri.parse( url );
            if (!isCloseUrl( uri )) {
                return false;
            }
            //判断是否来自聊天模块的WebViewActivity.
            Class<?> clazz = Class.forName( "com.dalrolio.chatservice.chatui.webview.WebViewActivity" );
            Context context = webView.getContext();
            if(context instanceof Activity && clazz.isInstance( context )){
                Activity activity = (Activity) context;
                if(activity != null && !activity.isFinishing() ) {
                    activity.finish();
                }
            }else {
                //关闭WebView.
                closeWebViewOnUiThread( webView );
                // 通知游戏WebView已关闭
                notifyGameOnGLThread();
            }
        } catch (Exception e) {
            Log.e( TAG, "onHandlerCloseUrl", e );
            return false;
        }

        return true;
    }

    private boolean isEcgChatUrl(Uri uri) {
        if (null == uri) {
            return false;
        }
        String scheme = uri.getScheme();
        return ECG_CHAT.equalsIgnoreCase( scheme );
    }

    /**
     * h5 发送常用消息.
     *
     * @param webView 当前webView
     * @param url     目标URL
     * @return 如果是常用消息的格式，则解析数据将消息发出去.
     */
    private boolean onHandlerEcgChatUrl(final WebView webView, String url) {
        // The raw param value, which may be null, is passed unchecked to
        // CommonMessageHelper.sendCommonMessage by reflection. A missing class or method, or an
        // exception thrown inside the call, reaches the catch and returns false.
        if (TextUtils.isEmpty( url )) {
            Log.d( TAG, "onHandlerEcgChatUrl, url is null!!!" );
            return false;
        }

        try {
            Uri uri = Uri.parse( url );
            if (!isEcgChatUrl( uri )) {
                return false;
            }
            //发消息的必须要参数.
            String json_params = uri.getQueryParameter( "param" );
            Log.d( TAG, "onHandlerEcgChatUrl param:" + json_params );
            Class<?> clazz = Class.forName( "com.dalrolio.chatservice.chatui.helper.CommonMessageHelper" );
            Method method = clazz.getMethod( "sendCommonMessage", new Class[]{String.class} );
            method.invoke( null, json_params );
        } catch (Exception e) {
            Log.e( TAG, "onHandlerEcgChatUrl", e );
            return false;
        }
        return true;
    }

    private boolean isH5CallGameUrl(Uri uri) {
        if (null == uri) {
            return false;
        }
        String scheme = uri.getScheme();
        return H5_CALL_GAME_SCHEME.equalsIgnoreCase( scheme );
    }

    /**
     * h5调游戏界面.
     *
     * @param webView 当前webView
     * @param url     目标URL
     * @return 如果url符合要求 返回true .否则为false
     */
    private boolean onHandlerH5CallGameUrl(final WebView webView, String url) {
        if (TextUtils.isEmpty( url )) {
            Log.d( TAG, "onHandlerH5CallGameUrl, url is null!!!" );
            return false;
        }

        try {
            Uri uri = Uri.parse( url );
            if (!isH5CallGameUrl( uri )) {
                return false;
            }

            // param is only checked for presence; the whole query, not just param, is forwarded.
            String urlString = uri.getQueryParameter( "param" );
            if (TextUtils.isEmpty( urlString )) {
                Log.d( TAG, "onHandlerH5CallGameUrl, openUrl is null!!!" );
                // An empty param still returns true, so a recognised link is swallowed rather than
                // loaded.
                return true;
            }

            Log.d( TAG, "onHandlerH5CallGameUrl, openUrl:" + urlString );

            GameAction.h5CallGame( uri.getLastPathSegment()+"?"+uri.getQuery() );

        } catch (Exception e) {
            Log.e( TAG, "onHandlerH5CallGameUrl", e );
            return false;
        }
        return true;
    }

    private void notifyGameOnGLThread() {
        // Wraps the JNI notification in a Runnable handed to IF.getInstance().runOnGLThread.
        IF.getInstance().runOnGLThread( new Runnable() {
            @Override
            public void run() {
                ECGNativeJniAdapter.webViewCloseNotificationGame();
            }
        } );
    }

    private void closeWebViewOnUiThread(final WebView webView) {
        // Wraps closeWebView in a Runnable handed to IF.getInstance().runOnUiThread, so the caller
        // does not touch the view directly.
        IF.getInstance().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                closeWebView( webView );
            }
        } );
    }

    /**
     * The view is detached from its parent before destroy. The cast assumes the parent is a
     * ViewGroup, and any exception is logged and swallowed, so the caller never learns that a
     * close failed.
     */
    private void closeWebView(WebView webView) {
        if (webView == null) {
            return;
        }

        try {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView( webView );
            }

            webView.destroy();

            Log.d( TAG, "common close web view. target=" + webView );
        } catch (Exception e) {
            Log.e( TAG, "closeWebView", e );
        }
    }

    private void notifyShareResult(final WebView webView, final int shareType, final int result) {
        // A null WebView drops the result, since there is no page to call.
        if (webView == null) {
            return;
        }
        // Results arrive on the share thread; the WebView takes calls only on its own thread.
        webView.post( () -> callJSMethod( webView, SHARE_METHOD, shareType, result ) );
    }

    /**
     * 调用js方法.
     *
     * @param webView    webview
     * @param methodName 调用js的方法名
     * @param args       传入的参数，字符串参数会自动加单引号
     */
    private static void callJSMethod(WebView webView, final String methodName, Object... args) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append( "javascript:try{" );
            sb.append( methodName );
            sb.append( "(" );
            String temp = "";
            for (Object e : args) {
                sb.append( temp );
                temp = ",";
                boolean isStr = e instanceof String;
                if (isStr) {
                    sb.append( "'" );
                }
                sb.append( e );
                if (isStr) {
                    sb.append( "'" );
                }
            }
            sb.append( ")} catch(error) { console.error(error.message );}" );
            String jsCode = sb.toString();
            Log.i( TAG, "callJSMethod:" + jsCode );
            if (Build.VERSION.SDK_INT >= 19) {
                webView.evaluateJavascript( jsCode, null );
            } else {
                webView.loadUrl( jsCode );
            }

        } catch (Exception e) {
            Log.e( TAG, "callJSMethod", e );
        }
    }

    /**
     *
     * Webview web chrome client.
     */
    public static class JsWebChromeClient extends WebChromeClient {

        private WebViewHelper helper;

        public JsWebChromeClient(WebViewHelper helper) {
            this.helper = helper;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            helper.openFileChooser( uploadMsg );
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            helper.openFileChooser( uploadMsg, acceptType );
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            helper.openFileChooser( uploadMsg, acceptType, capture );
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The return value comes from the helper, which always returns true after starting the
            // chooser.
            return helper.onShowFileChooser( webView, filePathCallback, fileChooserParams );
        }
    }

    /**
     * Webview client.
     *
     * 拦截顺序: ①亚马逊(清除cookie、登录、关闭) ②分享 ③普通打开url ④关闭页面
     * ⑤打开单聊 ⑥发送常用消息 ⑦游戏界面, 其余url由webview直接加载.
     */
    public static class JsWebViewClient extends WebViewClient {

        private WebViewHelper helper;

        public JsWebViewClient(WebViewHelper helper) {
            this.helper = helper;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.d( TAG, "shouldOverrideUrlLoading url:" + (url == null ? "null" : url) );
            if (helper.handleAmazonPrimeUrl( webView, url )) {
                return true;
            }

            if (helper.onHandlerShare( webView, url )) {
                return true;
            }

            if (helper.onHandlerOpenUrl( webView, url )) {
                return true;
            }

            if (helper.onHandlerCloseUrl( webView, url )) {
                return true;
            }

            if (helper.onWebOpenSingleChat( webView, url )) {
                return true;
            }

            if (helper.onHandlerEcgChatUrl( webView, url )) {
                return true;
            }

            if (helper.onHandlerH5CallGameUrl( webView, url )) {
                return true;
            }

            Log.d( TAG, "loadUrl:" + url );
            webView.loadUrl( url );

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Sets the background to white once a page finishes loading, replacing whatever colour
            // the view showed before.
            view.setBackgroundColor( Color.WHITE );
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d( TAG, "onReceivedError " + errorCode );
            // Replaces the failed page with the error description loaded as HTML text.
            view.loadData( description, "text/html", "UTF-8" );
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            String suffix = url.substring( url.lastIndexOf( "/" ) + 1 );
            String extension = MimeTypeMap.getFileExtensionFromUrl( url );
            String mimeType = null;
            if (!TextUtils.isEmpty( extension )) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension( extension.toLowerCase() );
            }

            if (!url.contains( "cokh5cache" )) {
                return super.shouldInterceptRequest( view, url );
            }
            try {
                return new WebResourceResponse( mimeType, "utf-8", view.getContext().getAssets().open( "h5/" + suffix ) );
            } catch (IOException e) {
                e.printStackTrace();
            }

            return super.shouldInterceptRequest( view, url );
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            String suffix = url.substring( url.lastIndexOf( "/" ) + 1 );
            String extension = MimeTypeMap.getFileExtensionFromUrl( url );
            String mimeType = null;
            if (!TextUtils.isEmpty( extension )) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension( extension.toLowerCase() );
            }

            if (!url.contains( "cokh5cache" )) {
                return super.shouldInterceptRequest( view, request );
            }
            try {
                return new WebResourceResponse( mimeType, "utf-8", view.getContext().getAssets().open( "h5/" + suffix ) );
            } catch (IOException e) {
                e.printStackTrace();
            }

            return super.shouldInterceptRequest( view, request );
        }
    }
}
