/*
 * Loads contacts and contact groups through the activity, marking the title as loading meanwhile.
 * Afterwards it updates the online/all count text and hands contactlist to the adapter. When
 * executed as an AsyncTask, the loading runs on a worker thread and the UI steps on the UI thread.
 * runAll calls the same three steps directly on the caller's thread.
 */
package com.mivaro.snmessenger.contacts;

import android.os.AsyncTask;

import com.mivaro.saas.snmessenger.R;

class MyAsyncTask extends AsyncTask<Integer, Integer, String> {
	final ContactsListActivity activity;
	public MyAsyncTask(ContactsListActivity activity ) { 
		this.activity = activity;
	
	};

	// 显示 
	@Override 
	protected void onPreExecute() { 
		// Appends a loading marker to the contacts tab title until onPostExecute rewrites the
		// count text.
		activity.mTitleText.setText(activity.getResources().getText(R.string.tab_contacts).toString() + "(加载中) ");
	} 

	// 后台执行，比较耗时操作都可以放在这里。注意这里不能直接操作UI。必须要在UI线程中。 
	// 此方法在后台线程执行，完成任务的主要工作，通常需要较长的时间。 
	@Override 
	protected String doInBackground(Integer... param) { 

		// Both loaders fill activity fields that onPostExecute reads; the returned empty string
		// carries no data.
		activity.getContactList();
		activity.getContactGroupItemList();

		return "";
	} 

	// 执行中 。在调用publishProgress之后被调用，在ui线程执行 
	@Override 
	protected void onProgressUpdate(Integer... progress) { 
	} 

	// 完成后执行，注意，运行在ui线程 
	// 当后台操作结束时，此方法将会被调用，计算结果将做为参数传递到此方法中，直接将结果显示到UI组件上。 
	@Override 
	protected void onPostExecute(String contactlist) { 
		// lengthold records how many friend items were loaded, and it is 0 with a "0/0" count when
		// friendItem is null.
		if(activity.friendItem != null){
			activity.lengthold = activity.friendItem.length;
			activity.setContactsText(false, activity.getContcatsOnlineAndAll());
		}else{
			activity.lengthold = 0;
			activity.setContactsText(false, "0/0");
		} 
		// In mode 1, contacts that are already members are removed before the list reaches the
		// adapter.
		if (activity.mMode == 1) {
		    activity.removeExistedMembersToContacts();
		} 
		activity.adapter.updateList(activity.contactlist);
	} 
	
	/**
	 * Runs pre, background and post steps in order on the calling thread; the null argument is
	 * harmless because onPostExecute ignores it.
	 */
	public void runAll(){
		
		onPreExecute();
		doInBackground();
		onPostExecute(null);
	}
}
