/*
 * Holds a recursive helper that deletes a folder's contents.
 */
package com.dorrobex.imagecliplib;

import java.io.File;

public final class FileUtils {

    /**
     * Deletes everything under root and keeps root itself; a missing folder has nothing to delete.
     */
    public static void deleteAllFiles(File root) {
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A folder is emptied before its own delete, since File.delete can't remove a
                // non-empty folder; delete's boolean result is not checked.
                deleteAllFiles(file);
            }
            file.delete();
        }
    }
}
