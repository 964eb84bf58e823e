/*
 * Displays the details of one red package whose id, status and anonymous flag arrive as intent
 * extras from showActivity; after recreation, the id and status are restored from saved state
 * instead. In initData() it subscribes to two streams from RedPackageProxyManager, subscribed on
 * the io scheduler and observed on the main thread, and keeps both subscriptions in mDisposable.
 * The detail stream fills the sender header, the receiver list and the status tip. The status
 * stream tracks the status of this package's id and shows a tip dialog when that status changes to
 * 3. Views must be bound in initView before either stream delivers, since the update methods write
 * straight into them.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.view.dialog.DialogHelper;
import com.dalrolio.ecg.chatui.adapter.RedPackageDetailAdapter;
import com.dalrolio.ecg.chatui.helper.RedPackageUIHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.RedPackageProxyManager;
import com.dalrolio.ecg.chatui.viewmodel.IRedPackageDetailView;
import com.dalrolio.ecg.chatui.viewmodel.IRedPackageFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import skin.support.annotation.Skinable;

@Skinable
public class RedPackageDetailActivity extends BaseActivity {
    private static final String TAG = "RedPackageInfoActivity";

    /**
     * These keys are shared by the launch intent and the saved-state bundle; showActivity writes
     * all three, while onSaveInstanceState writes only the id and status keys.
     */
    private static final String EXTRA_STATUS = "red_package_status";
    private static final String EXTRA_ID = "red_package_id";
    private static final String EXTRA_ANONYMOUS = "red_package_anonymous";

    private String mRedPackageId;
    /**
     * Holds the last known status. It starts from the launch or saved value and is overwritten by
     * the status stream only when a different value arrives for this id.
     */
    private int mRedPackageStatus;
    /**
     * This flag is read from the launch intent in both branches of initData, so after recreation
     * it comes from the intent rather than the bundle.
     */
    private boolean mIsAnonymous;

    private TextView mTimeView;
    private AvatarView mAvatarView;
    private TextView mNameView;

    private View mReceiveContainerView;
    private TextView mReceiveCountView;
    private ImageView mReceiveIconView;
    private TextView mReceiverTipView;
    private TextView mReceiveStatusView;

    private TextView mStatusTipView;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mManager;
    private RedPackageDetailAdapter mAdapter;

    /**
     * Holds the last detail applied to the views. It is compared by reference, so an instance that
     * is delivered again causes no redraw.
     */
    private IRedPackageDetailView mDetailView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A null bundle means a fresh launch, so values come from the intent; otherwise the saved
        // id and status are used.
        if (savedInstanceState == null) {
            mRedPackageId = getIntent().getStringExtra(EXTRA_ID);
            mRedPackageStatus = getIntent().getIntExtra(EXTRA_STATUS, 0);
            mIsAnonymous = getIntent().getBooleanExtra(EXTRA_ANONYMOUS, false);
        } else {
            mRedPackageId = savedInstanceState.getString(EXTRA_ID);
            mRedPackageStatus = savedInstanceState.getInt(EXTRA_STATUS, 0);
            mIsAnonymous = getIntent().getBooleanExtra(EXTRA_ANONYMOUS, false);
        }
        // Without an id there is nothing to match status events against, so the screen closes.
        if (TextUtils.isEmpty(mRedPackageId)) {
            finish();
        }
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_red_package_detail);
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();
        mActionbar.setTitle(LanguageManager.getLangKey("104994"));
    }

    @Override
    protected void initView() {
        initTitleView();
        initRecyclerView();
        initStatusTipView();
    }

    @Override
    protected void initData() {
        SDKLog.d(TAG, "initData");
        // The subscriber accepts any non-null detail that carries a red package detail; the id is
        // only logged, and updateRedPackageDetailView decides whether to redraw.
        mDisposable.add(RedPackageProxyManager.getInstance().getSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<IRedPackageDetailView>() {
                    @Override
                    public void accept(IRedPackageDetailView detailView) {
                        SDKLog.d(TAG, "accept");
                        if (detailView != null && detailView.getRedPackageDetail() != null) {
                            SDKLog.d(TAG, "accept redPackageId:" + detailView.getRedPackageDetail().getId());
                            updateRedPackageDetailView(detailView);
                        }
                    }
                }));

        mDisposable.add(RedPackageProxyManager.getInstance().getStatusSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RedPackageProxyManager.RedPackageStatus>() {
                    @Override
                    public void accept(RedPackageProxyManager.RedPackageStatus status) {
                        SDKLog.d(TAG, "accept");
                        // Only events for this screen's id count. A null or empty event id is
                        // dropped before equals is called.
                        if (status != null && !TextUtils.isEmpty(status.redPackageId)
                                && status.redPackageId.equals(mRedPackageId)) {
                            SDKLog.d(TAG, "accept redPackageId:" + status.redPackageId);
                            // The view reacts only to a change, so a repeated status does not
                            // reopen the dialog: with a current status of 1, the events 3 and then
                            // 3 show the dialog once.
                            if (mRedPackageStatus != status.status) {
                                mRedPackageStatus = status.status;
                                updateStatusTip();
                            }
                        }
                    }
                }));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the DialogHelper tip dialog so it does not stay up after the screen leaves the
        // foreground.
        DialogHelper.hideTipDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The anonymous flag is not saved here; initData reads it from the intent on recreation.
        outState.putString(EXTRA_ID, mRedPackageId);
        outState.putInt(EXTRA_STATUS, mRedPackageStatus);
    }

    private void initTitleView() {
        mTimeView = findViewById(R.id.ecg_chatui_chat_red_package_time);
        mAvatarView = findViewById(R.id.ecg_chatui_avater_container);
        mNameView = findViewById(R.id.ecg_chatui_chat_red_package_name);
        mReceiveContainerView = findViewById(R.id.ecg_chatui_chat_red_receive_container);
        mReceiveCountView = findViewById(R.id.ecg_chatui_chat_red_receive_count);
        mReceiveIconView = findViewById(R.id.ecg_chatui_chat_red_receive_icon);
        mReceiverTipView = findViewById(R.id.ecg_chatui_chat_red_package_receive_tip);
        mReceiveStatusView = findViewById(R.id.ecg_chatui_chat_red_package_receive_status);
        mStatusTipView = findViewById(R.id.ecg_chatui_chat_red_package_status_tip);
    }

    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.ecg_chatui_chat_red_package_detail_list);
        // Declares that adapter content changes do not change the RecyclerView's own size, so
        // replacing the list does not trigger a relayout of the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        mManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mManager);
        mAdapter = new RedPackageDetailAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Item taps are only logged; the rows have no action.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SDKLog.d(TAG, "onItemClick position:" + position);
            }
        });
    }

    private void initStatusTipView() {
        mStatusTipView = findViewById(R.id.ecg_chatui_chat_red_package_status_tip);
        // Relies on mRedPackageStatus already being read in initData(Bundle). It sets the helper's
        // tip text for that status and opens the dialog if the status is already 3.
        mStatusTipView.setText(RedPackageUIHelper.getRedPackageTip(mRedPackageStatus));
        updateStatusTip();
    }

    private void updateRedPackageDetailView(IRedPackageDetailView detailView) {
        SDKLog.d(TAG, "updateRedPackageDetailView:" + detailView);
        // Skips the same instance delivered again and any detail that reports itself invalid. A
        // different object with equal content still redraws the header, the list and the tip.
        if (detailView != mDetailView && detailView.isValid()) {
            mDetailView = detailView;

            updateTitleView(detailView);
            updateRecyclerView(detailView);
            updateStatusTipView(detailView);
        }
    }

    private void updateTitleView(IRedPackageDetailView detailView) {
        IRedPackageFriendView sender = detailView.getSender();
        if (sender != null) {
            // The sender's content text goes into the time view.
            mTimeView.setText(sender.getContent());
            // The placeholder name and the fixed g032 avatar are used only when the
            // ecg_chat_anonymous_red_package switch is off and the screen was launched as
            // anonymous; otherwise the sender's title and avatar are shown.
            if (!SwitchManager.isEnable("ecg_chat_anonymous_red_package") && mIsAnonymous) {
                mNameView.setText(LanguageManager.getLangKey("50030033"));
                mAvatarView.setAvatarResource(R.drawable.g032);
            } else {
                mNameView.setText(sender.getTitle());
                sender.setAvatar(mAvatarView);
            }
        }

        // The whole receive block is hidden when nothing was received. Inside the block, the tip
        // line collapses when the tip is empty.
        if (detailView.hasReceive()) {
            mReceiveContainerView.setVisibility(View.VISIBLE);
            mReceiveCountView.setText(detailView.getReceiveCount());
            mReceiveIconView.setImageDrawable(detailView.getIconDrawable());

            String receiveTip = detailView.getReceiveTip();
            if (TextUtils.isEmpty(receiveTip)) {
                mReceiverTipView.setVisibility(View.GONE);
            } else {
                mReceiverTipView.setVisibility(View.VISIBLE);
                mReceiverTipView.setText(receiveTip);
            }
        } else {
            mReceiveContainerView.setVisibility(View.GONE);
        }
        // The receive status is written whether or not the receive block is visible.
        mReceiveStatusView.setText(detailView.getReceiveStatus());
    }

    private void updateRecyclerView(IRedPackageDetailView detailView) {
        // The raw list is handed to the adapter as the full new data set; a null list is logged as
        // size 0.
        List list = detailView.getReceiverList();
        SDKLog.d(TAG, "size:" + (list == null ? 0 : list.size()));
        mAdapter.setNewData(list);
    }

    private void updateStatusTipView(IRedPackageDetailView detailView) {
        mStatusTipView.setText(detailView.getStatusTip());
    }

    private void updateStatusTip() {
        // Only status 3 opens the dialog; any other value leaves just the tip text.
        if (3 == mRedPackageStatus) {
            RedPackageUIHelper.showStatusTipDialog(this);
        }
    }

    /**
     * Needs an Activity context because it starts the screen from that activity and applies a
     * slide transition on it. Any other context is logged and ignored, and an exception while
     * starting is logged instead of thrown.
     */
    public static void showActivity(Context context, String id, int status, boolean isAnonymous) {
        try {
            if (context instanceof Activity) {
                Activity a = (Activity) context;
                Intent intent = new Intent(a, RedPackageDetailActivity.class);
                intent.putExtra(EXTRA_ID, id);
                intent.putExtra(EXTRA_STATUS, status);
                intent.putExtra(EXTRA_ANONYMOUS, isAnonymous);
                a.startActivity(intent);
                a.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                SDKLog.d(TAG, "showActivity not support.");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "showActivity", e);
        }
    }
}
