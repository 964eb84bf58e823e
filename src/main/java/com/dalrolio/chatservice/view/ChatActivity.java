package com.dalrolio.chatservice.view;

import android.app.Activity;

/**
 * Chat screen of the old chat UI. Red package screens check for it to know the old UI is the host.
 */
public class ChatActivity extends Activity {
    private static final String TAG = "ChatActivity";
}
