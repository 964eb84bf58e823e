/*
 * Supplies a different title key and fragment arguments to ModConversationActivity's hooks, so it
 * shows the same conversation list page with the block arguments.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalrolio.ecg.chatui.fragment.ConversationFragment;

import skin.support.annotation.Skinable;

/**
 * 屏蔽的对话列表：ConversationFragment with the block arguments.
 */
@Skinable
public class BlockConversationActivity extends ModConversationActivity {

    @Override
    protected String getTitleKey() {
        return "52034875";
    }

    /**
     * Read by ModConversationActivity.initView and set on the ConversationFragment before it is
     * added.
     */
    @Override
    protected Bundle getArgs() {
        return ConversationFragment.getBlockArgs();
    }

    public static void showActivity(Activity activity) {
        show(activity, BlockConversationActivity.class);
    }
}
