package com.hcg.cok;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the game's StorageAdapter: the root of the shared storage.
 */
public class StorageAdapter {

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}
