package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files of the app.
 */
public class ImageLoaderUtil {

    /**
     * The app's image folder in the shared Pictures folder, ending in "/": camera shots
     * (MediaUtils.startCamera), saved bitmaps and their "Compress/" copies go here.
     * AppConfig.IMAGE_FLODER_PATH names the same folder.
     */
    public static final String IMAGE_FOLDER_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/" + Environment.DIRECTORY_PICTURES + "/CloudNews/";

    /**
     * Writes bitmap as PNG to IMAGE_FOLDER_PATH + name + ".png", creating the folders on the way;
     * name may hold a subfolder, as in "Compress/1700000000000".
     */
    public static void saveBitmapToFile(Context context, Bitmap bitmap, String name) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap to save as " + name);
        }
        File file = new File(IMAGE_FOLDER_PATH + name + ".png");
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
