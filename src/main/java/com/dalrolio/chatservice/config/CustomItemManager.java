package com.dalrolio.chatservice.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The order of the items in the chat's "more" panel from the config (showOrder.chatMoreCell):
 * one list of item names per row.
 */
public class CustomItemManager {

    private static final CustomItemManager sInstance = new CustomItemManager();

    private volatile List<List<String>> customSort = new ArrayList<>();

    public static CustomItemManager getInstance() {
        return sInstance;
    }

    private CustomItemManager() {
    }

    public void setCustomSort(List<List<String>> customSort) {
        this.customSort = customSort;
    }
}
