/*
 * Caches child views by id for one row: the first lookup searches convertView, and later lookups
 * return the stored view.
 */
package com.dalrolio.chatservice.model.viewholder;

import android.view.View;

import java.util.HashMap;

public class HashMapViewHolder extends MessageViewHolder {
    private final HashMap<Integer, View> views = new HashMap<>();

    @Override
    public View findViewById(View convertView, int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
