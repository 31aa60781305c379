/*
 * Makes sure a file exists on disk before it is used, creating any missing parent folders first.
 */
package com.fennevio.app.lmsalibrary.util;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Returns the file name in dir, creating dir and the file when they are missing. If creating
     * fails, the failure is printed and the file is returned as it is; callers check exists().
     */
    public static File createFileEx(File dir, String name) {
        // A null dir skips folder creation, and new File(null, name) then resolves name on its
        // own.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        if (!file.exists()) {
            try {
                // Does nothing if the file appeared in the meantime; the return value is not
                // checked.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
