package com.drabetro.cloud.base;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wondertek.cj_yun.R;

/**
 * Universal Image Loader options of the app's images.
 */
public class ImageOptionsUtils {
    private static final SparseArray<DisplayImageOptions> LIST_OPTIONS = new SparseArray<>();
    private static DisplayImageOptions noDiskCacheOption;

    /**
     * Options of a list or page image, cached in memory and on disk, showing the placeholder of
     * its kind while it loads and when it fails: 0 large images, 1 list images, 2 and 3 single
     * wide images, 8 header backgrounds, 9 square icons.
     */
    public static synchronized DisplayImageOptions getListOptions(int type) {
        DisplayImageOptions options = LIST_OPTIONS.get(type);
        if (options == null) {
            int placeholder;
            switch (type) {
                case 0:
                    placeholder = R.drawable.loadfail_big_default_bg;
                    break;
                case 2:
                case 3:
                    placeholder = R.drawable.loadfail_single_default_bg;
                    break;
                case 8:
                    placeholder = R.drawable.loading_default_bg;
                    break;
                case 9:
                    placeholder = R.drawable.loading_default_bg_1v1;
                    break;
                default:
                    placeholder = R.drawable.loading_more_default_bg;
                    break;
            }
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(placeholder)
                    .showImageForEmptyUri(placeholder)
                    .showImageOnFail(placeholder)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            LIST_OPTIONS.put(type, options);
        }
        return options;
    }

    /** Options of images shown once, such as a video's still: kept in memory only. */
    public static synchronized DisplayImageOptions getNoDiskCacheOption() {
        if (noDiskCacheOption == null) {
            noDiskCacheOption = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return noDiskCacheOption;
    }
}
