/*
 * Lists the avatar frames from FirebaseManager on the base list screen. Each row draws the
 * signed-in user's head picture inside that row's frame, with a lock mark and a chosen mark. The
 * chosen frame id is kept in the field chosen, which is read from the user on create and replaced
 * only after the server accepts an update. Rows compare against it each time they are bound, so
 * one full notify moves the mark to the new row.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.HeadBox;
import com.dalrolio.timeline.model.UpdatePersonInfo;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.AvatarBoxUtils;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;
import com.dalrolio.timeline.widget.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The avatar frames (head boxes): the user's own and the free ones first, the locked after. A tap
 * on an unlocked frame makes it the user's frame (user/update headBoxImagePath = the frame id).
 */
public class AvatarSelectActivity extends BaseListActivity {
    /**
     * Id of the frame that shows the chosen mark. It starts as the user's headBoxImagePath and may
     * be null, in which case no row is marked.
     */
    private String chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already built mAdapter through getListAdapter, so onRefresh below has
        // an adapter to fill.
        chosen = UserManager.getInstance().user.getHeadBoxImagePath();
        onRefresh();
    }

    @Override
    protected BaseRecycleViewAdapter getListAdapter() {
        return new BoxAdapter(this);
    }

    @Override
    public void onRefresh() {
        FirebaseManager.getInstance(getApplicationContext()).queryAvatarBox(new IDataChange<List<HeadBox>>() {
            @Override
            public void OnSuccess(List<HeadBox> boxes) {
                // A copy keeps the adapter's rows apart from the list the query returned. A null
                // result hands null to the adapter.
                mAdapter.setDatas(boxes == null ? null : new ArrayList<>(boxes));
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnFailed() {
            }
        });
    }

    /**
     * Left empty because each refresh loads the whole frame list, so there is nothing to append.
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
    }

    /**
     * Only the uid and the frame id are sent. chosen changes only in onSuccess, so a failed update
     * leaves the old mark in place and shows no message.
     */
    private void choose(final HeadBox box) {
        UpdatePersonInfo info = new UpdatePersonInfo();
        info.setUid(UserManager.getInstance().user.getUid());
        info.setHeadBoxImagePath(box.getBoxId());
        HttpController.getInstance().updateUser(info, new TimelineCallback() {
            @Override
            public void onSuccess(String bodyJson) {
                // UserManager's user object is not changed here, only this screen's mark.
                chosen = box.getBoxId();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code, String msgJson) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public static void showActivity(Context context) {
        context.startActivity(new Intent(context, AvatarSelectActivity.class));
    }

    private class BoxAdapter extends BaseRecycleViewAdapter<HeadBox> {

        BoxAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent and false: the parent supplies layout params and the
            // RecyclerView attaches the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.timeline_avatar_box_item, parent, false);
            // The holder is an empty anonymous subclass, so views are looked up by id on every
            // bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every row loads the same user picture. Only the frame, the lock and the chosen mark
            // differ from row to row.
            final HeadBox box = datas.get(position);
            User user = UserManager.getInstance().user;
            PhotoView photo = holder.itemView.findViewById(R.id.headphoto);
            ImagerManager.getInstance().load(AvatarSelectActivity.this, 0, CommonUtils.getHeadPic(user), photo.getAvatarView(), R.drawable.default_headphoto);
            AvatarBoxUtils.load(AvatarSelectActivity.this, photo.getFrameView(), box.getBoxId());
            holder.itemView.findViewById(R.id.lock).setVisibility(box.isLock() ? View.VISIBLE : View.GONE);
            View choice = holder.itemView.findViewById(R.id.choice);
            // When chosen is null, equals returns false, so no row is marked.
            choice.setVisibility(box.getBoxId().equals(chosen) ? View.VISIBLE : View.GONE);
            // A new listener on each bind captures this position's box, so a recycled view acts on
            // its current item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on locked frames are ignored, with no feedback.
                    if (!box.isLock()) {
                        choose(box);
                    }
                }
            });
        }
    }
}
