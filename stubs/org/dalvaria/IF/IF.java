package org.dalvaria.IF;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the game's main activity (the host, a cocos2d-x activity in the real game) and the
 * app's launcher. It does the game's part and no more: it starts the chat module through the entry
 * points that the game calls.
 */
public class IF extends Activity {
    private static IF instance;

    public static IF getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(R.id.if_title);
        title.setText(R.string.app_name);
        root.addView(title);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
