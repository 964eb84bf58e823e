// Stand-in for the SmartFoxServer 2X client API (a vendor jar, not on Maven Central): a typed list.
package com.smartfoxserver.v2.entities.data;

public interface ISFSArray {
    void addUtfString(String value);

    String getUtfString(int index);

    void addInt(int value);

    Integer getInt(int index);

    void addSFSObject(ISFSObject value);

    ISFSObject getSFSObject(int index);

    int size();

    String toJson();
}
