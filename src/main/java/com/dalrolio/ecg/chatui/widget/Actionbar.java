/*
 * Inflates the title bar layout into itself and keeps references to its title, add, choice and
 * notice views, hiding the optional ones until callers turn them on. One listener given to
 * setOnClickListener is spread to all six buttons, so the listener must tell the buttons apart by
 * view id. The title's clicks are kept apart for the developer tap counter.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.developer.DeveloperClick;
import com.dalrolio.ecg.chatui.lib.R;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * The chat screens' title bar: back, title, the notice, choice, add and close buttons. The click
 * listener set on the bar receives the button clicks; tell them apart by id.
 */
public class Actionbar extends SkinCompatLinearLayout {

    private final TextView mTitleView;
    private final View mAddView;
    private final CheckBox mChoiceView;
    private final View mCountryNoticeView;
    private final View mAllianceNoticeView;
    /**
     * Every clickable button. Back and close have no field of their own and are reached only
     * through this array.
     */
    private final View[] mButtons;

    public Actionbar(Context context) {
        this(context, null);
    }

    public Actionbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Actionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ecg_chatui_actionbar, this, true);
        mTitleView = findViewById(R.id.ecg_chatui_actionbar_title);
        mAddView = findViewById(R.id.ecg_chatui_actionbar_add);
        mChoiceView = findViewById(R.id.ecg_chatui_actionbar_choice);
        mCountryNoticeView = findViewById(R.id.ecg_chatui_actionbar_country_notice);
        mAllianceNoticeView = findViewById(R.id.ecg_chatui_actionbar_alliance_notice);
        mButtons = new View[]{findViewById(R.id.ecg_chatui_actionbar_back), mAddView,
                findViewById(R.id.ecg_chatui_actionbar_close), mChoiceView, mCountryNoticeView, mAllianceNoticeView};
        // Add, choice and both notices start hidden; back, close and the title keep the visibility
        // the layout gives them.
        setAddEnable(false);
        setChoiceEnable(false);
        setCountryNoticeEnable(false);
        setAllianceNoticeEnable(false);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Overridden so the listener goes to each button instead of the bar itself. The bar gets
        // no click listener of its own, and passing null clears all six buttons.
        for (View button : mButtons) {
            button.setOnClickListener(listener);
        }
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setAddEnable(boolean enable) {
        mAddView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setChoiceEnable(boolean enable) {
        mChoiceView.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Reads the check box whether or not it is shown, so a hidden box reports its last state.
     */
    public boolean isChoiceChecked() {
        return mChoiceView.isChecked();
    }

    public void setCountryNoticeEnable(boolean enable) {
        mCountryNoticeView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setAllianceNoticeEnable(boolean enable) {
        mAllianceNoticeView.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Taps on the title count towards opening the developer screen. */
    public void setOnDeveloperClick(DeveloperClick developerClick) {
        // Replaces any click listener on the title; setOnClickListener never touches the title.
        mTitleView.setOnClickListener(developerClick);
    }
}
