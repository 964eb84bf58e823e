/*
 * Shares a request either to Facebook, as a link or a downloaded photo, or to Messenger, as a
 * generic template with an optional URL button and image. shareInner runs on the share thread,
 * checks the content and builds the SDK content there, including any blocking image load. It then
 * posts the dialog step to the main thread. Each dialog registers a callback on the app's shared
 * callback manager. Success, cancel, error, a thrown exception or a dialog that cannot be shown
 * all end in a notifyShareResult call.
 */
package com.mellaren.of.share;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalrolio.chatservice.model.LanguageManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import org.cocos2dx.ext.Native;
import org.dalvaria.IF.IF;

/**
 * Shares to Facebook (link or photo) and to Messenger (generic template).
 */
public class FacebookShare extends BaseShare {
    private static final String TAG = "FacebookShare";

    //messager page id
    private static final String PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";

    /**
     * Latest content passed to shareInner; ShareManager reuses one instance of this class, so each
     * share overwrites it.
     */
    private ShareContent mShareContent;

    protected FacebookShare() {
    }

    @Override
    protected void shareInner(final ShareContent shareContent) {
        // Empty content, an unsupported type, or a failure while building the SDK content (such as
        // the image load) is reported as SHARE_FAILED here; failures in the posted UI step are
        // caught separately in the OnUIThread methods.
        try {
            if (!checkShareContent(shareContent)) {
                throw new IllegalArgumentException("Share content is null!!!");
            }
            mShareContent = shareContent;
            if (shareContent.getType() == ShareManager.SHARE_FACEBOOK) {
                shareToFacebook(shareContent);
            } else if (shareContent.getType() == ShareManager.SHARE_MESSAGER) {
                shareToMessenger(shareContent);
            } else {
                throw new UnsupportedOperationException("Share type not support.");
            }
        } catch (Exception e) {
            Log.d(TAG, "shareInner", e);
            notifyShareResult(shareContent, ShareManager.SHARE_FAILED);
        }
    }

