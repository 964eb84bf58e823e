/*
 * Shows the details of one group conversation and lets the user rename it, add members or leave
 * it. The group id and type come from the launching intent or from saved state. A query on an io
 * thread fetches the group, and the main-thread result fills the avatar and name header plus four
 * sections: the member grid, rename, settings and quit. Each section is shown or hidden by flags
 * on the returned IGroupView. A subscription to GroupManager's group subject reacts to events for
 * this group, and the user actions above only call into the stored IGroupView without changing any
 * views here themselves.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.adapter.ChatSettingAdapter;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.GroupManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import skin.support.annotation.Skinable;

/**
 * 群聊信息界面
 */
@Skinable
public class GroupChatInfoActivity extends BaseActivity {
    private static final String TAG = "GroupChatInfoActivity";

    /**
     * The same keys name the intent extras written by showActivity/showActivityForResult and the
     * saved-state entries written by onSaveInstanceState, so initData(Bundle) can read either
     * source the same way.
     */
    private static final String ID = "conversation_id";
    private static final String TYPE = "conversation_type";
    /**
     * Caps the grid at 16 cells. When adding members is allowed, the add cell takes one of them,
     * leaving 15 for members. With the 4-column grid this is at most four rows.
     */
    private static final int MAX_MEMBER = 16;
    /**
     * Tags the member-picker launch so onActivityResult can tell its result apart from others.
     */
    private static final int REQUEST_CODE_CHOICE_MEMBER = 10000;

    private LinearLayout mMemberContainer;
    private RecyclerView mMemberView;
    private GroupMemberAdapter mMemberAdapter;
    private GridLayoutManager mMemberManager;

    private LinearLayout mEditNameContainer;
    private TextView mEditNameTitleView;
    private TextView mEditNameView;
    private ImageView mEditNameButton;

    private LinearLayout mSettingContainer;
    private LinearLayoutManager mSettingManager;
    private RecyclerView mSettingView;
    private ChatSettingAdapter mSettingAdapter;

    private LinearLayout mQuitContainer;
    private TextView mQuitView;

    private AvatarView mAvatarView;
    private TextView mNameView;
    private TextView mAllMemberView;

