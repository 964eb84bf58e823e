/*
 * Builds a ChatTabLayout fed by a ChatMainStatePagerAdapter inside a plain AppCompatActivity, and
 * checks each tab's title and unread indicator. Page is an empty BaseFragment, so tabs can be
 * added without any data being loaded. Tabs are set up through addFrag and setTitle, and
 * updateTabLayout then changes the indicators. The helpers view and text read child views by id
 * from a tab's custom view.
 */
package com.dalrolio.ecg.chatui.widget;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalrolio.ecg.chatui.adapter.ChatMainStatePagerAdapter;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The channel tabs show their titles and the unread tip the chat setting asks for. */
@RunWith(RobolectricTestRunner.class)
public class ChatTabTipTest {

    /**
     * The three hooks do nothing, so the test exercises only the tab views and not fragment data
     * loading.
     */
    public static class Page extends BaseFragment {
        @Override
        protected void onFragmentCreate(Bundle savedInstanceState) {
        }

        @Override
        protected void onInitData() {
        }

        @Override
        protected void onQueryData() {
        }
    }

    @Test
    public void tabsShowTitlesAndUnreadTips() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatTabLayout tabs = new ChatTabLayout(activity);
        ChatMainStatePagerAdapter adapter = new ChatMainStatePagerAdapter(activity.getSupportFragmentManager(), activity, new ViewPager(activity), tabs);
        adapter.addFrag(new Page(), 1, "World");
        adapter.addFrag(new Page(), 2, "Alliance");
        tabs.setTitle(adapter.getTitles());

        // The first argument matches the id given to addFrag. With a second argument of 2, the
        // count is shown as text and capped, so 150 appears as "99+". With 1, only the icon is
        // used: hidden at a count of 0 and shown at 3.
        adapter.updateTabLayout(1, 2, 150);
        adapter.updateTabLayout(2, 1, 0);

        assertEquals("World", text(tabs, 0, R.id.ecg_chatui_chat_tab_item_title));
        assertEquals("99+", text(tabs, 0, R.id.ecg_chatui_chat_tab_item_indicate_text));
        assertEquals(View.VISIBLE, view(tabs, 0, R.id.ecg_chatui_chat_tab_item_indicate_text_layout).getVisibility());
        assertEquals("Alliance", text(tabs, 1, R.id.ecg_chatui_chat_tab_item_title));
        assertEquals(View.GONE, view(tabs, 1, R.id.ecg_chatui_chat_tab_item_indicate_icon).getVisibility());

        adapter.updateTabLayout(2, 1, 3);
        assertEquals(View.VISIBLE, view(tabs, 1, R.id.ecg_chatui_chat_tab_item_indicate_icon).getVisibility());
    }

    /**
     * Looks up the child inside the tab's custom view; a tab without one would throw
     * NullPointerException here.
     */
    private static View view(ChatTabLayout tabs, int position, int id) {
        return tabs.getTabAt(position).getCustomView().findViewById(id);
    }

    private static String text(ChatTabLayout tabs, int position, int id) {
        return ((TextView) view(tabs, position, id)).getText().toString();
    }
}
