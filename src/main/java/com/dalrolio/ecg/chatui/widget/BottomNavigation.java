/*
 * Inflates four tab TextViews, titles them by language key, and wires each tab to mark itself
 * selected and report its index, 0 to 3, to the listener. The selection lives only in the views'
 * selected state, and the constructor starts on tab 0. setEnable hides whole tabs; for the first
 * tab it hides the wrapping layout, so the unread badge goes with it.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * The hub's bottom bar: conversations, friends, timeline and profile (0 to 3), with the unread
 * count on conversations. Only enabled tabs show.
 */
public class BottomNavigation extends SkinCompatLinearLayout {

    /**
     * One key per tab, in tab order. The constructor indexes this array by tab position, so it
     * must stay the same length as mTabs.
     */
    private static final String[] TITLE_KEYS = {"115791", "132512", "132513", "个人信息"};

    private final TextView[] mTabs;
    private final View[] mTabLayouts;
    private final TextView mUnreadView;
    private NavigationListener mListener;

    public BottomNavigation(Context context) {
        this(context, null);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ecg_chatui_bottom_navigation, this, true);
        mTabs = new TextView[]{findViewById(R.id.ecg_chatui_bottombar_message), findViewById(R.id.ecg_chatui_bottombar_friend),
                findViewById(R.id.ecg_chatui_bottombar_timeline), findViewById(R.id.ecg_chatui_bottombar_profile)};
        // These are the views setEnable hides: the first tab's wrapping layout, which also holds
        // the badge, and the bare TextView of each of the other three.
        mTabLayouts = new View[]{findViewById(R.id.ecg_chatui_bottombar_message_layout), mTabs[1], mTabs[2], mTabs[3]};
        mUnreadView = findViewById(R.id.ecg_chatui_bottombar_unread);
        for (int i = 0; i < mTabs.length; i++) {
            // Copied to a final local so each click handler keeps its own index.
            final int navigation = i;
            mTabs[i].setText(LanguageManager.getLangKey(TITLE_KEYS[i]));
            mTabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab is marked before the listener runs, so the listener already sees the
                    // new selection.
                    select(navigation);
                    if (mListener != null) {
                        mListener.onNavigationSelect(navigation);
                    }
                }
            });
        }
        // Starts on the conversations tab with the badge hidden, and the listener is not told of
        // this.
        select(0);
        setUnreadCount(0);
    }

    private void select(int navigation) {
        for (int i = 0; i < mTabs.length; i++) {
            // Any index from 0 to 3 selects exactly one tab; any other index deselects all of
            // them.
            mTabs[i].setSelected(i == navigation);
        }
    }

    public void setEnable(boolean message, boolean friend, boolean timeline, boolean profile) {
        // The order must match mTabLayouts: message, friend, timeline, profile.
        boolean[] enables = {message, friend, timeline, profile};
        for (int i = 0; i < mTabLayouts.length; i++) {
            mTabLayouts[i].setVisibility(enables[i] ? VISIBLE : GONE);
        }
    }

    /** A count above 99 shows as "99+"; none hides the badge. */
    public void setUnreadCount(int count) {
        // For example, 0 or -3 gives an empty, hidden badge, 42 shows 42, and 150 shows 99+.
        mUnreadView.setText(count <= 0 ? "" : count > 99 ? "99+" : String.valueOf(count));
        mUnreadView.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void setNavigationListener(NavigationListener listener) {
        mListener = listener;
    }

    public interface NavigationListener {
        void onNavigationSelect(int navigation);
    }
}
