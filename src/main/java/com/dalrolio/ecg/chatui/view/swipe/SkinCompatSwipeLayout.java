/*
 * Adds skin-support's SkinCompatHelper to SwipeLayout. The helper reads the layout's background
 * attributes at construction and reapplies them whenever the skin library calls applySkin.
 */
package com.dalrolio.ecg.chatui.view.swipe;

import android.content.Context;
import android.util.AttributeSet;

import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * A SwipeLayout whose background follows the loaded skin.
 */
public class SkinCompatSwipeLayout extends SwipeLayout implements SkinCompatSupportable {

    private final SkinCompatHelper mSkinHelper;

    public SkinCompatSwipeLayout(Context context) {
        this(context, null);
    }

    public SkinCompatSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSkinHelper = new SkinCompatHelper(this, attrs, defStyleAttr);
        // Applied once in the constructor so the first draw already uses the current skin.
        mSkinHelper.applySkin();
    }

    @Override
    public void applySkin() {
        mSkinHelper.applySkin();
    }
}
