/*
 * Caches child-view lookups for a row view by keeping a MessageViewHolder in the view's tag, which
 * is created on first access.
 */
package com.dalrolio.chatservice.model.viewholder;

import android.os.Build;
import android.view.View;

public class ViewHolderHelper {

	public static  <T extends View> T get(View convertView, int viewId) {
		if (convertView == null) {
			return null;
		}
		MessageViewHolder vh = null;
		// Below API 11 a HashMap-backed holder is used, otherwise a SparseArray-backed one. A tag
		// of any other type throws ClassCastException.
		if (Build.VERSION.SDK_INT < 11) {
			vh = (HashMapViewHolder) convertView.getTag();
			if (vh == null) {
				vh = new HashMapViewHolder();
				convertView.setTag(vh);
			}
		} else {
			vh = (SparseArrayViewHolder) convertView.getTag();
			if (vh == null) {
				vh = new SparseArrayViewHolder();
				convertView.setTag(vh);
			}

		}
		return vh != null ? (T)vh.findViewById(convertView, viewId) : null;
	}

	public static MessageViewHolder getViewHolder(View convertView){
		if(convertView == null) {
			return null;
		}
		return (MessageViewHolder) convertView.getTag();
	}
}
