package com.dalrolio.timeline.view;

import java.util.ArrayList;

/**
 * Callback of a timeline list query.
 */
public interface IDataChangeList<T> {
    void OnSuccess(ArrayList<T> list);

    void OnFailed();
}
