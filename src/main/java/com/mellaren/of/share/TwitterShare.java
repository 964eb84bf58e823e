/*
 * Shares content to Twitter through the installed Twitter app, or reports that sharing is
 * unsupported. shareInner checks the feature switch, SDK support and content, then wakes a Twitter
 * session. On success it moves to ShareManager.sExecutor, where getShareContentForApp builds the
 * tweet intent, possibly downloading an image. It then starts the intent on the UI thread for a
 * result. The single pending share is held in mCurrentShare until onActivityResult or the composer
 * broadcast handler notifyShareResult(Context, Intent) reports its outcome and clears it.
 */
package com.mellaren.of.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.mellaren.of.twitter.ImageHelper;
import com.mellaren.of.twitter.TwitterSdk;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.net.URL;

public class TwitterShare extends BaseShare {
    /**
     * Request code that onActivityResult matches; shareForApp and onActivityResult use the same
     * literal 120001 rather than this constant, so all three must change together.
     */
    private static final int REQUEST_CODE_TWITTER = 120001;
    private static final String TAG = "TwitterShare";
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    /**
     * The one share awaiting a result; starting a new share overwrites it, so only the latest
     * outstanding share can be reported.
     */
    private ShareContent mCurrentShare;

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // Base init still runs first, so the activity is kept even when the Twitter SDK is not
        // initialized.
        if (!TwitterSdk.isSupportTwitter()) {
            SDKLog.d(TAG, "twitter is not support");
            return;
        }
        TwitterSdk.initialize(activity);
    }

    @Override
    public void destroy() {
        super.destroy();
        mCurrentShare = null;
    }

    @Override
    protected void shareInner(final ShareContent share) {
        try {
            // The switch is checked before SDK support, so a disabled switch returns without
            // notifying any result.
            if (!SwitchManager.isEnable("share_twitter")) {
                Log.d(TAG, "Twitter is disable!!!");
                return;
            }
            if (!TwitterSdk.isSupportTwitter()) {
                SDKLog.d(TAG, "twitter is not support");
                return;
            }
            if (!checkShareContent(share)) {
                throw new IllegalArgumentException("Share content is null!!!");
            } else if (isInstallApp(this.mActivity)) {
                // Only the success callback hops to the executor, because building the tweet may
                // block on an image download; the failure callback reports code 2 directly.
                TwitterSdk.wakeUpSession(new TwitterSdk.Callback() {
                    @Override
                    public void success(final TwitterSession session) {
                        Log.d(TwitterShare.TAG, "Twitter login success");
                        ShareManager.sExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                TwitterShare.this.shareAfterLogin(session, share);
                            }
                        });
                    }

                    @Override
                    public void failure() {
                        Log.d(TwitterShare.TAG, "Twitter login failure");
                        TwitterShare.this.notifyShareResult(share, 2);
                    }
                });
            } else {
                handlerNotSupport(share);
            }
        } catch (Exception e) {
            Log.e(TAG, "shareInner", e);
            notifyShareResult(share, 2);
        }
    }

    private void shareAfterLogin(TwitterSession session, ShareContent share) {
        // The install check is repeated because the app can be removed between the session wake-up
        // and this background step.
        if (isInstallApp(this.mActivity)) {
            shareForApp(share);
        } else {
            handlerNotSupport(share);
        }
    }

    private void shareForApp(final ShareContent share) {
        Log.d(TAG, "shareForApp");
        if (!TwitterSdk.isSupportTwitter()) {
            SDKLog.d(TAG, "twitter is not support");
            return;
        }
        try {
            // Built off the UI thread because queryImageUri may wait on Glide's blocking get();
            // any build error, such as a malformed URL, lands in the outer catch and reports code
            // 2.
            final TweetComposer.Builder builder = getShareContentForApp(share);
            // Stored before the activity starts, so onActivityResult can find the share when it
            // returns.
            this.mCurrentShare = share;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs inside the UI runnable, so a finished or missing activity is
                        // reported as code 2 by the inner catch instead of escaping.
                        BaseShare.checkActivity(TwitterShare.this.mActivity);
                        TwitterShare.this.mActivity.startActivityForResult(builder.createIntent(), 120001);
                    } catch (Exception e) {
                        Log.e(TwitterShare.TAG, "shareInner", e);
                        TwitterShare.this.notifyShareResult(share, 2);
                    }
                }
            });
        } catch (Exception e2) {
            Log.e(TAG, "shareInner", e2);
            notifyShareResult(share, 2);
        }
    }

    private void shareForComposer(TwitterSession session, final ShareContent share) {
        Log.d(TAG, "shareForComposer");
        if (!TwitterSdk.isSupportTwitter()) {
            SDKLog.d(TAG, "twitter is not support");
            return;
        }
        try {
            // Uses the SDK's own composer with the session and starts it without a result, so its
            // outcome can only arrive through the broadcast handled in notifyShareResult(Context,
            // Intent).
            final ComposerActivity.Builder builder = getShareContent(session, share);
            this.mCurrentShare = share;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseShare.checkActivity(TwitterShare.this.mActivity);
                        TwitterShare.this.mActivity.startActivity(builder.createIntent());
                    } catch (Exception e) {
                        Log.e(TwitterShare.TAG, "shareInner", e);
                        TwitterShare.this.notifyShareResult(share, 2);
                    }
                }
            });
        } catch (Exception e2) {
            Log.e(TAG, "shareInner", e2);
            notifyShareResult(share, 2);
        }
    }

    public boolean onActivityResult(final int requestCode, final int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Other request codes return false so the host can pass them to other handlers.
        if (120001 != requestCode) {
            return false;
        }
        final ShareContent share = this.mCurrentShare;
        // -1 is Activity.RESULT_OK and maps to code 1; cancel or any other code maps to 2.
        if (resultCode == -1) {
            notifyShareResult(share, 1);
        } else {
            notifyShareResult(share, 2);
        }
        this.mCurrentShare = null;
        return true;
    }

    private ComposerActivity.Builder getShareContent(TwitterSession session, ShareContent share) throws Exception {
        ComposerActivity.Builder builder = new ComposerActivity.Builder(this.mActivity);
        builder.session(session);
        StringBuffer text = new StringBuffer();
        if (share.hasTitle()) {
            text.append(share.getTitle());
        }
        if (share.hasContent()) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(share.getContent());
        }
        if (share.hasUrl()) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(share.getUrl());
        }
        builder.text(text.toString());
        if (share.hasImage()) {
            // The composer reads the image inside this process, so a plain file URI is requested.
            builder.image(queryImageUri(share.getImage(), false));
        }
        return builder;
    }

    private TweetComposer.Builder getShareContentForApp(ShareContent share) throws Exception {
        TweetComposer.Builder builder = new TweetComposer.Builder(this.mActivity);
        // Title takes precedence and content is dropped when both exist; the URL goes in
        // separately and can throw a MalformedURLException.
        if (share.hasTitle() || share.hasContent()) {
            builder.text(share.hasTitle() ? share.getTitle() : share.getContent());
        }
        if (share.hasUrl()) {
            builder.url(new URL(share.getUrl()));
        }
        if (share.hasImage()) {
            // The image goes to another app, so a FileProvider content URI is requested.
            builder.image(queryImageUri(share.getImage(), true));
        }
        return builder;
    }

    private Uri queryImageUri(String imageUrl, boolean isShareForApp) throws Exception {
        String imagePath;
        Context context = this.mActivity.getApplicationContext();
        // Remote images are fetched as a bitmap scaled to fit within 1280 by 720 and saved to a
        // file; local values are used as a file path directly.
        if (isHttp(imageUrl)) {
            FutureTarget<Bitmap> target = Glide.with(context).asBitmap().apply(new RequestOptions().fitCenter()).load(imageUrl).into(1280, 720);
            String imagePath2;
            try {
                imagePath2 = ImageHelper.saveImageToFile(context, target.get());
            } finally {
                // Clearing in finally releases the Glide request even when get() or saving throws.
                Glide.with(context).clear(target);
            }
            if (TextUtils.isEmpty(imagePath2)) {
                throw new IllegalArgumentException("Share imageUrl: " + imageUrl + " not found!!!");
            }
            imagePath = imagePath2;
        } else {
            imagePath = imageUrl;
        }
        Log.d(TAG, "imageUrl:" + imagePath);
        File file = new File(imagePath);
        if (!file.exists()) {
            throw new IllegalArgumentException("Share image file not exists!!!");
        }
        Uri uri;
        if (isShareForApp) {
            // The authority is the package name plus ".fileprovider" and must match a provider
            // declared by the app; otherwise getUriForFile throws.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        if (uri == null) {
            throw new IllegalArgumentException("Share image uri not found!!!");
        }
        Log.d(TAG, "imageUri:" + uri.toString());
        return uri;
    }

    @Override
    protected boolean isSupport() {
        return true;
    }

    @Override
    protected int getDefaultType() {
        return 6;
    }

    @Override
    protected void handlerNotSupport(ShareContent share) {
        showUnSupportDialog("4100046");
        notifyShareResult(share, 2);
    }

    private boolean isInstallApp(Context context) {
        boolean exits = false;
        try {
            // getPackageInfo throws NameNotFoundException when the app is absent, which the catch
            // turns into false.
            if (context.getPackageManager().getPackageInfo(TWITTER_PACKAGE_NAME, 0) != null) {
                exits = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            exits = false;
        }
        return exits;
    }

    /**
     * Handles tweet composer broadcasts: UPLOAD_SUCCESS reports 1, UPLOAD_FAILURE reports 2, and
     * any other non-empty action reports 3, all against the current share, which is then cleared.
     */
    public void notifyShareResult(Context context, Intent intent) {
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            Log.d(TAG, "TwitterReceiver onReceive is null!!!");
            return;
        }
        Log.d(TAG, "notifyShareResult action:" + intent.getAction());
        int result = 3;
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            result = 1;
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            result = 2;
        }
        notifyShareResult(this.mCurrentShare, result);
        this.mCurrentShare = null;
    }
}
