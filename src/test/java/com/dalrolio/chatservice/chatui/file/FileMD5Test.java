/*
 * Checks that FileMD5.checkMD5 accepts only the digest of the file's bytes.
 */
package com.dalrolio.chatservice.chatui.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The MD5 check that accepts or rejects downloaded voice, splash and skin files. */
public class FileMD5Test {

    @Test
    public void checkMatchesContentOnly() throws Exception {
        File file = File.createTempFile("md5", ".bin");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        // The digest of the three bytes written; the next one differs in its last digit, and an
        // empty expected digest must not match either.
        assertTrue(FileMD5.checkMD5("900150983CD24FB0D6963F7D28E17F72", file));
        assertFalse(FileMD5.checkMD5("900150983cd24fb0d6963f7d28e17f73", file));
        assertFalse(FileMD5.checkMD5("", file));
        file.delete();
    }
}
