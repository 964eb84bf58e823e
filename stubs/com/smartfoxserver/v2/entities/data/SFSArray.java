// Stand-in for the SmartFoxServer 2X client API (a vendor jar, not on Maven Central): a typed list that
// reads and writes JSON.
package com.smartfoxserver.v2.entities.data;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class SFSArray implements ISFSArray {
    private final List<Object> data = new ArrayList<>();

    public static SFSArray newInstance() {
        return new SFSArray();
    }

    static SFSArray fromJson(JSONArray json) throws JSONException {
        SFSArray arr = new SFSArray();
        for (int i = 0; i < json.length(); i++) {
            arr.data.add(SFSObject.fromJsonValue(json.get(i)));
        }
        return arr;
    }

    JSONArray toJSONArray() {
        JSONArray json = new JSONArray();
        for (Object value : data) {
            json.put(SFSObject.toJsonValue(value));
        }
        return json;
    }

    @Override
    public void addUtfString(String value) {
        data.add(value);
    }

    @Override
    public String getUtfString(int index) {
        return (String) data.get(index);
    }

    @Override
    public void addInt(int value) {
        data.add(value);
    }

    @Override
    public Integer getInt(int index) {
        return (Integer) data.get(index);
    }

    @Override
    public void addSFSObject(ISFSObject value) {
        data.add(value);
    }

    @Override
    public ISFSObject getSFSObject(int index) {
        return (ISFSObject) data.get(index);
    }

    @Override
    public int size() {
        return data.size();
    }

    @Override
    public String toJson() {
        return toJSONArray().toString();
    }
}
