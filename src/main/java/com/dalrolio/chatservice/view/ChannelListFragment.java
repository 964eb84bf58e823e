package com.dalrolio.chatservice.view;

import androidx.fragment.app.Fragment;

/**
 * Channel list of the old chat UI.
 */
public class ChannelListFragment extends Fragment {
    private static final String TAG = "ChannelListFragment";

    public static boolean preventSecondChannelId = false;
}
