/*
 * Wraps a path string in a File without touching the file system.
 */
package com.eldara.imsdk.cache.file;

import java.io.File;

public class FileUtil {

    public static File getFile(String path) {
        return new File(path);
    }
}
