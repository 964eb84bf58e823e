/*
 * Lists every gallery picture newest first, in a three-column grid. A tap adds the path to the
 * selection or takes it out; a selected cell shows a green tint. The button returns the selected
 * paths, in tap order, as the result under the shared extra key and closes the screen. The path
 * list is filled once in onCreate and not reloaded.
 */
package com.dalrolio.timeline.widget.multi_image_selector;

import android.app.Activity;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dalrolio.chatservice.model.LanguageManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The gallery's pictures, newest first, in a grid; a tap marks or unmarks one (at most the count
 * asked for), the button hands back the marked paths.
 */
public class MultiImageSelectorActivity extends Activity {
    /**
     * The paths read from the gallery, in grid order.
     */
    private final ArrayList<String> images = new ArrayList<>();
    /**
     * The chosen paths in the order they were tapped, which is the order returned.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no count in the intent, up to 9 pictures can be chosen.
        maxCount = getIntent().getIntExtra(MultiImageSelector.EXTRA_SELECT_COUNT, 9);
        // The paths are read on the main thread before the screen is built.
        loadImages();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText(LanguageManager.getLangByKey("112172"));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The list may be empty if nothing was tapped; the result is still RESULT_OK.
                data.putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(done);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView == null ? new ImageView(MultiImageSelectorActivity.this) : (ImageView) convertView;
                // The cell height is 300 raw pixels and the width fills the column.
                view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Selection is checked by path on each draw; a matching cell gets a translucent
                // green tint, others get none.
                view.setColorFilter(selected.contains(images.get(position)) ? 0x6600AA00 : Color.TRANSPARENT);
                Glide.with(MultiImageSelectorActivity.this).load(new File(images.get(position))).into(view);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // A tap on a selected path frees its slot. A new path is added only below the
                // limit: with maxCount 2 and two chosen, a third tap does nothing.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < maxCount) {
                    selected.add(path);
                }
                // A full refresh redraws every cell, so the tint follows the new selection.
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(grid);
        setContentView(root);
    }

    private void loadImages() {
        // Only the file path column is asked for, newest first by the date added.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // With no cursor the grid stays empty and the button returns an empty list.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column 0 is the file path, the only column requested.
            images.add(cursor.getString(0));
        }
        // Closed once all rows are read.
        cursor.close();
    }
}
