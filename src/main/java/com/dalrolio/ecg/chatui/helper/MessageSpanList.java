/*
 * Holds a message string plus a list of words to colour, and later lays foreground colour spans
 * over a SpannableStringBuilder's text. Words are recorded by append or by the three-argument
 * constructor. appendColorSpan then turns each word's colour code into a colour through getColor
 * and searches the builder's text for the word. It colours the first match, or every
 * non-overlapping match when the word's all flag is set, and skips words whose code gives no
 * colour.
 */
package com.dalrolio.ecg.chatui.helper;

import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.dalrolio.chatservice.chatui.mamager.UIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A message's text and the words in it that get a colour: an item name in its quality colour
 * (0 white .. 5 gold), the alliance-all prefix (9999), rally members (9998). -1 is no colour.
 */
public class MessageSpanList {

    public static final int COLOR_ALLIANCE_ALL = 9999;
    public static final int COLOR_RALLY_NAME = 9998;

    private static final String[] QUALITY_COLORS = {"#C7BEB3", "#56E578", "#4599F8", "#AF49EA", "#E8772D", "#EDD538"};
    private static final String RALLY_NAME_COLOR = "#4599F8";

    public String message;
    private final List<Word> mWords = new ArrayList<>();

    public MessageSpanList(String message) {
        this.message = message;
    }

    public MessageSpanList(String message, String word, int color) {
        this(message);
        append(word, color, false);
    }

    /**
     * all: every place of the word gets the colour, else the first.
     */
    public void append(String word, int color, boolean all) {
        mWords.add(new Word(word, color, all));
    }

    public void appendColorSpan(SpannableStringBuilder span) {
        if (span == null) {
            return;
        }
        String text = span.toString();
        for (Word word : mWords) {
            Integer color = getColor(word.color);
            if (color == null || TextUtils.isEmpty(word.word)) {
                continue;
            }
            // Searches the builder's text, not the message field, so spans land on positions in
            // what the view shows; a word absent there gets no span.
            int start = text.indexOf(word.word);
            while (start >= 0) {
                int end = start + word.word.length();
                span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search starts at end, so matches never overlap: "aa" in "aaaa" is
                // coloured at 0 and at 2.
                start = word.all ? text.indexOf(word.word, end) : -1;
            }
        }
    }

    private static Integer getColor(int color) {
        if (color == COLOR_ALLIANCE_ALL) {
            int resId = UIManager.getColorId("ecg_chatui_chat_alliance_all_text_color");
            // A zero resource id means the colour name wasn't found; null makes the caller skip
            // the word uncoloured.
            return resId == 0 ? null : UIManager.getContext().getResources().getColor(resId);
        }
        if (color == COLOR_RALLY_NAME) {
            return Color.parseColor(RALLY_NAME_COLOR);
        }
        // Code 3 picks the fourth entry; codes of 6 or more, and negatives such as -1, fall
        // through to null.
        if (color >= 0 && color < QUALITY_COLORS.length) {
            return Color.parseColor(QUALITY_COLORS[color]);
        }
        return null;
    }

    private static class Word {
        final String word;
        final int color;
        final boolean all;

        Word(String word, int color, boolean all) {
            this.word = word;
            this.color = color;
            this.all = all;
        }
    }
}
