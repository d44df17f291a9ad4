/*
 * Shows topic categories as a single-choice list next to a detail pane that belongs to the hosting
 * TopicMainActivity. onCreate fills the adapter from locally stored category titles, so rows can
 * appear before the network answers. onActivityCreated shows the host's progress dialog and starts
 * a plain thread that fetches the titles and rereads the stored category beans. The thread posts
 * the titles to a Handler, which rebinds the list, dismisses the dialog and opens the first
 * category. A row click records the position, highlights the row and asks the host to show that
 * category's id.
 */
package com.mivaro.snmessenger.friendcircle.ui.topicsearch;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationTopic;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicClassifyBean;
import com.mivaro.snmessenger.http.TopicClassfiyRequest;

import java.lang.ref.WeakReference;
import java.util.List;

// Java文件：这是负责显示话题分类的Fragment类
public class TopicListFragment extends ListFragment {
	ListView lv;
	/**
	 * Set in onAttach; onActivityCreated calls get() on it with no null check, so it relies on
	 * onAttach having run first.
	 */
	WeakReference<TopicMainActivity> searchTopicActivity = null;
	/**
	 * Restored from the "curChoice" key in onCreate and written back in onSaveInstanceState.
	 */
	int mCurCheckPosition = 0;
	TopicClassifyAdaper adapter = null;
	/**
	 * Read by list position: a click on row N takes the id from entry N, so its order has to match
	 * the adapter's titles. The worker thread replaces it.
	 */
	List<TopicClassifyBean> topicClassifyBean = OperationTopic.newInstance(SnApp.getAppContext()).getAllClassifyTopic();
	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * the fragment, and handleMessage runs there.
	 */
	Handler topicListHandler = new ActivityHandler(this);
	
	
	/**
	 * Holds the fragment weakly so a queued message does not keep it alive; once the fragment is
	 * collected, the message is ignored.
	 */
	static private class ActivityHandler extends Handler{
		protected final WeakReference<TopicListFragment> mActivity;
		ActivityHandler(TopicListFragment activity){
			mActivity = new WeakReference<TopicListFragment>(activity);
		}
		
		@Override
		public void handleMessage(Message msg){
			TopicListFragment activity = mActivity.get();
			if(activity != null){
				@SuppressWarnings("unchecked")
				List<String>ret = (List<String>) msg.obj;
				// A null or empty fetch keeps whatever titles were bound from local storage.
				if(ret != null && ret.size() != 0){
					if(activity.adapter == null){
						activity.adapter = activity.newMyAdaper();
						
					}
					activity.adapter.bindData(ret);
					activity.lv.setAdapter(activity.adapter);
				}
				// Makes sure an adapter exists before notifyDataSetChanged, even when neither
				// local storage nor the request supplied titles.
				if(activity.adapter == null){
					activity.adapter = activity.newMyAdaper();
				}
				activity.adapter.notifyDataSetChanged();
				if(activity.searchTopicActivity != null){
					TopicMainActivity tmpActivity = activity.searchTopicActivity.get();
					// onDestroy clears mDialog, so a result that arrives after it is dropped.
					if(tmpActivity != null && tmpActivity.mDialog != null){
						tmpActivity.mDialog.dismiss();
						// After a load, row 0 is highlighted and the first bean's id is opened.
						// For example, with beans [A, B], A's id goes to showOneToipc.
						if (activity.topicClassifyBean != null && activity.topicClassifyBean.size() != 0) {
							activity.adapter.setSelectionPos(0);
							activity.adapter.notifyDataSetInvalidated();
							String topicClassifyId = activity.topicClassifyBean.get(0).getTopicClassifyId();
							tmpActivity.showOneToipc(topicClassifyId, activity.mCurCheckPosition);
						}
					}
				}
			}
		}
	
	}
	
