/*
 * Shows a dialog that previews the attached images and link, lets the user edit the post text, and
 * posts the text with the images to VK. Callers chain the setters before showing the dialog.
 * onCreateDialog builds the views from those fields or from the saved Bundle, and
 * onSaveInstanceState writes the same fields back. Pressing send writes each image to a PNG under
 * files/images, turns it into a FileProvider Uri and passes the list to
 * VkUtils.Companion.sharePost. The VKShareDialogListener learns of a completed post, with its id,
 * or of a cancel.
 */
package com.mellaren.of.vk;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mellaren.of.vk.photo.VKUploadImage;
import com.vk.api.sdk.VK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dalvaria.IF.IF;
import org.dalvaria.IF.R;

/**
 * VK分享窗口
 */
public class VKShareDialog extends DialogFragment {
    private static final int SHARE_PHOTO_MARGIN_LEFT = 10;
    private static final String SHARE_IMAGES_KEY = "ShareImages";
    private static final String SHARE_TEXT_KEY = "ShareText";
    private static final String SHARE_LINK_KEY = "ShareLink";

    private VKShareDialogListener mListener;
    private Button mSendButton;
    private ProgressBar mSendProgress;
    private EditText mShareTextField;
    private LinearLayout mPhotoLayout;
    private HorizontalScrollView mPhotoScroll;

    private UploadingLink mAttachmentLink;
    private VKUploadImage[] mAttachmentImages;
    private CharSequence mAttachmentText;

