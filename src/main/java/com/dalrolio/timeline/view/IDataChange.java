package com.dalrolio.timeline.view;

/**
 * Callback of one timeline query or write.
 */
public interface IDataChange<T> {
    void OnSuccess(T obj);

    void OnFailed();
}
