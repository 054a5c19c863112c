/*
 * Shows the image at mpath in imageview through the shared Universal Image Loader instance, with
 * loading and display behaviour taken from mImageOptions.
 */
package com.drabetro.cloud.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoadUtils {

    public static void displayImage2(Context context, String mpath, ImageView imageview,
                                     int mdefaultid, DisplayImageOptions mImageOptions) {
        ImageLoader l = ImageLoader.getInstance();
        l.displayImage(mpath, imageview, mImageOptions);
    }
}
