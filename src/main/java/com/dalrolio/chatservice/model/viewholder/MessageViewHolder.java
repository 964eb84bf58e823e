/*
 * Base for holders that look up a row's child views by id.
 */
package com.dalrolio.chatservice.model.viewholder;

import android.view.View;

public abstract class MessageViewHolder {

    public abstract View findViewById(View convertView, int id);
}
