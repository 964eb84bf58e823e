/*
 * Turns a string into the 32-character lower-case hex MD5 of its UTF-8 bytes.
 */
package com.dalrolio.chatservice.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MathUtil {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, e.g. "" gives "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits and prints it unsigned, so 0x0f gives "0f" and
                // -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
