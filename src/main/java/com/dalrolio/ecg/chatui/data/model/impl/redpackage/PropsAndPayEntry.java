package com.dalrolio.ecg.chatui.data.model.impl.redpackage;

import java.util.List;

/**
 * The game's detail json of a props, pay or common red package: {info:{id, count, receiveCount,
 * goldCount, uid, name, headPic, headPicVer, time, itemType, itemId}, ext:{serverId}, status,
 * records:[{uid, name, headPic, headPicVer, time, value}]}.
 */
public class PropsAndPayEntry {
    public Info info;
    public Ext ext;
    public int status;
    public List<Record> records;

    public static class Info {
        public String id;
        public int count;
        public int receiveCount;
        public int goldCount;
        public String uid;
        public String name;
        public String headPic;
        public int headPicVer;
        public long time;
        public int itemType;
        public String itemId;
    }

    public static class Ext {
        public int serverId;
    }

    public static class Record {
        public String uid;
        public String name;
        public String headPic;
        public int headPicVer;
        public long time;
        public int value;
    }
}
