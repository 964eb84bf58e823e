/*
 * Turns the separate Android signals for a fragment becoming visible or hidden (window attach,
 * resume, pause, user-visible hint, hidden change) into a single pair of callbacks, onFragmentShow
 * and onFragmentHide. Subclasses supply three hooks: onFragmentCreate from onCreate, onInitData
 * from onActivityCreated, and onQueryData each time the fragment moves from hidden to shown. The
 * mFragmentShow flag makes repeated signals harmless. Each real change is passed down to child
 * BaseFragments, so a nested tab is shown only while its whole parent chain is shown.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.util.List;

public abstract class BaseFragment extends Fragment implements View.OnAttachStateChangeListener {

    private static final String TAG = "BaseFragment";
    /**
     * Switches the show/hide logging on or off; it is not final, so it can be changed at runtime.
     */
    private static boolean DEBUG = true;

    protected abstract void onFragmentCreate(Bundle savedInstanceState);

    protected abstract void onInitData();

    protected abstract void onQueryData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onFragmentCreate(savedInstanceState);
    }

    /**
     * Stays false until onCreateView runs, which keeps isFragmentShow false for a fragment that
     * has no view yet.
     */
    private boolean mCreateView = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCreateView = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SDKLog.d(TAG, "onViewCreated");
        // Listens for window attachment so visibility is checked again once the view is actually
        // in a window, not only at resume.
        view.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        SDKLog.d(TAG, "onViewAttachedToWindow");
        if (isFragmentShow()) {
            onFragmentShow();
        } else {
            // The fragment may be visible to the framework while the user hint is false or a
            // parent is hidden; in that case it counts as hidden.
            if (isVisible()) {
                onFragmentHide();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        SDKLog.d(TAG, "onViewDetachedFromWindow");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onResume, so data set up here is ready before the first onQueryData.
        onInitData();
    }

    @Override
    public void onResume() {
        SDKLog.d(TAG, "onResume");
        super.onResume();
        if (isFragmentShow()) {
            onFragmentShow();
        } else {
            if (isVisible()) {
                onFragmentHide();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Always requested on pause; the mFragmentShow guard makes it a no-op if the fragment was
        // not shown.
        onFragmentHide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isFragmentShow()) {
            onFragmentShow();
        } else {
            if (isVisible()) {
                onFragmentHide();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unhiding calls onFragmentShow directly, without the isFragmentShow check used by the
        // other callbacks.
        if (hidden) {
            onFragmentHide();
        } else {
            onFragmentShow();
        }
    }

    /**
     * 当前的Fragment是否已经是显示状态
     */
    protected boolean isFragmentShow() {
        // All four must hold. For example, a ViewPager page with its user hint set to false stays
        // hidden even when attached and resumed.
        return mCreateView && getUserVisibleHint() && isVisible() && isParentFragmentShow();
    }

    /**
     * The last state reported to subclasses and children, used to remove duplicate show or hide
     * calls.
     */
    private boolean mFragmentShow = false;

    protected void onFragmentShow() {
        if (DEBUG) {
            SDKLog.d(TAG, "onFragmentShow " + this);
        }
        // Resume and window attach can both report "shown"; only the first one queries data.
        if (mFragmentShow) {
            return;
        }
        mFragmentShow = true;
        // Data is queried before children are told, so a child's own onQueryData runs after its
        // parent's.
        onQueryData();
        dispatchParentFragmentShow();
    }

    /**
     * 当前的Fragment是否是隐藏状态
     */
    protected boolean isFragmentHide() {
        return !isFragmentShow();
    }

    protected void onFragmentHide() {
        if (DEBUG) {
            SDKLog.d(TAG, "onFragmentHide " + this);
        }
        if (!mFragmentShow) {
            return;
        }
        mFragmentShow = false;
        dispatchParentFragmentHide();
    }

    private void dispatchParentFragmentShow() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            // Children that are not BaseFragment get no show or hide calls; a child is shown only
            // if its own isFragmentShow check passes.
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                if (baseFragment.isFragmentShow()) {
                    baseFragment.onFragmentShow();
                }
            }
        }
    }

    private void dispatchParentFragmentHide() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                if (baseFragment.isFragmentHide()) {
                    baseFragment.onFragmentHide();
                }
            }
        }
    }

    /**
     * 父Fragment是否显示
     */
    protected boolean isParentFragmentShow() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            return true;
        }
        if (parentFragment instanceof BaseFragment) {
            return ((BaseFragment) parentFragment).isFragmentShow();
        }
        // A parent that is not a BaseFragment counts as not shown, so isFragmentShow is false for
        // its children.
        return false;
    }

    /**
     * 父Fragment是否隐藏
     */
    protected boolean isParentFragmentHide() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            // A top-level fragment has no parent, which counts as "parent not hidden".
            return false;
        }
        return !(parentFragment instanceof BaseFragment) || ((BaseFragment) parentFragment).isFragmentHide();
    }

    /**
     * Empty default hooks that subclasses may override; the base class itself never calls them.
     */
    public void recordState() {

    }

    public void hideExpandView() {

    }

    public void clearState() {

    }

    public boolean isSoftKeyBoardShow()
    {
        // By default the fragment reports that no soft keyboard is showing.
        return false;
    }

    public void onChoice(boolean isChecked)
    {

    }
}
