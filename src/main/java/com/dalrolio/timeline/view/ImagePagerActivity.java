/*
 * Reads picture URLs, a start index and an optional ImageSize from the intent and shows them in a
 * ViewPager built in code, one ImageView per page. The adapter creates pages as they come near and
 * removes them as they leave, and each new page starts a load of its URL. startImagePagerActivity
 * writes the three extras that onCreate reads back.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrolio.timeline.manager.ImagerManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post's pictures full screen, one a page, starting at the one tapped; a tap closes it.
 */
public class ImagePagerActivity extends BaseActivity {
    /**
     * Extra keys shared by startImagePagerActivity and onCreate.
     */
    private static final String INTENT_IMGURLS = "imgurls";
    private static final String INTENT_POSITION = "position";
    private static final String INTENT_IMAGESIZE = "imagesize";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> urls = getIntent().getStringArrayListExtra(INTENT_IMGURLS);
        // Null when the caller passed no size. Pages then get no minimum size.
        final ImageSize imageSize = (ImageSize) getIntent().getSerializableExtra(INTENT_IMAGESIZE);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Uses the URL list directly, so the extra must be present.
                // startImagePagerActivity puts one for any list it is given.
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is its own view, because instantiateItem returns the ImageView
                // it added. Identity comparison is therefore enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                if (imageSize != null) {
                    // The width and height are applied as pixel minimums, just as they were
                    // passed.
                    imageView.setMinimumWidth(imageSize.width);
                    imageView.setMinimumHeight(imageSize.height);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The view is added to the container before loading starts and is returned as the
                // page key. destroyItem removes that same object.
                container.addView(imageView);
                ImagerManager.getInstance().load(ImagePagerActivity.this, 2, urls.get(position), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        // Runs after setAdapter, so the ViewPager limits the index to the page range. A missing
        // extra means the first page.
        pager.setCurrentItem(getIntent().getIntExtra(INTENT_POSITION, 0));
    }

    public static void startImagePagerActivity(Context context, List<String> imgUrls, int position, ImageSize imageSize) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // Copied into an ArrayList because the extra is typed ArrayList<String>, which lets
        // callers pass any List.
        intent.putStringArrayListExtra(INTENT_IMGURLS, new ArrayList<>(imgUrls));
        intent.putExtra(INTENT_POSITION, position);
        intent.putExtra(INTENT_IMAGESIZE, imageSize);
        context.startActivity(intent);
    }

    /** The size of the tapped picture, shown while the full picture loads. */
    public static class ImageSize implements Serializable {
        /**
         * The pager in the outer class reads these fields directly. Serializable lets the object
         * travel as an intent extra.
         */
        private final int width;
        private final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
