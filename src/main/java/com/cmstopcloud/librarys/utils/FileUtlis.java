package com.cmstopcloud.librarys.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * Files on disk: deleting and measuring.
 */
public class FileUtlis {

    /** Size units for getFileOrFilesSize. */
    private static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;

    /**
     * Deletes the file at path; a folder is deleted with everything in it. A missing path does
     * nothing.
     */
    public static void deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        delete(new File(path));
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Size of the file, or of everything in the folder, at path, in the unit sizeType (1 B, 2 KB,
     * 3 MB, 4 GB), rounded to two decimals. A missing path gives 0.
     */
    public static double getFileOrFilesSize(String path, int sizeType) {
        long bytes = StringUtils.isEmpty(path) ? 0 : sizeOf(new File(path));
        double value;
        switch (sizeType) {
            case SIZETYPE_KB:
                value = bytes / 1024d;
                break;
            case SIZETYPE_MB:
                value = bytes / (1024d * 1024d);
                break;
            case SIZETYPE_GB:
                value = bytes / (1024d * 1024d * 1024d);
                break;
            default:
                value = bytes;
                break;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private static long sizeOf(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }
}