    /**
     * Messenger share
     */
    private void shareToMessenger(final ShareContent shareContent) {
        Log.d(TAG, "shareToMessenger");
        ShareMessengerGenericTemplateElement messengerShareContent = getMessengerShareContent(shareContent);
        ShareMessengerGenericTemplateContent.ImageAspectRatio radio =
                ShareMessengerGenericTemplateContent.ImageAspectRatio.HORIZONTAL;
        // image show type 1 means a square image
        if (shareContent.getImageShowType() == 1) {
            radio = ShareMessengerGenericTemplateContent.ImageAspectRatio.SQUARE;
        }
        // Built on the share thread; only dialog creation and display are posted to the main
        // thread.
        final ShareMessengerGenericTemplateContent messengerContent =
                new ShareMessengerGenericTemplateContent.Builder()
                        .setPageId(PAGE_ID)
                        .setImageAspectRatio(radio)
                        .setGenericTemplateElement(messengerShareContent)
                        .build();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareMessengerOnUIThread(shareContent, messengerContent);
            }
        });

    }

    private void shareMessengerOnUIThread(final ShareContent shareContent,
                                          final ShareMessengerGenericTemplateContent messengerContent) {
        Log.d(TAG, "shareMessengerOnUIThread");
        try {
            MessageDialog messageDialog = new MessageDialog(mActivity);
            // Results arrive through the callback manager held by IF, so this callback fires only
            // if that manager is fed the activity results.
            messageDialog.registerCallback(IF.getInstance().getCallbackManager(), new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result sharerResult) {
                            Log.d(TAG, "share Messenger onSuccess" + sharerResult);
                            notifyShareResult(shareContent, ShareManager.SHARE_SUCCESS);
                        }

                        @Override
                        public void onCancel() {
                            Log.d(TAG, "share Messenger onCancel");
                            notifyShareResult(shareContent, ShareManager.SHARE_CANCEL);
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Log.d(TAG, "share Messenger onError", e);
                            notifyShareResult(shareContent, ShareManager.SHARE_FAILED);
                        }
                    });
            // When canShow is false, control goes to handlerNotSupport, which queues a message and
            // reports failure, so the caller still gets a result.
            if (messageDialog.canShow(messengerContent)) {
                Log.d(TAG, "share Messenger show share content");
                messageDialog.show(messengerContent);
            } else {
                handlerNotSupport(shareContent);
            }
        } catch (Exception e) {
            Log.d(TAG, "shareMessengerOnUIThread", e);
            notifyShareResult(shareContent, ShareManager.SHARE_FAILED);
        }
    }

    /**
     * Get the messager share content
     */
    private ShareMessengerGenericTemplateElement getMessengerShareContent(final ShareContent shareContent) {
        ShareMessengerGenericTemplateElement.Builder builder = new ShareMessengerGenericTemplateElement.Builder();
        // Without a URL the template element has no button; the button title falls back to a
        // localized string when the URL title is empty.
        if (shareContent.hasUrl()) {
            String title = shareContent.getUrlTitle();
            if (TextUtils.isEmpty(title)) {
                title = LanguageManager.getLangByKey("140541");
            }
            ShareMessengerURLActionButton urlButton = new ShareMessengerURLActionButton.Builder()
                    .setTitle(title)
                    .setUrl(Uri.parse(shareContent.getUrl()))
                    .build();
            builder.setButton(urlButton);
        }
        // With a title, the content text becomes the subtitle; without one, the content text
        // itself is used as the title.
        if (shareContent.hasTitle()) {
            builder.setTitle(shareContent.getTitle());
            builder.setSubtitle(shareContent.getContent());
        } else {
            builder.setTitle(shareContent.getContent());
        }
        if (shareContent.hasImage()) {
            builder.setImageUrl(Uri.parse(shareContent.getImage()));
        }
        return builder.build();
    }

    /**
     * Facebook share
     */
    private void shareToFacebook(final ShareContent content) throws Exception {
        // getShareContent runs here on the share thread because it may wait for an image download;
        // if it throws, shareInner reports failure and no dialog is posted.
        final com.facebook.share.model.ShareContent shareContent = getShareContent(content);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareToFacebookOnUIThread(content, shareContent);
            }
        });
    }


    private void shareToFacebookOnUIThread(final ShareContent content,
                                           com.facebook.share.model.ShareContent shareContent) {
        try {
            ShareDialog dialog = new ShareDialog(mActivity);
            dialog.registerCallback(IF.getInstance().getCallbackManager(), new FacebookCallback<Sharer.Result>() {
                @Override public void onSuccess(Sharer.Result sharerResult) {
                    Log.d(TAG, "share Facebook onSuccess" + sharerResult);
                    notifyShareResult(content, ShareManager.SHARE_SUCCESS);
                }

                @Override public void onCancel() {
                    Log.d(TAG, "share Facebook onCancel");
                    notifyShareResult(content, ShareManager.SHARE_CANCEL);
                }

                @Override public void onError(FacebookException e) {
                    Log.d(TAG, "share Facebook onError", e);
                    notifyShareResult(content, ShareManager.SHARE_FAILED);
                }
            });
            if (dialog.canShow(shareContent)) {
                Log.d(TAG, "share Facebook show share content");
                dialog.show(shareContent);
            } else {
                handlerNotSupport(content);
            }
        } catch (Exception e) {
            Log.d(TAG, "shareToFacebookOnUIThread", e);
            notifyShareResult(content, ShareManager.SHARE_FAILED);
        }
    }

    @Override
    protected boolean isSupport() {
        return true;
    }

    @Override
    protected void handlerNotSupport(ShareContent content) {
        // Any type other than SHARE_FACEBOOK is treated as Messenger here, since shareInner
        // rejects every other type before a dialog step is posted.
        if (content.getType() == ShareManager.SHARE_FACEBOOK) {
            showUnSupportDialog("132198");
            notifyFacebookNotInstall();
        } else {
            showUnSupportDialog("650009");
            notifyMessagerNotInstall();
        }
        // Failure is reported after the message is queued, so the result reaches the caller even
        // though nothing was shared.
        notifyShareResult(content, ShareManager.SHARE_FAILED);
    }

    @Override
    protected int getDefaultType() {
        return ShareManager.SHARE_FACEBOOK;
    }

    private void notifyFacebookNotInstall() {
        Native.postNotification("fb_app_not_install", null);
    }

    private void notifyMessagerNotInstall() {
    }

    private com.facebook.share.model.ShareContent getShareContent(ShareContent content) throws Exception {
        // A URL takes precedence: content with both a URL and an image becomes a link share that
        // also carries the image URL, and only image-only content becomes a photo share; with
        // neither, the exception ends in a failure result from shareInner.
        if (content.hasUrl()) {
            return wrapLinkContent(content);
        }
        if (content.hasImage()) {
            return wrapPhotoContent(content);
        }
        throw new UnsupportedOperationException("Not support share!!!!");
    }

    private com.facebook.share.model.ShareContent wrapLinkContent(ShareContent content) {
        if (!content.hasUrl()) {
            return null;
        }
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse(content.getUrl()));
        // A missing title or description falls back to a fixed literal string, so both fields are
        // always set.
        if (content.hasTitle()) {
            builder.setContentTitle(content.getTitle());
        } else {
            builder.setContentTitle("Clash of Kings");
        }
        if (content.hasContent()) {
            builder.setContentDescription(content.getContent());
        } else {
            builder.setContentDescription("Clash of Kings");
        }
        if (content.hasImage()) {
            builder.setImageUrl(Uri.parse(content.getImage()));
        }
        return builder.build();
    }

    /**
     * Share photo
     */
    private com.facebook.share.model.ShareContent wrapPhotoContent(ShareContent shareContent) throws Exception {
        if (!shareContent.hasImage()) {
            return null;
        }
        // Loads the image string through Glide into a bitmap fitted within 1000 by 1000 and blocks
        // the calling share thread until it is ready; a load failure throws out to shareInner and
        // becomes SHARE_FAILED.
        Bitmap bitmap = Glide.with(mActivity)
                .asBitmap()
                .apply(new RequestOptions().fitCenter())
                .load(shareContent.getImage())
                .into(1000, 1000).get();
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        return new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
    }

}
