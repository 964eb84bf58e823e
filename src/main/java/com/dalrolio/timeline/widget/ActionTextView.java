/*
 * On a long press, pops up a menu with copy and translate, each shown only while its flag is on,
 * and hands the chosen item to the listener.
 */
package com.dalrolio.timeline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dalrolio.timeline.R;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * A text whose long press offers copy (action 0) and translate (action 1), each only while enabled.
 */
public class ActionTextView extends AppCompatTextView {
    private boolean cropEnable;
    private boolean translateEnable;
    private QuickAction.OnActionItemClickListener listener;

    public ActionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when both actions are off leaves the long press unconsumed, so
                // the default handling still runs.
                return showActions();
            }
        });
    }

    /**
     * Takes effect on the next long press, because the menu is built fresh each time.
     */
    public void setEnable(boolean crop, boolean translate) {
        cropEnable = crop;
        translateEnable = translate;
    }

    public void setOnActionItemClickListener(QuickAction.OnActionItemClickListener listener) {
        this.listener = listener;
    }

    private boolean showActions() {
        if (!cropEnable && !translateEnable) {
            return false;
        }
        QuickAction quickAction = new QuickAction(getContext());
        if (cropEnable) {
            // The ids 0 and 1 are what the listener receives to tell copy from translate.
            quickAction.addActionItem(new ActionItem(0, getContext().getString(R.string.timeline_action_copy)));
        }
        if (translateEnable) {
            quickAction.addActionItem(new ActionItem(1, getContext().getString(R.string.timeline_action_translate)));
        }
        // The listener is read at press time, so setting it later still reaches menus opened
        // afterwards.
        quickAction.setOnActionItemClickListener(listener);
        quickAction.show(this);
        return true;
    }
}
