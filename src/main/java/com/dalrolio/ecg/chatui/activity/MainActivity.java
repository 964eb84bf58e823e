/*
 * Hosts four tabs (conversations, friends, timeline, profile) as fragments in one container and
 * shows one at a time, as chosen from the bottom bar. On first start all four are added and
 * hidden. After recreation they are found again by their class-name tags, and the selected tab is
 * read back from saved state. The action bar title and add button follow the selected tab. On the
 * conversation tab, the add button starts FriedChoiceActivity for a result, and the chosen ids are
 * passed to GroupManager.createGroup. While resumed, the activity listens to GroupManager's group
 * events and opens the chat for a group the current user created.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.maskword.MaskWordManager;
import com.dalrolio.ecg.chatui.developer.DeveloperClick;
import com.dalrolio.ecg.chatui.fragment.ConversationFragment;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.fragment.ProfileFragment;
import com.dalrolio.ecg.chatui.fragment.TimeLineFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.GroupManager;
import com.dalrolio.ecg.chatui.widget.Actionbar;
import com.dalrolio.ecg.chatui.widget.BottomNavigation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import skin.support.annotation.Skinable;

@Skinable
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Bundle key under which the selected tab index survives recreation.
     */
    private static final String CURRENT_TAG = "current_tab";
    /**
     * Request code that ties the FriedChoiceActivity result back to onActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_MEMBER = 10000;

    /**
     * These values are also positions in mFragments, so their order must match the arrays built in
     * initFragment. onNavigationSelect uses the bottom bar's value directly as this index.
     */
    private static final int TAB_CONVERSATION = 0;
    private static final int TAB_FRIEND = 1;
    private static final int TAB_TIMELINE = 2;
    private static final int TAB_PROFILE = 3;

    private BottomNavigation mNavigationView;

    private Fragment[] mFragments;
    private Actionbar mActionbar;
    private int mCurrentTab = TAB_CONVERSATION;

    /**
     * Holds a subscription only between onResume and onPause; initDisposable builds a new
     * container each time.
     */
    protected CompositeDisposable mDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_activity_main);
        initFragment(savedInstanceState);
        initView();

        // Applies the starting or restored tab, so that one fragment is visible and the action bar
        // matches it.
        onNavigationSelect(mCurrentTab);
        MaskWordManager.showDialog(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_TAG, mCurrentTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The group subscription exists only while resumed, so group events that arrive while
        // paused are not acted on.
        initDisposable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearDisposable();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the member-choice request is handled, and the chosen ids are read
        // from the "extra_result" list extra.
        if (requestCode == REQUEST_CODE_CHOICE_MEMBER && resultCode == Activity.RESULT_OK) {
            onMemberChoiceResult(data.getStringArrayListExtra("extra_result"));
        }
    }

    private void initDisposable() {
        // The old container is disposed first. A disposed CompositeDisposable disposes anything
        // added to it, so a new one is created on every resume.
        clearDisposable();
        mDisposable = new CompositeDisposable();

        mDisposable.add(GroupManager.getInstance().getGroupSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> groupStatus) {
                        onHandleGroupAction(groupStatus);
                    }
                })
        );
    }

    /**
     * Opens a chat only when every check passes: the conversation tab is showing, the map is
     * non-empty, it has a group id and the action "group_create", and GroupManager reports the
     * creator as the current user. For example, {group_arg_id=g1, action_name=group_create,
     * group_arg_creator=<current user>, group_arg_type=1} opens ChatActivity for g1 with type 1.
     */
    private void onHandleGroupAction(Map<String, String> groupStatus) {
        try {
            if (mCurrentTab != TAB_CONVERSATION) {
                return;
            }

            if (groupStatus == null || groupStatus.isEmpty()) {
                return;
            }

            String groupId = groupStatus.get("group_arg_id");
            String action = groupStatus.get("action_name");

            if (TextUtils.isEmpty(groupId) || !"group_create".equals(action)) {
                return;
            }

            String creator = groupStatus.get("group_arg_creator");
            if (!GroupManager.getInstance().isCurrentCreator(creator)) {
                return;
            }

            Log.d(TAG, "onHandleGroupAction groupId:" + groupId + ", action:" + action);
            String type = groupStatus.get("group_arg_type");

            // A missing or non-numeric type makes parseInt throw, and the catch below logs it, so
            // no chat opens.
            ChatActivity.showActivity(this, groupId, Integer.parseInt(type));
        } catch (Exception e) {
            Log.e(TAG, "onHandleGroupAction", e);
        }
    }

    /**
     * Only disposes; the field keeps the disposed container until initDisposable replaces it.
     */
    private void clearDisposable() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    private void initFragment(Bundle savedInstanceState) {
        // On a fresh start all four fragments are added and then hidden, leaving
        // onNavigationSelect to decide which one shows.
        if (savedInstanceState == null) {
            ConversationFragment conversationFragment = ConversationFragment.newInstance();
            FriendFragment friendFragment = FriendFragment.newInstance();
            TimeLineFragment timeLineFragment = TimeLineFragment.newInstance();
            ProfileFragment profileFragment = ProfileFragment.newInstance();

            // Class names are used as tags so the restore branch below can look the same fragments
            // up.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ecg_chatui_fragment_container, conversationFragment, ConversationFragment.class.getName())
                    .add(R.id.ecg_chatui_fragment_container, friendFragment, FriendFragment.class.getName())
                    .add(R.id.ecg_chatui_fragment_container, timeLineFragment, TimeLineFragment.class.getName())
                    .add(R.id.ecg_chatui_fragment_container, profileFragment, ProfileFragment.class.getName())
                    .hide(conversationFragment)
                    .hide(friendFragment)
                    .hide(timeLineFragment)
                    .hide(profileFragment)
                    .commit();

            mFragments = new Fragment[]{conversationFragment, friendFragment, timeLineFragment, profileFragment};
            mCurrentTab = TAB_CONVERSATION;
        } else {
            // After recreation the fragment manager has already restored the fragments, so they
            // are looked up by tag instead of being created again. The array order must match the
            // TAB_ constants.
            mFragments = new Fragment[] {
                    getSupportFragmentManager().findFragmentByTag(ConversationFragment.class.getName()),
                    getSupportFragmentManager().findFragmentByTag(FriendFragment.class.getName()),
                    getSupportFragmentManager().findFragmentByTag(TimeLineFragment.class.getName()),
                    getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName())
            };
            // Falls back to the conversation tab if the key is absent.
            mCurrentTab = savedInstanceState.getInt(CURRENT_TAG, TAB_CONVERSATION);
        }
    }

    private void initView() {
        mActionbar = findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setOnClickListener(this);

        mNavigationView = findViewById(R.id.ecg_chatui_bottombar);
        // Each tab's enabled flag is taken from ChatUIManager, in the same conversation, friend,
        // timeline, profile order.
        mNavigationView.setEnable(ChatUIManager.isMessageEnable(),
                ChatUIManager.isFriendEnable(),
                ChatUIManager.isTimeLineEnable(),
                ChatUIManager.isProfileEnable());

        mNavigationView.setNavigationListener(new BottomNavigation.NavigationListener() {
            @Override
            public void onNavigationSelect(int navigation) {
                MainActivity.this.onNavigationSelect(navigation);
            }
        });
    }

    /**
     * Shows the fragment at index navigation and hides the others in one transaction, then updates
     * the action bar. A value outside 0 to 3 hides all four and leaves the action bar untouched.
     */
    private void onNavigationSelect(int navigation) {
        Log.d(TAG, "onNavigationSelect navigation: " + navigation);
        mCurrentTab = navigation;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == mCurrentTab) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
        }
        transaction.commit();
        setActionbar();
    }

    private void setActionbar() {
        if (mCurrentTab == TAB_CONVERSATION) {
            // The conversation title depends on ChatUIManager.enableChatTitleDialog. The add
            // button is offered only on this tab, and only when groups are enabled.
            if (ChatUIManager.enableChatTitleDialog()) {
                mActionbar.setTitle(LanguageManager.getLangKey("164322"));
            } else {
                mActionbar.setTitle(LanguageManager.getLangKey("115791"));
            }

            mActionbar.setAddEnable(ChatUIManager.isGroupEnable());
            // A new DeveloperClick is set each time the conversation tab is selected.
            mActionbar.setOnDeveloperClick(new DeveloperClick());
        } else if (mCurrentTab == TAB_FRIEND) {
            mActionbar.setTitle(LanguageManager.getLangKey("132512"));
            mActionbar.setAddEnable(false);
        } else if (mCurrentTab == TAB_TIMELINE) {
            mActionbar.setTitle(LanguageManager.getLangKey("132513"));
            mActionbar.setAddEnable(false);
        } else if (mCurrentTab == TAB_PROFILE) {
            mActionbar.setTitle(LanguageManager.getLangKey("个人信息"));
            mActionbar.setAddEnable(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by the id of the view passed in; any other id is ignored.
        if (view.getId() == R.id.ecg_chatui_actionbar_add) {
            onAddClick();
        } else if (view.getId() == R.id.ecg_chatui_actionbar_back) {
            onBack();
        } else if (view.getId() == R.id.ecg_chatui_actionbar_close) {
            onClose();
        }
    }

    private void onAddClick() {
        // On any tab other than conversations, the add click does nothing.
        if (mCurrentTab == TAB_CONVERSATION) {
            startGroupMemberChoice();
        }
    }

    /**
     * Passes an unread count to the bottom navigation.
     */
    public void updateUnreadCount(int count) {
        mNavigationView.setUnreadCount(count);
    }

    public void startGroupMemberChoice() {
        FriedChoiceActivity.showActivityForResult(this, REQUEST_CODE_CHOICE_MEMBER);
    }

    private void onMemberChoiceResult(List<String> result) {
        Log.d(TAG, "onMemberChoiceResult members:" + result.size());
        // The chosen ids are passed with the type value 1 to GroupManager.createGroup.
        GroupManager.getInstance().createGroup(result, 1);
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP closes any activities above an existing MainActivity and
     * reuses that instance instead of creating a new one. A null or finishing caller is ignored,
     * and errors are logged.
     */
    public static void showActivity(Activity activity) {
        try {
            if (activity != null && !activity.isFinishing()) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        } catch (Exception e) {
            Log.e(TAG, "showActivity", e);
        }

    }
}
