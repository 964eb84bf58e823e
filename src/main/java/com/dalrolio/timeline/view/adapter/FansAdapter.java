/*
 * Binds each user row to a holder of one fixed kind and opens the profile screen for the tapped
 * user, passing the user id in the intent.
 */
package com.dalrolio.timeline.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.PersonOtherDetailActivity;
import com.dalrolio.timeline.view.viewholder.FansViewHolder;

/**
 * The rows of a user list (follows, visitors, fans, likers); a row opens that user's profile.
 */
public class FansAdapter extends BaseRecycleViewAdapter<User> {
    /**
     * One value per adapter, handed unchanged to every holder it creates.
     */
    private final int type;

    public FansAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.timeline_fans_item, parent, false);
        return new FansViewHolder(context, view, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The user is captured per bind, so a reused holder opens the profile of the user it shows
        // now.
        final User user = datas.get(position);
        ((FansViewHolder) holder).update(user);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonOtherDetailActivity.class);
                // The profile screen gets only the uid under the key "uid", not the whole user.
                intent.putExtra("uid", user.getUid());
                // No new-task flag is added, so the context must be an Activity for this start to
                // work.
                context.startActivity(intent);
            }
        });
    }
}
