/*
 * Runs a server search on a background thread, with at most one such thread recorded at a time.
 * start creates and launches a thread only while the static slot is empty, so calls made during a
 * running search are dropped. run queries the server, downloads photos for any results, hands the
 * result (or null) to the view's refreshSearchResultList, and then empties the slot.
 */
package com.mivaro.snmessenger.search;

import android.os.Process;

import com.mivaro.snmessenger.http.SearchByHttpTemplate;
import com.mivaro.snmessenger.search.Entitys.SearchBean;
import com.mivaro.snmessenger.util.LogX;

import java.util.List;

/**
 * 服务端搜索线程，同一时间只运行一个
 */
final class TabSearchThread extends Thread {
	private static final String TAG = "TabSearchThread";
	
	/**
	 * Set in start and cleared at the end of run on both return paths, which lets the next start
	 * launch a new thread.
	 */
	private static TabSearchThread sSearchThread = null;
	
	private String mSearchKey = null;
	private TabSearchResultView mResultView;	

    private TabSearchThread(String key, TabSearchResultView instance) {
        mSearchKey = key;
        mResultView = instance;
    }

    /**
     * 搜索好友
     * @param keyInput 搜索的关键字
     * @return 搜索结果，为空时返回null
     */
    private List<SearchBean> searchFriend(String keyInput) {
        // An empty response is turned into null, so callers only need a null check.
        List<SearchBean> mAllDataList = null;
        SearchByHttpTemplate temp = new SearchByHttpTemplate(keyInput);
        mAllDataList = temp.getResponseData2();
        
        LogX.d(TAG, mAllDataList);
        if(null == mAllDataList || mAllDataList.isEmpty()) {
        	mAllDataList = null;
        }
        return mAllDataList;
    }

	/**
     * 搜索好友
     * 
     * @param key 搜索字段
     */
    public static void start(String key, TabSearchResultView instance) {
        if (null == sSearchThread) {
        	sSearchThread = new TabSearchThread(key, instance);
        	sSearchThread.start();
        }
    }
    
    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
        
        // Without a view there is nowhere to deliver results. The slot is still cleared so that
        // later searches can start.
        if (null == mResultView) {
        	sSearchThread = null;
            return;
        }
        
		final List<SearchBean> result = searchFriend(mSearchKey);
		if(null != result && !result.isEmpty()) {
			SearchUtils.downLoadPhoto2(result);
		}
        // Called even when the result is null, so that the view dismisses its dialog and can show
        // the no-result text.
        mResultView.refreshSearchResultList(result);
        
        sSearchThread = null;
    }
}
