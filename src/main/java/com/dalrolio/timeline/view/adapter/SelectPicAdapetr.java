/*
 * Feeds a grid with the chosen picture paths and one trailing add cell while there is room. Cells
 * are square image views; path cells load their file through Glide and the add cell shows a fixed
 * icon.
 */
package com.dalrolio.timeline.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrolio.timeline.R;

import java.io.File;
import java.util.List;

/**
 * The pictures chosen for a new post (file paths in picpath), followed by an "add" cell while
 * fewer than 9 are chosen.
 */
public class SelectPicAdapetr extends BaseAdapter {
    private static final int MAX = 9;
    private final Context context;
    /**
     * The list is read live on every call, so after the caller changes it a notifyDataSetChanged
     * is enough to update the grid.
     */
    public List<String> picpath;

    public SelectPicAdapetr(Context context, List<String> picpath) {
        this.context = context;
        this.picpath = picpath;
    }

    @Override
    public int getCount() {
        // With 3 paths the grid shows 4 cells, the last being the add cell; with 9 paths it shows
        // 9 and the add cell is gone.
        return picpath.size() < MAX ? picpath.size() + 1 : picpath.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no path and gives null, which tells a caller it was the add cell that
        // was hit.
        return position < picpath.size() ? picpath.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView == null ? new ImageView(context) : (ImageView) convertView;
        // 80 dp in pixels: at density 2 each cell is 160 by 160 pixels.
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (position < picpath.size()) {
            Glide.with(context).load(new File(picpath.get(position))).into(view);
        } else {
            // A reused view may still have a Glide load pending from a picture; clearing it stops
            // that load from replacing the add icon.
            Glide.with(context).clear(view);
            view.setImageResource(R.drawable.timeline_add_picture);
        }
        return view;
    }
}
