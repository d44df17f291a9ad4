/*
 * Shows a meeting room's published entries and keeps the newest one's content in
 * SharedPreferences. init takes the room id from the launching intent, shows the create button
 * only to the meeting owner, and starts MyTask. MyTask fetches through GetPbS into the shared
 * pbList field, then fills or updates the adapter on the UI thread. Tapping an item opens
 * MeetingPublishDetail with the item's fields and an editable flag. A long press offers to copy
 * the item's title and content. After another screen has been opened from here, onResume fetches
 * the list again.
 */
package com.mivaro.snmessenger.meetingInfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.http.GetPbS;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * md 发布内容列表布局
 */ 
public class MeetingPublishList extends SNBaseActivity implements View.OnClickListener {

	private Button pbCreate,back;
	Intent intent;
	List<MeetingPublish> pbList = new ArrayList<MeetingPublish>();
	ListView listView;
	MeetingPublishAdapter pbAdapter;
	String writerId,roomId,userId;
	TextView noPbs;
	/**
	 * Name of the preferences file. MyTask writes the newest entry's content into it under the
	 * bare roomId key.
	 */
	public final static String SHARED_PREFERENCE_FILE_MEETING_PUBLISH_LIST = "pbs_new";
	/**
	 * Static task holding the activity reference. onPreExecute shows the loading text,
	 * doInBackground fetches, and onPostExecute chooses between the list and the empty-state text.
	 */
	static class MyTask extends AsyncTask<Void, Void, List<MeetingPublish>>{
			String id=null;
			final MeetingPublishList list;
			public MyTask(MeetingPublishList list,String id) {
				super();
				this.list=list;
				this.id = id;
			}
			@Override
			protected List<MeetingPublish> doInBackground(Void... params) {
				GetPbS getPbS = new GetPbS(id);
				// The fetched list replaces the activity's pbList directly, and the item click and
				// copy handlers index into that field. The sleep keeps the loading text on screen
				// for two more seconds.
				list.pbList = getPbS.getPbList();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return list.pbList;
			}
	
			@Override
			protected void onPostExecute(List<MeetingPublish> result) {
				super.onPostExecute(result);
				// list.pbList is the same object as result. A null result and an empty one both
				// fall through to the no-content text.
				if(list.pbList!=null&&list.pbList.size()>0){ //存储最新的发布内容到本地
					//存储最新的一条
					SharedPreferences sharedPreferences = list.getSharedPreferences(SHARED_PREFERENCE_FILE_MEETING_PUBLISH_LIST, MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// Only index 0, the first entry in the order GetPbS returns, is saved. A later
					// fetch for the same room overwrites the value.
					editor.putString(list.roomId, list.pbList.get(0).getPbContent());
					editor.apply();
					// The adapter is created on the first non-empty result and reused afterwards,
					// with updateList swapping in the new data.
					if(list.pbAdapter==null){
						list.pbAdapter = new MeetingPublishAdapter(list.pbList,list);
						list.listView.setAdapter(list.pbAdapter);
					}else{
						list.pbAdapter.updateList(list.pbList);
					}
					list.noPbs.setVisibility(View.GONE);
					list.listView.setVisibility(View.VISIBLE);
				}else{
					list.noPbs.setVisibility(View.VISIBLE);
					list.listView.setVisibility(View.GONE);
					list.noPbs.setText(R.string.no_publish_content);
				}
			}
	
			@Override
			protected void onPreExecute() {
				// While loading, the noPbs text view shows the wait string in place of the list
				// until onPostExecute switches the views.
				list.noPbs.setVisibility(View.VISIBLE);
				list.listView.setVisibility(View.GONE);
				list.noPbs.setText(R.string.loading_dialog_wait);
				super.onPreExecute();
			}
			
		}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_publish_list);
		init();
		
	}
	private void init(){
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		pbCreate = (Button) findViewById(R.id.pb_create);
		pbCreate.setOnClickListener(this);
		noPbs = (TextView) findViewById(R.id.no_pbs);
		listView = (ListView) findViewById(R.id.pb_list);
		intent = getIntent();
		try{
		String roomJid = null;
		if(this.intent!=null){
			if(intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID") != null){
				roomJid = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
				// Only the part before the first '@' is kept, so "r1@host" becomes "r1". The full
				// roomJid is still what MeetingData is looked up by.
				roomId = roomJid.split("@")[0];
			}else{
				LogX.d("MeetingPbList","roomId==null");
			}
		}
		MeetingData meetingData = MeetingData.getMeetingData(roomJid);
		writerId = meetingData.getOwnerJID();
		userId = OperationUser.getOperationUserInstance(this).getCurrentUserJID();
		// Only the meeting owner sees the create button. The same comparison decides the EDITABLE
		// extra passed to the detail screen.
		if(writerId.equals(userId)){
			pbCreate.setVisibility(View.VISIBLE);
		}else{
			pbCreate.setVisibility(View.GONE);
		}
		new MyTask(this,roomId).execute();
		}catch(Exception e){
			if(LogX.isLoggable()){
				LogX.e(e.toString());
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes pbList, the list MyTask last assigned.
				MeetingPublish item = pbList.get(position);
				String nid = item.getNid();
				String content = item.getPbContent();
				long time = item.getTime();
				String title = item.getPbTitle();
				intent = new Intent();
				intent.setClass(MeetingPublishList.this, MeetingPublishDetail.class);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.NID", nid);
				intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT", content);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT.TIME", time);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PB_TITLE", title);
				if(writerId.equals(userId)){
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT.EDITABLE", true);
				}else{
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT.EDITABLE", false);
				}
				startActivity(intent);
				// Makes onResume fetch again when the user comes back from the detail screen.
				isStartOtherActivity = true;
			}
		});
	    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    	  private LongClickPopUpMenu longClick;
		      @Override
			  public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {	
	            	// A new popup is built for each long press and kept in the field, so the copy
	            	// handler can dismiss it.
	            	longClick=new LongClickPopUpMenu(MeetingPublishList.this,view,LongClickPopUpMenu.Source.Contacts);//调用PopUpMenu的构造函数	
	                longClick.addMenuItem(R.string.ttf_window_back, R.string.copy_text, new View.OnClickListener() {
		                  @Override
						  public void onClick(View v) {
		            		 //copy上面的publish
		            		final String title = pbList.get(position).getPbTitle();
		            		final String content = pbList.get(position).getPbContent();
		                  	// Title and content are joined by a colon, so the title "Agenda" with
		                  	// the content "Room 3" is copied as "Agenda:Room 3".
		                  	SnApp.copyToClipboard(title+":"+content);
		            		longClick.dismissMenu();
		                  }
		              });	     	    
	                longClick.showPopMenu();   
		            // Returning true consumes the long press, so the normal item click is not
		            // delivered as well.
		            return true;
	            }
	        });
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			onBackPressed();
			break;
		case R.id.pb_create:
			intent = new Intent();
			intent.setClass(this, MeetingPublishEdit.class);
			// Only the room id is passed, without an NID, so MeetingPublishEdit opens as a new
			// post.
			intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);//传当前会议房间的id
			startActivity(intent);
			isStartOtherActivity = true;
			break;
		}
		
	}
	/**
	 * This flag is never cleared in this class, so once it has been set, every later onResume
	 * fetches again.
	 */
	boolean isStartOtherActivity = false;
	@Override
	protected void onResume() {
		super.onResume();
		//编辑发布的内容返回时重新获取获取发布列表
		if(isStartOtherActivity){
			new MyTask(this,roomId).execute();
		}
	}
	
}