    private String mConversationId;
    private int mConversationType;
    /**
     * Stays null until the first successful query. Rename, quit and add-member actions are
     * silently ignored while it is null.
     */
    private IGroupView mGroupView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A fresh launch reads the intent, where the type defaults to 0 if no extra was given. A
        // recreated activity reads the values stored by onSaveInstanceState instead.
        if (savedInstanceState == null) {
            mConversationId = getIntent().getStringExtra(ID);
            mConversationType = getIntent().getIntExtra(TYPE, 0);
        } else {
            mConversationId = savedInstanceState.getString(ID);
            mConversationType = savedInstanceState.getInt(TYPE);
        }
        // A null or empty id can neither be queried nor matched against group events, so the
        // screen closes.
        if (TextUtils.isEmpty(mConversationId)) {
            finish();
        }
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_group_chat_info);
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();

        mActionbar.setTitle(LanguageManager.getLangKey("132511"));
    }

    @Override
    protected void initView() {
        // The views must be bound first, because the update* methods called later by query results
        // write straight into these fields.
        initAvatarAndNameView();
        initMemberRecyclerView();
        initEditNameView();
        initSettingRecyclerView();
        initQuitView();
    }

    @Override
    protected void initData() {
        Log.d(TAG, "initData");

        // Subscribing before the first query means a group event emitted while that query is still
        // running is also handled. The disposable goes into mDisposable alongside the query
        // subscriptions.
        mDisposable.add(GroupManager.getInstance().getGroupSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> groupMap) {
                        onHandleGroupAction(groupMap);
                    }
                }));
        queryData();
    }

    /**
     * Runs the single-group query on an io thread and delivers the result on the main thread. It
     * is called at startup and again after invite events or after another member is kicked, and
     * each call adds one more disposable to mDisposable. Errors are only logged, so the screen
     * keeps whatever it showed before.
     */
    private void queryData() {
        Log.d(TAG, "queryData");

        GroupManager.getInstance().querySingleGroup(mConversationId, mConversationType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IGroupView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.d(TAG, "onSubscribe");
                        // Keeping the disposable lets a pending query be disposed together with
                        // the rest of mDisposable.
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IGroupView groupView) {
                        updateGroup(groupView);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "querySingleGroup onError", e);
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Storing the id and type lets a recreated activity reopen the same conversation through
        // initData(Bundle).
        outState.putString(ID, mConversationId);
        outState.putInt(TYPE, mConversationType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker's ids are only used when it returned RESULT_OK for this request code. Any
        // other request or a cancelled result is ignored.
        if (requestCode == REQUEST_CODE_CHOICE_MEMBER && resultCode == RESULT_OK) {
            ArrayList<String> resultList = data.getStringArrayListExtra("extra_result");
            onMemberChoiceResult(resultList);
        }
    }

    private void initAvatarAndNameView() {
        mAvatarView = findViewById(R.id.ecg_chatui_avater_container);
        mNameView = findViewById(R.id.ecg_chatui_chat_group_name);
    }

    // 成员列表
    private void initMemberRecyclerView() {
        mMemberContainer = findViewById(R.id.ecg_chatui_chat_group_member_container);
        mMemberView = findViewById(R.id.ecg_chatui_chat_group_member_list);
        // Four columns, so the MAX_MEMBER cap of 16 fills exactly four rows.
        mMemberManager = new GridLayoutManager(this, 4);
        mMemberView.setLayoutManager(mMemberManager);

        mMemberAdapter = new GroupMemberAdapter();
        mMemberView.setAdapter(mMemberAdapter);
        mMemberView.setItemAnimator(new DefaultItemAnimator());

        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemClick position:" + position);
                IFriendView itemView = (IFriendView) adapter.getItem(position);
                // Only the trailing add-member cell reacts to taps. Taps on real member cells are
                // logged and then dropped.
                if (itemView == null || !(itemView instanceof BaseFriendItem.AddMemberItem)) {
                    Log.e(TAG, "onItemClick itemView or conversation is null!");
                    return;
                }

                showMemberChoiceActivity();
            }
        });

        mAllMemberView = findViewById(R.id.ecg_chatui_chat_group_member_expand);
        mAllMemberView.setText(LanguageManager.getLangKey("115672"));
        mAllMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                // Opens the full member list for the same conversation, reached through the expand
                // text that updateMemberView shows only when the grid had to cut members off.
                GroupMemberActivity.showActivity(GroupChatInfoActivity.this, mConversationId, mConversationType);
            }
        });
    }

    // 群设置
    private void initSettingRecyclerView() {
        mSettingContainer = findViewById(R.id.ecg_chatui_chat_group_setting_container);
        mSettingView = findViewById(R.id.ecg_chatui_chat_group_setting_list);
        mSettingManager = new LinearLayoutManager(this);
        mSettingView.setLayoutManager(mSettingManager);

        mSettingAdapter = new ChatSettingAdapter();
        mSettingView.setAdapter(mSettingAdapter);
        mSettingView.setItemAnimator(new DefaultItemAnimator());

        // Setting rows currently only log the tapped position and trigger no action.
        mSettingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemClick position:" + position);
            }
        });
    }

    // 群名称
    private void initEditNameView() {
        mEditNameContainer = findViewById(R.id.ecg_chatui_chat_group_name_container);
        mEditNameTitleView = findViewById(R.id.ecg_chatui_chat_eidt_name_title);
        mEditNameView = findViewById(R.id.ecg_chatui_chat_eidt_name_content);
        mEditNameButton = findViewById(R.id.ecg_chatui_chat_eidt_name_button);

        mEditNameTitleView.setText(LanguageManager.getLangKey("165222"));

        // The name text and the edit button open the same rename dialog.
        mEditNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameGroupDialog();
            }
        });
        mEditNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameGroupDialog();
            }
        });
    }

    private void initQuitView() {
        mQuitContainer = findViewById(R.id.ecg_chatuichat_group_quit_button_container);
        mQuitView = findViewById(R.id.ecg_chatuichat_group_quit_button);

        mQuitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitGroupDialog();
            }
        });
    }

    /**
     * A null view, or one without a group, is ignored and the previous content stays on screen.
     * Otherwise the view is stored for later user actions and every section is refreshed from it.
     */
    private void updateGroup(IGroupView groupView) {
        if (groupView == null || groupView.getGroup() == null) return;

        mGroupView = groupView;

        updateTitleView(groupView);
        updateMemberView(groupView);
        updateRenameGroupView(groupView);
        updateSettingView(groupView);
        updateQuitView(groupView);
    }

    private void updateTitleView(IGroupView groupView) {
        mNameView.setText(groupView.getTitle());
        groupView.setAvatar(mAvatarView);
    }

    /**
     * Example: with 20 members and adding enabled, maxMember is 15 and needShowMore is true, so
     * the grid gets the first 15 members plus the add cell. With 10 members and adding disabled,
     * all 10 are shown and the expand text is hidden. Destroyed accounts are removed only after
     * this cut, so the grid can hold fewer cells than the cap even when more members exist.
     */
    private void updateMemberView(IGroupView groupView) {
        if (groupView.hasMember()) {
            mMemberContainer.setVisibility(View.VISIBLE);

            List<IFriendView> allMember = groupView.getMembers();

            int maxMember = MAX_MEMBER;
            if (groupView.addMemberEnable()) {
                maxMember = maxMember - 1;
            }

            // This is decided on the list before destroyed accounts are filtered out, so the
            // expand text can show even if the filtered list would have fit.
            boolean needShowMore = allMember.size() > maxMember;

            List<IFriendView> showMember = new ArrayList<>(MAX_MEMBER);
            showMember.addAll(allMember.subList(0, Math.min(allMember.size(), maxMember)));
            if (groupView.addMemberEnable()) {
                showMember.add(new BaseFriendItem.AddMemberItem());
            }
            List<IFriendView> resultList = new ArrayList<>();

            // Items whose getFriend() is null skip the user lookup and are always kept.
            for (IFriendView iFriendView : showMember) {
                if (iFriendView != null && iFriendView.getFriend() != null) {
                    // An item is dropped only when UserManager returns a user whose account is
                    // marked destroyed. Members with no known user record stay in the grid.
                    UserInfo userInfo = UserManager.getInstance().getUser(iFriendView.getFriend().getFriendId());
                    if (userInfo != null && userInfo.isAccountDestroy()) {
                        continue;
                    }
                }
                resultList.add(iFriendView);
            }

            // setNewData replaces the whole adapter content, so each query result redraws the grid
            // from scratch.
            mMemberAdapter.setNewData(resultList);

            mAllMemberView.setVisibility(needShowMore ? View.VISIBLE : View.GONE);
        } else {
            // 隐藏成员容器
            mMemberContainer.setVisibility(View.GONE);
        }
    }

    private void updateRenameGroupView(IGroupView groupView) {
        if (groupView.renameEnable()) {
            mEditNameContainer.setVisibility(View.VISIBLE);

            mEditNameView.setText(groupView.getTitle());
        } else {
            mEditNameContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a rename event without a new query. It updates both the header and the edit field
     * and forces the rename section visible whether or not renameEnable allowed it. The avatar and
     * mGroupView are left unchanged.
     */
    private void updateRenameGroupView(String title) {
        mNameView.setText(title);
        mEditNameContainer.setVisibility(View.VISIBLE);
        mEditNameView.setText(title);
    }

    private void updateSettingView(IGroupView groupView) {
        if (groupView.hasSetting()) {
            mSettingContainer.setVisibility(View.VISIBLE);
            mSettingAdapter.setNewData(groupView.getSettings());
        } else {
            mSettingContainer.setVisibility(View.GONE);
        }
    }

    private void updateQuitView(IGroupView groupView) {
        // Both the quit section's visibility and its label are set only here, from the query
        // result.
        if (groupView.quiteEnable()) {
            mQuitContainer.setVisibility(View.VISIBLE);
            mQuitView.setText(LanguageManager.getLangKey("105344"));
        } else {
            mQuitContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a dialog with an empty single-line text field. Confirm passes the text exactly as
     * typed, possibly empty and not trimmed, to renameGroup, and cancel discards it.
     */
    private void showRenameGroupDialog() {
        Log.d(TAG, "showRenameGroupDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LanguageManager.getLangKey("110001"));

        // Set up the input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton(LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();
                renameGroup(text);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(LanguageManager.getLangKey("cancel_btn_label"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Only forwards the new name to the group view and changes nothing on screen. The header and
     * edit field change when a matching "group_rename" event arrives.
     */
    private void renameGroup(String title) {
        Log.d(TAG, "renameGroup name:" + title);

        if (mGroupView != null) {
            mGroupView.renameGroup(title);
        }
    }

    /**
     * Asks for confirmation first. Only the positive button calls quitGroup, and cancel leaves the
     * group untouched.
     */
    private void showQuitGroupDialog() {
        Log.d(TAG, "showQuitGroupDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LanguageManager.getLangKey("105350"));

        builder.setPositiveButton(LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quitGroup();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(LanguageManager.getLangKey("cancel_btn_label"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void quitGroup() {
        Log.d(TAG, "quitGroup");
        // Only forwards the request. The screen itself closes when the matching "group_quit" event
        // reaches onHandleGroupAction.
        if (mGroupView != null) {
            mGroupView.quiteGroup();
        }
    }

    // 邀请好友调用
    private void onMemberChoiceResult(List<String> members) {
        Log.d(TAG, "onMemberChoiceResult members:" + members.size());

        if (mGroupView != null) {
            mGroupView.addMembers(members);
        }
    }

    /**
     * Returns true only for a non-empty map whose "group_arg_id" is non-empty and exactly equals
     * this screen's conversation id. Events for any other group are therefore ignored.
     */
    private boolean checkGroupMap(Map<String, String> groupMap) {
        if (groupMap == null || groupMap.isEmpty()) return false;

        String groupId = groupMap.get("group_arg_id");
        if (TextUtils.isEmpty(groupId)) return false;

        return groupId.equals(mConversationId);
    }

    /**
     * Dispatches a matching group event by its "action_name". Any action other than rename,
     * invite, quit or kick is logged and otherwise ignored.
     */
    private void onHandleGroupAction(Map<String, String> groupMap) {
        if (!checkGroupMap(groupMap)) return;

        String groupId = groupMap.get("group_arg_id");
        String action = groupMap.get("action_name");
        Log.d(TAG, "onHandleGroupAction groupId:" + groupId + ", action:" + action);

        if ("group_rename".equals(action)) {
            String name = groupMap.get("group_arg_name");
            updateRenameGroupView(name);
        } else if ("group_invite".equals(action)) {
            queryData();
        } else if ("group_quit".equals(action)) {
            // Returns RESULT_OK with "flag_finish" set to true to whichever activity started this
            // screen for a result, then closes.
            Intent intent = new Intent();
            intent.putExtra("flag_finish", true);
            setResult(RESULT_OK, intent);
            finish();
        } else if ("group_kick".equals(action)) {
            // "group_arg_members" is compared as a single id. If the current user was kicked, the
            // screen closes the same way as on quit; otherwise only the member list is re-queried.
            String memberId = groupMap.get("group_arg_members");
            if (ChatUIHelper.isCurrentUser(memberId)) {
                Intent intent = new Intent();
                intent.putExtra("flag_finish", true);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                queryData();
            }
        }
    }

    /**
     * Collects the ids of the current members, skipping null items, items without a friend and
     * empty ids. The list is empty before the first successful query. The request code ties the
     * picker's answer back to onActivityResult.
     */
    private void showMemberChoiceActivity() {
        ArrayList<String> list = new ArrayList<>();

        if (mGroupView != null && mGroupView.getMembers() != null) {
            for (IFriendView iFriendView : (List<IFriendView>) mGroupView.getMembers()) {
                if (iFriendView == null || iFriendView.getFriend() == null) continue;

                String memberId = iFriendView.getFriend().getFriendId();
                if (!TextUtils.isEmpty(memberId)) {
                    list.add(memberId);
                }
            }
        }
        FriedChoiceActivity.showActivityForResult(this, REQUEST_CODE_CHOICE_MEMBER, list);
    }

    // 启动Activity的静态函数
    public static void showActivity(Activity activity, String conversationId, int conversationType) {
        try {
            if (activity == null || activity.isFinishing()) return;

            Intent intent = new Intent(activity, GroupChatInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(ID, conversationId);
            intent.putExtra(TYPE, conversationType);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (Exception e) {
            Log.e(TAG, "showActivity", e);
        }
    }

    // 启动Activity的静态函数
    public static void showActivityForResult(Activity activity, String conversationId, int conversationType, int requestCode) {
        try {
            if (activity == null || activity.isFinishing()) return;

            Intent intent = new Intent(activity, GroupChatInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(ID, conversationId);
            intent.putExtra(TYPE, conversationType);
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (Exception e) {
            Log.e(TAG, "showActivity", e);
        }
    }
}