    /**
     * The setters only store values and return this for chaining. They take effect when
     * onCreateDialog runs, so call them before the dialog is shown.
     */
    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        mAttachmentImages = images;
        return this;
    }

    public VKShareDialog setText(CharSequence textToPost) {
        mAttachmentText = textToPost;
        return this;
    }

    public VKShareDialog setAttachmentLink(String linkTitle, String linkUrl) {
        mAttachmentLink = new UploadingLink(linkTitle, linkUrl);
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        View view = View.inflate(activity, R.layout.vk_share_dialog, null);
        mSendButton = view.findViewById(R.id.sendButton);
        mSendProgress = view.findViewById(R.id.sendProgress);
        mPhotoLayout = view.findViewById(R.id.imagesContainer);
        mShareTextField = view.findViewById(R.id.shareText);
        mPhotoScroll = view.findViewById(R.id.imagesScrollView);

        LinearLayout attachmentLinkLayout = view.findViewById(R.id.attachmentLinkLayout);

        mSendButton.setOnClickListener(sendButtonPress);

        // On recreation the Bundle wins over the setter fields. The text comes from the saved
        // field contents rather than mAttachmentText. The images are copied into a VKUploadImage[]
        // because getParcelableArray returns Parcelable[].
        if (savedInstanceState != null) {
            mShareTextField.setText(savedInstanceState.getString(SHARE_TEXT_KEY));
            mAttachmentLink = (UploadingLink) savedInstanceState.getParcelable(SHARE_LINK_KEY);
            Parcelable[] savedImages = savedInstanceState.getParcelableArray(SHARE_IMAGES_KEY);
            mAttachmentImages = savedImages == null ? null
                    : Arrays.copyOf(savedImages, savedImages.length, VKUploadImage[].class);
        } else {
            if (mAttachmentText != null) {
                mShareTextField.setText(mAttachmentText);
            }
        }

        // Clears earlier previews so images are not added twice when the dialog is rebuilt.
        mPhotoLayout.removeAllViews();
        if (mAttachmentImages != null) {
            for (VKUploadImage img : mAttachmentImages) {
                addBitmapToPreview(img.mImageData);
            }
            mPhotoLayout.setVisibility(View.VISIBLE);
        }

        // Only the link title is shown. The panel is hidden entirely when no link was set.
        if (mAttachmentLink != null) {
            TextView linkTitleView = attachmentLinkLayout.findViewById(R.id.linkTitle);
            TextView linkHostView = attachmentLinkLayout.findViewById(R.id.linkHost);

            linkTitleView.setText(mAttachmentLink.linkTitle);

            attachmentLinkLayout.setVisibility(View.VISIBLE);
        } else {
            attachmentLinkLayout.setVisibility(View.GONE);
        }

        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(view);
        // Being cancelable lets a back press or outside touch reach onCancel and the listener's
        // cancel callback.
        d.setCancelable(true);
        return d;
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int padding = getResources().getDimensionPixelSize(R.dimen.vk_share_dialog_view_padding);
        // The dialog spans the screen width minus the padding on each side. For example, a 1080 px
        // screen with 24 px padding gives 1032 px; the height wraps its content.
        int width = size.x - (padding * 2);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings and changes only
        // the width and height.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = width;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The text is always saved; the link and images are saved only when set, matching the null
        // checks on restore.
        outState.putString(SHARE_TEXT_KEY, mShareTextField.getText().toString());
        if (mAttachmentLink != null) {
            outState.putParcelable(SHARE_LINK_KEY, mAttachmentLink);
        }
        if (mAttachmentImages != null) {
            outState.putParcelableArray(SHARE_IMAGES_KEY, mAttachmentImages);
        }
    }

    /**
     * Sending needs at least one image and a logged-in VK session; otherwise the listener gets a
     * cancel and the dialog closes. On success the listener gets the post id and the dialog
     * closes. On failure only the loading state is cleared, so the user can retry.
     */
    View.OnClickListener sendButtonPress = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VKShareDialog.this.setIsLoading(true);
            final List<Uri> uriList = VKShareDialog.this.getUrisFromAttachmentImages(
                    VKShareDialog.this.mAttachmentImages);
            if (uriList == null || !VK.isLoggedIn()) {
                if (VKShareDialog.this.mListener != null) {
                    VKShareDialog.this.mListener.onVkShareCancel();
                }
                Log.e("VkShare", "share failed for: 有照片吗：=" + (uriList == null ? "没有" : "有") + "///vk是否登陆:" + (VK.isLoggedIn() ? "登陆" : "没有登陆"));
                VKShareDialog.this.dismiss();
            } else {
                VkUtils.Companion.sharePost(uriList, VKShareDialog.this.mShareTextField.getText().toString(), new VkSharePostListener() {
                    @Override
                    public void onSuccess(int i) {
                        VKShareDialog.this.setIsLoading(false);
                        if (VKShareDialog.this.mListener != null) {
                            VKShareDialog.this.mListener.onVkShareComplete(i);
                        }
                        VKShareDialog.this.dismiss();
                    }

                    @Override
                    public void fail(String error) {
                        VKShareDialog.this.setIsLoading(false);
                    }
                });
            }
        }
    };

    /**
     * Swaps the send button for the progress bar and disables editing while a post is in flight,
     * and reverses this when it ends.
     */
    private void setIsLoading(boolean isLoading) {
        if (isLoading) {
            mSendButton.setVisibility(View.GONE);
            mSendProgress.setVisibility(View.VISIBLE);

            mShareTextField.setEnabled(false);
            mPhotoLayout.setEnabled(false);
        } else {
            mSendButton.setVisibility(View.VISIBLE);
            mSendProgress.setVisibility(View.GONE);

            mShareTextField.setEnabled(true);
            mPhotoLayout.setEnabled(true);
        }
    }

    private void addBitmapToPreview(Bitmap bitmap) {
        if (getActivity() == null) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        ImageView img = new ImageView(getActivity());
        img.setImageBitmap(bitmap);
        img.setAdjustViewBounds(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Only images after the first get a 10 px left gap: the first sits at 0, the second at 10.
        int margin = (mPhotoLayout.getChildCount() > 0) ? SHARE_PHOTO_MARGIN_LEFT : 0;
        lp.setMargins(margin, 0, 0, 0);
        mPhotoLayout.addView(img, lp);
        mPhotoLayout.invalidate();
        mPhotoScroll.invalidate();
    }

    /**
     * Extracts a list of URI from {@link VKUploadImage} objects array
     *
     * @param images Array of {@link VKUploadImage} objects
     * @return List of {@link Uri} for objects. Will be null, if images array is null or empty
     */
    private List<Uri> getUrisFromAttachmentImages(VKUploadImage[] images) {
        if (images == null || images.length == 0) {
            return null;
        }

        List<Uri> uriList = new ArrayList<Uri>();
        // Files are named by position (shared_image_0.png, shared_image_1.png and so on), so each
        // send overwrites earlier files with the same index.
        int index = 0;
        for (VKUploadImage image : images) {
            uriList.add(saveImage(IF.getContext(), image.mImageData, "shared_image_" + index++ + ".png"));
        }
        return uriList;
    }

    /**
     * Always writes shared_image.png, so each call replaces the previous file.
     */
    public static Uri saveImage(Context context, Bitmap image) {
        return saveImage(context, image, "shared_image.png");
    }

    /**
     * Writes the bitmap as PNG into files/images, creating the directory if needed, and returns a
     * content Uri from the FileProvider. It returns null when writing fails. The quality value 90
     * has no effect, because PNG is lossless.
     */
    private static Uri saveImage(Context context, Bitmap image, String fileName) {
        // Store the image in the app's files directory so it can be shared through the FileProvider
        Uri imageUri;
        File cachePath = new File(context.getFilesDir(), "images");

        try {
            cachePath.mkdirs();
            File file = new File(cachePath, fileName);
            FileOutputStream stream = new FileOutputStream(file);
            try {
                image.compress(Bitmap.CompressFormat.PNG, 90, stream);
                stream.flush();
            } finally {
                // Closing in finally releases the file even if compress or flush throws. The
                // IOException then leads to the null result.
                stream.close();
            }
            // The authority must match a FileProvider that is registered for this directory, or
            // getUriForFile throws IllegalArgumentException.
            imageUri = FileProvider.getUriForFile(context, "com.hcg.cok.gp.fileprovider", file);
        } catch (IOException e) {
            Log.d("Screenshort", "IOException while trying to write file for sharing: " + e.getMessage());
            // Fallback
            imageUri = null;
        }
        return imageUri;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (mListener != null) {
            mListener.onVkShareCancel();
        }
    }

    /**
     * Parcelable holder that lets the link survive in the saved-instance Bundle.
     */
    private static class UploadingLink implements Parcelable {
        public String linkTitle;
        public String linkUrl;

        public UploadingLink(String title, String url) {
            linkTitle = title;
            linkUrl = url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The title is written before the url, and the Parcel constructor reads them in the
            // same order, so the two must change together.
            dest.writeString(linkTitle);
            dest.writeString(linkUrl);
        }

        private UploadingLink(Parcel p) {
            linkTitle = p.readString();
            linkUrl = p.readString();
        }

        public static final Parcelable.Creator<UploadingLink> CREATOR = new Parcelable.Creator<UploadingLink>() {
            @Override
            public UploadingLink createFromParcel(Parcel p) {
                return new UploadingLink(p);
            }

            @Override
            public UploadingLink[] newArray(int size) {
                return new UploadingLink[size];
            }
        };
    }

    /**
     * onVkShareComplete receives the post id reported by sharePost. onVkShareCancel fires on a
     * user cancel, and also when sending is skipped for lack of images or login.
     */
    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }
}
