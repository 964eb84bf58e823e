/*
 * A ViewGroup that lays out its first child at full width and the visible remaining children side
 * by side outside its bounds, then scrolls itself by the drag distance to uncover them.
 * onInterceptTouchEvent decides when a horizontal drag starts. onTouchEvent follows the drag, held
 * within the menu width, and on release snaps open or closed at half the menu width. A static
 * field holds the open row, so a touch down in any row first closes it and takes that gesture.
 */
package com.dalrolio.ecg.chatui.view.swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A row whose first child is the content and whose other children are a menu hidden beside it.
 * Swiping sideways reveals the menu; at most one row is open, and a touch anywhere on a list row
 * then closes it instead of acting.
 */
public class SwipeLayout extends ViewGroup {

    /**
     * Static and shared by all instances, so across the app at most one row is recorded as open;
     * close and detach clear it.
     */
    private static SwipeLayout sViewCache;

    private final int mTouchSlop;
    private boolean mLeftSwipe = true;
    private int mMenuWidth;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The row whose menu is open, or null. */
    public static SwipeLayout getViewCache() {
        return sViewCache;
    }

    /** True: the menu sits on the right and opens with a swipe to the left. */
    public void setLeftSwipe(boolean leftSwipe) {
        mLeftSwipe = leftSwipe;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = content.getMeasuredHeight();
        // The content is measured again at exactly the resolved width so it fills the row even
        // when it wanted less.
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mMenuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() != GONE) {
                // Menu children are measured with unbounded width at the row's height, and their
                // widths add up to mMenuWidth; two 80 px buttons give 160.
                menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                mMenuWidth += menu.getMeasuredWidth();
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View content = getChildAt(0);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        // With left swipe the menu starts just past the content's right edge; otherwise it ends at
        // x 0, so a 160 px menu spans -160 to 0.
        int left = mLeftSwipe ? content.getMeasuredWidth() : -mMenuWidth;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() != GONE) {
                menu.layout(left, 0, left + menu.getMeasuredWidth(), menu.getMeasuredHeight());
                left += menu.getMeasuredWidth();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                // An open row closes on any touch; a touch on its menu still reaches the menu.
                if (sViewCache != null && (sViewCache != this || !isOnMenu(ev.getX()))) {
                    sViewCache.close();
                    // Returning true takes the gesture from the children, so the touch that closes
                    // a row doesn't also click.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal movement beyond the touch slop starts a drag, and a row without
                // a menu never intercepts.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop && mMenuWidth > 0) {
                    mDragging = true;
                    // Stops a parent list from taking over the gesture as a vertical scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDragging = true;
                int min = mLeftSwipe ? 0 : -mMenuWidth;
                int max = mLeftSwipe ? mMenuWidth : 0;
                // A finger moving left gives a positive step and scrolls the content left; with
                // left swipe and a 160 px menu the result is held within 0..160.
                int x = getScrollX() + (int) (mLastX - ev.getX());
                scrollTo(Math.max(min, Math.min(max, x)), 0);
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Snaps at half: with a 160 px menu, release at scrollX 90 opens and at 70
                    // closes.
                    if (Math.abs(getScrollX()) > mMenuWidth / 2) {
                        open();
                    } else {
                        close();
                    }
                }
                mDragging = false;
                break;
            default:
                break;
        }
        // Always true so this view keeps receiving the move and up events of the gesture.
        return true;
    }

    private boolean isOnMenu(float x) {
        float contentX = x + getScrollX();
        // contentX is the touch in scrolled coordinates; beyond the width (left swipe) or below 0
        // (right swipe) lies the menu.
        return mLeftSwipe ? contentX > getWidth() : contentX < 0;
    }

    private void open() {
        scrollTo(mLeftSwipe ? mMenuWidth : -mMenuWidth, 0);
        sViewCache = this;
    }

    private void close() {
        scrollTo(0, 0);
        if (sViewCache == this) {
            sViewCache = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resets the scroll and clears the static reference when the row leaves the window.
        close();
        super.onDetachedFromWindow();
    }
}
