/*
 * Keeps every item in mOriginalValues and shows only the items that pass the filter. refreshData
 * swaps the full list and empties the shown rows. CustomFilter.performFiltering then builds the
 * matches from the full list, and publishResults loads them into the ArrayAdapter's own list in a
 * single change. getView overwrites each TextView row with the filter's string for its item.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ArrayAdapter for an AutoCompleteTextView whose filter keeps the items that
 * isFilterCondition accepts for the typed text; each row shows the filter's text of its item.
 */
public abstract class BaseFilterAdapter<T> extends ArrayAdapter<T> {

    /**
     * Made lazily by getFilter; a subclass may assign its own Filter here first.
     */
    protected Filter mFilter;
    /**
     * Volatile because the filter pass reads it on Filter's worker thread while refreshData
     * replaces it on the caller's thread.
     */
    private volatile List<T> mOriginalValues = new ArrayList<>();

    public BaseFilterAdapter(@NonNull Context context, @LayoutRes int resource) {
        super(context, resource);
    }

    public BaseFilterAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public BaseFilterAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull T[] objects) {
        // The array forms wrap the array and defer to the list forms, which copy it through
        // refreshData.
        this(context, resource, Arrays.asList(objects));
    }

    public BaseFilterAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull T[] objects) {
        this(context, resource, textViewResourceId, Arrays.asList(objects));
    }

    public BaseFilterAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<T> objects) {
        super(context, resource);
        refreshData(objects);
    }

    public BaseFilterAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull List<T> objects) {
        super(context, resource, textViewResourceId);
        refreshData(objects);
    }

    /**
     * Called on Filter's worker thread for each item. A null constraint arrives as "". For
     * example, with a startsWith test, "ap" keeps "apple" and drops "banana".
     */
    protected abstract boolean isFilterCondition(T item, String filter);

    /** The items the filter chooses from; the list shown is emptied until the next filtering. */
    public void refreshData(List<T> data) {
        // A new list, not a changed one, as a filter pass may be reading the old one.
        mOriginalValues = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        clear();
    }

    /** A CustomFilter, unless a subclass gives its own. */
    @NonNull
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new CustomFilter();
        }
        return mFilter;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // For a TextView row the text comes from convertResultToString. With CustomFilter that is
        // the item's toString(), or "" for a null item. It is the same string Filter gives for a
        // chosen suggestion.
        if (view instanceof TextView) {
            ((TextView) view).setText(getFilter().convertResultToString(getItem(position)));
        }
        return view;
    }

    public class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<T> values = new ArrayList<>();
            String filter = constraint == null ? "" : constraint.toString();
            // The for-each reads the field once, so a refreshData during the pass leaves this loop
            // on the list it started with.
            for (T item : mOriginalValues) {
                if (isFilterCondition(item, filter)) {
                    values.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = values;
            results.count = values.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Turned off so clear and addAll do not each send a change; a single notification
            // follows below.
            setNotifyOnChange(false);
            clear();
            if (results.values != null) {
                addAll((List<T>) results.values);
            }
            // A matching pass, such as count 1 for "ap", reports a change. An empty result reports
            // the data as invalid instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
