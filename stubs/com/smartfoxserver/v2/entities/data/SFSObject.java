// Stand-in for the SmartFoxServer 2X client API (a vendor jar, not on Maven Central): a typed map that
// reads and writes JSON.
package com.smartfoxserver.v2.entities.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject implements ISFSObject {
    private final Map<String, Object> data = new LinkedHashMap<>();

    public static SFSObject newInstance() {
        return new SFSObject();
    }

    public static SFSObject newFromJsonData(String json) {
        try {
            return fromJson(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static SFSObject fromJson(JSONObject json) throws JSONException {
        SFSObject obj = new SFSObject();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            obj.data.put(key, fromJsonValue(json.get(key)));
        }
        return obj;
    }

    static Object fromJsonValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return fromJson((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return SFSArray.fromJson((JSONArray) value);
        }
        if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
            return ((Long) value).intValue();
        }
        return value;
    }

    static Object toJsonValue(Object value) {
        if (value instanceof SFSObject) {
            return ((SFSObject) value).toJSONObject();
        }
        if (value instanceof SFSArray) {
            return ((SFSArray) value).toJSONArray();
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection<?>) value);
        }
        return value;
    }

    JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : data.entrySet()) {
                json.put(e.getKey(), toJsonValue(e.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public void putUtfString(String key, String value) {
        data.put(key, value);
    }

    @Override
    public String getUtfString(String key) {
        return (String) data.get(key);
    }

    @Override
    public void putInt(String key, int value) {
        data.put(key, value);
    }

    @Override
    public Integer getInt(String key) {
        return (Integer) data.get(key);
    }

    @Override
    public void putBool(String key, boolean value) {
        data.put(key, value);
    }

    @Override
    public Boolean getBool(String key) {
        return (Boolean) data.get(key);
    }

    @Override
    public void putIntArray(String key, Collection<Integer> value) {
        data.put(key, new ArrayList<>(value));
    }

    @Override
    public void putSFSObject(String key, ISFSObject value) {
        data.put(key, value);
    }

    @Override
    public ISFSObject getSFSObject(String key) {
        return (ISFSObject) data.get(key);
    }

    @Override
    public void putSFSArray(String key, ISFSArray value) {
        data.put(key, value);
    }

    @Override
    public ISFSArray getSFSArray(String key) {
        return (ISFSArray) data.get(key);
    }

    @Override
    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    @Override
    public int size() {
        return data.size();
    }

    @Override
    public String toJson() {
        return toJSONObject().toString();
    }
}
