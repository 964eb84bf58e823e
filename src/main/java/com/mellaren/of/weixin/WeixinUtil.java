/*
 * Sends text, images and web pages to WeChat chats or the timeline through the WeChat open SDK,
 * and turns the share response into native callbacks. Both public send methods hand the whole job
 * to ShareManager's WeChatShare when WeChatShare.isEnable() is true. Otherwise they build a
 * WXMediaMessage on the UI thread and pass it to sendReq, which records the chosen target in
 * WEIXIN_TYPE. onShareResult later reads that static field to tell native code which target a
 * result belongs to, so it reflects the most recent sendReq.
 */
package com.mellaren.of.weixin;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.mellaren.of.share.ShareManager;
import com.mellaren.of.share.WeChatShare;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.image.AsyncImageLoader;
import com.dalrolio.chatservice.image.ImageLoaderListener;
import com.dalrolio.chatservice.model.LanguageManager;
import com.hcg.cok.StorageAdapter;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.dalvaria.IF.IF;
import org.dalvaria.IF.R;
import org.dalvaria.stac.empire.sns.FBUtil;

public class WeixinUtil {
    private static final String tag = "weixin";
    /**
     * Shared between sendReq and onShareResult; it starts as the chat target.
     */
    public static int WEIXIN_TYPE = IF.TYPE_WEIXIN;

    public static void sendMessageToWeixin(final String message, final String iconURL, final int nType) {

        if (WeChatShare.isEnable()) {
            ShareManager.getWeChatShare().sendMessage(message, iconURL, nType);
            return;
        }

        // A null iconURL sends nothing, while an empty one sends a text-only message.
        if (iconURL == null) {
            return;
        }

        Log.d(tag, "sendMessageToWeixin message" + message + "iconURL" + iconURL);
        IF.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without the WeChat app installed, a localized message is shown, 3 is reported
                // through FBUtil.nativeFbDialogResult, and nothing is sent.
                if (!ShareManager.getWeChatShare().getApi().isWXAppInstalled()) {
                    new AlertDialog.Builder(IF.getContext()).setMessage(LanguageManager.getLangByKey("132221")).show();
                    FBUtil.nativeFbDialogResult(3);
                    return;
                }
                if (iconURL.length() <= 0) {
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = message;

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObj;
                    msg.description = message;

                    sendReq(msg, nType);

                } else {
                    StorageAdapter.getExternalStorageDirectory().getAbsolutePath();

                    // tempName is only logged. For dir/shot.png the .png index follows the last
                    // slash, giving shot. For dir/pic.jpg indexOf returns -1, which is not after
                    // the slash, so the whole last segment pic.jpg is kept.
                    int start = iconURL.lastIndexOf("/");
                    int end = iconURL.indexOf(".png");
                    // 非 .png 路径时取最后一段文件名
                    String tempName = end > start ? iconURL.substring(start + 1, end) : iconURL.substring(start + 1);

                    Log.d(tag, "weixin tempName=" + tempName);
                    // A web address is downloaded and sent as image data.
                    // Everything else is treated as a local file path.
                    if (iconURL.startsWith("http")) {
                        // The download runs on its own thread because Android forbids network
                        // access on the main thread; sendReq is then called from that thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bitmap bitmap;
                                    InputStream in = new URL(iconURL).openStream();
                                    try {
                                        bitmap = BitmapFactory.decodeStream(in);
                                    } finally {
                                        in.close();
                                    }
                                    // A response that does not decode as an image sends nothing
                                    // and reports nothing.
                                    if (bitmap == null) {
                                        Log.d(tag, "weixin Bitmap null");
                                        return;
                                    }
                                    WXImageObject imgObj = new WXImageObject(bitmap);

                                    WXMediaMessage msg = new WXMediaMessage();
                                    msg.mediaObject = imgObj;
                                    sendReq(msg, nType);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        File file = new File(iconURL);

                        // A missing local file shows a toast and ends the share without any native
                        // result.
                        if (!file.exists()) {
                            Toast.makeText(IF.getInstance(), "File not exist", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.d(tag, "sendMessageToWeixin loadBitmapFromStore  iconURL" + iconURL);
                        // The bitmap arrives through the loader's callback; a null bitmap is only
                        // logged.
                        AsyncImageLoader.getInstance().loadBitmapFromStore(iconURL, new ImageLoaderListener() {

                            @Override
                            public void onImageLoaded(Bitmap bitmap) {
                                if (bitmap != null) {
                                    WXImageObject imgObj = new WXImageObject(bitmap);

                                    WXMediaMessage msg = new WXMediaMessage();
                                    msg.mediaObject = imgObj;
                                    msg.description = message;
                                    sendReq(msg, nType);

                                    Log.d(tag, "weixin message=" + message + " icon= " + iconURL);

                                } else {
                                    Log.d(tag, "weixin Bitmap null");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    // type 0 朋友 1:圈
    public static void shareHtmlWeiXin(final String title, final String message, final String html, final int nType) {

        if (WeChatShare.isEnable()) {
            ShareManager.getWeChatShare().sendMessage(title, message, html, nType);
            return;
        }

        Log.d(tag, "shareHtmlWeiXin message" + message + " html" + html);
        IF.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!ShareManager.getWeChatShare().getApi().isWXAppInstalled()) {
                    new AlertDialog.Builder(IF.getContext()).setMessage(LanguageManager.getLangByKey("132221")).show();
                    FBUtil.nativeFbDialogResult(3);
                    return;
                }

                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = html;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    // A null or empty title falls back to a fixed title.
                    if (title != null && !title.equals("")) {
                        msg.title = title;
                    } else {
                        msg.title = "Clash of Kings";
                    }
                    msg.description = message;
                    // The thumbnail is the app icon drawable. Any exception while building or
                    // sending is printed, and the share is dropped.
                    Bitmap thumb = BitmapFactory.decodeResource(IF.getContext().getResources(),
                            R.drawable.cok_icon);
                    msg.setThumbImage(thumb);

                    sendReq(msg, nType);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

    }

    /**
     * When the API object is null, nothing is sent and IF.isSharing is left unchanged. The
     * transaction id is a prefix plus the current time in milliseconds. nType 0 targets a chat;
     * any other value, not only 1, targets the timeline.
     */
    private static void sendReq(WXMediaMessage message, int nType) {
        if (ShareManager.getWeChatShare().getApi() != null) {
            IF.isSharing = true;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "cok_" + String.valueOf(System.currentTimeMillis());
            req.message = message;

            if (nType == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
                WEIXIN_TYPE = IF.TYPE_WEIXIN;

            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                WEIXIN_TYPE = IF.TYPE_WEIXIN_CIRCLE;
            }
            ShareManager.getWeChatShare().getApi().sendReq(req);
        }
    }

    /**
     * Every response code goes to FBUtil.nativeFbDialogResult first. Only success and user cancel
     * also call notifyShareResult with the target from WEIXIN_TYPE; other codes reach native code
     * through the first call alone.
     */
    public static void onShareResult(BaseResp resp) {

        FBUtil.nativeFbDialogResult(resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                JniController.getInstance().excuteJNIVoidMethod("notifyShareResult", new Object[]{IF.REQUEST_SUCESS, WEIXIN_TYPE});
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                JniController.getInstance().excuteJNIVoidMethod("notifyShareResult", new Object[]{IF.REQUEST_CANCEL, WEIXIN_TYPE});
                break;
        }
    }
}
