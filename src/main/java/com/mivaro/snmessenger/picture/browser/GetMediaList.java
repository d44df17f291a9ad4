/*
 * Scans device storage for media on a background thread and hands the sorted list back through the
 * caller's Handler. getPaths first checks that external storage is mounted; if it is not, it shows
 * a toast and returns without sending any message. Otherwise it shows a wait dialog, gathers
 * videos (skipped when mIsFromDynamic is true) and images, and sorts them with
 * Media.sortMediaList. It then sends a SCAN_OK message whose Bundle carries the list under
 * MEDIA_LIST.
 */
package com.mivaro.snmessenger.picture.browser;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;

import java.util.ArrayList;

public class GetMediaList {
	public static final int SCAN_OK = 17;
	public static final String MEDIA_LIST = "media_list";
	Context mContext;
	Handler mHandler;
	
	ProgressDialog mProgressDialog;
	
	boolean mIsFromDynamic; // 是否从朋友圈发送进入
	
	public GetMediaList(Context mContext, Handler mHandler, boolean isFromDynamic) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.mIsFromDynamic = isFromDynamic;
	}
	
	public void getPaths() {
		
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, R.string.no_external_storage,
					Toast.LENGTH_SHORT).show();
			return;
		} 
		mProgressDialog = ProgressDialog.show(mContext, null, mContext.getResources().getString(
				R.string.loading_dialog_wait)); 
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Background priority keeps the media scan from competing with the UI thread.
				android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				ArrayList<Media> mediaList = new ArrayList<Media>();
				if (!mIsFromDynamic) {
					ArrayList<Video> videoList = new VideoProvider(mContext)
							.getList();
					if (null != videoList) {
						mediaList.addAll(videoList);
					}
				}
				
				ArrayList<Image> imageList = new ImageProvider(mContext).getList();
				if (null != imageList) {					
				    mediaList.addAll(imageList);
				}
				
				// An empty list skips sorting but is still sent with SCAN_OK, so the handler must
				// handle zero items.
				if (mediaList.size() > 0) {
					Media.sortMediaList(mediaList);
				}
				
				Message msg = mHandler.obtainMessage(SCAN_OK);
				Bundle b = new Bundle();
				b.putParcelableArrayList(MEDIA_LIST, mediaList);
				msg.setData(b);
				mHandler.sendMessage(msg);
            	mProgressDialog.dismiss();
		    }
	    }).start();
}
}
