// Stand-in for Android-Skin-Support (skin.support, served only by JitPack): a LinearLayout whose
// background follow the loaded skin.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SkinCompatLinearLayout extends LinearLayout implements SkinCompatSupportable {

    private final SkinCompatHelper mSkinHelper;

    public SkinCompatLinearLayout(Context context) {
        this(context, null);
    }

    public SkinCompatLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSkinHelper = new SkinCompatHelper(this, attrs, defStyleAttr);
        mSkinHelper.applySkin();
    }

    /**
     * A background set later through setBackgroundResource is not tracked here, unlike the
     * library, whose view overrides that setter to skin the new resource.
     */
    @Override
    public void applySkin() {
        mSkinHelper.applySkin();
    }
}
