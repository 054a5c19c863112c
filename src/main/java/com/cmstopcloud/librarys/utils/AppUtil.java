package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * App-wide helpers: the local data cache, the read marks of list items, network checks, the
 * device's IP and the status bar height.
 */
public class AppUtil {

    /** Folder under the app's files dir that holds one cache file per key. */
    private static final String CACHE_DIR = "locate_data";
    /** XmlUtils key of the comma-joined contentids the user has read. */
    private static final String READED_KEY = "readed_string";

    /**
     * Stores a Serializable object (a list, a map or an entity) under key in the app's private
     * files, replacing what was there. Runs on the calling thread; a write failure is only logged.
     */
    public static void saveDataToLocate(Context context, String key, Object data) {
        File dir = new File(context.getFilesDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
            out.writeObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The object last saved under key, or null when nothing was saved or it cannot be read.
     */
    public static Object loadDataFromLocate(Context context, String key) {
        File file = new File(new File(context.getFilesDir(), CACHE_DIR), key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(fileIn);
        }
    }

    /**
     * Records contentid among the read items, so setReadedProperty marks it in later lists.
     */
    public static synchronized void addStringToReadedString(Context context, String contentid) {
        if (StringUtils.isEmpty(contentid)) {
            return;
        }
        Set<String> ids = readedIds(context);
        if (ids.add(contentid)) {
            StringBuilder joined = new StringBuilder();
            for (String id : ids) {
                joined.append(id).append(',');
            }
            XmlUtils.getInstance(context).saveKey(READED_KEY, joined.toString());
        }
    }

    /**
     * Sets isReaded to 1 on each item of the list whose contentid was recorded by
     * addStringToReadedString, and returns the same list. The items are list rows (NewItem) with
     * getContentid() and setIsReaded(int).
     */
    public static <T> List<T> setReadedProperty(Context context, List<T> items) {
        if (items == null || items.isEmpty()) {
            return items;
        }
        Set<String> ids = readedIds(context);
        if (ids.isEmpty()) {
            return items;
        }
        for (T item : items) {
            if (item == null) {
                continue;
            }
            try {
                Method getter = item.getClass().getMethod("getContentid");
                Object contentid = getter.invoke(item);
                if (contentid != null && ids.contains(String.valueOf(contentid))) {
                    item.getClass().getMethod("setIsReaded", int.class).invoke(item, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    private static Set<String> readedIds(Context context) {
        Set<String> ids = new HashSet<String>();
        String joined = XmlUtils.getInstance(context).getKeyStringValue(READED_KEY, "");
        for (String id : joined.split(",")) {
            if (id.length() > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** True when a network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** True when the connected network is Wi-Fi. */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The device's first IPv4 address that is not a loopback address, or "" when it has none.
     */
    public static String getLocalIP() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Height of the system status bar in pixels, 0 if the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing left to do
            }
        }
    }
}
