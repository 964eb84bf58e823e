package com.dalrolio.chatservice.model;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.view.emoj.EmojIcon;

import org.json.JSONObject;

/**
 * Subscribed image emoji (categories 100, 101): their pictures are the drawables
 * "emoj_<category>_<id>"; the config server's "emoji" section gives the set's version.
 */
public class EmojSubscribeManager {
    private static final String TAG = "EmojSubscribeManager";
    private static EmojSubscribeManager instance;

    private int version;

    public static synchronized EmojSubscribeManager getInstance() {
        if (instance == null) {
            instance = new EmojSubscribeManager();
        }
        return instance;
    }

    public void getEmojSubDataByConfig(String json) {
        try {
            version = new JSONObject(json).optInt("version");
            SDKLog.d(TAG, "emoji subscribe version:" + version);
        } catch (Exception e) {
            SDKLog.e(TAG, "getEmojSubDataByConfig err:", e);
        }
    }

    public EmojIcon getEmojIcon(String category, String id) {
        return new EmojIcon(UIManager.getDrawableId("emoj_" + category + "_" + id));
    }
}
