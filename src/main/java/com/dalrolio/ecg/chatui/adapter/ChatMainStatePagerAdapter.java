package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 使用FragmentStatePagerAdapter简单封装的适配器
 */

public class ChatMainStatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Pages are kept in three parallel lists indexed by position: fragments, conversation types
     * and stored titles. Every add or remove must touch all three so one index means the same page
     * in each.
     */
    private static final String TAG = "ChatMainStatePagerAdapter";
    ChatTabLayout tabLayout;
    ViewPager viewPager;

    Context context;

    private final CopyOnWriteArrayList<BaseFragment> mFragmentList = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Integer> mConversationTypes = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<String> mFragmentTitleList = new CopyOnWriteArrayList<>();

    public ChatMainStatePagerAdapter(FragmentManager fm, Context context, ViewPager viewPager, ChatTabLayout tabLayout) {
        super(fm);
        this.context = context;
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
    }

    @Override
    public BaseFragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * 添加 fragment titleId为type+"__"+title
     *
     * @param fragment
     * @param conversationType
     * @param title
     */
    public void addFrag(BaseFragment fragment, int conversationType, String title) {

        // A fragment already present is ignored, so the three lists never get out of step. A
        // stored title is the type, "__", then the title, e.g. 3 and "Friends" give "3__Friends".
        if(mFragmentList.contains(fragment)){
            return;
        }
        mFragmentList.add(fragment);
        mFragmentTitleList.add(conversationType + "__" + title);
        mConversationTypes.add(conversationType);
    }

    /**
     * 移除 fragment
     *
     * @param position
     */
    public synchronized void removeFrag(int position) {
        // The tab is removed first, while the position still refers to this page. The fragment is
        // removed by object and the title and type by index, before the pager is told the data
        // changed.
        removeTab(position);
        BaseFragment fragment = mFragmentList.get(position);
        mFragmentList.remove(fragment);
        mFragmentTitleList.remove(position);
        mConversationTypes.remove(position);
        destroyFragmentView(viewPager, position, fragment);
        notifyDataSetChanged();
    }



    public View getTabView(final int position) {
        TextView tv = new TextView(context);
        tv.setText(getPageTitle(position));
        tv.setTextColor(context.getResources().getColor(android.R.color.background_light));
        return tv;
    }

    /**
     * 销毁fragment对象
     *
     * @param container
     * @param position
     * @param object
     */
    public void destroyFragmentView(ViewGroup container, int position, Object object) {
        BaseFragment fragment = (BaseFragment) object;
        FragmentManager manager = fragment.getFragmentManager();
        if (manager == null) {
            SDKLog.d(TAG, "destroyFragmentView FragmentManager is null");
            return;
        }

        // The fragment is removed through its own FragmentManager. A fragment that has none yet is
        // left alone.
        FragmentTransaction trans = manager.beginTransaction();
        trans.remove(fragment);
        trans.commit();
    }

    /**
     * 移除 tab
     * @param position
     */
    public void removeTab(int position) {
        // Nothing is removed when the tab layout has no children.
        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeTabAt(position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        try {
            // "3__Friends" gives "Friends". An empty title stores "3__", which splits to just
            // ["3"], so index 1 throws and the stored string "3__" is shown as is.
            title = mFragmentTitleList.get(position).split("__")[1];
        } catch (Exception e) {
            title = mFragmentTitleList.get(position);
        }
        return title;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is reported as changed, so after notifyDataSetChanged the pager re-creates
        // its pages instead of keeping fragments at shifted positions.
        return POSITION_NONE;
    }


    public void onPageSelected(int position){
        // Every page except the selected one collapses its expand view.
        for (int i = 0; i < mFragmentList.size(); i++) {
            if(i != position){
                getItem(i).hideExpandView();
            }
        }
    }
    public void onChoice(int position, boolean choice){
        getItem(position).onChoice(choice);
    }

    public boolean isSoftKeyBoardShow(int position) {
        return getItem(position).isSoftKeyBoardShow();
    }

    public void updateTabLayout(int conversationType, int noticeTabTip, int count) {
        int position = mConversationTypes.indexOf(conversationType);
        if(position < 0) {
            return;
        }

        // 1: point indicator, 2: number indicator
        if (noticeTabTip == 1) {

            tabLayout.setIndicate(position, count > 0 ? true : false);
        } else if (noticeTabTip == 2) {
            // Counts above 99 are capped: 150 shows "99+". A count of 0 gives "0" with the
            // indicator off.
            String text = count > 99 ? "99+" : "" + count;

            tabLayout.setIndicate(position, text, count > 0 ? true : false);
        } else {

            tabLayout.setIndicate(position, false);
        }
    }

    public int getPositionByConversationType(int conversationType) {
        if(!mConversationTypes.contains(conversationType)){
            // An unknown type falls back to the first page rather than -1.
            return 0;
        }
        return mConversationTypes.indexOf(conversationType);
    }

    public int getConversationTypeByPosition(int position) {
        return mConversationTypes.get(position);
    }

    public String[] getTitles(){
        return mFragmentTitleList.toArray(new String[0]);
    }
}
