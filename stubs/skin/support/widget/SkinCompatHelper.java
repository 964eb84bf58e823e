// Stand-in for Android-Skin-Support (skin.support, served only by JitPack): remembers a view's
// background and text colour resources from its layout and sets them from the current skin.
package skin.support.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import skin.support.content.res.SkinCompatResources;

public class SkinCompatHelper {

    // Sorted by attribute id, as obtainStyledAttributes needs.
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.background};

    private final View mView;
    private final int mTextColorResId;
    private final int mBackgroundResId;

    public SkinCompatHelper(View view, AttributeSet attrs, int defStyleAttr) {
        mView = view;
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        mTextColorResId = a.getResourceId(0, 0);
        mBackgroundResId = a.getResourceId(1, 0);
        a.recycle();
    }

    public void applySkin() {
        if (mBackgroundResId != 0) {
            mView.setBackground(SkinCompatResources.getDrawable(mView.getContext(), mBackgroundResId));
        }
        if (mTextColorResId != 0 && mView instanceof TextView) {
            ((TextView) mView).setTextColor(SkinCompatResources.getColorStateList(mView.getContext(), mTextColorResId));
        }
    }
}
