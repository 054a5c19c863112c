/*
 * Stores and checks which content ids have been read for a menu. Saving writes the list through
 * AppUtil on a throwaway HandlerThread; the check is a plain membership test on a list the caller
 * already holds.
 */
package com.drabetro.cloud.helper;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cmstopcloud.librarys.utils.AppUtil;

import java.util.List;

public class ReadRecord {

	/**
	 * Returns at once; the write runs later on the new thread and then quits that thread, so a
	 * read right after this call may not see the new list.
	 */
	public static void saveReadIds(final Context context, final List<String> readIdList,final int menu_id) {
		HandlerThread handlerThread = new HandlerThread("save_read");
		handlerThread.start();
		new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Example: menu_id 12 is stored under "readme_readid_list_12".
				String readIdListFile = "readme_readid_list_"+menu_id;
				AppUtil.saveDataToLocate(context, readIdListFile, readIdList);
				handlerThread.quit();
			}
		}.sendEmptyMessage(0);
	}

	public static boolean isRead(String contentId, List<String> readIdList) {
		// A null list means nothing has been read, so the method returns false instead of
		// throwing.
		return readIdList != null && readIdList.contains(contentId);
	}
}
