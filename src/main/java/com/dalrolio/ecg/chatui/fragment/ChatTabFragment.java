/*
 * Base for screens with two switchable child tabs. On first view creation it adds both children
 * from newFirstInstance and newSecondInstance to one container; after a restore it finds them
 * again by tag. It then shows one child and hides the other according to isSecondEnter.
 * mCurrentTab and mFragments are the shared state, so lifecycle calls such as hideExpandView,
 * recordState, clearState, onChoice and onQueryData reach only the visible child. Requests from
 * children to the hosting ChatMainActivity go through only when they come from the visible child.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.widget.TabSubLayout;

import java.util.List;

/**
 * 有Tab的界面，比如国家、联盟
 */
public abstract class ChatTabFragment extends BaseFragment {
    private static final String TAG = "ChatTabFragment";

    /**
     * Bundle key under which onSaveInstanceState stores mCurrentTab; initFragment reads it back
     * with TAB_FIRST as the default.
     */
    private static final String CURRENT_TAB = "current_tab";
    /**
     * Tags given to the two children when they are added, so that after a restore initFragment can
     * find the instances the child FragmentManager re-created instead of adding duplicates.
     */
    private static final String FIRST = "tab_first";
    private static final String SECOND = "tab_second";
    /**
     * Indexes into mFragments; switchFragment relies on them being 0 and 1 so that 1 ^ index
     * selects the other tab.
     */
    private static final int TAB_FIRST = 0;
    private static final int TAB_SECOND = 1;

