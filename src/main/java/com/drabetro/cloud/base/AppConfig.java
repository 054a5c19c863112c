package com.drabetro.cloud.base;

import com.cmstopcloud.librarys.utils.ImageLoaderUtil;

/**
 * App-wide settings shared by the screens.
 */
public class AppConfig {
    /** Folder of camera shots and compressed copies, ending in "/". */
    public static final String IMAGE_FLODER_PATH = ImageLoaderUtil.IMAGE_FOLDER_PATH;

    /** Number of recommended services of the personal page, set when that page loads. */
    public static int RECOMMEND_SIZE = 0;
}
