package com.dalrolio.timeline.widget.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the gallery picker for up to count pictures; the chosen file paths come back in the
 * result extra "select_result" (ArrayList of String).
 */
public class MultiImageSelector {
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SELECT_COUNT = "max_select_count";
    private int count = 9;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /** The picker lists the gallery only: the post screen has its own camera button. */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(EXTRA_SELECT_COUNT, count);
        activity.startActivityForResult(intent, requestCode);
    }
}
