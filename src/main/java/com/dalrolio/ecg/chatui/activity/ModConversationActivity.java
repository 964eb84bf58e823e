/*
 * Shows a conversation list screen that hosts one ConversationFragment. Two hooks, getTitleKey and
 * getArgs, decide the actionbar title key and the fragment arguments, and
 * BlockConversationActivity overrides both. The static show helper is also the shared starter for
 * the other list screens in this package.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.ecg.chatui.fragment.ConversationFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;

import skin.support.annotation.Skinable;

/**
 * mod私聊列表：ConversationFragment with the mod arguments.
 */
@Skinable
public class ModConversationActivity extends BaseActivity {
    private static final String TAG = "ModConversationActivity";

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_fragment);
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();
        // The title is looked up through the overridable key, so subclasses change only
        // getTitleKey.
        mActionbar.setTitle(LanguageManager.getLangKey(getTitleKey()));
    }

    @Override
    protected void initView() {
        // A restored fragment already holds its arguments; adding again would put two lists in the
        // container.
        if (getSupportFragmentManager().findFragmentById(R.id.ecg_chatui_fragment_container) != null) return;
        ConversationFragment fragment = ConversationFragment.newInstance();
        // Arguments are set before the fragment is added, while the FragmentManager still allows
        // it.
        fragment.setArguments(getArgs());
        getSupportFragmentManager().beginTransaction().add(R.id.ecg_chatui_fragment_container, fragment).commit();
    }

    @Override
    protected void initData() {
    }

    protected String getTitleKey() {
        return "52034877";
    }

    protected Bundle getArgs() {
        return ConversationFragment.getModArgs();
    }

    public static void showActivity(Activity activity) {
        show(activity, ModConversationActivity.class);
    }

    /**
     * Used by several screens: it returns on a null or finishing activity. With
     * FLAG_ACTIVITY_REORDER_TO_FRONT, an open instance of cls is moved forward rather than
     * duplicated. Start failures are logged, not thrown.
     */
    static void show(Activity activity, Class<?> cls) {
        try {
            if (activity == null || activity.isFinishing()) return;

            Intent intent = new Intent(activity, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (Exception e) {
            SDKLog.e(TAG, "showActivity", e);
        }
    }
}
