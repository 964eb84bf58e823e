/*
 * Looks up a channel row's views once by id; setContent then fills them on each bind from the
 * channel and from strings the caller has already prepared.
 */
package com.dalrolio.chatservice.view.recyclerrefreshview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.model.ChatChannel;

/**
 * One row of a channel list: icon, title, summary, time, unread count, and a check box in edit mode.
 */
public class CategoryRecyclerViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "CategoryRecyclerViewHolder";

    public ImageView item_icon;
    public TextView item_title;
    public TextView item_summary;
    public TextView item_time;
    public TextView item_unread;
    public CheckBox item_checkbox;

    public CategoryRecyclerViewHolder(View itemView) {
        super(itemView);
        item_icon = itemView.findViewById(R.id.item_icon);
        item_title = itemView.findViewById(R.id.item_title);
        item_summary = itemView.findViewById(R.id.item_summary);
        item_time = itemView.findViewById(R.id.item_time);
        item_unread = itemView.findViewById(R.id.item_unread);
        item_checkbox = itemView.findViewById(R.id.item_checkbox);
    }

    public void setContent(Context context, ChatChannel channel, boolean showUnreadCount, Drawable icon, String title,
                           String summary, String time, boolean isInEditMode, int bgColor) {
        // A null icon leaves whatever image the view already shows.
        if (icon != null) {
            item_icon.setImageDrawable(icon);
        }
        item_title.setText(title);
        item_summary.setText(summary);
        item_time.setText(time);
        // Example: showUnreadCount true with unreadCount 3 shows "3". An unreadCount of 0, or
        // showUnreadCount false, hides the badge, though its text is still set.
        boolean unread = showUnreadCount && channel.unreadCount > 0;
        item_unread.setVisibility(unread ? View.VISIBLE : View.GONE);
        item_unread.setText(String.valueOf(channel.unreadCount));
        // The check box is only shown or hidden here; its checked state is left untouched.
        item_checkbox.setVisibility(isInEditMode ? View.VISIBLE : View.GONE);
        // Zero means keep the current background, so the transparent color value 0 can't be
        // applied through this method.
        if (bgColor != 0) {
            itemView.setBackgroundColor(bgColor);
        }
    }
}
