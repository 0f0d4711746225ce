package com.melvetix.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes everything inside the folder, keeping the folder itself. A missing folder is left
     * alone.
     */
    public static void deleteCacheFile(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteCacheFile(file);
            }
            file.delete();
        }
    }
}
