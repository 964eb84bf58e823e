/*
 * Tab header view with a title whose colour follows the selected state, plus a badge shown either
 * as a bare icon or as a text label. Child views are looked up once inflation finishes, so the
 * setters may be used only after onFinishInflate, when the fields are set.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.lib.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatRelativeLayout;

public class ChatTabItem extends SkinCompatRelativeLayout {

    private TextView mTitleView;
    private FrameLayout mIndicateLayout;
    private TextView mIndicateText;
    private FrameLayout mIndicateIcon;

    public ChatTabItem(Context context) {
        super(context);
    }

    public ChatTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mTitleView = findViewById(R.id.ecg_chatui_chat_tab_item_title);
        mIndicateLayout = findViewById(R.id.ecg_chatui_chat_tab_item_indicate_text_layout);
        mIndicateText = findViewById(R.id.ecg_chatui_chat_tab_item_indicate_text);
        mIndicateIcon = findViewById(R.id.ecg_chatui_chat_tab_item_indicate_icon);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitleSelected(boolean select) {
        if (select) {
            // Selected and unselected states read two separate colour resources through the skin
            // library's lookup.
            mTitleView.setTextColor(SkinCompatResources.getColor(getContext(), R.color.ecgnc_text_tab_select_color));
        } else {
            mTitleView.setTextColor(SkinCompatResources.getColor(getContext(), R.color.ecg_chatui_chat_fragment_tab_text_color_id));
        }
    }

    public void setIndicate(boolean visible) {
        // The icon and text badges are exclusive: this variant always hides the text badge and
        // toggles only the icon.
        mIndicateLayout.setVisibility(GONE);
        mIndicateIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIndicate(CharSequence text, boolean visible) {
        // Hides the icon badge; the text is updated even when the text badge is being hidden.
        mIndicateIcon.setVisibility(GONE);
        mIndicateLayout.setVisibility(visible ? VISIBLE : GONE);
        mIndicateText.setText(text);
    }
}
