/*
 * Draws dividers with RecyclerView's standard divider logic for the given orientation, but
 * replaces the theme's divider with the chat's own drawable right after construction.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.dalrolio.ecg.chatui.lib.R;

/**
 * A list divider drawn with the chat's own divider line.
 */
public class CustomDividerItemDecoration extends DividerItemDecoration {

    public CustomDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        setDrawable(ContextCompat.getDrawable(context, R.drawable.ecg_chatui_divider));
    }
}
