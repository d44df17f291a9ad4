/*
 * Joins a SearchBar and an OstSearchResultView into an organization search. Each text change is
 * checked for length and login state, then starts a SearchTask. The task fetches result lists over
 * HTTP on a worker thread, downloads photos for the first list, and passes the lists to the result
 * view on the UI thread. Empty text hides the result view instead. The host context is held
 * weakly, and when it is an OrganizationActivity it also gets the text.
 */
package com.mivaro.snmessenger.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.SearchByHttpTemplate;
import com.mivaro.snmessenger.organize.OrganizationActivity;
import com.mivaro.snmessenger.search.Entitys.OstEntity;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 组织架构搜索组件
 * */
public final class OstSearchWidget extends LinearLayout {
	
	private SearchBar searchBar;
	OstSearchResultView resultView;
	/**
	 * Read through get() by the text listener and by SearchTask, which show toasts, the progress
	 * dialog and results on it.
	 */
	WeakReference<Context> mContext;

	public OstSearchWidget(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.organization_search_widget, this,
				true);
		mContext = new WeakReference<Context>(context);
		init();
	}
	
	public OstSearchWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.organization_search_widget, this,
				true);
		mContext = new WeakReference<Context>(context);
		init();
	}
	
	private void init() {
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		searchBar.setHint(R.string.search_org_hint);
		searchBar.setSearchListener(new SearchBar.OnSearchTextChangedListener() {
					@Override
					public void onSearchTextChanged(String str) {
						// SearchBar passes trimmed text, so an input of only spaces arrives here
						// as "" and takes the hide branch.
						if(!"".equals(str)){
							char[] tmp = str.toCharArray();
							int length = 0;
							// Sums the bytes of each character in the platform default charset,
							// which is UTF-8 on Android. A CJK character counts 3 and an ASCII
							// letter 1, so "张a" reaches 4 and searches, while "abc" reaches 3 and
							// is rejected.
							for(int i = 0; i < tmp.length; i++){
								String el = String.valueOf(tmp[i]);
								length += el.getBytes().length;
							}
							// A rejected input returns before the OrganizationActivity
							// notification below, so the host does not see it.
							if(length < 4 && 0 != length){
								Toast toast = Toast.makeText(SnApp.getAppContext(), "请输入至少四个字符", 100);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								return;
							}
						// The result view is made visible before the login check, so it stays
						// shown even when that check returns early.
						resultView.setVisibility(VISIBLE);
						if(!SnApp.getApplication().isLoginOK()){
							Toast.makeText(SnApp.getAppContext(), "登录状态异常，请检查网络连接", Toast.LENGTH_LONG).show();
							return;
						}
							new SearchTask(str).execute();
						}else{
							resultView.setVisibility(GONE);
						}
						// Reached only for empty text or a started search.
						if(mContext.get() instanceof OrganizationActivity){
							((OrganizationActivity)mContext.get()).onSearchTextChanged(str);
						}
					}
				}
		);
		// This is assigned after the listener is registered, which works because the listener only
		// fires on later text edits.
		resultView = (OstSearchResultView) findViewById(R.id.search_result_view);
	}
	
	public final boolean clearText(){
		return searchBar.clearText();
	}

	/**
	 * Searches for the key given to the constructor; the arguments passed to execute() are not
	 * read.
	 */
	class SearchTask extends AsyncTask<String, String, List<List<OstEntity>>>{
        private ProgressDialog dialog;
        private final String key;

		public SearchTask(String key) {
			this.key = key;
		}
		
		@Override
		protected List<List<OstEntity>> doInBackground(String... str) {
			List<List<OstEntity>> result = null;
			try {
				result = new SearchByHttpTemplate(key).getResponseData();
				// Photos for the first list are fetched here, on the worker thread, so the
				// employees carry local paths before the UI sees them.
				SearchUtils.downLoadPhoto(result.get(0));
			} catch (Exception e) {
				// Any failure, including a null response that makes get(0) throw, ends as null and
				// shows the no_find toast.
				LogX.e("SearchTask", e.toString());
				result = null;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(final List<List<OstEntity>> results) {
			// The dialog was created in onPreExecute, which AsyncTask runs before doInBackground,
			// so it is set by now.
			synchronized (mContext.get()) {
				dialog.dismiss();
				// A non-empty list is passed to setResult, which then needs at least two entries.
				if(results == null || results.isEmpty()){
					Toast toast = Toast.makeText(mContext.get(), R.string.no_find, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				else{
					resultView.setResult(mContext.get(), results);
				}
			}
			super.onPostExecute(results);
		}
		
		@Override
		protected void onPreExecute() {
			dialog = IMProgressDialog.show(mContext.get(), null, "查找中...",
							Gravity.CENTER);
			super.onPreExecute();
		}
    }
}
