package com.dalrolio.timeline.utils;

import com.dalrolio.timeline.model.User;

/**
 * Paths of user pictures in the image host.
 */
public class CommonUtils {

    /** The head picture under userhead/: "&lt;uid&gt;_&lt;headPicVer&gt;.jpg". */
    public static String getHeadPic(User user) {
        if (user == null) {
            return "";
        }
        return user.getUid() + "_" + user.getHeadPicVer() + ".jpg";
    }
}
