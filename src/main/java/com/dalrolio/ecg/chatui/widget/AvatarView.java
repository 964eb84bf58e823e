/*
 * Builds four stacked ImageViews in code: head, frame, king badge and mod badge, in that z-order.
 * The head and frame fill the view, and the badges are squares sized by a dimension resource and
 * pinned to the top-start and bottom-end corners. The reset methods clear the frame and both
 * badges together, so a reused view carries nothing over from the player it showed before.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrolio.ecg.chatui.lib.R;

/**
 * A head picture with an optional frame (an animation may run in it) and king and mod badges.
 */
public class AvatarView extends FrameLayout {

    private final ImageView mAvatarView;
    private final ImageView mFrameView;
    private final ImageView mKingView;
    private final ImageView mModView;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The order of the addImage calls is the drawing order: the frame covers the head, and
        // both badges cover the frame.
        mAvatarView = addImage(LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mFrameView = addImage(LayoutParams.MATCH_PARENT, Gravity.CENTER);
        int badge = getResources().getDimensionPixelSize(R.dimen.ecg_chatui_avatar_badge_size);
        mKingView = addImage(badge, Gravity.TOP | Gravity.START);
        mKingView.setImageResource(R.drawable.ecg_chatui_avatar_king);
        mModView = addImage(badge, Gravity.BOTTOM | Gravity.END);
        // Starts with the default head, no frame and no badges. The king image is set once, and
        // after that only its visibility changes.
        resetDefaultAvatar();
    }

    private ImageView addImage(int size, int gravity) {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Width and height are both size, so MATCH_PARENT gives a full-size layer and the badge
        // dimension gives a square.
        addView(view, new LayoutParams(size, size, gravity));
        return view;
    }

    public ImageView getAvatarView() {
        return mAvatarView;
    }

    public void setAvatarResource(int resId) {
        mAvatarView.setImageResource(resId);
    }

    public void setAvatarBitmap(Bitmap bitmap) {
        mAvatarView.setImageBitmap(bitmap);
    }

    /** A channel or entry icon: no frame, no badges. */
    public void setIconResource(int resId) {
        resetPrivilege();
        setFrameDrawable(null);
        mAvatarView.setImageResource(resId);
    }

    public void setDefaultAvatar() {
        mAvatarView.setImageResource(R.drawable.g044);
    }

    /** The default head with no frame and no badges. */
    public void resetDefaultAvatar() {
        resetPrivilege();
        setFrameDrawable(null);
        setDefaultAvatar();
    }

    /** modRes -1 shows no mod badge. */
    public void setPrivilege(boolean king, int modRes) {
        mKingView.setVisibility(king ? VISIBLE : GONE);
        // -1 means no badge; any other value is used as a drawable resource id.
        if (modRes == -1) {
            mModView.setVisibility(GONE);
        } else {
            mModView.setImageResource(modRes);
            mModView.setVisibility(VISIBLE);
        }
    }

    public void resetPrivilege() {
        setPrivilege(false, -1);
    }

    public void setFrameDrawable(Drawable drawable) {
        mFrameView.setImageDrawable(drawable);
        // Null both clears and hides the frame layer.
        mFrameView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void startFrameAnimation() {
        // Only an AnimationDrawable frame is started. A static drawable, or no frame at all,
        // leaves this a no-op.
        if (mFrameView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) mFrameView.getDrawable()).start();
        }
    }
}
