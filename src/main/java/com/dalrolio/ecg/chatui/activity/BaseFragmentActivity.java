package com.dalrolio.ecg.chatui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.lib.R;

/**
 * Base of the chat screens: each is on the chat's activity stack while it lives and is the current
 * activity while resumed. Back leaves the screen, close returns to the game.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceInterface.pushActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatServiceController.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        ServiceInterface.popActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    protected void onBack() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    protected void onClose() {
        GameAction.showGameActivity(this, false);
    }

    /** The actionbar's choice toggle changed; the screen applies it to its page. */
    protected void onChoice(boolean isShow) {
    }
}
