/*
 * Same caching as the HashMap holder, but keyed by int in a SparseArray, so ids are not boxed; a
 * null result is searched again each time.
 */
package com.dalrolio.chatservice.model.viewholder;

import android.util.SparseArray;
import android.view.View;

public class SparseArrayViewHolder extends MessageViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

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