    protected TabSubLayout mTabSubView;
    /**
     * Index of the visible child in mFragments, set by switchFragment.
     */
    protected int mCurrentTab;
    /**
     * Holds the first and second child in that order; stays null until initFragment runs from
     * onViewCreated.
     */
    protected Fragment[] mFragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ecg_chatui_fragment_chat_tab, container, false);
        mTabSubView = view.findViewById(R.id.ecg_chatui_tab_sub_layout);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The children and mCurrentTab are set up before updateTabView runs, so the tab view is
        // drawn for the tab actually shown.
        initFragment(savedInstanceState);
        updateTabView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_TAB, mCurrentTab);
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {

    }

    private Fragment getCurrentFragment() {
        // Returns null if initFragment has not yet built the array, for example when a forwarding
        // call arrives before onViewCreated, or if the index is past the end.
        if (mFragments != null && mFragments.length > mCurrentTab) {
            return mFragments[mCurrentTab];
        } else {
            return null;
        }
    }

    /**
     * 判断传入的fragment是否为当前显示的fragment
     *
     * @return true 为当前显示的fragment
     */
    protected boolean isCurrentFragment(ChatFragment fragment) {
        // Compares by reference, so only the exact child instance being shown counts; null never
        // matches.
        return fragment != null && fragment == getCurrentFragment();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Passes the visibility hint down to the visible child only.
        super.setUserVisibleHint(isVisibleToUser);
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * 刷新界面
     */
    protected void onQueryData() {
        Fragment fragment = getCurrentFragment();
        // Only children extending BaseFragment receive the call and other Fragment types are
        // skipped; each forwarding method below uses the same check.
        if (fragment != null && fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.onQueryData();
        }
    }

    @Override
    protected void onInitData() {

    }

    @Override
    public void hideExpandView() {
        super.hideExpandView();
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.hideExpandView();
        }
    }

    @Override
    public void recordState() {
        super.recordState();
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.recordState();
        }
    }

    @Override
    public void clearState() {
        super.clearState();
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.clearState();
        }
    }

    @Override
    public void onChoice(boolean isShow) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.onChoice(isShow);
        }
    }

    @Override
    public boolean isSoftKeyBoardShow() {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            return baseFragment.isSoftKeyBoardShow();
        }
        // Reports false when there is no visible BaseFragment child.
        return false;
    }

    /**
     * 红包tip显示处理
     */
    public void showUnhandledRedPackageTip(ChatFragment fragment, boolean enable, View.OnClickListener listener) {
        SDKLog.d(TAG, "showUnhandledRedPackageTip visibility:" + enable);
        // Reaches the activity only when the request comes from the visible child and
        // getActivity() passes ChatMainActivity.checkActivity, so requests from the hidden tab are
        // dropped; the setters and onGroupMemberChoice below repeat this guard.
        if (fragment != null && fragment == mFragments[mCurrentTab] && ChatMainActivity.checkActivity(getActivity())) {
            ((ChatMainActivity) getActivity()).showUnhandledRedPackageTip(enable, listener);
        }
    }

    public void setCreateGroupEnable(ChatFragment fragment, boolean enable) {
        SDKLog.d(TAG, "setCreateGroupEnable enable:" + enable);
        if (fragment != null && fragment == mFragments[mCurrentTab] && ChatMainActivity.checkActivity(getActivity())) {
            ((ChatMainActivity) getActivity()).setCreateGroupEnable(enable);
        }
    }

    /**
     * 设置是否显示当前语言环境的公告
     *
     * @param fragment 标识显示是不当前的fragment, 不是则不处理
     * @param enable   true:显示  false:不显示
     */
    public void setCountryNoticeEnable(ChatFragment fragment, boolean enable) {
        SDKLog.d(TAG, "setCountryNoticeEnable enable:" + enable);
        if (fragment != null && fragment == mFragments[mCurrentTab] && ChatMainActivity.checkActivity(getActivity())) {
            ((ChatMainActivity) getActivity()).setCountryNoticeEnable(enable);
        }
    }

    /**
     * 设置是否显示联盟的公告
     *
     * @param fragment 标识显示是不当前的fragment, 不是则不处理
     * @param enable   true:显示  false:不显示
     */
    public void setAllianceNoticeEnable(ChatFragment fragment, boolean enable) {
        SDKLog.d(TAG, "setAllianceNoticeEnable enable:" + enable);
        if (fragment != null && fragment == mFragments[mCurrentTab] && ChatMainActivity.checkActivity(getActivity())) {
            ((ChatMainActivity) getActivity()).setAllianceNoticeEnable(enable);
        }
    }

    /**
     * 刷新tip, 外部调用
     *
     * @param fragment 确定是否当前fragment,不是则不处理
     * @param index    tab的index
     */
    public abstract void setTabTip(ChatFragment fragment, int index);

    /**
     * 群多选
     *
     * @param fragment 确定是否当前fragment,不是则不处理
     * @param list     群成员集合
     */
    public void onGroupMemberChoice(ChatFragment fragment, List<String> list) {
        SDKLog.d(TAG, "onGroupMemberChoice");
        if (fragment != null && fragment == mFragments[mCurrentTab] && ChatMainActivity.checkActivity(getActivity())) {
            ((ChatMainActivity) getActivity()).onGroupMemberChoice(list);
        }
    }

    /**
     * 初始化fragment
     */
    private void initFragment(Bundle savedInstanceState) {
        SDKLog.d(TAG, "initFragment");
        Fragment createFragmentA;
        Fragment createFragmentB;
        // On first creation both children are built by the subclass and added to the same
        // container in one transaction.
        if (savedInstanceState == null) {
            createFragmentA = newFirstInstance();
            createFragmentB = newSecondInstance();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.ecg_chatui_chat_tab_container, createFragmentA, FIRST)
                    .add(R.id.ecg_chatui_chat_tab_container, createFragmentB, SECOND)
                    .commit();
        } else {
            // On restore the child FragmentManager has already re-created the children, so they
            // are looked up by tag rather than created again.
            mCurrentTab = savedInstanceState.getInt(CURRENT_TAB, TAB_FIRST);
            createFragmentA = getChildFragmentManager().findFragmentByTag(FIRST);
            createFragmentB = getChildFragmentManager().findFragmentByTag(SECOND);
        }
        mFragments = new Fragment[]{createFragmentA, createFragmentB};
        // switchFragment recomputes mCurrentTab from isSecondEnter(), so the index read back above
        // is replaced by the subclass's current answer.
        switchFragment();
    }

    public abstract Fragment newFirstInstance();

    public abstract Fragment newSecondInstance();

    /**
     * switchActivity runs first, then switchFragment asks isSecondEnter() to pick the tab, and
     * updateTabView runs last so it sees the new mCurrentTab.
     */
    public void enterSecond() {
        switchActivity();
        switchFragment();
        updateTabView();
    }

    private void switchFragment() {
        SDKLog.d(TAG, "switchFragment");
        // Example: isSecondEnter() true gives recover 1, so 1 ^ 1 = 0 hides mFragments[0] and
        // shows mFragments[1]; false gives recover 0, which hides index 1 and shows index 0.
        int recover = isSecondEnter() ? TAB_SECOND : TAB_FIRST;
        mCurrentTab = recover;
        getChildFragmentManager().beginTransaction()
                .hide(mFragments[1 ^ recover])
                .show(mFragments[recover])
                .commit();
    }

    public abstract void updateTabView();

    /**
     * 根据不同条件切换activity
     */
    public abstract void switchActivity();

    public abstract boolean isSecondEnter();

    public static ChatTabFragment newInstance(int type) {
        return newInstance(null, type);
    }

    public static ChatTabFragment newInstance(String conversationId, int type) {
        ChatTabFragment fragment = null;
        // Each listed type maps to one subclass; any other value leaves fragment null and the
        // method returns null, so callers must check the result.
        if (1 == type) {
            fragment = new ChatCountryTabFragment();
        } else if (2 == type) {
            fragment = new ChatAllianceTabFragment();
        } else if (1000 == type) {
            fragment = new ChatSecretSeaAreaTabFragment();
        } else if (1001 == type) {
            fragment = new ChatSectForceTabFragment();
        } else if (1002 == type) {
            fragment = new ChatBattleChatFragment();
        } else if (1003 == type) {
            fragment = new ChatBattleCampFragment();
        }
        Bundle bundle = new Bundle();
        // conversationId is null when called through the single-argument overload; the bundle is
        // attached only when a subclass was chosen.
        bundle.putString("conversation_id", conversationId);
        bundle.putInt("conversation_type", type);
        if (null != fragment) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
