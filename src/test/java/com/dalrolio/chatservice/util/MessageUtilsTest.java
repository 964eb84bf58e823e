/*
 * Checks how MessageUtils.getMessageType maps post values to server message types, including that
 * 0 and an unmapped large value both give the text type.
 */
package com.dalrolio.chatservice.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Post-to-type mapping of messages sent to the chat server. */
public class MessageUtilsTest {

    @Test
    public void postsMapToServerTypes() {
        assertEquals(MessageUtils.TYPE_TEXT, MessageUtils.getMessageType(0));
        assertEquals(MessageUtils.TYPE_TEXT, MessageUtils.getMessageType(999999));
        assertEquals(MessageUtils.TYPE_VOICE, MessageUtils.getMessageType(501));
        assertEquals(MessageUtils.TYPE_SYSTEM, MessageUtils.getMessageType(12));
    }
}
