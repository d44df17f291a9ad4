/*
 * Lets the user pick a folder of local pictures and videos, then returns that folder's media list
 * to the caller. onCreate hands mHandler to GetMediaList, and the handler expects the media as
 * message 17 under the key media_list. The handler builds a virtual group of the newest items plus
 * one group per parent directory name, flattens both into ImageBean rows and binds them to
 * GroupAdapter. A tap sends the chosen group's list back with RESULT_CODE_INIT and finishes. Each
 * onResume also starts a media scanner pass over external storage.
 */
package com.mivaro.snmessenger.picture.browser;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.BounceListView;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.LogX;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageFolderActivity extends SNBaseActivity implements MediaScannerConnection.MediaScannerConnectionClient {

	// 从本地获取的图片存放在hashmap中通过文件夹分类,key为文件夹名称,value为该文件夹中的图片集合
	final HashMap<String, ArrayList<Media>> mGruopMap = new HashMap<String, ArrayList<Media>>();
	
	/**
	 * Holds only the single recent-items group; it is kept apart from folder groups so it can be
	 * placed first in the list.
	 */
	final HashMap<String, ArrayList<Media>> mVirtualGruopMap = new HashMap<String, ArrayList<Media>>();
	
	// 把分好类的图片信息保存到list中之后在适配器中利用此list生成图片
	List<ImageBean> list = new ArrayList<ImageBean>();

	static final int RESULT_CODE_INIT = 0xff;   
	
	BounceListView mListView;
	
	GroupAdapter adapter;

	private MediaScannerConnection conn;
	
	private boolean mIsFromDynamic=false;
	
	private WeakReference<Activity> activity;
	
	private final Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 17:// 获得媒体文件集合后再按文件夹进行分类
				List<Media> mediaList=new ArrayList<Media>();
				List<Media> mediaListTemp = null;
				mediaListTemp = msg.getData().getParcelableArrayList("media_list");
				// Only the last 100 received entries are kept, in reverse order: with 250 entries,
				// i runs from 249 down to 150.
				int size=mediaListTemp.size();
				if(size>100){
					for(int i=size-1;i>=size-100;i--)
						mediaList.add(mediaListTemp.get(i));
				}else{
					for(int i=size-1;i>=0;i--)
						mediaList.add(mediaListTemp.get(i));
				}
				if(mediaList.isEmpty()){
					Toast.makeText(ImageFolderActivity.this, R.string.there_is_no_pictures_or_videos, Toast.LENGTH_SHORT).show();
					break;
				}else{
					//虚拟最近拍摄文件
					mVirtualGruopMap.put(getResources().getString(R.string.lately_pictures_videos), (ArrayList<Media>) mediaList);
					//mediaListTemp为扫描到的所有图片
					for (Media media : mediaListTemp) {
						// 获取图片的父路径
						File parentFile = new File(media.getPath());
						// Groups by the directory's name alone, so same-named folders in different
						// locations fall into one group; every received entry is grouped, not only
						// the 100 kept for the recent group.
						String dirName = parentFile.getParentFile().getName();

						if (!mGruopMap.containsKey(dirName)) {// 如果还没这个父文件夹名称的key值就新建一个并添加该图片路径到value值集合中
							List<Media> parentPathList = new ArrayList<Media>();
							parentPathList.add(media);
							mGruopMap.put(dirName, (ArrayList<Media>) parentPathList);
						} else {// 否则将图片路径信息添加到已经建好的key值项的集合中
							mGruopMap.get(dirName).add(media);
						}
					}
				}
				
				// Reached only when mediaList is non-empty, so the virtual map has been filled and
				// subGroupOfImage does not take its null branch.
				list=subGroupOfImage(mGruopMap,mVirtualGruopMap);
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}else{
					adapter=new GroupAdapter(ImageFolderActivity.this, list, mListView);
					mListView.setAdapter(adapter);
				}
				break;

			}
		};
	};

	final List<ImageBean> subGroupOfImage(HashMap<String, ArrayList<Media>> mGruopMap,
			HashMap<String, ArrayList<Media>> mVirtualGruopMap) {
		List<ImageBean> imageBeans = new ArrayList<ImageBean>();
		
		// Returns null rather than an empty list when there is no virtual group.
		if (mVirtualGruopMap.isEmpty()) {
			return null;
		}
		// 虚拟文件夹，放置在最上层
		Iterator<Map.Entry<String, ArrayList<Media>>> it = mVirtualGruopMap.entrySet().iterator();
		while (it.hasNext()) {
			ImageBean mImageBean = new ImageBean();
			Map.Entry<String, ArrayList<Media>> entry = it.next();
			mImageBean.setFolderName(entry.getKey());
			mImageBean.setImageCounts(entry.getValue().size());
			// Every group has at least one item, because the handler skips an empty media list and
			// folder entries are created together with their first item, so get(0) always has a
			// thumbnail source.
			mImageBean.setTopMedia(entry.getValue().get(0));
			imageBeans.add(mImageBean);			
		}

		// 遍历mGruopMap中的数据封装到对象中最后放到集合中
		Iterator<Map.Entry<String, ArrayList<Media>>> it2 = mGruopMap.entrySet().iterator();
		while (it2.hasNext()) {
			ImageBean mImageBean = new ImageBean();

			Map.Entry<String, ArrayList<Media>> entry = it2.next();

			String key = entry.getKey();

			List<Media> value = entry.getValue();

			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			mImageBean.setTopMedia(entry.getValue().get(0));

			imageBeans.add(mImageBean);
		}

		return imageBeans;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_folder);
		activity=new WeakReference<Activity>(this);
		// Read once for GetMediaList; the click handler reads the same extra again from the intent
		// to copy it into the result.
		mIsFromDynamic=getIntent().getBooleanExtra("com.mivaro.saas.snmessenger.intent.extra.IS_FROM_DYNAMIC",false);
		
		GetMediaList paths = new GetMediaList(activity.get(), mHandler,mIsFromDynamic);
		paths.getPaths();
		
		mListView=(BounceListView) findViewById(R.id.picture_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<Media> mmediaList;
				// Row 0 is the recent group because subGroupOfImage adds the virtual entries
				// before the folder entries, and the virtual map holds one key.
				if(position==0){
					mmediaList = mVirtualGruopMap.get(list.get(position).getFolderName());
				}else{
					mmediaList = mGruopMap.get(list.get(position).getFolderName());
				}
                Intent intentResult = new Intent();
                Bundle bundle = new Bundle();
                // The list travels under the same media_list key the handler reads, inside a
                // bundle stored under the DATA extra.
                bundle.putParcelableArrayList("media_list", mmediaList);
                    intentResult.putExtra("com.mivaro.saas.snmessenger.intent.extra.DATA", bundle);

                    if(getIntent().getBooleanExtra("com.mivaro.saas.snmessenger.intent.extra.IS_FROM_DYNAMIC", false)){
                        intentResult.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_FROM_DYNAMIC", true);
                    }
                    setResult(RESULT_CODE_INIT, intentResult);
                    finish();

			}
		});
		
		View titlebar=findViewById(R.id.photo_album_title);
		
		IconText tvBack=(IconText) titlebar.findViewById(R.id.title_icon1);
		tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView tvTitle2=(TextView) titlebar.findViewById(R.id.title_text);
		tvTitle2.setText(R.string.select_photo_folder);
		
		IconText tvDelete=(IconText) titlebar.findViewById(R.id.title_icon2);
		IconText tvAdd=(IconText) titlebar.findViewById(R.id.title_icon3);
		
		tvDelete.setVisibility(View.GONE);
		tvAdd.setVisibility(View.GONE);
		

	}
	
	
	/**
	 * Any earlier connection is disconnected first, so each resume leaves at most one scanner
	 * connection open in conn.
	 */
	private void startScan() {
        if (conn != null) {
            conn.disconnect();
        }
        conn = new MediaScannerConnection(this, this);
        conn.connect();
    }

    // 扫描服务连接成功回调
    @Override
    public void onMediaScannerConnected() {
    	// Scans are requested only when external storage is mounted; an IllegalStateException from
    	// these calls is logged and otherwise ignored.
    	try{
    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                conn.scanFile("file://" + Environment.getExternalStorageDirectory(),
                        "image/*");
                conn.scanFile("file://" + Environment.getExternalStorageDirectory(),
                        "video/*");
            }
    	}catch(IllegalStateException e){
    		LogX.d(e.toString());
    	}
    }

    @Override
    protected void onResume() {
        startScan();
        super.onResume();
    }
    
    // scan Complete callback
    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Closes the connection as soon as any one scanned path reports completion.
        conn.disconnect();
    }	
}
