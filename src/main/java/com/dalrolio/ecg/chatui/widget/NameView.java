/*
 * Creates its four child views in code and lays them out in a horizontal, vertically centred row:
 * flag, knight, name, level. setName updates all four at once. A null icon hides its view, an
 * empty vip hides the level, and the name stays on one line, cut with an ellipsis at the end.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * A player's name in one line: national flag, knight icon, name, then the VIP or SVIP level.
 */
public class NameView extends SkinCompatLinearLayout {

    private final ImageView mFlagView;
    private final ImageView mKnightView;
    private final TextView mNameView;
    private final TextView mVipView;

    public NameView(Context context) {
        this(context, null);
    }

    public NameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mFlagView = new ImageView(context);
        mKnightView = new ImageView(context);
        mNameView = new TextView(context);
        mNameView.setSingleLine();
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        mVipView = new TextView(context);
        addView(mFlagView);
        addView(mKnightView);
        addView(mNameView);
        addView(mVipView);
    }

    public void setName(CharSequence name, CharSequence vip, boolean svip) {
        setName(name, vip, svip, null, null);
    }

    public void setName(CharSequence name, CharSequence vip, boolean svip, Drawable nationalFlag, Drawable knightIcon) {
        mFlagView.setImageDrawable(nationalFlag);
        // Null hides the icon. The short setName always passes null, so it clears both icons.
        mFlagView.setVisibility(nationalFlag == null ? GONE : VISIBLE);
        mKnightView.setImageDrawable(knightIcon);
        mKnightView.setVisibility(knightIcon == null ? GONE : VISIBLE);
        mNameView.setText(name);
        if (TextUtils.isEmpty(vip)) {
            mVipView.setVisibility(GONE);
        } else {
            // The leading space separates the label from the name. For example, vip "5" with svip
            // true shows " SVIP5", and with svip false shows " VIP5".
            mVipView.setText((svip ? " SVIP" : " VIP") + vip);
            mVipView.setVisibility(VISIBLE);
        }
    }
}
