/*
 * Replaces emoji code points in a Spannable with ImageSpans drawn from the app's drawables, and
 * tests whether a text holds only emoji. setConfig stores the configured version, and isSupport is
 * true only for a version above zero. Resource ids are cached per code point, including 0 for
 * missing images, until reinstall clears the cache. replaceWithImages and reinstall share that
 * cache under the instance lock.
 */
package com.dalrolio.chatservice.emoj;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws emoji in text with the app's emoji images (drawables "emoji_<code point hex>"), once the
 * config server has named an emoji version.
 */
public class EmojiManager {
    private static final String TAG = "EmojiManager";
    private static EmojiManager instance;

    private int version;
    private int redPointShowTimes;
    private final Map<Integer, Integer> drawableIds = new HashMap<>();

    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    public void setConfig(int version, int redPointShowTimes) {
        this.version = version;
        this.redPointShowTimes = redPointShowTimes;
    }

    /**
     * Forgets the images looked up so far, so a new emoji set is read afresh.
     */
    public synchronized void reinstall() {
        drawableIds.clear();
    }

    public boolean isSupport() {
        return version > 0;
    }

    public synchronized void replaceWithImages(Context context, Spannable text, float width, float height) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Old image spans are removed first, so a second pass over the same text does not stack
        // images.
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            text.removeSpan(span);
        }
        String str = text.toString();
        for (int i = 0; i < str.length(); ) {
            // The loop walks by code point: U+1F600 takes two chars, so its span covers i to i +
            // 2.
            int cp = str.codePointAt(i);
            int len = Character.charCount(cp);
            if (isEmoji(cp)) {
                Integer id = drawableIds.get(cp);
                if (id == null) {
                    // For example, U+1F600 looks up "emoji_1f600", since toHexString writes
                    // lowercase; getIdentifier gives 0 when no such drawable exists.
                    id = context.getResources().getIdentifier("emoji_" + Integer.toHexString(cp), "drawable", context.getPackageName());
                    // A 0 is cached too, so a missing image is not looked up again.
                    drawableIds.put(cp, id);
                }
                if (id != 0) {
                    try {
                        Drawable d = context.getResources().getDrawable(id);
                        // Width and height are truncated to whole pixels.
                        d.setBounds(0, 0, (int) width, (int) height);
                        text.setSpan(new ImageSpan(d), i, i + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        SDKLog.e(TAG, "replaceWithImages err:", e);
                    }
                }
            }
            i += len;
        }
    }

    private static boolean isEmoji(int cp) {
        // Besides the two blocks, any code point of type OTHER_SYMBOL counts, so a symbol such as
        // © passes as emoji.
        return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || Character.getType(cp) == Character.OTHER_SYMBOL;
    }

    /**
     * True for a text of emoji only (joiners, variation selectors and spaces between them allowed).
     */
    public static boolean isOnlyEmojis(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        boolean hasEmoji = false;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (isEmoji(cp)) {
                hasEmoji = true;
            } else if (cp != 0x200D && cp != 0x20E3 && !(cp >= 0xFE00 && cp <= 0xFE0F) && !Character.isWhitespace(cp)) {
                return false;
            }
            i += Character.charCount(cp);
        }
        return hasEmoji;
    }
}
