package com.dalrolio.chatservice.chatui.file;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMD5 {

    private static final String TAG = "FileMD5";

    /**
     * Lower-case hex MD5 of the file's content, or null when it cannot be read.
     */
    public static String calculateMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            SDKLog.e(TAG, "calculateMD5 err:", e);
            return null;
        }
    }

    /**
     * True when the file's MD5 equals md5 (case ignored); false for an empty md5 or an unreadable
     * file.
     */
    public static boolean checkMD5(String md5, File file) {
        if (md5 == null || md5.isEmpty()) {
            return false;
        }
        return md5.equalsIgnoreCase(calculateMD5(file));
    }
}
