package com.cmstopcloud.librarys.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Taking photos with the system camera.
 */
public class MediaUtils {

    /**
     * Opens the camera app to take one photo into ImageLoaderUtil.IMAGE_FOLDER_PATH + fileName;
     * the result comes back to activity's onActivityResult under requestCode. On Android 7 and
     * later the file is handed over through the app's FileProvider ("<package>.fileprovider").
     */
    public static void startCamera(Activity activity, int requestCode, String fileName) {
        File file = new File(ImageLoaderUtil.IMAGE_FOLDER_PATH, fileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Uri output;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            output = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes a photo the camera wrote to path: turns the pixels upright when the camera only
     * recorded its rotation in EXIF, then makes the photo visible to the gallery.
     */
    public static void afterCamera(Context context, String path) {
        try {
            int degrees = rotationOf(path);
            if (degrees != 0) {
                Bitmap source = BitmapFactory.decodeFile(path);
                if (source != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                    FileOutputStream out = new FileOutputStream(path);
                    try {
                        upright.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    private static int rotationOf(String path) throws IOException {
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
