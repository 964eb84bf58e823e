/*
 * Hands out one MutableLiveData per event name, created on first request and kept for the app's
 * life, so every caller with the same key posts to and observes the same object.
 */
package com.dalrolio.chatservice.model;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide events by name, each a LiveData that screens observe with their lifecycle.
 */
public class LiveDataBus {
    private static final LiveDataBus sInstance = new LiveDataBus();

    private final Map<String, MutableLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBus get() {
        return sInstance;
    }

    /**
     * The class argument only drives the cast and is never checked, so all users of a key must
     * agree on its type.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        MutableLiveData<Object> data = bus.get(key);
        if (data == null) {
            data = new MutableLiveData<>();
            bus.put(key, data);
        }
        return (MutableLiveData<T>) data;
    }
}
