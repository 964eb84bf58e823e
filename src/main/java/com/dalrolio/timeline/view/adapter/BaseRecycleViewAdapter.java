/*
 * Holds the rows of a list screen for its subclasses, which build and bind the holders while this
 * class reports the row count.
 */
package com.dalrolio.timeline.view.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A list adapter over the rows in datas; setDatas replaces them (notify afterwards).
 */
public abstract class BaseRecycleViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected ArrayList<T> datas = new ArrayList<>();

    public BaseRecycleViewAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(ArrayList<T> datas) {
        // A null list becomes an empty one, so getItemCount and the subclasses' datas.get calls
        // have a list to read. A non-null list is kept as given, not copied.
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
