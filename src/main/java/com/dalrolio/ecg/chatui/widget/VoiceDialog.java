/*
 * Popup shown while recording voice, with an icon, a countdown number and a tip line. Its views
 * are inflated in onCreate, which runs on the first show, so each setter checks for null and does
 * nothing before then. Volume levels switch the icon among seven frames, tips swap in a warning
 * mark, and the countdown replaces the icon and shows its number until an icon setter hides it
 * again.
 */
package com.dalrolio.ecg.chatui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;

import skin.support.content.res.SkinCompatResources;

public class VoiceDialog extends AlertDialog {

    private ImageView mVoiceIconView;
    private TextView mVoiceContentView;
    private TextView mVoicePopupView;

    public VoiceDialog(Context context) {
        super(context);
    }

    public VoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected VoiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        View voiceView = LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_chat_voice_popup_layout, null);
        setContentView(voiceView);

        mVoiceIconView = findViewById(R.id.voice_popup_window_icon);
        mVoiceContentView = findViewById(R.id.voice_popup_window_content);
        mVoicePopupView = findViewById(R.id.voice_popup_window_tip);
    }

    public void showVoice() {
        if (!isShowing()) {
            show();
        }
        // Set after show so the tip view already exists; show is only called when the dialog is
        // hidden.
        setTip(LanguageManager.getLangKey("670600"));
    }

    public void showShortTip() {
        setTip(LanguageManager.getLangKey("670602"));
        // Short and long tips share the same mark icon and differ only in their text.
        setVoiceIcon(SkinCompatResources.getDrawable(getContext(), R.drawable.ecgnc_background_voice_record_mark));
    }

    public void showLongTip() {
        setTip(LanguageManager.getLangKey("670603"));
        setVoiceIcon(SkinCompatResources.getDrawable(getContext(), R.drawable.ecgnc_background_voice_record_mark));
    }

    public void showCountdown(int countDown) {
        if (mVoiceIconView != null) {
            mVoiceIconView.setImageDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.ecgnc_background_voice_record_counttime));
        }

        if (mVoiceContentView != null) {
            // Appending an empty string turns the number into text; passing the int directly would
            // be read as a string resource id.
            mVoiceContentView.setText(countDown + "");
            mVoiceContentView.setVisibility(View.VISIBLE);
        }
    }

    public void updateVoiceVolume(int depth) {
        setVoiceIcon(SkinCompatResources.getDrawable(getContext(), getBackgroundDrawableId(depth)));
    }

    private void setTip(String text) {
        if (mVoicePopupView != null) {
            mVoicePopupView.setText(text);
        }
    }

    private void setVoiceIcon(Drawable drawable) {
        if (mVoiceIconView != null) {
            mVoiceIconView.setImageDrawable(drawable);
        }
        if (mVoiceContentView != null) {
            // Any icon change hides the countdown number shown by showCountdown.
            mVoiceContentView.setVisibility(View.GONE);
        }
    }

    private int getBackgroundDrawableId(int depth) {
        // Levels 0 to 6 map to frames 01 to 07, and any other level falls back to frame 01; for
        // example 3 gives frame 04, while 9 or -1 gives 01.
        switch (depth) {
            case 0:
                return R.drawable.ecgnc_animation_record_voice_01;
            case 1:
                return R.drawable.ecgnc_animation_record_voice_02;
            case 2:
                return R.drawable.ecgnc_animation_record_voice_03;
            case 3:
                return R.drawable.ecgnc_animation_record_voice_04;
            case 4:
                return R.drawable.ecgnc_animation_record_voice_05;
            case 5:
                return R.drawable.ecgnc_animation_record_voice_06;
            case 6:
                return R.drawable.ecgnc_animation_record_voice_07;
            default:
                return R.drawable.ecgnc_animation_record_voice_01;
        }
    }
}
