/*
 * Turns a Firebase snapshot of avatar frames into HeadBox items sorted by show order, and records
 * a chosen-path string from the same snapshot in a static field. wrapUserAvatarBoxs collects the
 * child keys a user holds into a map. merger uses that map to unlock free and held boxes and put
 * them ahead of the locked ones. load fetches a frame image with Glide from a URL whose first
 * segment depends on the package name. getBoxChoicePath returns null until wrap has seen a
 * matching child.
 */
package com.dalrolio.timeline.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.timeline.model.HeadBox;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AvatarBoxUtils {

    private static final String TAG = "AvatarBoxUtils";
    private static final String AVATAR_BOX_URL = "https://assets.avatar-cdn.example/%s/forum/image/%s";
    private static final String BOX_CHOICE_KEY = "";
    private static final String BOX_LIST_KEY = "list";

    /**
     * Shared by all callers and set only by wrap; it keeps the last value seen, because a later
     * snapshot without a matching child leaves it unchanged.
     */
    private static String sBoxChoicePath;

    /**
     * Reads the top-level children once, picking up the choice path and the entries under the list
     * child. Any exception, including the one thrown for a null or missing snapshot, is logged and
     * turned into an empty list, so callers never receive null.
     */
    public static List<HeadBox> wrap(DataSnapshot dataSnapshot) {

        try {

            if (dataSnapshot == null || !dataSnapshot.exists()) {
                throw new IllegalArgumentException("DataSnapshot is null or not exist!!!");
            }
            LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "dataSnapshot count:",
                    (int) dataSnapshot.getChildrenCount());

            List<HeadBox> newBoxs = new ArrayList<>();
            for (DataSnapshot data : dataSnapshot.getChildren()) {
                if (data == null || data.getValue() == null) {
                    continue;
                }

                if (BOX_CHOICE_KEY.equals(data.getKey())) {
                    sBoxChoicePath = data.getValue(String.class);
                }

                if (BOX_LIST_KEY.equals(data.getKey())) {
                    for (DataSnapshot node : data.getChildren()) {
                        if (node == null || node.getValue() == null) {
                            continue;
                        }
                        String key = node.getKey();
                        // A null result from GsonUtil skips this entry instead of failing the
                        // whole list.
                        HeadBox box = GsonUtil.fromJson(node, HeadBox.class);
                        if (box == null) {
                            continue;
                        }

                        // The node key becomes the box id, which merger matches against the keys
                        // built by wrapUserAvatarBoxs.
                        box.setBoxId(key);
                        newBoxs.add(box);
                    }
                }
            }

            Collections.sort(newBoxs, new HeadBoxComparator());

            return newBoxs;
        } catch (Exception e) {
            Log.e(TAG, "wrap error:", e);
            return new ArrayList<>();
        }
    }

    /**
     * Maps each non-empty child key to the given uid. merger only checks the keys, so the uid
     * value plays no part there. A null or missing snapshot gives an empty map.
     */
    public static HashMap<String, String> wrapUserAvatarBoxs(String uid, DataSnapshot dataSnapshot) {
        HashMap<String, String> userBoxs = new HashMap<>();
        if (dataSnapshot == null || !dataSnapshot.exists()) {
            return userBoxs;
        }
        LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "dataSnapshot count:",
                (int) dataSnapshot.getChildrenCount());
        for (DataSnapshot data : dataSnapshot.getChildren()) {
            if (data == null || TextUtils.isEmpty(data.getKey())) {
                continue;
            }
            userBoxs.put(data.getKey(), uid);
        }
        return userBoxs;
    }

    /**
     * Splits the list into unlocked boxes (free, or whose id is a key in userBoxs) and the rest,
     * sorts each part by show order and returns the unlocked part first. It changes its input:
     * unlocked boxes get their lock cleared and are removed from freeBoxs. A null or empty list is
     * returned as is. Example: free A order 3, owned B order 1, locked C order 2 gives B, A, C.
     */
    public static List<HeadBox> merger(List<HeadBox> freeBoxs, HashMap<String, String> userBoxs) {

        if (freeBoxs == null || freeBoxs.isEmpty()) {
            return freeBoxs;
        }

        List<HeadBox> userOwnBoxs = new ArrayList<>(freeBoxs.size());
        for (Iterator<HeadBox> it = freeBoxs.iterator(); it.hasNext(); ) {
            HeadBox box = it.next();
            if (box.isFree() || (userBoxs != null && userBoxs.containsKey(box.getBoxId()))) {
                box.setLock(false);
                userOwnBoxs.add(box);
                // Removing through the iterator allows deleting while looping; removing from the
                // list directly would throw ConcurrentModificationException.
                it.remove();
            }
        }

        List<HeadBox> newList = new ArrayList<>(freeBoxs.size());
        Collections.sort(userOwnBoxs, new HeadBoxComparator());
        Collections.sort(freeBoxs, new HeadBoxComparator());
        newList.addAll(userOwnBoxs);
        newList.addAll(freeBoxs);

        return newList;
    }

    private static String getAvatarBoxUrl(Context context, String imagePath) {
        // Only the package name decides which fixed first path segment goes into the URL.
        if (context.getPackageName().contains("inner")) {
            return String.format(AVATAR_BOX_URL, "111111", imagePath);
        }else {
            return String.format(AVATAR_BOX_URL, "", imagePath);
        }
    }

    public static String getBoxChoicePath(){
        return sBoxChoicePath;
    }

    /**
     * Skips loading for a null context or a finishing Activity. Any exception from Glide is logged
     * and swallowed, so a failed load leaves the ImageView unchanged.
     */
    public static void load(Context context, ImageView imageView, String imagePath) {
        try {
            if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return;
            }

            Glide.with(context)
                    .load(getAvatarBoxUrl(context, imagePath))
                    .into(imageView);
        } catch (Exception e) {
            Log.e(TAG, "load error:", e);
        }
    }

    /**
     * Orders by ascending getShowOrder and puts nulls last.
     */
    private static class HeadBoxComparator implements Comparator<HeadBox> {

        @Override
        public int compare(HeadBox o1, HeadBox o2) {
            // A null box sorts after any non-null one, and two nulls compare equal.
            if (o1 == null) {
                return o2 == null ? 0 : 1;
            }

            if (o2 == null) {
                return -1;
            }

            return o1.getShowOrder() - o2.getShowOrder();
        }
    }
}
