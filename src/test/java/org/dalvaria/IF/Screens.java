/*
 * Test helpers that read an activity's window as a person would see it. visibleText walks the
 * decor view depth first, skips any view that is not shown or has no part on screen along with its
 * whole subtree, and records each non-empty TextView as "idName: text". idName is the resource
 * entry name of the view's id, or the class's simple name when there is no id or the id has no
 * entry. screenshot draws the decor view into an ARGB_8888 bitmap the size of the root and writes
 * it as a PNG, creating the parent folder if needed.
 */
package org.dalvaria.IF;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: what a person would see on an activity's screen. */
public final class Screens {

    private Screens() {}

    /**
     * The text of every TextView a person could see (tabs, buttons, list rows included), in layout
     * order: shown, and at least partly inside the window.
     */
    public static List<String> visibleText(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Returning here prunes the whole subtree; getGlobalVisibleRect is false when no part of
        // the view lies inside the window.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Buttons and EditTexts extend TextView, so their text is collected here too.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(idName(view) + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return view.getClass().getSimpleName();
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return view.getClass().getSimpleName();
        }
    }

    /** Draws the activity's whole window into a PNG file (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The root must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = png.getAbsoluteFile().getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
