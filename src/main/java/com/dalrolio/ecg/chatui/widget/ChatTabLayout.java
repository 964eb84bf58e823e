/*
 * Keeps a TabLayout of custom ChatTabItem views in step with a list of titles. After any selection
 * change or title update, it copies the selected position into each item's title style. setTitle
 * reuses existing tabs, adds missing ones without selecting them and removes extras from the end.
 * While the PVE flag is set, touches are consumed both when intercepting and when handling, so no
 * tab can be scrolled or tapped.
 */
package com.dalrolio.ecg.chatui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.dalrolio.ecg.chatui.lib.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The channel tabs of the chat screen; each tab is a ChatTabItem with a dot or number badge. In
 * PVE the tabs take no touches.
 */
public class ChatTabLayout extends TabLayout {

    private boolean mPVE;

    public ChatTabLayout(Context context) {
        this(context, null);
    }

    public ChatTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // TabLayout does not style custom views, so this listener restyles the titles on select
        // and unselect; reselecting changes nothing.
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                updateSelected();
            }

            @Override
            public void onTabUnselected(Tab tab) {
                updateSelected();
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    public void setPVE(boolean pve) {
        mPVE = pve;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while PVE is set takes touches away from the tab views, so tab clicks
        // never arrive.
        return mPVE || super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumed here as well, so the strip neither scrolls nor passes the gesture up.
        return mPVE || super.onTouchEvent(ev);
    }

    /**
     * One tab per title, in order; a title stored as "type__title" shows only the title.
     */
    public void setTitle(String[] titles) {
        for (int i = 0; i < titles.length; i++) {
            // Existing tabs are reused, so their badges and the current selection survive a title
            // refresh.
            Tab tab = i < getTabCount() ? getTabAt(i) : null;
            if (tab == null) {
                tab = newTab().setCustomView(LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_chat_tab_item, this, false));
                // Added without selecting it, so the selected tab does not move.
                addTab(tab, false);
            }
            String title = titles[i];
            int split = title.indexOf("__");
            // For example, "2__World" shows World, while a title with no "__" shows in full.
            getItem(i).setTitle(split >= 0 ? title.substring(split + 2) : title);
        }
        // Tabs beyond the new count are removed from the end, so the first titles.length tabs keep
        // their positions.
        while (getTabCount() > titles.length) {
            removeTabAt(getTabCount() - 1);
        }
        updateSelected();
    }

    public void setTabSelect(Tab tab, boolean select) {
        // With a null tab or select false nothing is selected, but the titles are still restyled.
        if (tab != null && select) {
            tab.select();
        }
        updateSelected();
    }

    public void setIndicate(int position, boolean visible) {
        ChatTabItem item = getItem(position);
        if (item != null) {
            item.setIndicate(visible);
        }
    }

    public void setIndicate(int position, String text, boolean visible) {
        ChatTabItem item = getItem(position);
        if (item != null) {
            item.setIndicate(text, visible);
        }
    }

    private ChatTabItem getItem(int position) {
        Tab tab = getTabAt(position);
        // Every tab made by setTitle has an inflated ChatTabItem as its custom view, and this cast
        // relies on that.
        return tab == null ? null : (ChatTabItem) tab.getCustomView();
    }

    private void updateSelected() {
        for (int i = 0; i < getTabCount(); i++) {
            ChatTabItem item = getItem(i);
            if (item != null) {
                // getSelectedTabPosition is -1 when nothing is selected, and then every title is
                // unselected.
                item.setTitleSelected(i == getSelectedTabPosition());
            }
        }
    }
}
