/*
 * Timeline row for text posts. initSubView inflates the text body into the ViewStub and hides its
 * text view, and update writes the item's span into that view after the base header is bound.
 */
package com.dalrolio.timeline.view.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewStub;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.widget.ActionTextView;

public class TextViewHolder extends BaseTimelineViewHolder {
    private Context mcontext;
    public ActionTextView contentTextView;

    public TextViewHolder(Context context, View istemView, String mSortType) {
        super(context, istemView, TYPE_IMAGE,mSortType);
        mcontext = context;
    }

    @Override
    public void initSubView(int itemType, ViewStub libStub) {
        // A missing stub fails construction.
        if (libStub != null) {
            libStub.setLayoutResource(R.layout.viewstub_txtbody);
            View inflate = libStub.inflate();
            ActionTextView view =inflate.findViewById(R.id.textview);
            if (view != null) {
                contentTextView = view;
            }
            view.setVisibility(View.GONE);
        } else {
            throw new IllegalArgumentException("viewStub is null...");
        }
    }

    @Override
    public void update(TimelineItem timelineItem,int position) {
        super.update(timelineItem,position);
        if (timelineItem == null) {
            return;
        }
        // Only a non-empty span is written, with clickable links. An empty span leaves the view's
        // current text.
        if (!TextUtils.isEmpty(timelineItem.getTextSpan())) {
            contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            contentTextView.setText(timelineItem.getTextSpan());
        }
    }
}
