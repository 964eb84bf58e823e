// Stand-in for Android-Skin-Support (skin.support, served only by JitPack): makes the view for a
// layout tag, or null to leave it to the next.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface SkinLayoutInflater {
    View createView(Context context, String name, AttributeSet attrs);
}
