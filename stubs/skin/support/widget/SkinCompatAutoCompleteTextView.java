// Stand-in for Android-Skin-Support (skin.support, served only by JitPack): an AppCompatAutoCompleteTextView whose
// background and text colour follow the loaded skin.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class SkinCompatAutoCompleteTextView extends AppCompatAutoCompleteTextView implements SkinCompatSupportable {

    private final SkinCompatHelper mSkinHelper;

    public SkinCompatAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public SkinCompatAutoCompleteTextView(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.autoCompleteTextViewStyle);
    }

    public SkinCompatAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSkinHelper = new SkinCompatHelper(this, attrs, defStyleAttr);
        mSkinHelper.applySkin();
    }

    /**
     * A background set later through setBackgroundResource is not tracked here, so applySkin
     * restores the layout's one. The library's view overrides that setter to follow the new
     * resource, and it also skins the drop-down popup background.
     */
    @Override
    public void applySkin() {
        mSkinHelper.applySkin();
    }
}
