/*
 * Collects the file paths of all images in the external MediaStore on a background thread. It
 * hands them back through the caller's Handler as a SCAN_OK message whose data Bundle holds them
 * under PATHS_LIST. When external storage is not mounted, getPaths shows a toast and does nothing
 * else; otherwise it shows a loading dialog until the scan finishes.
 */
package com.mivaro.snmessenger.session;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mivaro.snmessenger.SnApp;

import java.util.ArrayList;

public class GetImagesPaths {
	
	/**
	 * Reused across calls: each scan clears it before refilling it.
	 */
	ArrayList<String> pathsList=new ArrayList<String>();
    ProgressDialog mProgressDialog;
    private Context mcontext;
    public static final int SCAN_OK=17;
    public static final String PATHS_LIST="paths_list";
    Handler handler;
	
	public GetImagesPaths(Context c,Handler handle){
		this.mcontext=c;
		this.handler=handle;
		
	}
	
	public void getPaths(){
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			
			Toast.makeText(mcontext, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
			
		}
		mProgressDialog=ProgressDialog.show(mcontext, null, "正在加载...");
		new Thread(new Runnable() {			
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				ContentResolver cr=SnApp.getAppContext().getContentResolver();
				// Sorted by DATE_MODIFIED with no direction given, which means ascending, so the
				// oldest image comes first.
				Cursor cursor=cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
						null, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED);
				if(pathsList!=null){
					pathsList.clear();
				}				
				while(cursor.moveToNext()){
					String path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					pathsList.add(path);
				}
				
				Message msg=handler.obtainMessage(SCAN_OK);
				Bundle b=new Bundle();
				b.putStringArrayList(PATHS_LIST, pathsList);
				msg.setData(b);
				handler.sendMessage(msg);
				
				mProgressDialog.dismiss();
				
				cursor.close();
			}
		}).start();
	}
}
