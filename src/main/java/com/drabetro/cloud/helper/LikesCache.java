/*
 * Reads and writes small per-item caches of live-page likes and played audio through AppUtil's
 * local storage. Every method starts a throwaway HandlerThread, posts one empty message to it,
 * does the storage call on that thread and then quits the thread. Reads report back to the
 * caller's Handler with what codes 101, 102 and 103. Each read rebuilds the same key as its
 * matching save, so the two key formats must stay identical.
 */
package com.drabetro.cloud.helper;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LikesCache {

	
	/**
	 * Delivers the stored likes as message 101 to mHandler; obj is whatever loadDataFromLocate
	 * returns, which may be null when nothing was saved.
	 */
	public static void readLikesCache(Context mContext, String shareSiteId, String memberId, String contentId, int liveId, Handler mHandler){
		HandlerThread handlerThread = new HandlerThread("read_likes_cache");
		handlerThread.start();
		Handler mThreadHandler = new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String dir = "";
				// Example: empty shareSiteId, memberId "7", contentId "42", liveId 3 gives
				// "all_media_live_7_42_3"; with shareSiteId "s1" it gives
				// "all_media_live_s1_7_42_3".
				if(StringUtils.isEmpty(shareSiteId)){
					dir = "all_media_live_"+memberId+"_"+contentId+"_"+liveId;
				}else{
					dir = "all_media_live_"+shareSiteId+"_"+memberId+"_"+contentId+"_"+liveId;
				}
				
				Message message = Message.obtain();
				message.what = 101;
				message.obj = AppUtil.loadDataFromLocate(mContext, dir);
				mHandler.sendMessage(message);
				// Quitting after the single message ends the thread, so each call costs one
				// short-lived thread.
				handlerThread.quit();
			}
		};
		mThreadHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Writes under the same key that readLikesCache builds, so a save followed by a read with
	 * equal arguments returns the map.
	 */
	public static void saveLikesCache(Context mContext, String shareSiteId, String memberId, String contentId, int liveId, HashMap<Integer, Boolean> likesMap){
		HandlerThread handlerThread = new HandlerThread("save_likes_cache");
		handlerThread.start();
		Handler mThreadHandler = new Handler(handlerThread.getLooper()){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String dir = "";
				if(StringUtils.isEmpty(shareSiteId)){
					dir = "all_media_live_"+memberId+"_"+contentId+"_"+liveId;
				}else{
					dir = "all_media_live_"+shareSiteId+"_"+memberId+"_"+contentId+"_"+liveId;
				}
				AppUtil.saveDataToLocate(mContext, dir, likesMap);
				handlerThread.quit();
			}
		};
		mThreadHandler.sendEmptyMessage(0);
	}
	
	
	 /**
	  * Uses a "_single" suffix and no live id, so these keys never collide with the per-live keys
	  * above.
	  */
	 public static void readSingleLike(Context mContext, String shareSiteId, String memberId, String contentId, Handler mHandler){
			HandlerThread handlerThread = new HandlerThread("read_likes_cache_single");
			handlerThread.start();
			Handler mThreadHandler = new Handler(handlerThread.getLooper()){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					String dir = "";
					if(StringUtils.isEmpty(shareSiteId)){
						dir = "all_media_live_"+memberId+"_"+contentId+"_single";
					}else{
						dir = "all_media_live_"+shareSiteId+"_"+memberId+"_"+contentId+"_single";
					}
					Message message = Message.obtain();
					message.what = 102;
					message.obj = AppUtil.loadDataFromLocate(mContext, dir);
					// Unlike the other reads, nothing is posted when no value is stored, so the
					// caller must not wait for message 102.
					if(message.obj != null){
						mHandler.sendMessage(message);
					}
					handlerThread.quit();
				}
			};
			mThreadHandler.sendEmptyMessage(0);
		}
	 
	 
	 public static void saveSingleLike(Context mContext, String shareSiteId, String memberId, String contentId, boolean isLike){
			HandlerThread handlerThread = new HandlerThread("save_likes_cache_single");
			handlerThread.start();
			Handler mThreadHandler = new Handler(handlerThread.getLooper()){
				
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					String dir = "";
					if(StringUtils.isEmpty(shareSiteId)){
						dir = "all_media_live_"+memberId+"_"+contentId+"_single";
					}else{
						dir = "all_media_live_"+shareSiteId+"_"+memberId+"_"+contentId+"_single";
					}
					AppUtil.saveDataToLocate(mContext, dir, isLike);
					handlerThread.quit();
				}
			};
			mThreadHandler.sendEmptyMessage(0);
		}
		
	 
	 /**
	  * Keys contain only the site and content id, with an "_audio" suffix; message 103 is always
	  * sent, even with a null obj.
	  */
	 public static void readAudioPlayed(Context mContext, String shareSiteId, String contentId, Handler mHandler){
			HandlerThread handlerThread = new HandlerThread("read_audio_played_cache");
			handlerThread.start();
			Handler mThreadHandler = new Handler(handlerThread.getLooper()){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					String dir = "";
					if(StringUtils.isEmpty(shareSiteId)){
						dir = "all_media_live_"+contentId+"_audio";
					}else{
						dir = "all_media_live_"+shareSiteId+"_"+contentId+"_audio";
					}
					
					Message message = Message.obtain();
					message.what = 103;
					message.obj = AppUtil.loadDataFromLocate(mContext, dir);
					mHandler.sendMessage(message);
					handlerThread.quit();
				}
			};
			mThreadHandler.sendEmptyMessage(0);
		}
		
		
		/**
		 * The counterpart of readAudioPlayed; it writes the URL list under the identical "_audio"
		 * key.
		 */
		public static void saveAudioUrls(Context mContext, String shareSiteId, String contentId, ArrayList<String> urlList){
			HandlerThread handlerThread = new HandlerThread("save_likes_cache");
			handlerThread.start();
			Handler mThreadHandler = new Handler(handlerThread.getLooper()){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					String dir = "";
					if(StringUtils.isEmpty(shareSiteId)){
						dir = "all_media_live_"+contentId+"_audio";
					}else{
						dir = "all_media_live_"+shareSiteId+"_"+contentId+"_audio";
					}
					AppUtil.saveDataToLocate(mContext, dir, urlList);
					handlerThread.quit();
				}
			};
			mThreadHandler.sendEmptyMessage(0);
		}
}
