/*
 * Draws two vote arrows, up and down, whose lit state comes either from the stored vote through
 * update or from taps. A tap flips the tapped arrow, always clears the other one, and repaints
 * both through show. Only the tapped arrow's new state then goes to the listener, so a switch from
 * down to up reports just onUpVoteClick(true). The selected flag of each arrow is the vote state
 * itself, and show is the one place that keeps selection and colour in step.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolio.timeline.manager.CommentManager;
import com.dalrolio.timeline.model.CommentItem;

/**
 * Up and down vote of a comment, lit from the user's votes; a tap turns one on (the other off)
 * or off again and tells the listener the new state.
 */
public class VoteLayout extends LinearLayout {
    private final TextView up;
    private final TextView down;
    private Listener listener;

    public VoteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        up = new TextView(context);
        up.setText("\u25B2");
        up.setPadding(16, 0, 16, 0);
        down = new TextView(context);
        down.setText("\u25BC");
        down.setPadding(16, 0, 16, 0);
        addView(up);
        addView(down);
        up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read before show changes it. An unselected up arrow gives true (vote
                // on), a selected one gives false (vote off).
                boolean voted = !up.isSelected();
                show(voted, false);
                if (listener != null) {
                    listener.onUpVoteClick(voted);
                }
            }
        });
        down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean voted = !down.isSelected();
                // Up is forced off whatever its state, so the two arrows are never lit together
                // after a tap.
                show(false, voted);
                if (listener != null) {
                    listener.onDownVoteClick(voted);
                }
            }
        });
    }

    public void update(CommentItem item) {
        // A stored 1 lights up and a stored -1 lights down; any other value, such as 0, leaves
        // both grey.
        int vote = CommentManager.getInstance(getContext()).getVote(item.getId());
        show(vote == 1, vote == -1);
    }

    private void show(boolean upVoted, boolean downVoted) {
        up.setSelected(upVoted);
        up.setTextColor(upVoted ? Color.RED : Color.GRAY);
        down.setSelected(downVoted);
        down.setTextColor(downVoted ? Color.BLUE : Color.GRAY);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onUpVoteClick(boolean isVoted);

        void onDownVoteClick(boolean isDownVoted);
    }
}
