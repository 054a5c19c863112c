package com.drabetro.cloud.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.cmstopcloud.librarys.utils.LocationUtils;
import com.drabetro.cloud.helper.AppStartTracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.xutils.x;

/**
 * The app: sets up the image loader and xUtils (uploads), reports app starts through
 * AppStartTracker and takes the device's place for the screens that read it (LocationUtils).
 */
public class CmsCloudApplication extends Application {
    /** Debug logging of LogUtils; on in debuggable builds. */
    public static boolean DEBUG_LOG = false;

    @Override
    public void onCreate() {
        super.onCreate();
        DEBUG_LOG = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
        x.Ext.init(this);
        x.Ext.setDebug(DEBUG_LOG);
        registerActivityLifecycleCallbacks(AppStartTracker.getInstance().getLifecycleCallbacks());
        LocationUtils.getInstance().startLocation(this);
    }
}
