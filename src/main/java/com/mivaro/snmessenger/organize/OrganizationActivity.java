/*
 * Browses an organization tree: one list shows the child organizations of the current node,
 * another shows its employees, and a Gallery breadcrumb shows the path from the root. Navigation
 * runs through three AsyncTasks that query the searcher off the main thread, then replace orgList
 * and empList, refresh both adapters and list heights, and rewrite the breadcrumb. LocateTask
 * jumps to an organization or employee by key and replaces the whole path with the returned
 * parents. OrgTask descends into a tapped child and appends it to the path. GalleryTask either
 * returns to a breadcrumb entry, trimming the entries after it, or rebuilds a saved path. At
 * startup the activity uses an intent locate target if there is one, otherwise the path saved in
 * onPause, otherwise it locates the current user.
 */
package com.mivaro.snmessenger.organize;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.organize.result.LocateResult;
import com.mivaro.snmessenger.organize.result.QueryResult;
import com.mivaro.snmessenger.organize.searcher.IOstSearcher;
import com.mivaro.snmessenger.organize.searcher.OstSearcher;
import com.mivaro.snmessenger.search.OstSearchWidget;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.Utility;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class OrganizationActivity extends SNBaseActivity implements OnGestureListener{
	
	private final String tag=OrganizationActivity.class.getSimpleName();
    /**
     * Type tags passed to searcher.locate; the LOCATE_TYPE intent extra must equal one of them
     * exactly to be acted on.
     */
    public static final String ORG_TYPE = "ORG";
    public static final String EMP_TYPE = "EMP";
	LinearLayout normalLayout;
	LinearLayout failLayout;
	
	ListView orgListView;
	ListView empListView;
	View view;//ostTitleBar
	private Button tryAgain;
	/**
	 * Task results replace these fields outright rather than being copied into them, so the item
	 * click handlers index the same list object the adapter was last given.
	 */
	List<Org> orgList=new ArrayList<Org>();
	List<Emp> empList=new ArrayList<Emp>();

	IconText locateIcon;
	IOstSearcher searcher;
	OrgListAdapter orgListAdapter;
	EmpListAdapter empListAdapter;
	GalleryBar mGalleryBar;
	UserItem mUserItem;
	private GestureDetector mGestureDetector;
	OstSearchWidget mSearchWidget;
	private IconText searchIcon;
	private IconText exitIcon;
	private TextView titleText;
	/**
	 * Toast text shown whenever a login check fails before a query would be started.
	 */
	public final String text="登录状态异常，请检查网络连接";

	/**
	 * Starts a LocateTask directly, without the isLoginOK check the other entry points make.
	 */
	public void excuteTask(String id,String type){

		new LocateTask(OrganizationActivity.this,id,type).execute();
	}
	/**
	 * Must run after setContentView, because every view lookup here and in the GalleryBar
	 * constructor depends on the inflated layout. locateIcon and mGalleryBar are assigned before
	 * any listener or startup branch below uses them.
	 */
	private void initWidgets() {
		//实例化顶部的搜索bar初始状态
		final InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		view=findViewById(R.id.org_title_layout);
		mSearchWidget=(OstSearchWidget)findViewById(R.id.search_widget);
		// Leaving search restores the title bar and locate icon, then hides the search widget and
		// the keyboard.
		IconText exitSearchIcon=(IconText)mSearchWidget.findViewById(R.id.search_bar).findViewById(R.id.searchLayout).findViewById(R.id.title_back);
		exitSearchIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mSearchWidget.clearText();
				view.setVisibility(View.VISIBLE);
				locateIcon.setVisibility(View.VISIBLE);
				mSearchWidget.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow( mSearchWidget.getWindowToken(),0);
			
			}	
			
		});
		
		// Acts as the back button: it goes up one breadcrumb level, or finishes the activity at
		// the root.
		IconText exitBtn=(IconText)view.findViewById(R.id.title_icon1);
		exitBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				goBackToFront();
				
			}
			
		});

		titleText=(TextView)view.findViewById(R.id.title_text);
		titleText.setText(getResources().getString(R.string.organization_structure_tree));
  
		searchIcon=(IconText)view.findViewById(R.id.title_icon2);
		searchIcon.setText(getResources().getString(R.string.ttf_search));
		searchIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the keyboard for the search field and hides the title bar, the locate icon
				// and any failure panel while searching.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				view.setVisibility(View.GONE);
				mSearchWidget.setVisibility(View.VISIBLE);
				locateIcon.setVisibility(View.GONE);
				failLayout.setVisibility(View.GONE);
			}	   
		});
		
		exitIcon=(IconText)view.findViewById(R.id.title_icon3);
		exitIcon.setText(getResources().getString(R.string.ttf_no));
		exitIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}			
		});
		locateIcon = (IconText) findViewById(R.id.locate_myself);
		locateIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				locateSelf();
			}
		});
		
		
		


		mGalleryBar = new GalleryBar(this);
		searcher = new OstSearcher();
		
		OperationUser opUser = OperationUser
				.getOperationUserInstance(SnApp.getAppContext());
		// The current user's record: its card ID is the key used to locate the user at startup and
		// from the locate icon, while the retry button uses its login name.
		mUserItem = opUser.getUserDetailInfoByUID(opUser.getCurrentUserId());
		
		
		
		
		String name = getResources().getString(R.string.suning_holding_group);
		Org suningOrg = new Org();
		suningOrg.setName(name);
		suningOrg.setId("");
		suningOrg.setParentId("");
		// The activity is its own listener; all its gesture callbacks do nothing and return false.
		mGestureDetector = new GestureDetector(this,this);
		orgListView=(ListView)findViewById(R.id.organize_list);
		empListView=(ListView)findViewById(R.id.employee_list);
		
		normalLayout=(LinearLayout)findViewById(R.id.normalLayout);
		failLayout=(LinearLayout)findViewById(R.id.failLayout);
		tryAgain=(Button)findViewById(R.id.request_again);
		
		// The retry button sits in failLayout, which LocateTask shows on a null or non-200 result;
		// it reruns an employee locate keyed by login name.
		tryAgain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SnApp.getApplication().isLoginOK()) {
					new LocateTask(OrganizationActivity.this, mUserItem
							.getLoginName(), EMP_TYPE).execute();
				} else {
					Toast.makeText(OrganizationActivity.this, text,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		orgListAdapter=new OrgListAdapter(orgList,this);
		orgListView.setAdapter(orgListAdapter);		
		empListAdapter=new EmpListAdapter(empList,this);
		empListView.setAdapter(empListAdapter);
		
		
		 // An explicit locate target takes priority over any saved path. A non-empty id whose type
		 // is neither ORG nor EMP starts no task, so the lists stay empty.
		 String searchId = getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATE_ID");
		 String searchType = getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATE_TYPE");
		 
		 SharedPreferences mPrefs = getSharedPreferences("last_orgnaization", MODE_PRIVATE);
		 if(!TextUtils.isEmpty(searchId)){
			 if(TextUtils.equals(searchType,ORG_TYPE)){//定位 组织结构树 如果intent包含了需定位的部门:ID
				 	excuteTask(searchId, ORG_TYPE);
		     }else if (TextUtils.equals(searchType,EMP_TYPE)) {//定位 员工自己
		    	 excuteTask(searchId, EMP_TYPE);
			}			
		 }else{
			 // -1 is the sentinel for no saved path. The position and id come from
			 // saveCurrentPosition, and the breadcrumb list itself comes from GalleryStone.
			 if(-1!=mPrefs.getInt("CURRENT_POSITION", -1)){
			        mGalleryBar.goBackToSave(mPrefs.getInt("CURRENT_POSITION", -1),mPrefs.getString("CURRENT_POSITION_ID", null),GalleryStone.getInstance().getData());
			        LogX.d("&&&&&&&&&&&&&", GalleryStone.getInstance().getData().toString());
			    }else {
			    	if (SnApp.getApplication().isLoginOK()) {
					new LocateTask(OrganizationActivity.this,mUserItem.getCardID(),EMP_TYPE).execute();
			    	} else {
					Toast.makeText(OrganizationActivity.this, text,
							Toast.LENGTH_LONG).show();
			    	}
			    }
		 }
		empListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Employees without a jid open a detail screen built from the Emp itself; the
				// others open the user profile for that jid.
				Emp entity = empList.get(position);
				String jid = entity.getJid();
				if (TextUtils.isEmpty(jid)) {
					Jumper.jump2EmployeeInfoActivity(OrganizationActivity.this,
							entity);
				} else {
					Jumper.jump2UserInfoActivity(OrganizationActivity.this, jid);
				}
			}
		});
		orgListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (SnApp.getApplication().isLoginOK()) {
					new OrgTask().execute(position);
				} else {
					Toast.makeText(OrganizationActivity.this, text,
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * Example: with a path of root, A, B and the current position at 2, this calls goBack(1),
	 * which reloads A and drops B. At position 0 the activity finishes.
	 */
	void goBackToFront() {
		int position = mGalleryBar.getCurPosition();
		if (position > 0) {
			mGalleryBar.goBack(position - 1);
		} else {
			finish();
		}
	}
	void locateSelf() {
		if (SnApp.getApplication().isLoginOK()) {
			new LocateTask(OrganizationActivity.this,mUserItem.getCardID(),EMP_TYPE).execute();
		} else {
			Toast.makeText(OrganizationActivity.this, text,
					Toast.LENGTH_LONG).show();
		}
	}
	public void clearSearchWidget(){
			mSearchWidget.clearText();		
	}
	
	/**
	 * While any search text is present the tree layout is hidden; clearing the text shows it
	 * again.
	 */
	public void onSearchTextChanged(String str){
		if(TextUtils.isEmpty(str)){
			normalLayout.setVisibility(View.VISIBLE);
		}
		
		else{
			normalLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same restoration as the search exit icon, without hiding the keyboard.
	 */
	public void uiChange(){
		mSearchWidget.clearText();
		view.setVisibility(View.VISIBLE);
		mSearchWidget.setVisibility(View.GONE);
		locateIcon.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Execute takes the tapped row position, which indexes orgList as it stands when
	 * doInBackground runs. With an empty orgList it returns null, and only the "no organization"
	 * toast is shown.
	 */
	class OrgTask extends AsyncTask<Integer, Integer, QueryResult>{
		private ProgressDialog dialog;
		private int position;
		private Org entity;
		@Override
		protected QueryResult doInBackground(Integer... params) {
			position=params[0];
			QueryResult result = null;
			if(orgList.isEmpty()){
				result = null;
			}else{
				// Kept so onPostExecute can append the tapped organization to the breadcrumb.
				entity = orgList.get(position);
				result = searcher.query(orgList.get(position).getId());
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult result) {
			// dialog is set in onPreExecute and is dismissed before the result is inspected, so
			// the spinner closes on a null result too.
			dialog.dismiss();
			if(null == result){
				Toast.makeText(getApplicationContext(), R.string.suning_org_null, Toast.LENGTH_SHORT).show();
			}else{
				// Unlike LocateTask, an empty result still replaces the lists and extends the
				// breadcrumb, so the user sees an empty node named in the path.
				orgList = result.getOrgs();
				empList = result.getEmps();
				if(orgList.isEmpty()&&empList.isEmpty()){
					Toast.makeText(getApplicationContext(), R.string.suning_org_null, Toast.LENGTH_SHORT).show();
				}
				
				orgListAdapter.updateList(orgList);
				empListAdapter.updateList(empList);
				Utility.setListViewHeightBasedOnChildren(orgListView);
				Utility.setListViewHeightBasedOnChildren(empListView);
				mGalleryBar.update(entity);
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = IMProgressDialog.show(OrganizationActivity.this, 
		            null, 
		            "查找中...", 
		            Gravity.CENTER);
			super.onPreExecute();
		}
		

		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_organize_structure);			
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initWidgets();
	}

	@Override
	public void onBackPressed() {
		
		goBackToFront();
	}
	
	/**
	 * Key and type come from the constructor; execute() is called with no params, and
	 * doInBackground ignores them.
	 */
	class LocateTask extends AsyncTask<String, String, LocateResult> {
		private ProgressDialog dialog;
		private final String key;
		private final String type;

		final OrganizationActivity activity;
		public LocateTask(OrganizationActivity act, String key,
				String type) {
			super();
			this.activity = act;
			this.key = key;
			this.type = type;
		}

		@Override
		protected LocateResult doInBackground(String... params) {
			return searcher.locate(key, type);
		}

		@Override
		protected void onPostExecute(LocateResult result) {

			if(dialog!=null){
				dialog.dismiss();
			}
			

			// A null result or any state code other than 200 swaps the tree for the failure panel
			// with its retry button.
			if (result == null) {
				activity.normalLayout.setVisibility(View.GONE);
				activity.failLayout.setVisibility(View.VISIBLE);
			} else {
				if (result.getStateCode() != 200) {
					activity.normalLayout.setVisibility(View.GONE);
					activity.failLayout.setVisibility(View.VISIBLE);
				} else {
					activity.normalLayout.setVisibility(View.VISIBLE);
					activity.failLayout.setVisibility(View.GONE);
					List<Org> oList = result.getOrgs();
					List<Emp> eList = result.getEmps();
					List<Org> parents = result.getParentOrgs();
					// On an empty result only a toast is shown. The lists, adapters and breadcrumb
					// keep their previous contents.
					if (oList.isEmpty() && eList.isEmpty()) {
						Toast.makeText(activity.getApplicationContext(),
								R.string.suning_org_null, Toast.LENGTH_SHORT).show();
						return;
					}
					activity.orgList = oList;
					activity.empList = eList;
					activity.orgListAdapter.updateList(activity.orgList);
					activity.empListAdapter.updateList(activity.empList);
					Utility.setListViewHeightBasedOnChildren(activity.orgListView);
					Utility.setListViewHeightBasedOnChildren(activity.empListView);
					// The returned parent chain replaces the whole breadcrumb, and currentPosition
					// becomes its last index.
					activity.mGalleryBar.update(parents);
					super.onPostExecute(result);
				}

			}
		}

		@Override
		protected void onPreExecute() {
			
			dialog = IMProgressDialog.show(OrganizationActivity.this, 
		            null, 
		            "查找中...", 
		            Gravity.CENTER);
			super.onPreExecute();
		}



	}

	/**
	 * Holds the breadcrumb path as galleryList plus currentPosition, the index of the node whose
	 * children are shown. The root button always returns to entry 0, and tapping a gallery item
	 * returns to that entry.
	 */
	class GalleryBar {

		final OrganizationActivity activity;
		final Gallery gallery;
		final GalleryAdapter galleryAdapter;
		int currentPosition;
		
		List<Org> galleryList;
		
		public GalleryBar(OrganizationActivity activity) {
			this.activity = activity;
			this.currentPosition = 0;
			galleryList = new ArrayList<Org>();
			IconText rootButn = (IconText) activity
					.findViewById(R.id.root_butn);
			rootButn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					goBack(0);

				}
			});
			gallery = (Gallery) activity.findViewById(R.id.gallery);
			gallery.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					goBack(position);
				}
			});

			galleryAdapter = new GalleryAdapter(galleryList, activity);
			gallery.setAdapter(galleryAdapter);

		}

		public int getCurPosition() {
			return currentPosition;
		}
		/**
		 * Reloads the children of breadcrumb entry position; GalleryTask trims the later entries
		 * only after the query succeeds.
		 */
		public void goBack(int position) {
			if (SnApp.getApplication().isLoginOK()) {
				new GalleryTask(this, position,false).execute();
			} else {
				Toast.makeText(activity, activity.text,
						Toast.LENGTH_LONG).show();
			}
		}
		/**
		 * Rebuilds a saved path: it queries the saved id, then appends the saved orgs to the
		 * breadcrumb.
		 */
		public void goBackToSave(int position,String id,List<Org> orgs){
			if (SnApp.getApplication().isLoginOK()) {
				new GalleryTask(this, position, id, orgs,true).execute();
			} else {
				Toast.makeText(activity, activity.text,
						Toast.LENGTH_LONG).show();
			}
		}
		/**
		 * Writes the index and id of the last breadcrumb entry and hands the list to GalleryStone.
		 * On an empty list, get(-1) throws, the exception is caught, and nothing is written, so
		 * any earlier saved values stay in place.
		 */
		public void saveCurrentPosition(){
			Editor mPrefsEd=getSharedPreferences("last_orgnaization",MODE_PRIVATE).edit(); 
			try {
				String id=galleryList.get(galleryList.size()-1).getId();
				GalleryStone.getInstance().putData(galleryList);
				mPrefsEd.putString("CURRENT_POSITION_ID", id);
				mPrefsEd.putInt("CURRENT_POSITION", galleryList.size()-1);
				// apply() commits asynchronously, so onPause does not block on the write.
				mPrefsEd.apply();
			} catch (Exception e) {
				if(LogX.isLoggable()){
			       LogX.d("Gallery size null", e.toString());
				}
			}
		}
		public void update(Org org) {
			galleryList.add(org);
			galleryAdapter.updateList(galleryList);
			gallery.setSelection(galleryList.size() - 1);
			currentPosition = galleryList.size() - 1;
			activity.notifyDataChanged(currentPosition);
		}

		/**
		 * Copies the list, so later adds and removes made by GalleryTask leave the result's own
		 * list untouched.
		 */
		public void update(List<Org> orgs) {
			galleryList = new ArrayList<Org>(orgs);
			galleryAdapter.updateList(galleryList);
			gallery.setSelection(galleryList.size() - 1);
			currentPosition = galleryList.size() - 1;
			activity.notifyDataChanged(currentPosition);
		}
		
		
		/**
		 * Two modes chosen by isSave: back navigation uses only the position, while save-restore
		 * also carries the saved leaf id and path.
		 */
		class GalleryTask extends AsyncTask<String, Integer, QueryResult> {
			private ProgressDialog dialog;
			final GalleryBar bar;
			private final int position;
			private String id;
			private List<Org> orgs;
			private final boolean isSave;

			public GalleryTask(GalleryBar bar,int pos,String id,List orgs,boolean b) {
				super();
				this.bar = bar;
				this.isSave=b;
				this.id=id;
				this.orgs=orgs;
				position = pos;
			}
			public GalleryTask(GalleryBar bar,int pos,boolean b) {
				super();
				this.bar = bar;
				this.isSave=b;
				position = pos;
			}
			
			@Override
			protected QueryResult doInBackground(String... params) {
				QueryResult result;
				if(isSave){
					 result = bar.activity.searcher.query(id);
				}else{
					// Reads the id of the breadcrumb entry at position from the background thread;
					// the list is not trimmed until onPostExecute.
					result = bar.activity.searcher.query(galleryList.get(position).getId());
				}
				

				
				return result;
			}

			@Override
			protected void onPostExecute(QueryResult result) {
				dialog.dismiss();
				if (result == null) {
					Toast.makeText(bar.activity.getApplicationContext(),
							R.string.err_response_from_server, Toast.LENGTH_SHORT)
							.show();
				} else {
					
					bar.activity.orgList = result.getOrgs();
					bar.activity.empList = result.getEmps();
					// An empty node still replaces both lists, so the screen shows it as empty
					// rather than keeping stale rows.
					if(bar.activity.orgList.isEmpty()&&bar.activity.empList.isEmpty()){
						Toast.makeText(bar.activity.getApplicationContext(),
								R.string.suning_org_null, Toast.LENGTH_SHORT).show();
					}
					bar.activity.orgListAdapter.updateList(bar.activity.orgList);
					bar.activity.empListAdapter.updateList(bar.activity.empList);
					Utility.setListViewHeightBasedOnChildren(bar.activity.orgListView);
					Utility.setListViewHeightBasedOnChildren(bar.activity.empListView);
					// In save mode the saved orgs are appended to whatever the breadcrumb already
					// holds.
					if(isSave){
						for (int i = 0; i < orgs.size(); i++) {
							bar.galleryList.add(orgs.get(i));
						}
					}else{
						// Example: with 4 entries and position 1, indices 3 and then 2 are
						// removed, leaving 2 entries with position 1 as the last.
						while ((bar.galleryList.size() - 1 > position)) {
							bar.galleryList.remove(bar.galleryList.size() - 1);
						}
					}

					bar.galleryAdapter.updateList(bar.galleryList);
					// In save mode, position is the saved last index, which matches the restored
					// path when the breadcrumb started out empty.
					bar.gallery.setSelection(position);
					bar.currentPosition = position;
					bar.activity.notifyDataChanged(bar.currentPosition);
					super.onPostExecute(result);
				}
			}

			@Override
			protected void onPreExecute() {
				dialog = IMProgressDialog.show(activity, 
			            null, 
			            "查找中...", 
			            Gravity.CENTER);
				super.onPreExecute();
			}


		}
		}

	/**
	 * At the root the title shows the tree name; at any deeper entry it shows the back label.
	 */
	public void notifyDataChanged(int position){
		if(position==0){
			titleText.setText(R.string.organization_structure_tree);
		}else{
			titleText.setText(R.string.back_to_front);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	/**
	 * Every event reaches the detector before the views get it. The callbacks return false, so the
	 * detector consumes nothing, and normal dispatch continues.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		mGestureDetector.onTouchEvent(e);
		return super.dispatchTouchEvent(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Saves the breadcrumb each time the activity leaves the foreground; initWidgets restores it
	 * on the next start when no locate target is given.
	 */
	protected void onPause() {
		super.onPause();
		
		mGalleryBar.saveCurrentPosition();
		
	}
}
