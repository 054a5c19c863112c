/*
 * Shrinks the image entries of an upload list into a "Compress" folder under the app image
 * directory and points each entry at its new file. The work can run on a new thread, which always
 * signals a Handler when it ends. A separate background task removes that folder.
 */
package com.drabetro.cloud.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.entities.UploadFileEntity;
import com.cmstopcloud.librarys.utils.ImageLoaderUtil;
import com.cmstopcloud.librarys.utils.FileUtlis;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ImageCompressor {
	
	/**
	 * Returns at once; the caller learns that the work has ended only through the msgWhat message
	 * on its handler.
	 */
	public static void compressInBackground(final Context context, final List<UploadFileEntity> paths,final int msgWhat,final Handler handler){
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					compressImages(context, paths);
				} catch (IOException e) {
					// The finally block still runs after this return, so the handler gets the same
					// message whether compression succeeded or threw, and the receiver can't tell
					// the two apart.
					return;
				}finally{
					handler.sendEmptyMessage(msgWhat);
				}
				
			}
		}).start();
	}
	
	/**
	 * Paths are rewritten in place to the compressed copies. Two images handled in the same
	 * millisecond get the same name and overwrite each other. Entries of other types (video,
	 * sound) are left as they are.
	 */
	public static void compressImages(Context context, List<UploadFileEntity> paths) throws IOException{
		// The null check is inside the loop condition, so a null list is a no-op rather than an
		// exception.
		for(int i=0;paths!=null && i<paths.size();i++){
			 if(!"image".equals(paths.get(i).getType())){
				 continue;
			 }
			 String oldPath = paths.get(i).getPath();
			 // Creates the folder before each save; mkdirs on an existing folder is skipped by the
			 // exists check.
			 File file = new File(AppConfig.IMAGE_FLODER_PATH+"Compress/");
			 if(!file.exists()){
				 file.mkdirs();
			 }
			 String time = System.currentTimeMillis()+"";
			 // Built separately from the name handed to saveBitmapToFile on the next lines, so
			 // both must be changed together or the entry will point at a file that was never
			 // written.
			 String newPath = new StringBuffer(AppConfig.IMAGE_FLODER_PATH).append("Compress/").append(time).append(".png").toString();
			 Bitmap compressBitmap = AppImageUtils.compressBitmap(oldPath);
			 ImageLoaderUtil.saveBitmapToFile(context, compressBitmap, "Compress/"+time);
			 paths.get(i).setPath(newPath);
		}
	}
	
	
	public static void deleteCompressedCache(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				 // Deletes the whole Compress folder on its own thread, with no ordering against a
				 // running compression; files that later compressed entries point to can vanish.
				 String filePath=new StringBuffer(AppConfig.IMAGE_FLODER_PATH).append("Compress").toString();
				 File file = new File(filePath);
				 FileUtlis.deleteFile(file.getPath());
			}
		}).start();
	}
}
