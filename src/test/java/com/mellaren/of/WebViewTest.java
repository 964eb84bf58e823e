/*
 * Tests that open a page in the chat's WebViewActivity, or in the game's own web view through
 * WebViewAdapter, then simulate navigation to custom-scheme URLs by calling the web view client's
 * hooks directly. Each test then checks what follows: JavaScript run in the page, activities
 * started, messages stored, views detached or notifications sent to Native. openPage needs a
 * started IF activity. webViewOf assumes the web view is the last child of the content frame.
 */
package com.mellaren.of;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.webview.WebViewActivity;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.db.DBManager;

import org.cocos2dx.ext.Native;
import org.dalvaria.IF.GameStarts;
import org.dalvaria.IF.IF;
import org.dalvaria.IF.R;
import org.dalvaria.IF.WebViewAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

/**
 * Pages in the chat's web screen and in the game's web view call the app through URL schemes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /** Opens a page in the chat's web screen, as a tapped message link does. */
    private WebViewActivity openPage(IF game) {
        // Robolectric does not launch started activities itself, so the started intent is read
        // from the game's shadow and the screen is built by hand.
        WebViewActivity.showActivity(game, "about:blank");
        Intent started;
        do { // the game may have opened the chat's main screen first
            // Started activities are taken in order and discarded until one targets
            // WebViewActivity.
            started = shadowOf(game).getNextStartedActivity();
        } while (!WebViewActivity.class.getName().equals(started.getComponent().getClassName()));
        // setup() creates, starts and resumes the screen so that its web view exists before a test
        // looks it up.
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    /** The page navigates to url. */
    private static void navigate(WebView webView, String url) {
        // The hook's return value is ignored, so tests check only its side effects.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static WebView webViewOf(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the last child, so a web view added on top of the game's layout is the one found.
        // The cast fails if that child is not a WebView.
        return (WebView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void pageShareAnswersThePage() throws Exception {
        IF game = Robolectric.buildActivity(IF.class).setup().get();
        WebView webView = webViewOf(openPage(game));
        navigate(webView, "nativeShare://share?type=2&title=Join%20me&url=https%3A%2F%2Fexample.com");
        String js = null;
        // Up to 500 polls of 10 ms, idling the main looper, until the web view has evaluated any
        // JavaScript.
        for (int i = 0; i < 500 && js == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            js = shadowOf(webView).getLastEvaluatedJavascript();
        }
        // The script is passed as the failure message, so a mismatch shows what the page was
        // actually sent.
        assertTrue(js, js.contains("shareResult(2,2)"));
    }

    @Test
    public void pageOpensSingleChat() {
        IF game = Robolectric.buildActivity(IF.class).setup().get();
        WebViewActivity page = openPage(game);
        WebView webView = webViewOf(page);
        navigate(webView, "webOpenSingleChat://chat?chatUid=u42&userName=Bob");
        // The next started activity must be the chat screen named by this class.
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals("com.dalrolio.ecg.chatui.activity.ChatActivity", chat.getComponent().getClassName());
    }

    @Test
    public void pageSendsACommonMessageToItsRoom() throws Exception {
        IF game = Robolectric.buildActivity(IF.class).setup().get();
        // The JSON param is escaped with Uri.encode so its braces and quotes survive in the query.
        navigate(webViewOf(openPage(game)), "ecgchat://send?param=" + Uri.encode("{\"channelType\":0,\"channelId\":\"1\","
                + "\"content\":\"page event\",\"post\":39,\"extra\":{\"post\":39}}"));
        ChatChannel country = ChannelManager.getInstance().getCountryChannel();
        boolean relayed = false;
        // Up to 250 polls of 20 ms, each reading up to 50 stored country-channel messages, until
        // one has the sent text.
        for (int i = 0; i < 250 && !relayed; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            relayed = DBManager.getInstance().getMessages(country, null, 50).stream().anyMatch(m -> "page event".equals(m.msg));
        }
        assertTrue(relayed);
    }

    @Test
    public void cachedPageLoadsFromTheAppsAssets() throws Exception {
        IF game = Robolectric.buildActivity(IF.class).setup().get();
        WebView webView = webViewOf(openPage(game));
        // A URL whose path holds cokh5cache must be answered with a response, and its body is read
        // fully as UTF-8.
        WebResourceResponse page = shadowOf(webView).getWebViewClient()
                .shouldInterceptRequest(webView, "https://cdn.example/cokh5cache/index.html");
        String html = new String(page.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("</html>"));
    }

    @Test
    public void pageOpensALinkInTheBrowser() throws Exception {
        // Started through GameStarts so that switches are loaded, unlike the other tests that
        // build IF directly.
        IF game = GameStarts.startAndLoadSwitches().get();
        WebViewActivity page = openPage(game);
        navigate(webViewOf(page), "ecgOpenUrl://open?url=" + Uri.encode("https://news.example/today"));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The url parameter must arrive decoded, exactly as it was before encoding.
        assertEquals("https://news.example/today", browser.getDataString());
    }

    @Test
    public void pageClosesItsWebView() {
        IF game = Robolectric.buildActivity(IF.class).setup().get();
        WebViewActivity page = openPage(game);
        WebView pageView = webViewOf(page);
        navigate(pageView, "ecgWebviewClose://close");
        assertTrue(page.isFinishing());

        // openURL adds a web view to the game's own screen, and the idle runs the posted work
        // before webViewOf looks it up.
        WebViewAdapter.openURL("about:blank");
        ShadowLooper.idleMainLooper();
        WebView gameView = webViewOf(game);
        navigate(gameView, "ecgWebviewClose://close");
        ShadowLooper.idleMainLooper();
        // Closing detaches the game's web view from its parent and sets the game's action text
        // with an empty payload.
        assertNull(gameView.getParent());
        assertEquals("webViewCloseNotificationGame: ",
                ((TextView) game.findViewById(R.id.if_action)).getText().toString());
    }

    @Test
    public void gamePageHandsAnAmazonPrimeLinkToTheGame() {
        IF game = Robolectric.buildActivity(IF.class).setup().get();
        WebViewAdapter.openURL("about:blank");
        ShadowLooper.idleMainLooper();
        WebView gameView = webViewOf(game);
        // The url parameter carries an amazonprime: prefix, and Native must receive the address
        // after it.
        navigate(gameView, "ecgopenurl://webViewAdpter?url=amazonprime:https://prime.example/offer");
        ShadowLooper.idleMainLooper();
        assertNull(gameView.getParent());
        assertEquals("onAmazonPrimeActivityProcess", Native.lastNotification);
        assertEquals("https://prime.example/offer", Native.lastNotificationData);
    }
}
