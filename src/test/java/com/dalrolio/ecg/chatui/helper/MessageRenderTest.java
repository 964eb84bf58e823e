/*
 * Checks how TextMessageHelper.getText turns a MsgItem into styled text for each kind of message,
 * with a Robolectric-built IF activity as the context. Before each test, startGame installs a
 * small language table, so that equipment ids and dialog templates resolve to known words. message
 * builds the item, and render wraps it in BaseMessage and reads the result as Spanned. colorAt
 * finds the colour of a span that covers exactly one word. The tests then assert on the plain
 * string, on span colours and on the clickable spans.
 */
package com.dalrolio.ecg.chatui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.data.model.impl.message.BaseMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.dalvaria.IF.IF;
import org.dalvaria.util.GameContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What a message row shows: its text and the spans on it, per kind of message. */
@RunWith(RobolectricTestRunner.class)
public class MessageRenderTest {

    private IF game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(IF.class).setup().get();
        // The base GameContext.LANGUAGE table is copied and extended rather than replaced. The
        // added keys are the ones the messages below refer to: "200100" in the equipment message,
        // "111660" as its template and "300001" as the rally dialog.
        Map<String, String> lang = new HashMap<>(GameContext.LANGUAGE);
        lang.put("200100", "Dragon Sword");
        lang.put("111660", "{0} shared");
        lang.put("300001", "{0} and {1} rally");
        LanguageManager.initChatLanguage(lang);
    }

    /**
     * Package-visible and static so that MessageTapTest builds its items the same way. The sender
     * uid is fixed at "u2", which MessageTapTest relies on when it stores that user. attachment
     * goes into attachmentId, where the common, rally and share kinds carry their JSON.
     */
    static MsgItem message(int post, String msg, String attachment) {
        MsgItem item = new MsgItem("u2", true, false, 0, post, msg, 0);
        item.attachmentId = attachment;
        return item;
    }

    private Spanned render(MsgItem item) {
        // The cast assumes getText returns a Spanned for every kind used here; a plain String
        // would throw ClassCastException.
        return (Spanned) TextMessageHelper.getText(game, new TextView(game), BaseMessage.wrap(item));
    }

    /**
     * Counts only a span that starts and ends exactly on the first occurrence of word, so a wider
     * span over it, such as a whole-text colour, is ignored. It returns 0 when no such span
     * exists. word is expected to be present in the text.
     */
    private static int colorAt(Spanned text, String word) {
        int start = text.toString().indexOf(word);
        for (ForegroundColorSpan span : text.getSpans(start, start + word.length(), ForegroundColorSpan.class)) {
            if (text.getSpanStart(span) == start && text.getSpanEnd(span) == start + word.length()) {
                return span.getForegroundColor();
            }
        }
        return 0;
    }

    @Test
    public void equipmentNameInItsQualityColour() {
        // In "3|200100", the second field is resolved through the language table to "Dragon Sword"
        // and filled into "{0} shared". The colour assert pins the colour that the name alone
        // gets.
        Spanned text = render(message(MsgItem.POST_EQUIP_SHARE, "3|200100", null));
        assertTrue(text.toString(), text.toString().contains("Dragon Sword shared"));
        assertEquals(0xFFAF49EA, colorAt(text, "Dragon Sword"));
    }

    @Test
    public void coordinateIsALink() {
        // Only "123:456" is expected to become a link: exactly one ClickableSpan, whose range is
        // exactly those seven characters.
        Spanned text = render(message(MsgItem.POST_NORMAL, "meet at 123:456", null));
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("123:456", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
    }

    @Test
    public void commonMessageFillsItsWordsAndColours() {
        // replaceWords fill {0} and {1} in order, so "{0} won the {1}" becomes "Bob won the cup".
        // "#00FF00" is read as opaque 0xFF00FF00 for "Bob" alone, and textColor covers the whole
        // string. "cup" has no colour of its own. clickInfo yields exactly one clickable span.
        Spanned text = render(message(MsgItem.POST_COMMON, "{0} won the {1}",
                "{\"contentInfo\":{\"textColor\":\"#112233\",\"clickInfo\":{\"jumpType\":1,\"param\":\"event\"},"
                        + "\"replaceWords\":[{\"content\":\"Bob\",\"color\":\"#00FF00\"},{\"content\":\"cup\"}]}}"));
        assertEquals("Bob won the cup", text.toString());
        assertEquals(0xFF00FF00, colorAt(text, "Bob"));
        assertEquals(0xFF112233, colorAt(text, "Bob won the cup"));
        assertEquals(1, text.getSpans(0, text.length(), ClickableSpan.class).length);
    }

    @Test
    public void rallyNamesAreMarked() {
        // The kind is given as the raw number 9. Dialog key "300001" resolves to "{0} and {1}
        // rally", filled from params, and each name in nameList must get its own colour span.
        // endsWith allows text in front of the sentence.
        Spanned text = render(message(9, "rally", "{\"dialog\":\"300001\",\"params\":[\"Ann\",\"Ben\"],\"nameList\":[\"Ann\",\"Ben\"]}"));
        assertTrue(text.toString(), text.toString().endsWith("Ann and Ben rally"));
        assertTrue(colorAt(text, "Ann") != 0 && colorAt(text, "Ben") != 0);
    }

    @Test
    public void mentionIsColoured() {
        // The mention starts at index 3 of "hi @Tom go", where '@' sits. atNameText carries a
        // trailing space, yet the check needs a span exactly on "@Tom" without it.
        MsgItem item = message(MsgItem.POST_NORMAL, "hi @Tom go", null);
        InputAtContent at = new InputAtContent();
        at.setUid("u3");
        at.setAtNameText("@Tom ");
        at.setStartPos(3);
        item.inputAtList = Collections.singletonList(at);
        assertTrue(colorAt(render(item), "@Tom") != 0);
    }
}
