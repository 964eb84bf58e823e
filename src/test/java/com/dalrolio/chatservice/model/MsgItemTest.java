/*
 * Builds MsgItems that differ only in their post value and checks what MsgItem derives from it,
 * from attachmentId JSON and from createTime against TimeManager's clock. Times here are in
 * seconds: getCurrentTime is offset by seconds, and by hours times 3600.
 */
package com.dalrolio.chatservice.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules a message's kind, end time and red-package state follow. */
@RunWith(RobolectricTestRunner.class)
public class MsgItemTest {

    /**
     * The sender "u1", the text and the zero fields are fixed, so each assertion depends on the
     * post alone.
     */
    private static MsgItem item(int post) {
        return new MsgItem("u1", false, false, 0, post, "text", 0);
    }

    @Test
    public void kindsByPost() {
        // Horn posts count as system messages, while normal and alliance posts do not.
        assertTrue(item(MsgItem.POST_HORN).isSystemMessage());
        assertFalse(item(MsgItem.POST_NORMAL).isSystemMessage());
        assertFalse(item(MsgItem.POST_ALLIANCE_ALL).isSystemMessage());
        assertTrue(item(MsgItem.POST_GAME_SHARE_WAIT).isGameShareMessage());
        assertFalse(item(MsgItem.POST_GAME_SHARE).isGameShareWaitMessage());
        // A post value one past POST_AUDIO is treated as invalid, while an alliance post is not.
        assertTrue(item(MsgItem.POST_AUDIO + 1).isVersionInvalid());
        assertFalse(item(MsgItem.POST_ALLIANCE_ALL).isVersionInvalid());
        assertTrue(item(MsgItem.POST_EQUIP_SHARE).canNotShowTranslateQuickActionMenu());
        assertFalse(item(MsgItem.POST_ALLIANCE_ALL).canNotShowTranslateQuickActionMenu());
    }

    @Test
    public void commonMessageExpiresAtItsEndTime() {
        int now = TimeManager.getInstance().getCurrentTime();
        MsgItem ended = item(MsgItem.POST_COMMON);
        // endTime sits in endTimeInfo inside the attachmentId JSON, in seconds like
        // getCurrentTime. Ten seconds ago is past, and 600 seconds ahead is not.
        ended.attachmentId = "{\"endTimeInfo\":{\"endTime\":" + (now - 10) + "}}";
        MsgItem running = item(MsgItem.POST_COMMON_SYS);
        running.attachmentId = "{\"endTimeInfo\":{\"endTime\":" + (now + 600) + "}}";
        MsgItem text = item(MsgItem.POST_NORMAL);
        // The same past endTime on a normal post does not expire it. A common post with no
        // attachment does not expire either.
        text.attachmentId = ended.attachmentId;

        assertTrue(ended.isExpire());
        assertFalse(running.isExpire());
        assertFalse(text.isExpire());
        assertFalse(item(MsgItem.POST_COMMON).isExpire());
    }

    @Test
    public void unopenedRedPackageExpiresAfterItsHours() {
        int now = TimeManager.getInstance().getCurrentTime();
        MsgItem old = item(MsgItem.POST_RED_PACKAGE);
        old.messageState = MsgItem.RED_PACKAGE_UNHANDLE;
        // Created 25 hours ago, this one expires, while the one created one hour ago does not, so
        // the limit lies between them.
        old.createTime = now - 25 * 3600;
        MsgItem fresh = item(MsgItem.POST_RED_PACKAGE);
        fresh.messageState = MsgItem.RED_PACKAGE_UNHANDLE;
        fresh.createTime = now - 3600;

        // The call changes messageState in place only for the old package, and the fresh one stays
        // RED_PACKAGE_UNHANDLE.
        old.handleRedPackageFinishState();
        fresh.handleRedPackageFinishState();

        assertEquals(MsgItem.RED_PACKAGE_EXPIRED, old.messageState);
        assertEquals(MsgItem.RED_PACKAGE_UNHANDLE, fresh.messageState);
    }
}
