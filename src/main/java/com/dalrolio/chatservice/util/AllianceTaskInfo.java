package com.dalrolio.chatservice.util;

/**
 * One task of an alliance-task share message (fastjson bean).
 */
public class AllianceTaskInfo {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
