package com.dalrolio.ecg.chatui.data.model.impl.redpackage;

import java.util.List;

/**
 * The game's detail json of a holiday red package: {ext:{redId}, max, total, itemId, itemMax,
 * itemCount, count, sendUid, sendName, sendHeadPic, sendHeadPicVer, addingTime (s),
 * infos:[{uid, name, headPic, headPicVer, time (s), value}]}.
 */
public class HolidayEntry {
    public Ext ext;
    public int max;
    public int total;
    public String itemId;
    public int itemMax;
    public int itemCount;
    public int count;
    public String sendUid;
    public String sendName;
    public String sendHeadPic;
    public int sendHeadPicVer;
    public long addingTime;
    public List<Info> infos;

    public static class Ext {
        public String redId;
    }

    public static class Info {
        public String uid;
        public String name;
        public String headPic;
        public int headPicVer;
        public int time;
        public int value;
    }
}
