package com.dalrolio.chatservice.util;

public interface TranslateListener {
    /**
     * result: the translation, or null when the translation failed.
     */
    void onTranslateFinish(String result);
}
