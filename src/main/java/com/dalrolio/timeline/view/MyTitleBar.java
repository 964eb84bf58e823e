/*
 * A RelativeLayout built in code with three children: square image buttons pinned to the left and
 * right edges and a title centred between them. The setters only change those children, so they
 * can be called in any order after construction.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar of the timeline screens: a left and a right image button around a centred title.
 * A side stays hidden until it gets an image.
 */
public class MyTitleBar extends RelativeLayout {
    private final ImageView left;
    private final ImageView right;
    private final TextView title;

    public MyTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        left = new ImageView(context);
        right = new ImageView(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        // The value is taken as sp, so it follows the user's font scale.
        title.setTextSize(18);
        // 48 dp converted to pixels, e.g. 96 at density 2.0 or 126 at density 2.625. The int cast
        // drops any fraction.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(left, lp);
        // A new LayoutParams for each child, because each one carries its own alignment rule.
        lp = new LayoutParams(size, size);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(right, lp);
        // The title is as wide as its text and as tall as the buttons, so all three share one
        // band.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
        lp.addRule(CENTER_IN_PARENT);
        addView(title, lp);
        // Setting only a click listener leaves a side hidden.
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftImageResource(int resId) {
        left.setImageResource(resId);
        left.setVisibility(View.VISIBLE);
    }

    public void setRightImageResource(int resId) {
        right.setImageResource(resId);
        right.setVisibility(View.VISIBLE);
    }

    public void setLeftClickListener(OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setRightClickListener(OnClickListener listener) {
        right.setOnClickListener(listener);
    }
}
