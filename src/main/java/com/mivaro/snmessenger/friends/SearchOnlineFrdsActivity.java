/*
 * Shows a paged list of users found by an online search, filtered by sex, and opens a detail
 * screen for a tapped row. onCreate and the classify selector start a SearchTask. Its background
 * step calls searchFriend for the page at mIndex and replaces or extends the shared
 * mSearchResultList, dropping entries whose friend status is 0 or 3. onPostExecute then posts
 * SEARCH_DONE to show or hide the footer, refreshes the adapter on the UI thread and starts a
 * photo download pass if none is running. Scrolling to the end of the list while idle increments
 * mIndex and fetches the next page until mMaxIndex is reached.
 */
package com.mivaro.snmessenger.friends;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.BounceListView;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.SearchFriend;
import com.mivaro.snmessenger.http.SearchFriend.GetSearchFriendResult;
import com.mivaro.snmessenger.http.SearchFriend.SearchResultItem;
import com.mivaro.snmessenger.memberinfor.SearchFrdInforActivity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.CustomerToast;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchOnlineFrdsActivity extends SNBaseActivity implements
		OnScrollListener, ClassifySelectInterFace {
	private static final String tag = "SearchOnlineFrdsActivity";
	private static final int SEARCH_DONE = 1;///搜索完成
	private static final int NUMBER_PRE_PAGE=10;
	private final int timeoutMillis = 3000;
	private int mType = 3;/// 搜索类型，代码固定为3
	private int mSex = 2;/// 性别，2为全部
	private RotateAnimation animation;
	private RelativeLayout classifyLayout;
	private TextView titleText;
	private TextView classifyText;
	private ProgressBar mProgressBar;
	private BounceListView lookAroundFrdsList;
	/**
	 * Shared by the UI thread, SearchTask's background thread and the photo thread; code that
	 * reads a size and then an index takes the lock on this list so both steps see the same
	 * contents.
	 */
	CopyOnWriteArrayList<SearchResultItem> mSearchResultList = new CopyOnWriteArrayList<SearchResultItem>();
	private int mTotalCount=0;///总条数
	int mResponseStatusCode;
	/**
	 * mMaxIndex is the page count derived from the first page's total, and mIndex is the 1-based
	 * page last requested; together they decide whether more pages can be loaded.
	 */
	int mMaxIndex=1;
	int mIndex=1;
	LinearLayout mFooterLayout;
	SearchOnlineFrdsAdapter mListAdapter=null;
	final Handler searchHandler=new ActivityHandler(this);
	/**
	 * Non-null while a photo download pass is running; onPostExecute starts a new pass only when
	 * this is null, so at most one pass runs at a time.
	 */
	static PhotoDownloadThread photoDownloadThread=null;
	private static WeakReference<SearchOnlineFrdsActivity> instance;
	/**
	 * Restarts from page 1 with an empty list; mMaxIndex is recomputed by searchFriend when page 1
	 * returns a result.
	 */
	private void doSearchAfterClicked(final int type,final int sex){
		mIndex=1;
		this.mType=type;
		this.mSex=sex;
		synchronized (mSearchResultList) {
			mSearchResultList.clear();
		}
		final SearchTask searchTask=new SearchTask(SearchOnlineFrdsActivity.this,mType, mSex);
		searchTask.execute();
	}
	/**
	 * Returns null once the activity has been garbage collected; relies on init having set the
	 * reference.
	 */
	public static SearchOnlineFrdsActivity getInstance(){
		return instance.get();
	}
	private void init() {
		instance = new WeakReference<SearchOnlineFrdsActivity>(this);
		View nearActivity = findViewById(R.id.nearfrrdsLayout);
		IconText backIcon = (IconText) nearActivity
				.findViewById(R.id.back_icon);
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView) nearActivity.findViewById(R.id.title_text);
		titleText.setVisibility(View.GONE);

		classifyText = (TextView) nearActivity.findViewById(R.id.classify_text);
		classifyText.setText(getResources().getString(R.string.filterall));

		classifyLayout = (RelativeLayout) nearActivity.findViewById(R.id.classify_layout);
		IconText createIcon = (IconText) nearActivity.findViewById(R.id.create_icon);
		createIcon.setVisibility(View.GONE);
		IconText searchIcon = (IconText) nearActivity.findViewById(R.id.search_icon);
		searchIcon.setVisibility(View.GONE);

		classifyLayout.setOnClickListener(new ClassifyListener(this));
		// Footer holding the paging progress bar; it stays hidden until ActivityHandler finds
		// another page to load.
		mFooterLayout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.button, null);
		mFooterLayout.setVisibility(View.GONE);
		mProgressBar = (ProgressBar) mFooterLayout.findViewById(R.id.pg);
		lookAroundFrdsList = (BounceListView) findViewById(R.id.nearfrds_list);
		// The footer is added before any adapter is set, so it is part of the list's row count
		// from the start.
		lookAroundFrdsList.addFooterView(mFooterLayout);
		lookAroundFrdsList.setAdapter(null);
		lookAroundFrdsList.setOnScrollListener(this);
		lookAroundFrdsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				SearchResultItem result=null;
				int size=0;
				synchronized (mSearchResultList) {
					size=mSearchResultList.size();
				}
				// Positions at or past the data size, such as the footer row, are ignored.
				if(position>=0&&position<size){
					synchronized (mSearchResultList) {
						result=mSearchResultList.get(position);
					}
					toFrdInforActivity(result);
				}
			}
		});

		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
	}
	/**
	 * Builds a new list and leaves the input untouched; null or empty input gives an empty list.
	 * Example: statuses [1, 0, 3, 2] keep only the entries with 1 and 2.
	 */
	final CopyOnWriteArrayList<SearchResultItem> removeBlacklistFrd(final CopyOnWriteArrayList<SearchResultItem> searchResultList){
		final CopyOnWriteArrayList<SearchResultItem> resultList=new CopyOnWriteArrayList<SearchResultItem>();
		if(searchResultList!=null&&!searchResultList.isEmpty()){
			final Iterator<SearchResultItem> iterater=searchResultList.iterator();
			while(iterater.hasNext()){
				final SearchResultItem item=iterater.next();
				final int status=item.getFriendStatus();
				//过滤状态为0和3的人员
				if(3!=status&&0!=status){
					resultList.add(item);
				}
			}
		}
		return resultList;
	}
	/**
	 * Fetches one page of NUMBER_PRE_PAGE items at mIndex; any exception is logged and null is
	 * returned, while the status code is still read from the request.
	 */
	final List<SearchResultItem> searchFriend(final int type,final int sex){
		
		List<SearchResultItem> result=null;
		final SearchFriend search=new SearchFriend(mIndex,NUMBER_PRE_PAGE, type, sex);
		GetSearchFriendResult getResult=null;
		try{
			getResult=search.getSearchFriend();
			
			result=getResult.getSearchResultItems();
		}catch (Exception e) {
			LogX.e(tag, "---error search friend---");
		}
		// The page count is taken only from page 1. Example: a count of 23 gives (23 + 9) / 10 = 3
		// pages, and a count of 0 gives 0 pages.
		if(1==mIndex&&result!=null){
			mTotalCount=getResult.getCount();
			if(mTotalCount>=0){
				mMaxIndex=(mTotalCount+NUMBER_PRE_PAGE-1)/NUMBER_PRE_PAGE;
			}else{
				LogX.w(tag, "---error search friend mMaxIndex---");
			}
		}
		mResponseStatusCode=search.getStatusCode();
		return result;
	}
	final void setListViewAndListAdapter(final List<SearchResultItem> resultList){
		// True when no later page exists, e.g. mIndex 3 with mMaxIndex 3.
		final boolean lastPage=(mIndex+1)>mMaxIndex;
		if (null == mListAdapter) {
			mListAdapter=new SearchOnlineFrdsAdapter(SearchOnlineFrdsActivity.this,resultList,lastPage);
			lookAroundFrdsList.setAdapter(mListAdapter);
		} else {
			mListAdapter.setContent(resultList,lastPage);
		}
	}
	/**
	 * Runs on the UI thread, updates the adapter, then reports status: a lost login is reported
	 * first, then a status code outside 200 to 300 inclusive, then an empty result.
	 */
	final void showSearchResult(final List<SearchResultItem> resultList){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(resultList.isEmpty()){
					CustomerToast.showToast(SearchOnlineFrdsActivity.this, "未搜到人员", 3000);
				}
				setListViewAndListAdapter(resultList);
				if(!SnApp.getApplication().isLoginOK()){
					CustomerToast.showToast(SearchOnlineFrdsActivity.this, "网络已断开", 3000);
				}else{
					if(!(200<=mResponseStatusCode&&mResponseStatusCode<=300)){//状态码不合法
						CustomerToast.showToast(SearchOnlineFrdsActivity.this, "服务器无响应", 3000);
					}else if(resultList==null||resultList.isEmpty()){
						CustomerToast.showToast(SearchOnlineFrdsActivity.this, "未搜到人员", 3000);
					}
				}
			}
		});
	}
	final void toFrdInforActivity(final SearchResultItem item){
		Intent intent = new Intent();
		intent.setClass(SearchOnlineFrdsActivity.this,SearchFrdInforActivity.class);// 跳转到其他页面
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", item.getJid());
		// Area is "Region Locality" when both are present, otherwise whichever one is present, or
		// null when neither is.
		String area=null;
		if(item.getRegion()!=null){
			area=item.getRegion();
			if(item.getLocality()!=null){
				area+=" "+item.getLocality();
			}
		}else{
			area=item.getLocality();
		}
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_AREA", area);//地区信息，格式为“RegionName LocalityName”
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME", item.getNickName());
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_ACCOUNT_NAME", item.getName());
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SEX", item.getSex());
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SIGNATURE", item.getSign());
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCAL_PHOTO_PATH", Jumper.nullPath(item.getLocalPhotoPath()));
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.REMOTE_PHOTO_PATH", Jumper.nullPath(item.getPhoto()));
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_online_friend_activity);
		init();
		
		// First search uses the field defaults, type 3 and sex 2.
		final SearchTask searchTask=new SearchTask(SearchOnlineFrdsActivity.this,mType, mSex);
		searchTask.execute();
	}

	@Override
	public void selectClassify(final int classifyIndex) {
		// Index 0 searches all (sex 2), index 1 searches with sex 0 under the girl label, index 2
		// with sex 1 under the boy label; any other index throws. The search starts before the
		// label changes.
		switch (classifyIndex) {
		case 0:
			this.doSearchAfterClicked(3, 2);
			classifyText.setText(R.string.filterall);
			break;
		case 1:
			this.doSearchAfterClicked(3, 0);
			classifyText.setText(R.string.filtergirl);
			break;
		case 2:
			this.doSearchAfterClicked(3, 1);
			classifyText.setText(R.string.filterboy);
			break;
		default:
			throw new IllegalArgumentException("we do not have this button");
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// The last position includes the footer row, so this fires only when the footer is on
			// screen and scrolling has stopped.
			if(view.getLastVisiblePosition()==view.getCount()-1){
		           LogX.d(tag, "scroll to end");
		           if(mIndex<mMaxIndex){
		        	   // Shows the footer spinner for pages after the first, which get no progress
		        	   // dialog.
		        	   mProgressBar.setVisibility(View.VISIBLE);
		        	   mIndex++;
		        	   final SearchTask searchTask=new SearchTask(SearchOnlineFrdsActivity.this,mType, mSex);
		       			searchTask.execute();
		           }
		     }
				break;
		}
	}
	/**
	 * Makes one pass over the shared list, downloading a photo for each item that has no local
	 * path, then posts an adapter refresh so rows can show the new photos.
	 */
	static class PhotoDownloadThread{
		final SearchOnlineFrdsActivity activity;
		public PhotoDownloadThread(final SearchOnlineFrdsActivity activity){
			this.activity=activity;
		}
		public void download(){
			new Thread(){
				@Override
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					if(activity.mSearchResultList==null||activity.mSearchResultList.isEmpty()){
						SearchOnlineFrdsActivity.photoDownloadThread=null;
						return;
					}
					int size=0;
					synchronized (activity.mSearchResultList) {
						size=activity.mSearchResultList.size();
					}
					// The size is read once, but each index is rechecked under the lock because a
					// new search may shrink the list during the pass.
					for(int i=0;i<size;i++){
						SearchResultItem item=null;
						synchronized (activity.mSearchResultList) {
							if(activity.mSearchResultList==null||i>=activity.mSearchResultList.size()){
								break;
							}else{
								item=activity.mSearchResultList.get(i);
							}
						}
						// Only items without a local photo are fetched; on failure the path stays
						// null, so a later pass tries again.
						if(item.getLocalPhotoPath()==null){
							final FriendItem frdItem=new FriendItem();
							frdItem.setFriendJID(item.getJid());
							frdItem.setRemotePhotoPath(null);
							frdItem.setLocalPhotoPath(null);
							try {
								FriendUtils.syncFriendPhoto(frdItem,StaticPhotos.isSystemAvatar(item.getPhoto()), item.getPhoto());
								item.setLocalPhotoPath(frdItem.getLocalPhotoPath());
								if (LogX.isLoggable()) {
							        LogX.d(tag, "download photo, remote photo path is: "+item.getPhoto());
							        LogX.d(tag, "download photo, local photo path is: "+item.getLocalPhotoPath());
								}
							} catch (Exception e) {
								LogX.e(tag, "download photo error : "+e.toString());
							}
						}
					}
					// Cleared before the refresh is posted, so the next finished search can start
					// a fresh pass.
					SearchOnlineFrdsActivity.photoDownloadThread=null;
					final Runnable update=new Runnable() {
						@Override
						public void run() {
							activity.mListAdapter.notifyDataSetChanged();
						}
					};
					activity.runOnUiThread(update);
				}
			}.start();
		}
	}
	/**
	 * Type and sex are fixed when the task is built, while mIndex is read from the activity when
	 * the task runs.
	 */
	static class SearchTask extends AsyncTask<String, String, Boolean> {
		private final int mtype;
		private int mSearchSex;
		final SearchOnlineFrdsActivity activity;
		public SearchTask(final SearchOnlineFrdsActivity activity, final int type, final int sex) {
			this.activity=activity;
			this.mtype = type;
			this.mSearchSex = sex;
		}
		private ProgressDialog dialog;
		
		protected void onPreExecute() {
			// The blocking dialog appears only for page 1.
			if(activity.mIndex==1){
				dialog = IMProgressDialog.show(activity, null, "正在搜索", Gravity.CENTER);
			}
			super.onPreExecute();
		}
		
		protected Boolean doInBackground(final String... arg0) {
			// Page 1 replaces the whole list with the filtered page. Later pages append, then filter.
			if(1==activity.mIndex){
				// The page is copied into a new list before filtering, and the shared list is
				// cleared and refilled under its lock, so readers never see a half-built list.
				final List<SearchResultItem> searchResultList = activity.searchFriend(mtype, mSearchSex);
				synchronized (activity.mSearchResultList) {
					activity.mSearchResultList.clear();
					if(searchResultList!=null){
						for(final SearchResultItem item : activity.removeBlacklistFrd(new CopyOnWriteArrayList<SearchResultItem>(searchResultList))){
							activity.mSearchResultList.add(item);
						}
					}
				}
				// The Boolean result tells page 1 (false) from later pages (true); onPostExecute
				// does not read it.
				return false;
			}else{
				final List<SearchResultItem> searchResultList = activity.searchFriend(mtype, mSearchSex);
				synchronized (activity.mSearchResultList) {
					if(searchResultList!=null){
						for(final SearchResultItem item : searchResultList){
							///是否已经存在
							boolean exist=false;
							final Iterator<SearchResultItem> iterator=activity.mSearchResultList.iterator();
							while(iterator.hasNext()){
								final SearchResultItem item_1=iterator.next();
								if(TextUtils.equals(item.getJid(), item_1.getJid())){
									exist=true;
									break;
								}
							}
							if(!exist){
								activity.mSearchResultList.add(item);
							}
						}
					}
					// After appending, the whole list is filtered again. Example: existing [A(1)]
					// plus a new page [B(0), C(2)] becomes [A, B, C], then [A, C].
					final CopyOnWriteArrayList<SearchResultItem> realFrdList=activity.removeBlacklistFrd(activity.mSearchResultList);
					activity.mSearchResultList.clear();
					if(realFrdList!=null&&!realFrdList.isEmpty()){
						for (SearchResultItem searchResultItem : realFrdList) {
							activity.mSearchResultList.add(searchResultItem);
						}
					}
				}
				return true;
			}
			
		}

		/**
		 * Order: close the dialog, let the handler set the footer, show the results, then start a
		 * photo pass if none is running.
		 */
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			if (null != dialog) {
				dialog.dismiss();
			}
			dialog=null;
			activity.searchHandler.sendEmptyMessage(SearchOnlineFrdsActivity.SEARCH_DONE);
			synchronized (activity.mSearchResultList) {
				activity.showSearchResult(activity.mSearchResultList);
			}
			if(photoDownloadThread==null){
				photoDownloadThread=new PhotoDownloadThread(activity);
				photoDownloadThread.download();
			}
		}
	};
	/**
	 * Holds the activity weakly, so queued messages do not keep a finished activity in memory.
	 */
	static class ActivityHandler extends Handler{
		protected final WeakReference<SearchOnlineFrdsActivity> mActivity;
        ActivityHandler(final SearchOnlineFrdsActivity activity) {
            mActivity = new WeakReference<SearchOnlineFrdsActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SearchOnlineFrdsActivity activity=mActivity.get();
            if(activity!=null){
	            switch (msg.what) {
				case SEARCH_DONE:
					// Footer is shown when another page remains, e.g. mIndex 2 with mMaxIndex 3,
					// and hidden when mIndex 3 with mMaxIndex 3.
					if((activity.mIndex+1)<=activity.mMaxIndex){
						activity.mFooterLayout.setVisibility(View.VISIBLE);
					}else{
						activity.mFooterLayout.setVisibility(View.GONE);
					}
					break;
	            }
            }
        }   
	}
}
