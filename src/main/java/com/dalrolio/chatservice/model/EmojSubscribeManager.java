/*
 * Keeps the subscribed image-emoji set that the config server sends. getEmojSubDataByConfig parses
 * the "emoji" JSON into a version and a list of Emoji and swaps that list in whole. The input bar
 * reads the list back through getSubscribedStickers, and getEmojIcon maps a category and id to the
 * matching drawable, all through one lazily created instance.
 */
package com.dalrolio.chatservice.model;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.view.emoj.EmojIcon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscribed image emoji (categories 100, 101): their pictures are the drawables
 * "emoj_<category>_<id>"; the config server's "emoji" section gives the set's version and the
 * subscribed stickers ("subscribe": their codes "category|id").
 */
public class EmojSubscribeManager {
    private static final String TAG = "EmojSubscribeManager";
    private static EmojSubscribeManager instance;

    private int version;
    /**
     * A new list is built and assigned in one step rather than edited in place, so a reader on
     * another thread sees either the whole old list or the whole new one.
     */
    private volatile List<Emoji> stickers = new ArrayList<>();

    public static synchronized EmojSubscribeManager getInstance() {
        if (instance == null) {
            instance = new EmojSubscribeManager();
        }
        return instance;
    }

    public void getEmojSubDataByConfig(String json) {
        try {
            JSONObject config = new JSONObject(json);
            version = config.optInt("version");
            List<Emoji> list = new ArrayList<>();
            JSONArray subscribe = config.optJSONArray("subscribe");
            // A missing "subscribe" array gives an empty list. Bad JSON or a bad entry lands in
            // the catch, which keeps the previous stickers even though version may already be
            // updated.
            for (int i = 0; subscribe != null && i < subscribe.length(); i++) {
                list.add(new Emoji(subscribe.getString(i)));
            }
            stickers = list;
            SDKLog.d(TAG, "emoji subscribe version:" + version + ", stickers:" + list.size());
        } catch (Exception e) {
            SDKLog.e(TAG, "getEmojSubDataByConfig err:", e);
        }
    }

    /**
     * The subscribed stickers that the input bar offers.
     */
    public List<Emoji> getSubscribedStickers() {
        return stickers;
    }

    public EmojIcon getEmojIcon(String category, String id) {
        return new EmojIcon(UIManager.getDrawableId("emoj_" + category + "_" + id));
    }
}
