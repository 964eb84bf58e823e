/*
 * Timeline row for posts with photos. The base class binds the shared header, initSubView inflates
 * the image body into the ViewStub, and update fills the MultiImageView grid and opens a
 * full-screen pager when a photo is tapped.
 */
package com.dalrolio.timeline.view.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.model.PhotoInfo;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.view.ImagePagerActivity;
import com.dalrolio.timeline.widget.MultiImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageViewHolder extends BaseTimelineViewHolder {
    private Context mcontext;
    public MultiImageView multiImageView;

    public ImageViewHolder(Context context, View istemView, String mSortType) {
        super(context, istemView, TYPE_IMAGE,mSortType);
        this.mcontext = context;
    }

    @Override
    public void initSubView(int itemType, ViewStub libStub) {
        // A missing stub fails construction. If the inflated body has no grid view, multiImageView
        // stays null.
        if (libStub != null) {
            libStub.setLayoutResource(R.layout.viewstub_imgbody);
            View inflate = libStub.inflate();
            MultiImageView view = inflate.findViewById(R.id.multiImagView);
            if (view != null) {
                multiImageView = view;
            }
        } else {
            throw new IllegalArgumentException("viewStub is null...");
        }
    }

    /**
     * The shared header is bound first. Without photos the grid is hidden.
     */
    @Override
    public void update(TimelineItem timelineItem,int position) {
        // The header is bound first and handles a null item itself; the early return below then
        // skips the grid.
        super.update(timelineItem,position);
        if (timelineItem == null) {
            return;
        }
        final List<PhotoInfo> photos = timelineItem.getMediaInfo();
        if (photos != null && photos.size() > 0) {
            multiImageView.setVisibility(View.VISIBLE);
            multiImageView.setList(photos);
            multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The tapped cell's measured size is passed to the pager. previewList holds
                    // every photo url in list order, so the tapped position points at the same
                    // photo in the pager.
                    ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight());
                    List<String> previewList = new ArrayList<>();
                    //获取大图集合
                    for (PhotoInfo photo : photos) {
                        previewList.add(photo.url);
                    }


                    ImagePagerActivity.startImagePagerActivity(itemView.getContext(), previewList, position, imageSize);
                }
            });
        } else {
            multiImageView.setVisibility(View.GONE);
        }
    }
}
