/*
 * Builds a scrolling row of tappable theme labels from a list. A tap clears every label, marks the
 * tapped one with its background colour and reports its theme. Only one label is marked at a time.
 */
package com.dalrolio.timeline.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolio.timeline.model.TopicTheme;

import java.util.List;

/**
 * A row of topic themes to put before a post; the chosen one is marked and reported.
 */
public class TopicThemeSelector extends HorizontalScrollView {
    private final LinearLayout container;
    private OnThemeSelectListener themeSelectListener;

    public TopicThemeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        addView(container);
    }

    public void setData(List<TopicTheme> themes) {
        // Old labels are removed first; a null list leaves the row empty.
        container.removeAllViews();
        if (themes == null) {
            return;
        }
        for (final TopicTheme theme : themes) {
            final TextView item = new TextView(getContext());
            item.setText(theme.getText());
            item.setPadding(16, 8, 16, 8);
            // Without its own colour the label keeps the default text colour.
            if (theme.hasTextColor()) {
                item.setTextColor(theme.getTextColor());
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing all labels first keeps a single label marked. Tapping the marked
                    // label again keeps it marked and reports it again.
                    clearSelect();
                    item.setSelected(true);
                    // A theme without a background colour is marked in light grey.
                    item.setBackgroundColor(theme.hasBackgroundColor() ? theme.getBackGroundColor() : Color.LTGRAY);
                    if (themeSelectListener != null) {
                        themeSelectListener.onSelect(theme);
                    }
                }
            });
            container.addView(item);
        }
    }

    /**
     * Unmarks every label without calling the listener, so a caller can reset the row without a
     * report.
     */
    public void clearSelect() {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setSelected(false);
            container.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setThemeSelectListener(OnThemeSelectListener themeSelectListener) {
        this.themeSelectListener = themeSelectListener;
    }

    public interface OnThemeSelectListener {
        void onSelect(TopicTheme theme);
    }
}
