/*
 * Runs the main chat screen, which holds a tab bar and a view pager of conversation fragments
 * whose set and order depend on battle, sect-force, camp and PVE state. A caller starts it through
 * showActivity, which packs the tab type and the battle and world-chp-team flags into the intent.
 * onCreate then reads those values back through initData, wires the action bar and views, builds
 * the pager and sets up the top notice. onResume opens a fresh CompositeDisposable for group
 * events, and onPause disposes it; the country and alliance notice queries add to that same
 * container, so pausing cancels them too. The "ChatLimitNotice" preferences link showActivity,
 * onCreate and the law notice dialog, and PVE mode narrows the screen to the tab of type 1.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.ChatSetting;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.maskword.MaskWordManager;
import com.dalrolio.chatservice.model.LiveDataBus;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.translate.TranslateHelper;
import com.dalrolio.ecg.chatui.adapter.ChatMainStatePagerAdapter;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.AllianceSystemConversation;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.CountrySystemConversation;
import com.dalrolio.ecg.chatui.developer.DeveloperClick;
import com.dalrolio.ecg.chatui.fragment.ChatTabFragment;
import com.dalrolio.ecg.chatui.fragment.CustomFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatListUIManager;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.manager.GroupManager;
import com.dalrolio.ecg.chatui.manager.MessageManager;
import com.dalrolio.ecg.chatui.view.custom.CustomViewPager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BattleItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.WorldChpTeamItem;
import com.dalrolio.ecg.chatui.widget.Actionbar;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;
import com.dalrolio.ecg.chatui.widget.TopNoticeView;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.aihelp.chatservice.ElvaChatServiceHelper;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import skin.support.annotation.Skinable;

@Skinable
public class ChatMainActivity extends BaseFragmentActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "ChatMainActivity";
    /**
     * Passed to FriedChoiceActivity when the member picker starts, and matched in onActivityResult
     * to pick out its result.
     */
    private static final int REQUEST_CODE_CHOICE_MEMBER = 10000;
    // argument
    private static final String CURRENT_CONVERSATIONTYPE_TAB = "current_tab";
    /**
     * These keys serve both as intent extras and as saved-state bundle keys, so initData can read
     * either source the same way.
     */
    private static final String BATTLE_ARGS = "battle_args";
    private static final String WORLD_CHP_TEAM_ARGS = "world_chp_team_args";

    private Actionbar mActionbar;

    private ChatTabLayout mTabLayout;
    private TextView tabTitle;
    private CustomViewPager mViewPager;
    private ChatMainStatePagerAdapter mAdapter;
    private ImageView mRedPackageTipView;
    private View mRedPackageContainer;

    /**
     * Holds a conversation type, not a pager position; getTab turns it into a position. Page and
     * tab selection update it, and it is saved across recreation.
     */
    private int mCurrentTabConversationType;
    /**
     * Chooses the battle title for the type 1 tab in initFragments; enterBattle toggles it.
     */
    private boolean mBattle;
    /**
     * Mirrored into ChatServiceController.isInWorldChpTeam by initData and enterWorldChpTeam, so
     * both stay in step.
     */
    private boolean mWorldChpTeam;

    /**
     * Replaced on every resume and disposed on every pause; the group-event subscription and the
     * notice queries all live in it.
     */
    protected CompositeDisposable mDisposable;

    private boolean isNeedShowNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_activity_chat_main);

        // Order matters: initData sets the tab type and flags that initViewPager and initFragments
        // read, and initView finds the pager and tab layout before initViewPager attaches an
        // adapter to them.
        initData(savedInstanceState);
        initActionbarView();
        initView();
        initViewPager();
        initTWNoticeView();
        MaskWordManager.showDialog(this);

        // This flag is read once per creation. onResume uses this cached copy, which the dialog
        // also clears when the user chooses not to see the notice again.
        isNeedShowNotice = getApplication().getSharedPreferences("ChatLimitNotice", 0).
                getBoolean("ifNeedShowNotice",false);

        // When the sect-force room changes, the whole pager is rebuilt with a new adapter, so the
        // 1001 tab can appear or vanish; the observer is bound to this activity as its lifecycle
        // owner.
        LiveDataBus.get().with("sectForceRoomChanged", String.class).observe(this, s->{
            initViewPager();
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving these three values lets initData restore the tab the user last picked and the
        // title mode after recreation, instead of going back to the launch extras.
        outState.putInt(CURRENT_CONVERSATIONTYPE_TAB, mCurrentTabConversationType);
        outState.putBoolean(BATTLE_ARGS, mBattle);
        outState.putBoolean(WORLD_CHP_TEAM_ARGS, mWorldChpTeam);
    }

    @Override
    protected void onResume() {
        SDKLog.d(TAG, "onResume");
        super.onResume();
        // Marks the chat as in the foreground only between onResume and onPause.
        TranslateHelper.setInChat(true);
        initDisposable();
        // The dialog shows on every resume while the cached flag is true; only the dialog's
        // checkbox path sets it to false.
        if(isNeedShowNotice){
            showNoticeDialog();
        }

    }

    @Override
    protected void onPause() {
        SDKLog.d(TAG, "onPause");
        super.onPause();
        TranslateHelper.setInChat(false);
        clearDisposable();
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through onBack, so the list UI manager is cleared just as it
        // is for the action bar back button.
        onBack();
    }

    @Override
    public void finish() {
        SDKLog.d(TAG, "finish");
        super.finish();
    }

    @Override
    protected void onBack() {
        // Clears the shared list UI state before the base class handles the back navigation.
        ChatListUIManager.getInstance().clearAll();
        super.onBack();
    }

    @Override
    protected void onClose() {
        ChatListUIManager.getInstance().clearAll();
        super.onClose();
    }

    @Override
    protected void onChoice(boolean isShow) {
        super.onChoice(isShow);
        SDKLog.d(TAG, "onChoice:" + isShow);
        if (mAdapter != null && mViewPager != null) {
            // Forwards the choice toggle to the fragment on the visible page only.
            mAdapter.onChoice(mViewPager.getCurrentItem(), isShow);
        }
    }

    protected void onCountryNotice() {

        // In PVE mode a notice dialog replaces the conversation; only the OK button closes it
        // explicitly, and the method returns before any query is made.
        if(isInPve()) {
            MessageManager.showChatNotice(this, com.dalrolio.chatservice.model.LanguageManager.getLangByKey("52630435"), new MessageManager.OnMessageDialogClickListener(){

                @Override
                public void onOkClick(Dialog dialog) {
                    dialog.cancel();
                }

                @Override
                public void onCancelClick(Dialog dialog) {

                }

                @Override
                public void onDialogDismiss(DialogInterface dialog) {

                }

                @Override
                public void onDialogShowed(DialogInterface dialog) {

                }
            });

            return;
        }

        Activity activity = this;
        // Loads the custom conversation list on the io scheduler and handles it on the main
        // thread, because ChatActivity.showActivity needs the UI thread.
        ConversationManager.getInstance().querySingleCustomConversationList().subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new SingleObserver<IConversationListView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Added to the shared container, so onPause disposes a query that has not
                        // finished yet.
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IConversationListView conversations) {
                        List<IConversationView> conversationViews = conversations.getConversions();
                        // Opens ChatActivity for each country system conversation in the list; if
                        // there is none, nothing happens.
                        for (IConversationView conversationView : conversationViews) {
                            if (conversationView.getConversation() instanceof CountrySystemConversation) {
                                ChatActivity.showActivity(activity, conversationView.getConversation());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query is only logged; the user sees no feedback.
                        SDKLog.e(TAG, "onCountryNotice err:", e);
                    }
                });
    }


    /**
     * Works like onCountryNotice but matches alliance system conversations and has no PVE branch.
     */
    protected void onAllianceNotice() {

        Activity activity = this;

        ConversationManager.getInstance().querySingleCustomConversationList().subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new SingleObserver<IConversationListView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IConversationListView conversations) {
                        List<IConversationView> conversationViews = conversations.getConversions();
                        for (IConversationView conversationView : conversationViews) {
                            if (conversationView.getConversation() instanceof AllianceSystemConversation) {
                                ChatActivity.showActivity(activity, conversationView.getConversation());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(TAG, "onAllianceNotice err:", e);
                    }
                });
    }



    /**
     * The order of addFrag calls sets pager positions. For example, with battle chat off, sect
     * force on and the camp tab shown, the types become 1, 2, 1001, 1000 at positions 0 to 3.
     */
    private void initFragments() {
        // The title for type 1 comes from the PVE key first, then the battle title when mBattle is
        // set, and otherwise the default key.
        String worldLang = isInPve() ? LanguageManager.getLangKey("52630580") : (mBattle ?
                BattleItem.getBattleTitle() : LanguageManager.getLangKey("105300"));
        // With battle chat enabled, types 1002 and 1003 take the places of types 1 and 2.
        if(ChatServiceController.isBattleChatEnable()){    // battle chat
            mAdapter.addFrag(ChatTabFragment.newInstance(1002), 1002,
                    LanguageManager.getLangKey("360089"));
            mAdapter.addFrag(ChatTabFragment.newInstance(1003), 1003,
                    LanguageManager.getLangKey("360088"));
        } else {
            mAdapter.addFrag(ChatTabFragment.newInstance(1), 1, worldLang);
            mAdapter.addFrag(ChatTabFragment.newInstance(2), 2,
                    mWorldChpTeam ? WorldChpTeamItem.getWorldChpTeamTitle() : LanguageManager.getLangKey("115000"));
        }
        //赛季从属强制群标签页
        if (ChatServiceController.isSectForceEnable()) {
            mAdapter.addFrag(ChatTabFragment.newInstance(1001), 1001, LanguageManager.getLangKey("52248046"));
        }
        // camp channel tab, otherwise the custom tab
        if (SwitchManager.isDisable("android_sa_camp_channel_dont_show") && !TextUtils.isEmpty(ChatServiceController.saCampId)) {
            mAdapter.addFrag(ChatTabFragment.newInstance(1000), 1000, LanguageManager.getLangKey("80000275"));
        } else {
            mAdapter.addFrag(CustomFragment.newInstance(), 999, LanguageManager.getLangKey("176018"));
        }
        // Tells the pager that the fragment list changed after all the tabs are added.
        mAdapter.notifyDataSetChanged();
    }

    public void setTabTip(int tab, int count) {
        SDKLog.d(TAG, "setTabTip tab:" + tab + ", count:" + count);
        // Starts at -1, which is passed on for tab types with no branch below. A missing
        // ChatSetting gives 0, and PVE mode returns before any tip is set.
        int real = -1;
        if(isInPve()){
            Log.d(TAG, "user in pve mode,regardless of tab tip");
            return;
        }
        if(tab == 1){
            if(ConfigManager.getInstance().getChatSetting() != null){
                real = ConfigManager.getInstance().getChatSetting().getCountryTabTip();
            }else{
                real = 0;
            }
        } else if(tab == 2){
            if(ConfigManager.getInstance().getChatSetting() != null){
                real = ConfigManager.getInstance().getChatSetting().getAllianceTabTip();
            }else{
                real = 0;
            }
        }  else if(tab == 1000){
            if(ConfigManager.getInstance().getChatSetting() != null){
                real = ConfigManager.getInstance().getChatSetting().getSaCampTip();
            }else{
                real = 0;
            }
        } else if(tab == 1001){
            if(ConfigManager.getInstance().getChatSetting() != null){
                real = ConfigManager.getInstance().getChatSetting().getSectForceTip();
            }else{
                real = 0;
            }
        } else if(tab == 1002){
            if(ConfigManager.getInstance().getChatSetting() != null){
                // The battle tips are looked up by the controller's current battle type, so the
                // same tab can show different counts in different battles.
                real = ConfigManager.getInstance().getChatSetting().getBattleChatTipByBattleType(
                        ChatServiceController.battleType);
            }else{
                real = 0;
            }
        } else if(tab == 1003){
            if(ConfigManager.getInstance().getChatSetting() != null){
                real = ConfigManager.getInstance().getChatSetting().getBattleCampChatTipByBattleType(
                        ChatServiceController.battleType);
            }else{
                real = 0;
            }
        }

        if (mAdapter != null) {
            // Passes the setting value and the caller's count to the adapter, which updates the
            // badge on the tab for that type.
            mAdapter.updateTabLayout(tab, real, count);
        }
    }

    /**
     * 软键盘是否显示
     */
    public boolean isSoftKeyBoardShow() {
        if (mAdapter != null) {
            // Asks the fragment on the visible page; it returns false before an adapter exists.
            return mAdapter.isSoftKeyBoardShow(mViewPager.getCurrentItem());
        }
        return false;
    }

    /**
     * 订阅群操作事件
     */
    private void initDisposable() {
        // Disposes any earlier container first, so resuming twice never leaves two group
        // subscriptions running.
        clearDisposable();
        mDisposable = new CompositeDisposable();
        // Group events are delivered on the main thread, because onHandleGroupAction may start an
        // activity.
        mDisposable.add(GroupManager.getInstance().getGroupSubject().subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(groupParams -> onHandleGroupAction(groupParams)));
    }

    private void clearDisposable() {
        // A disposed CompositeDisposable disposes anything added to it later, which is why
        // initDisposable makes a new one instead of reusing this one.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    protected void initData(Bundle savedInstanceState) {
        // 获取当前哪个tab
        if (savedInstanceState == null) {
            mCurrentTabConversationType = getIntent().getIntExtra(CURRENT_CONVERSATIONTYPE_TAB, 0);
            mBattle = getIntent().getBooleanExtra(BATTLE_ARGS, false);
            mWorldChpTeam = getIntent().getBooleanExtra(WORLD_CHP_TEAM_ARGS, false);
        } else {
            mCurrentTabConversationType = savedInstanceState.getInt(CURRENT_CONVERSATIONTYPE_TAB, 0);
            mBattle = savedInstanceState.getBoolean(BATTLE_ARGS, false);
            mWorldChpTeam = savedInstanceState.getBoolean(WORLD_CHP_TEAM_ARGS, false);
        }
        ChatServiceController.isInWorldChpTeam = mWorldChpTeam;
    }

    public boolean isBattleEnter(){
        return mBattle;
    }

    public boolean isWorldChpTeamEnter(){
        return mWorldChpTeam;
    }

    private void initActionbarView() {
        mActionbar = findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle(LanguageManager.getLangKey("164322"));
        mActionbar.setAddEnable(false);
        mActionbar.setOnDeveloperClick(new DeveloperClick());
        // One listener handles all action bar buttons and tells them apart by the clicked view's
        // id.
        mActionbar.setOnClickListener(v -> {
            if (v.getId() == R.id.ecg_chatui_actionbar_back) {
                onBack();
            } else if (v.getId() == R.id.ecg_chatui_actionbar_add) {
                onAdd();
            } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
                onClose();
            } else if (v.getId() == R.id.ecg_chatui_actionbar_choice) {
                onChoice(mActionbar.isChoiceChecked());
            } else if(v.getId() == R.id.ecg_chatui_actionbar_country_notice){
                onCountryNotice();
            } else if(v.getId() == R.id.ecg_chatui_actionbar_alliance_notice){
                onAllianceNotice();
            }
        });
    }

    private void initView() {
        mTabLayout = findViewById(R.id.ecg_chatui_chat_tab_layout);
        mTabLayout.setPVE(isInPve());
        tabTitle = findViewById(R.id.ecg_chatui_activity_chat_tab_title);
        mViewPager = findViewById(R.id.ecg_chatui_chat_view_pager);
        // Keeps the tab indicator following pager swipes; the listener below keeps the stored type
        // and the adapter in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SDKLog.d(TAG, "onPageSelected position:" + position);
                // Records the type of the new page before the adapter is notified.
                mCurrentTabConversationType = mAdapter.getConversationTypeByPosition(position);
                if(ChatServiceController.isEatChickenBattle()){
                    // In an eat-chicken battle the adapter is always told the page of type 2,
                    // whatever the position is.
                    mAdapter.onPageSelected(mAdapter.getPositionByConversationType(2));
                } else {
                    mAdapter.onPageSelected(position);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // In PVE mode, taps on any tab other than type 1 do nothing.
                if(isInPve() && tab.getPosition() != mAdapter.getPositionByConversationType(1)){
                    return;
                }

                if(ChatServiceController.isEatChickenBattle()){
                    // An eat-chicken battle forces type 2 whatever tab was tapped.
                    mCurrentTabConversationType = 2;
                    mViewPager.setCurrentItem(mAdapter.getPositionByConversationType(mCurrentTabConversationType));
                } else {
                    mCurrentTabConversationType = mAdapter.getConversationTypeByPosition(tab.getPosition());
                    mViewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    private void initViewPager() {
        // Each call builds a new adapter, so this method can run again from the sect-force
        // observer. Fragments are added before getTab runs because it needs the populated adapter.
        mAdapter = new ChatMainStatePagerAdapter(getSupportFragmentManager(), this, mViewPager, mTabLayout);
        mViewPager.setAdapter(mAdapter);
        initFragments();

        // For example, a stored type 10 maps to the position of type 2, which is 1 with the
        // default tab order.
        int index = getTab(mCurrentTabConversationType);
        // In an eat-chicken battle the tab bar is hidden and replaced by a single title, and
        // swiping is locked.
        if(ChatServiceController.isEatChickenBattle()){
            mViewPager.setCanScroll(false);
            mTabLayout.setVisibility(View.GONE);
            tabTitle.setVisibility(View.VISIBLE);
            tabTitle.setText(LanguageManager.getLangKey("52098410", ""));
        } else {
            mViewPager.setCanScroll(true);
            mTabLayout.setVisibility(View.VISIBLE);
            tabTitle.setVisibility(View.GONE);
        }
        if(isInPve()) {
           mViewPager.setCanScroll(false);
        }
        updateTabTitle();
        // Uses the tab count so that, for example, 4 tabs keep all 4 pages loaded.
        mViewPager.setOffscreenPageLimit(mTabLayout.getTabCount()); // 保留所有的fragment
        mViewPager.setCurrentItem(index);

        if (isInPve()) {
            // In PVE mode, moves that are mostly horizontal are consumed and vertical ones pass
            // through. For example, dx = 30 and dy = 10 is consumed, while dx = 5 and dy = 40 is
            // not.
            mViewPager.setOnTouchListener(new View.OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {
                   switch (event.getAction()) {
                       case MotionEvent.ACTION_DOWN:
                           // 记录手指按下时的初始X和Y坐标
                           downX = event.getX();
                           downY = event.getY();
                           break;
                       case MotionEvent.ACTION_MOVE:
                           // 在手指移动时计算位移
                           float dx = event.getX() - downX;
                           float dy = event.getY() - downY;
                           if (Math.abs(dx) > Math.abs(dy)) {
                               // 禁止水平滑动
                               return true;
                           }
                           break;
                   }
                   return false;
               }
            });

        }

        // Selects the tab at the computed index so the tab bar matches the page set just above.
        TabLayout.Tab tabAt = mTabLayout.getTabAt(index);
        mTabLayout.setTabSelect(tabAt, true);

        // Finds the red-package views after the pager is built; showUnhandledRedPackageTip reads
        // them.
        initRedPackageView();
    }

    /**
     * Written on ACTION_DOWN and read on ACTION_MOVE by the PVE touch listener.
     */
    private float downX;
    private float downY;

    private void initTWNoticeView(){
        ChatSetting setting = ConfigManager.getInstance().getChatSetting();
        TopNoticeView view = findViewById(R.id.ecg_chatui_top_notice);
        // Visibility follows the ChatSetting flag; when it is on, the title comes from the
        // configured key and a tap opens the configured FAQ entry.
        if(!setting.isTopNoticeOpen()){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
            view.setTitle(LanguageManager.getLangKey(setting.getTopNoticeDialog()));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ElvaChatServiceHelper.showFAQ(setting.getTopNoticeFaq());
                }
            });
        }
    }

    private void initRedPackageView() {
        mRedPackageContainer = findViewById(R.id.ecg_chatui_chat_new_red_packag_container);
        mRedPackageTipView = findViewById(R.id.ecg_chatui_chat_new_red_package);
    }

    private void updateTabTitle(){
        // Copies the adapter's current titles into the tab layout; enterBattle and
        // enterWorldChpTeam call it after toggling their flags.
        mTabLayout.setTitle(mAdapter.getTitles());
    }

    public void showUnhandledRedPackageTip(boolean isShow, View.OnClickListener clickListener) {
        SDKLog.d(TAG, "showUnhandledRedPackageTip visibility:" + isShow);
        try {
            // Sets the container's visibility and click listener, then starts or stops the tip's
            // frame animation only when its drawable is an AnimationDrawable. Any exception is
            // logged and not rethrown.
            mRedPackageContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mRedPackageContainer.setOnClickListener(clickListener);

            Drawable drawableAnim = mRedPackageTipView.getDrawable();
            if (isShow) {
                if (drawableAnim instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawableAnim).start();
                }
            } else {
                if (drawableAnim instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawableAnim).stop();
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "showUnhandledRedPackageTip err:", e);
        }
    }

    public void setCreateGroupEnable(boolean enable) {
        // A call made before initActionbarView has run does nothing.
        if (mActionbar != null) {
            mActionbar.setChoiceEnable(enable);
        }
    }

    public void setCountryNoticeEnable(boolean enable){
        if(mActionbar != null){
            mActionbar.setCountryNoticeEnable(enable);
        }
    }

    public void setAllianceNoticeEnable(boolean enable){
        if(mActionbar != null){
            mActionbar.setAllianceNoticeEnable(enable);
        }
    }

    /**
     * 选择群成员结果
     *
     * @param members 选中的成员
     */
    public void onGroupMemberChoice(List<String> members) {
        try {
            SDKLog.d(TAG, "onGroupMemberChoice members:" + members.size());
            // Group creation here passes 3 as the second argument, while the picker result path
            // passes 1; a null list throws at size() and the exception is only logged.
            GroupManager.getInstance().createGroup(members, 3);
        } catch (Exception e) {
            SDKLog.e(TAG, "onGroupMemberChoice err:", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the member picker's successful result is handled; its ids come from the
        // "extra_result" string list.
        if (requestCode == REQUEST_CODE_CHOICE_MEMBER && resultCode == Activity.RESULT_OK) {
            onMemberChoiceResult(data.getStringArrayListExtra("extra_result"));
        }

    }

    /**
     * 启动选择成员拉群界面
     */
    public void startGroupMemberChoice() {
        FriedChoiceActivity.showActivityForResult(this, REQUEST_CODE_CHOICE_MEMBER);
    }

    /**
     * 拉群成员选择结果
     *
     * @param members
     */
    private void onMemberChoiceResult(List<String> members) {
        SDKLog.d(TAG, "onMemberChoiceResult members:" + members.size());
        GroupManager.getInstance().createGroup(members, 1);
    }

    /**
     * 处理群操作
     *
     * @param groupMap
     */
    private void onHandleGroupAction(Map<String, String> groupMap) {
        try {
            // Returns early for an empty map, a missing group id, actions other than group_create,
            // and groups whose creator is not the current user.
            if (groupMap == null || groupMap.isEmpty()) {
                return;
            }

            String groupId = groupMap.get("group_arg_id");
            String action = groupMap.get("action_name");
            if (TextUtils.isEmpty(groupId)) {
                return;
            }
            if ("group_create".equals(action)) {

                String creator = groupMap.get("group_arg_creator");
                if (!GroupManager.getInstance().isCurrentCreator(creator)) {
                    return;
                }
                SDKLog.d(TAG, "onHandleGroupAction groupId:" + groupId + ", action:" + action + ", creator:" + creator);

                String conversationType = groupMap.get("group_arg_type");
                // before show activity ,check result type is not null
                if(conversationType != null && !TextUtils.isEmpty(conversationType )){
                    // The type string must parse as an int; a non-numeric value throws
                    // NumberFormatException, which the catch below logs.
                    ChatActivity.showActivity(this, groupId,Integer.parseInt(conversationType));
                }else{
                    SDKLog.d(TAG,"before showActivity ,check type result type is null/empty");
                }

            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onHandleGroupAction", e );
        }

    }

    private void onAdd() {
        startGroupMemberChoice();
    }

    public void enterBattle() {
        // Only flips the flag and pushes titles again; the fragments are not rebuilt.
        mBattle = !mBattle;
        updateTabTitle();
    }

    public void enterWorldChpTeam() {
        mWorldChpTeam = !mWorldChpTeam;
        ChatServiceController.isInWorldChpTeam = mWorldChpTeam;
        updateTabTitle();
    }

    private int getTab(int tab) {
        // Returns -1 before an adapter exists, and types 2 and 10 both resolve to type 2's
        // position.
        if(mAdapter == null) {
            return -1;
        }
        if (tab == 2 || tab == 10) {
            return mAdapter.getPositionByConversationType(2);
        }
        return mAdapter.getPositionByConversationType(tab);
    }

    public static boolean checkActivity(Activity context) {
        // Returns true only for a live ChatMainActivity; a null or finishing activity gives false.
        if (context == null || context.isFinishing()) {
            return false;
        }
        return context instanceof ChatMainActivity;
    }


    public static void showActivity(Context context, int currentTab) {
        SDKLog.d(TAG, "showActivity conversationType:" + currentTab);
        // The battle flag is derived from type 8. The world-chp-team flag is set when such a
        // conversation exists or the type is 10; for example, type 10 gives battle false and
        // world-chp-team true.
        showActivity(context, currentTab, currentTab == 8, ConversationManager.getInstance().hasWorldChpTeamConversation() || currentTab == 10);
    }

    /**
     * 启动聊天界面
     *
     * @param currentTab 当前会话类型
     * @param isBattle   是否显示战场聊天
     */
    public static void showActivity(Context context, int currentTab, boolean isBattle, boolean worldChp) {
        try {
            SDKLog.d(TAG, "showActivity chatTab:" + currentTab + ", battle:" + isBattle + ", worldChpTeam:" + worldChp);

            if(isInPve()){
                Log.d(TAG, "user is in pve mode,only Country available");
                // PVE mode overrides any requested tab with type 1, the only tab it allows.
                currentTab = 1;
            }

            // The launch needs an Activity because overridePendingTransition is an Activity
            // method; any other context is only logged.
            if (context instanceof Activity) {
                // The law notice shows on entering while no pause is stored or once it is over.
                SharedPreferences notice = context.getSharedPreferences("ChatLimitNotice", 0);
                // With no pause stored, the default of 0 is always in the past, so the flag is set
                // to true; only the dialog's checkbox stores a later time.
                if (System.currentTimeMillis() >= notice.getLong("nextTimeToshowNotice", 0)) {
                    notice.edit().putBoolean("ifNeedShowNotice", true).apply();
                }
                Intent intent = new Intent(context, ChatMainActivity.class);
                intent.putExtra(CURRENT_CONVERSATIONTYPE_TAB, currentTab);
                intent.putExtra(BATTLE_ARGS, isBattle);
                intent.putExtra(WORLD_CHP_TEAM_ARGS, worldChp);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // CLEAR_TOP removes activities that sit above an existing instance of this screen
                // in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                SDKLog.d(TAG, "showActivity not support.");
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "showActivity", e);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Granted permissions are only logged.
        SDKLog.d(TAG, "onPermissionsGranted requestCode: " + requestCode + ", perms:" + Arrays.toString(perms.toArray()));
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        SDKLog.d(TAG, "onPermissionsDenied requestCode: " + requestCode + ", perms:" + Arrays.toString(perms.toArray()));

        String rationale = "";
        // The rationale text depends on the request code; any code other than 10001 or 10002
        // leaves it empty.
        if (requestCode == 10001) {
            rationale = LanguageManager.getLangKey("670599");
        } else if (requestCode == 10002) {
            rationale = LanguageManager.getLangKey("132497");
        }
        // The settings dialog appears only if at least one of the denied permissions is
        // permanently denied; otherwise nothing is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(LanguageManager.getLangKey("52034876"))
                    .setRationale(rationale)
                    .setPositiveButton(LanguageManager.getLangKey("132186"))
                    .build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKLog.d(TAG, "onRequestPermissionsResult requestCode: " + requestCode + ", \npermissions: "
                + Arrays.toString(permissions) + ", \ngrantResults: " + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void showNoticeDialog(){
        ViewGroup layout = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.ecg_cahtui_law_notice_dialog, null);
        TextView content = layout.findViewById(R.id.ecg_chatui_notice_dialog_content);
        content.setText(R.string.chat_notice_follow_law);
        CheckBox set = layout.findViewById(R.id.ecg_chatui_notice_dialog_not_show_checkbox);
        set.setText(R.string.chat_notice_not_show_for_a_month);
        // The dialog cannot be cancelled, so only the OK button closes it; OK without the checkbox
        // leaves the flag true, and the dialog shows again on the next resume.
        new AlertDialog.Builder(this).setCancelable(false).setView(layout).
                setNegativeButton("OK", (dialog, which)->{
                    if(set.isChecked()){
                        // set next time to show dialog
                        long timeInMonth = 86400000l * 32;
                        // 86400000 ms is one day, so this is 32 days minus 2 days, or 30 days; the
                        // notice stays hidden for about 30 days from now.
                        long timeNextDay = timeInMonth - 86400000*2;
                        long nextTimeToshowNoticeDialog = System.currentTimeMillis() + timeNextDay;
                        getApplication().getSharedPreferences("ChatLimitNotice", 0).edit().putLong("nextTimeToshowNotice",nextTimeToshowNoticeDialog).apply();
                        // Both the stored flag and its cached copy are cleared, so neither this
                        // screen's next resume nor its next creation shows the dialog until
                        // showActivity sets the flag again.
                        getApplication().getSharedPreferences("ChatLimitNotice", 0).edit().putBoolean("ifNeedShowNotice",false).apply();
                        isNeedShowNotice = false;
                    }

                    dialog.dismiss();
                }).create().show();
    }

    public static boolean isInPve(){
        // All three conditions must hold, so a disabled switch or a missing current user means the
        // screen is not in PVE mode.
        return SwitchManager.isEnable("android_pve_support") && UserManager.getInstance().getCurrentUser() != null &&
                UserManager.getInstance().getCurrentUser().isPVE;
    }
}
