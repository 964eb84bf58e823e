/*
 * Turns the children of a Firebase snapshot into TopicTheme objects and sorts them by show order,
 * lowest first. Children that TopicTheme.wrap returns as null are dropped. A missing snapshot, or
 * any exception while reading, is logged and gives an empty list instead. wrapValidThemes then
 * keeps only the themes that report themselves valid.
 */
package com.dalrolio.timeline.utils;

import android.util.Log;

import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.timeline.model.TopicTheme;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TopicThemeUtils {


    private static final String TAG = "TopicThemeUtils";

    public static List<TopicTheme> wrap(DataSnapshot dataSnapshot) {

        try {
            if (dataSnapshot == null || !dataSnapshot.exists()) {
                throw new IllegalArgumentException("DataSnapshot is null or not exist!!!");
            }
            LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "dataSnapshot count:",
                    (int)dataSnapshot.getChildrenCount());

            List<TopicTheme> result = new ArrayList<>();
            Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
            while (iterator.hasNext()){
                DataSnapshot item = iterator.next();
                TopicTheme topicTheme = TopicTheme.wrap(item);
                if(topicTheme == null){
                    continue;
                }
                result.add(topicTheme);
            }

            // The sort is ascending by show order; for example, show orders 3, 1, 2 come out as 1,
            // 2, 3.
            Collections.sort(result, new TopicThemeComparator());

            return result;

        } catch (Exception e) {
            LogUtil.printVariablesWithFuctionName(Log.ERROR, TAG, e);
        }

        return new ArrayList<>();
    }



    /**
     * Returns a new list, so the input is not changed. A null list gives an empty list.
     */
    public static List<TopicTheme> wrapValidThemes(List<TopicTheme> items){
        if(items == null){
            return new ArrayList<>();
        }
        List<TopicTheme> result = new ArrayList<>(items.size());
        for(TopicTheme item: items){
            if(!item.isValid()){
                continue;
            }
            result.add(item);
        }
        return result;
    }


    /**
     * Orders themes by ascending show order and puts null themes after non-null ones; two nulls
     * compare equal.
     */
    private static class TopicThemeComparator implements Comparator<TopicTheme>{

        @Override
        public int compare(TopicTheme newTheme, TopicTheme oldTheme) {
            //相同
            if(newTheme == null){
                if(oldTheme == null){
                    return 0;
                }
                //新的在后面
                return 1;
            }

            if(oldTheme == null){
                //新的在前面
                return -1;
            }

            return newTheme.getShowOrder() - oldTheme.getShowOrder();
        }
    }

}
