// Stand-in for the SmartFoxServer 2X client API (a vendor jar, not on Maven Central): a typed map.
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;

public interface ISFSObject {
    void putUtfString(String key, String value);

    String getUtfString(String key);

    void putInt(String key, int value);

    Integer getInt(String key);

    void putBool(String key, boolean value);

    Boolean getBool(String key);

    void putIntArray(String key, Collection<Integer> value);

    void putSFSObject(String key, ISFSObject value);

    ISFSObject getSFSObject(String key);

    void putSFSArray(String key, ISFSArray value);

    ISFSArray getSFSArray(String key);

    boolean containsKey(String key);

    int size();

    String toJson();
}
