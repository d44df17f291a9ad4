/*
 * Runs a public-account search screen with a left column of fixed category labels and a right
 * column of matching accounts. The initial load, a category tap, clearing the search box and the
 * search button each start a new SearchPaTask. The task empties the results on the UI thread,
 * fetches accounts with PaUtils.findPaAccount in the background, then hands the new list to the
 * adapter. Tapping a result opens PAInfoActivity for that account. A PaReceiver, registered for
 * the whole life of the activity, updates a listed account's subscription when a broadcast names
 * its jid. rightList is shared by the task, the receiver and the click handlers.
 */
package com.mivaro.snmessenger.publicaccount;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.PaEntity;
import com.mivaro.snmessenger.publicaccount.utils.PaUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class PASearchActivity extends SNBaseActivity implements View.OnClickListener{

	private Button back;
	private Button search;
	private Button cancel;
	ListView leftListView;
	ListView rightListView;
	private final String tag = "PASearchActivity";
	/**
	 * leftList holds the category labels and backs the left adapter. rightList holds the current
	 * results; each task replaces it with a new list object, so the adapter only sees the new
	 * results after updateList.
	 */
	List<String>leftList = new ArrayList<String>();
	List<PaEntity>rightList = new ArrayList<PaEntity>();
	PASearchAdapter paSearchAdapter;
	EditText searchText;
	private PARecommendGroupAdapter paRecommendGroupAdapter; 
	/**
	 * Each new search overwrites this reference, so it holds only the most recently started task.
	 */
	SearchPaTask searchPaTask;
	/**
	 * Created with the activity, registered at the end of onCreate and unregistered in onDestroy.
	 */
	private final PaReceiver receiver = new PaReceiver(this);

	/**
	 * Builds the fixed category labels for the left column; a tapped label's text becomes the
	 * search key.
	 */
	private List<String>getData(){
		
		List<String>list = new ArrayList<String>();
		list.add("推荐");
		list.add("人事");
		list.add("娱乐");
		list.add("生活");
		list.add("培训");
		list.add("新闻");
		list.add("八卦");
		list.add("美食");
		list.add("天气");
		
		return list;
	}
	
	private void init(){
		
		back = (Button)this.findViewById(R.id.pa_search_back_btn);
		searchText = (EditText)this.findViewById(R.id.pa_search_text);
		searchText.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable editable) {
				// Fires only when the box ends up empty, for example after onBackPressed clears
				// it, and reloads the "default" results with the category column shown.
				if(TextUtils.isEmpty(searchText.getText().toString())){
					
					searchPaTask = new SearchPaTask(PASearchActivity.this,"default",true);
					searchPaTask.execute();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
		});
		search  = (Button)this.findViewById(R.id.pa_search_button);
		cancel = (Button)this.findViewById(R.id.pa_search_cancel);
		leftListView = (ListView)this.findViewById(R.id.left_list);
		rightListView = (ListView)this.findViewById(R.id.right_list);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// The first back press clears any typed text, which through the watcher reloads the
		// default list; only a back press on an empty box leaves the screen.
		if(!TextUtils.isEmpty(searchText.getText().toString())){
			searchText.setText("");
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View view) {
		
		String name;
		switch(view.getId()){
			//后退
			case R.id.pa_search_back_btn:
				this.finish();
				break;
			case R.id.pa_search_button:
				name = searchText.getText().toString();
				// An empty query shows a toast asking for a keyword and starts no task.
				if(!TextUtils.isEmpty(name)){
					searchPaTask = new SearchPaTask(this,name,false);
					searchPaTask.execute();
					//搜索公众号
				}else{
					Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_pa_search);
		init();
		// Replaces the field's initial list before the adapter is built, so the adapter and the
		// item click handler index the same list.
		leftList = this.getData();
		paRecommendGroupAdapter = new PARecommendGroupAdapter(leftList, this);
		leftListView.setAdapter(paRecommendGroupAdapter);
		paSearchAdapter = new PASearchAdapter(rightList, this);
		rightListView.setAdapter(paSearchAdapter);
		// Initial load uses the key "default" with isGroup true, so the category column stays
		// visible.
		searchPaTask = new SearchPaTask(this,"default",true);
		searchPaTask.execute();
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes leftList directly, which matches the rows because the
				// adapter was built on that same list.
				searchPaTask = new SearchPaTask(PASearchActivity.this,leftList.get(position),true);
				searchPaTask.execute();
			}
		});
		rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// Reads the jid from rightList by position, so this relies on rightList holding
				// the rows the adapter is showing.
				intent.putExtra( "com.mivaro.saas.snmessenger.intent.extra.PA_JID", rightList.get(position).getJid() );
				intent.setClass(PASearchActivity.this, PAInfoActivity.class);
				startActivity(intent);
			}
		});
		this.registerReceiver(receiver, new IntentFilter("com.mivaro.saas.snmessenger.intent.action.PA_ISSUBSCRIBE"));
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}

	/**
	 * Scans the current results for the first account whose jid matches the broadcast, stores the
	 * broadcast's subscription string on it, refreshes the adapter and stops; an empty or null
	 * list is left alone.
	 */
	public static class PaReceiver extends BroadcastReceiver {
		final PASearchActivity activity;

		public PaReceiver(PASearchActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String jid = bundle.getString("com.mivaro.saas.snmessenger.intent.extra.PA_JID");
			String isSubScribe = bundle.getString("com.mivaro.saas.snmessenger.intent.extra.IS_SUBSCRIBE");
			
			if(activity.rightList != null&&!activity.rightList.isEmpty()){
				for(int i=0;i<activity.rightList.size();i++){
					if(jid.equals(activity.rightList.get(i).getJid())){
						
						activity.rightList.get(i).setSubscription(isSubScribe);
						if(activity.paSearchAdapter != null){
							activity.paSearchAdapter.updateList(activity.rightList);
						}else{
							activity.paSearchAdapter = new PASearchAdapter(activity.rightList, activity);
						}
						break;
					}
				}
			}
		}
		
	}

	/**
	 * Callbacks run in this order: onPreExecute on the UI thread shows a progress dialog and
	 * empties the rows, doInBackground replaces activity.rightList, and onPostExecute dismisses
	 * the dialog and shows the result. isGroup decides whether the category column stays visible.
	 */
	static class SearchPaTask extends AsyncTask<String, String, Boolean>{
		final PASearchActivity activity;
		private ProgressDialog dialog;
		private final String key;
		private final boolean isGroup;
		
		public SearchPaTask(PASearchActivity activity ,String key,boolean isGroup){
			this.activity = activity;
			this.key = key;
			this.isGroup = isGroup;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean flag = false;
			try{
				// On an exception, rightList keeps the list cleared in onPreExecute and the task
				// returns false.
				activity.rightList = PaUtils.findPaAccount(UserUtils.currentUserJID(),key, "20", "0");
				flag = true;
			}catch(Exception e){
				LogX.e("PASearchActivity", e.toString());
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			LogX.d("PASearchActivity", result);
			dialog.dismiss();
			// Login state is checked before the result, so a network toast wins over the not-found
			// toast; the Boolean result is only logged.
			if(!SnApp.getApplication().isLoginOK()){
				Toast.makeText(activity, "请检查您的网络", Toast.LENGTH_SHORT).show();
			}else{
				// A null or empty result shows a not-found toast and returns early, leaving the
				// column visibility unchanged; the rows were already emptied in onPreExecute.
				if(activity.rightList==null||activity.rightList.isEmpty()){
					Toast.makeText(activity, "您搜索的公众号不存在", Toast.LENGTH_SHORT).show();
					return;
				}
				// Category loads keep the left column, and keyword searches hide it until clearing
				// the text reloads with isGroup true.
				if(isGroup){
					activity.leftListView.setVisibility(View.VISIBLE);
				}else{
					activity.leftListView.setVisibility(View.GONE);
				}
				if(activity.paSearchAdapter != null){
					activity.paSearchAdapter.updateList(activity.rightList);
				}else{
					activity.paSearchAdapter =  new PASearchAdapter(activity.rightList, activity);
					activity.rightListView.setAdapter(activity.paSearchAdapter);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			dialog = IMProgressDialog.show(activity, null, "查找中...", Gravity.CENTER);
			// Clearing in place empties the rows at once, because the adapter may still hold this
			// same list object.
			if(activity.rightList!=null){
				activity.rightList.clear();
				if(activity.paSearchAdapter != null){
					activity.paSearchAdapter.updateList(activity.rightList);
				}
			}
			super.onPreExecute();
		}

	}
	
}
