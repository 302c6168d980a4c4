package com.ta.utdid2.c.storage;

import java.io.File;

/**
 * A folder holding FilePrefs files, one file per name.
 */
public class FileStore {
    private final File mDir;

    public FileStore(String dirPath) {
        mDir = new File(dirPath);
    }

    /**
     * Opens the FilePrefs kept in the file of this name, creating the folder and file when
     * missing. The mode is accepted for the SharedPreferences-like signature and is not used.
     */
    public FilePrefs open(String name, int mode) {
        File file = new File(mDir, name);
        try {
            if (!mDir.exists()) {
                // Failures here are printed and ignored; FilePrefs then loads the missing file as
                // an empty map.
                mDir.mkdirs();
            }
            if (!file.exists()) {
                // Created empty, so the first load finds an empty file.
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each call builds a new FilePrefs. Two opened for the same name share no memory, and each
        // sees the other's writes only through isConsistent.
        return new FilePrefs(file);
    }
}
