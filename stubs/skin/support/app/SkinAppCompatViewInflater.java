// Stand-in for Android-Skin-Support (skin.support, served only by JitPack): inflates the plain
// layout tags that have skinnable versions as those versions.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.widget.SkinCompatAutoCompleteTextView;
import skin.support.widget.SkinCompatLinearLayout;
import skin.support.widget.SkinCompatRelativeLayout;
import skin.support.widget.SkinCompatTextView;

/**
 * Only these four plain tags get skinnable versions in this stub. The library's inflater also maps
 * many other widgets, such as Button, EditText and ImageView, so those stay unskinned here.
 */
public class SkinAppCompatViewInflater implements SkinLayoutInflater {

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        switch (name) {
            case "LinearLayout":
                return new SkinCompatLinearLayout(context, attrs);
            case "RelativeLayout":
                return new SkinCompatRelativeLayout(context, attrs);
            case "TextView":
                return new SkinCompatTextView(context, attrs);
            case "AutoCompleteTextView":
                return new SkinCompatAutoCompleteTextView(context, attrs);
            default:
                return null;
        }
    }
}
