/*
 * Holds, unchanged, one item of the service's data array: src, sl and dst as parsed by
 * TranslateManager, each empty when absent.
 */
package com.dalrolio.chatservice.translate;

/**
 * One text of a MultiTranslateResult: the original, its language and its translation.
 */
public class TranslateData {
    private final String originalText;
    private final String originalLang;
    /**
     * An empty translateText makes the single-text path report an error and keeps the item out of
     * the cache.
     */
    private final String translateText;

    public TranslateData(String originalText, String originalLang, String translateText) {
        this.originalText = originalText;
        this.originalLang = originalLang;
        this.translateText = translateText;
    }

    public String getOriginalText() {
        return originalText;
    }

    public String getOriginalLang() {
        return originalLang;
    }

    public String getTranslateText() {
        return translateText;
    }
}
