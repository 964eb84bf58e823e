/*
 * Builds its layout in code, layering a full-size list and a tip view in a FrameLayout. It then
 * asks the subclass for an adapter and shows it through SwipeAdapter, which wraps each row holder
 * in a SwipeMenuLayoutHolder. The subclass's adapter stays the data source. Its whole-set change
 * notices are passed on to the wrapper so the list redraws.
 */
package com.dalrolio.chatservice.view.recyclerrefreshview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.view.recyclerrefreshview.pulltoswipeview.SwipeMenuLayoutHolder;

/**
 * A channel list screen: the subclass's adapter in a RecyclerView, its rows wrapped in
 * SwipeMenuLayoutHolder, and a tip when there is no mail.
 */
public abstract class AbstractRecyclerActivity extends Activity {
    private static final String TAG = "AbstractRecyclerActivity";

    protected RecyclerView recyclerView;
    protected TextView noMailTip;
    protected AbstractRecyclerAdapter adapter;
    private boolean inEditMode;

    protected abstract AbstractRecyclerAdapter createAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        noMailTip = new TextView(this);
        noMailTip.setText(LanguageManager.getLangByKey("52034880"));
        noMailTip.setVisibility(View.GONE);
        root.addView(recyclerView);
        // Added after the list so the tip draws above it; it starts hidden until
        // setNoMailTipVisible(true) is called.
        root.addView(noMailTip);
        setContentView(root);
        // Created only after the views exist, since the adapter takes this activity for its
        // inflater and for UI-thread posts.
        adapter = createAdapter();
        recyclerView.setAdapter(new SwipeAdapter(adapter));
    }

    public void setNoMailTipVisible(boolean visible) {
        if (noMailTip != null) {
            noMailTip.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isInEditMode() {
        return inEditMode;
    }

    /**
     * Delegates count, creation and binding to the wrapped adapter, so the RecyclerView itself
     * only ever sees SwipeMenuLayoutHolder instances.
     */
    private static class SwipeAdapter extends RecyclerView.Adapter<SwipeMenuLayoutHolder> {
        private final AbstractRecyclerAdapter inner;

        SwipeAdapter(AbstractRecyclerAdapter inner) {
            this.inner = inner;
            // The relay is onChanged, which notifyDataSetChanged and notifyDataSetChangedOnUI on
            // the inner adapter raise. The inner adapter is never set on a RecyclerView itself, so
            // this observer is how its changes reach the screen.
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @NonNull
        @Override
        public SwipeMenuLayoutHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SwipeMenuLayoutHolder(inner.onCreateViewHolder(parent, viewType));
        }

        @Override
        public void onBindViewHolder(@NonNull SwipeMenuLayoutHolder holder, int position) {
            // The inner adapter receives the wrapper holder, not the one it created; the original
            // holder is reachable through the wrapper's viewHolder field.
            inner.onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount();
        }
    }
}
