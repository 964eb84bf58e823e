/*
 * Rebuilds a grid of square pictures, three to a row, on each setList, loading every picture by
 * its url. A tap on a picture reports its index in the list to the listener, which is read at tap
 * time.
 */
package com.dalrolio.timeline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.model.PhotoInfo;

import java.util.List;

/**
 * The pictures of a post, three to a row; a tap reports the picture's index.
 */
public class MultiImageView extends LinearLayout {
    private static final int COLUMNS = 3;
    private OnItemClickListener onItemClickListener;

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setList(List<PhotoInfo> list) {
        // The old grid is removed first, so each call shows only the new list; the list must not
        // be null.
        removeAllViews();
        // 96 dp in pixels, the side of each square.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < list.size(); i++) {
            // A new row starts at indexes 0, 3, 6 and so on; 7 pictures give rows of 3, 3 and 1.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams(size, size);
            // The right and top margins are in raw pixels, not dp.
            lp.setMargins(0, 4, 4, 0);
            row.addView(imageView, lp);
            // A final copy of i, so each click reports its own index.
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            ImagerManager.getInstance().load(getContext(), 2, list.get(i).url, imageView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