	final TopicClassifyAdaper newMyAdaper(){
		return new TopicClassifyAdaper(this);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The dialog is shown before the thread starts, because the handler dismisses it when the
		// result arrives.
		RequestTopicClassify requestTopic = new RequestTopicClassify(this);
		Thread thread = new Thread(requestTopic);
		TopicMainActivity activity = searchTopicActivity.get();
		if(activity != null){
			activity.mDialog.show();
		}
		thread.start();
		lv = getListView();
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Attaches the locally loaded titles from onCreate. Without them, the list has no adapter
		// until the handler sets one.
		if(adapter != null){
			setListAdapter(adapter);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		searchTopicActivity = new WeakReference<TopicMainActivity>((TopicMainActivity) 
				activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			mCurCheckPosition =  savedInstanceState.getInt("curChoice", 0);
		}
		List<String> adaperItemList = OperationTopic.newInstance(SnApp.getAppContext()).getAllClassifyText();
		if(adaperItemList != null && adaperItemList.size() != 0){
		 adapter = newMyAdaper();
		 adapter.bindData(adaperItemList);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.topic_classify_list, null);
		return view;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	// Clears the saved "more topics" list on every click, before the activity reference is
	// checked.
	OperationTopic.newInstance(searchTopicActivity.get()).deleteMoreTopicItem();   //切换分类时候清除上次保存的更多话题列表
		TopicMainActivity activity = searchTopicActivity.get();
		if(activity != null){
			String topicClassifyId = topicClassifyBean.get(position).getTopicClassifyId();
			mCurCheckPosition = position;
			// Invalidation makes the rows rebuild, so getView recolours the old and new selection.
			adapter.setSelectionPos(position); 
			adapter.notifyDataSetInvalidated();
			activity.showOneToipc(topicClassifyId, position);
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);
	}


	/**
	 * Adapter over plain title strings with at most one highlighted row; -1 means no row is
	 * highlighted.
	 */
	static class TopicClassifyAdaper extends BaseAdapter{
		final TopicListFragment fragment;
		private List<String> list;
		private int selectionPos = -1;
		
		TopicClassifyAdaper(TopicListFragment fr){
			super();
			fragment = fr;
		}
		
		/**
		 * Stores the caller's list reference as is; a notify call is needed afterwards to redraw.
		 */
		public void bindData(List<String> newList){
			list = newList; 
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
		   return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			String topicTitle = list.get(position);
			View view;
			// A new row tags itself, so a recycled convertView's tag gives back that same view.
			if(convertView == null){
				view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.topic_classify_item, null);
				view.setTag(view);
			}else{
				view = (View) convertView.getTag();
			}
			TextView text = (TextView) view.findViewById(R.id.topic_text);
			
			RelativeLayout topicClassify = (RelativeLayout)view.findViewById(R.id.topic_classify);
			
			// The selected row gets a translucent green background with dark grey text. Other rows
			// lose their background and use green text.
			if(selectionPos == position){
				topicClassify.setBackgroundColor(fragment.getResources().getColor(R.color.theme_green_transprant));
				text.setTextColor(fragment.getResources().getColor(R.color.dark_gray));
			}else{
				topicClassify.setBackgroundDrawable(null);
				text.setTextColor(fragment.getResources().getColor(R.color.theme_green));
			}
			
			text.setText(topicTitle);
			return view;
		}
		
		public void setSelectionPos(int newPos){
			selectionPos = newPos;
		};
		
	}
	
	/**
	 * Runs off the main thread. It assigns fragment.topicClassifyBean there and then hands the
	 * fetched titles to the fragment's handler.
	 */
	static class RequestTopicClassify implements Runnable{	
		final TopicListFragment fragment;
		RequestTopicClassify(TopicListFragment fr){
			fragment = fr;
	    }
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			List<String> classifyList;
			TopicClassfiyRequest request = new TopicClassfiyRequest();
			classifyList = request.getTopicClassfiyList();
			// Beans are reread after the request returns and before the message is sent, so the
			// handler reads the refreshed list.
			fragment.topicClassifyBean = OperationTopic.newInstance(SnApp.getAppContext()).getAllClassifyTopic();
			Message msg = fragment.topicListHandler.obtainMessage();
			msg.obj = classifyList;
			fragment.topicListHandler.sendMessage(msg);
		}
	}
}
