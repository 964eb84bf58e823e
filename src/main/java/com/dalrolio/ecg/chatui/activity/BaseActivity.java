package com.dalrolio.ecg.chatui.activity;

import android.os.Bundle;
import android.view.View;

import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Template of the chat's inner screens. onCreate runs initData(savedInstanceState) (the extras),
 * createView (the layout), initActionbarView, initView, then initData (the queries, whose
 * subscriptions go into mDisposable and end with the screen).
 */
public abstract class BaseActivity extends BaseFragmentActivity {

    protected Actionbar mActionbar;
    protected CompositeDisposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisposable = new CompositeDisposable();
        initData(savedInstanceState);
        createView();
        initActionbarView();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        mDisposable.dispose();
        super.onDestroy();
    }

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void createView();

    protected abstract void initView();

    protected abstract void initData();

    /** Finds the layout's actionbar; its back and close buttons leave the screen or the chat. */
    protected void initActionbarView() {
        mActionbar = findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ecg_chatui_actionbar_back) {
                    onBack();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
                    onClose();
                }
            }
        });
    }

    protected void setActionbar(String title) {
        mActionbar.setTitle(title);
    }
}
