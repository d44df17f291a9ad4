/*
 * Shows the new-friend entries returned by ContactsInfo.getNewFriendsInfo, turning each FriendItem
 * into a NewFrdsEntity row for NewFrdsAdapter. The raw array friendItem and the row list listItem
 * are rebuilt together in onCreate, onResume and refreshList, so a tap can index the array while a
 * long press indexes the list. A tap opens NewFrdInforActivity with the friend's profile extras,
 * and a long press opens DelNewFriendsActivity with the row's jid, name and the current user id. A
 * DBContentObserver on the Friends URI feeds ActivityHandler, which calls refreshList while the
 * activity is still reachable. The observer is unregistered in onDestroy.
 */
package com.mivaro.snmessenger.contactsnewfriends;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.contacts.ContactsInfo;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.database.provider.DBContentObserver;
import com.mivaro.snmessenger.memberinfor.NewFrdInforActivity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.model.SNLocalIMDatabaseConfig;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.tools.SNNotificationTool;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 功能描述：新人界面
 * 文件名：NewFrdsListActivity.java
 */
public class NewFrdsListActivity extends SNBaseActivity {
    private static  final String TAG = "NewFrdsListActivity" ;
    private    ListView listView ;
    private    TextView nocontact;
    private    Button back ;
	private    NewFrdsEntity entity ;
    private NewFrdsAdapter listItemAdapter;
    /**
     * Starts empty and is replaced, never edited in place, by each rebuild; the adapter is handed
     * the same list, so its positions match the long-press index.
     */
    List<NewFrdsEntity> listItem =new ArrayList<NewFrdsEntity>();
    /**
     * Raw query result behind the list; null when getNewFriendsInfo returns none, and indexed
     * directly by the tap listener.
     */
    FriendItem[] friendItem ;
    private DBContentObserver content;
    /**
     * These three fields are written only by the long-press handler, from the pressed row, just
     * before it starts the delete screen.
     */
    int uid ;
    String deljid;
	NewFrdsEntity newFrdsEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_friends); 
        
        back = (Button)this.findViewById(R.id.back);
        nocontact =(TextView)this.findViewById(R.id.noContacts);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        listView = (ListView)this.findViewById(R.id.new_friends_list);
        // If the query or adapter setup throws, the error is only logged and the list is left
        // without an adapter or listeners.
        try {
        	friendItem = ContactsInfo.getNewFriendsInfo(this.getApplicationContext());
			// Visibility here is provisional: onResume, which always follows onCreate, queries
			// again and shows the label when the result is null.
			nocontact.setVisibility(View.GONE);
        	listItem = newFrdsList(friendItem);
    		listItemAdapter = new NewFrdsAdapter(listItem,this);
    		listView.setAdapter(listItemAdapter);
    		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    			@Override
    			public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
					newFrdsEntity = listItem.get(position);
					
	               String name=newFrdsEntity.getName();
	               uid = OperationUser.getOperationUserInstance(getApplicationContext()).getCurrentUserId();
	               deljid = newFrdsEntity.getJid();
	               Intent intent = new Intent();
	               intent.putExtra("extra.DelJidN", deljid);
	               intent.putExtra("extra.DelNameC", name);
	               intent.putExtra("extra.DelUid", uid);
	               intent.setClass(NewFrdsListActivity.this,DelNewFriendsActivity.class);
                   startActivity(intent);
					
		
					// Returning true consumes the long press, so the tap listener does not also
					// open the profile screen.
					return true;
				}
			});
    		listView.setOnItemClickListener(itemClickListener);

        }catch(Exception e){
        	LogX.e(TAG, e.toString());
        }
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivaro.saas.snmessenger.intent.action.NEW_FRIEND_ADDED");
        // dbChangeHandler is already set here because field initializers run before onCreate; the
        // observer is registered with descendants on, so changes under any child URI of the
        // Friends table also trigger a refresh.
        content = new DBContentObserver(dbChangeHandler);
        getContentResolver().registerContentObserver(SNLocalIMDatabaseConfig.Friends.CONTENT_URI, true, content);
    }
    
    @Override    
    protected void onDestroy() {    
        super.onDestroy();
        // Pairs with the registration in onCreate and stops the resolver from calling back into a
        // destroyed screen.
        getContentResolver().unregisterContentObserver(content);
        
    }
    
    /**
     * Created with the main thread's looper when the activity is constructed; the static handler
     * holds the activity weakly, so pending messages do not keep it alive.
     */
    private final Handler dbChangeHandler = new ActivityHandler(NewFrdsListActivity.this);

    final void refreshList(){
    	try{
    		friendItem = ContactsInfo.getNewFriendsInfo(this.getApplicationContext());
    		// Only a null array shows the empty label; a zero-length array hides it and yields an
    		// empty list.
    		if (friendItem == null) {
				nocontact.setVisibility(View.VISIBLE);
			}else{
				nocontact.setVisibility(View.GONE);
			}
    		listItem = newFrdsList(friendItem);
    		listItemAdapter.refresh(listItem);
    	}catch(Exception e){
    		LogX.e(TAG, e.toString());
    	}
    }
    
    /**
     * Passes the tapped FriendItem's fields as individual extras rather than the object itself;
     * the two photo paths go through Jumper.nullPath first.
     */
    final void toNewFrdInforActivity(FriendItem entity){
    	Intent intent = new Intent();
    	intent.setClass(NewFrdsListActivity.this,NewFrdInforActivity.class);
    	intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", entity.getFriendJID());
    	intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_AREA", entity.getArea());
    	intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME", entity.getfDisplayName());
    	intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_ACCOUNT_NAME", entity.getAccountName());
    	intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SEX", entity.getSex());
    	intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SIGNATURE", entity.getSignature());
    	intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCAL_PHOTO_PATH", Jumper.nullPath(entity.getLocalPhotoPath()));
    	intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.REMOTE_PHOTO_PATH", Jumper.nullPath(entity.getRemotePhotoPath()));
    	intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SUBSTATUS", entity.getSubStatus());
    	intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_REMARK", entity.getRemark());
    	startActivity(intent);
    	
    	
    }
    private final AdapterView.OnItemClickListener itemClickListener =new AdapterView.OnItemClickListener() {

		  @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes the raw array, which works because newFrdsList adds one row per element
				// in the same order.
				FriendItem item = friendItem[position];
				toNewFrdInforActivity(item);
			}
		};  

    @Override
    protected void onPause() {
    	if(LogX.isLoggable()){
    		LogX.d("正在========onPause");
    	}
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	if(LogX.isLoggable()){
    		LogX.d("正在========onResume");
    	}
    	super.onResume();
    	try{
    		
    		// Same reload steps as refreshList, run on every return to the screen, followed by
    		// clearing notifications.
    		friendItem = ContactsInfo.getNewFriendsInfo(this.getApplicationContext());
    		if (friendItem == null) {
    			nocontact.setVisibility(View.VISIBLE);
    		}else{
    			nocontact.setVisibility(View.GONE);
    		}
    		listItem = newFrdsList(friendItem);
    		listItemAdapter.refresh(listItem);
    	}catch(Exception e){
    		LogX.e(TAG, e.toString());
    	}
    	
    	SNNotificationTool.cancelAllNotifications();
    }
    
    /**
     * Always returns a non-null Vector; null or empty input gives an empty list, and an exception
     * mid-loop returns the rows built so far.
     */
    private List<NewFrdsEntity> newFrdsList(FriendItem[] friendItem){
    	List<NewFrdsEntity> list = new Vector<NewFrdsEntity>();
    	try{
    		if (friendItem == null || friendItem.length == 0) {
	    	}else {
	    		int length = friendItem.length;
	    		for(int i = 0;i<length;i++){
	    			String jid = friendItem[i].getFriendJID();
					String account = friendItem[i].getCardID();
					if(LogX.isLoggable()){
						LogX.d("新朋友account===="+account);
					}
					String nickName = friendItem[i].getfDisplayName();
					if(LogX.isLoggable()){
						LogX.d("新朋友nickName===="+nickName);
					}
	    			String photoURI = friendItem[i].getLocalPhotoPath();
	    			String reason = friendItem[i].getReason();
	    			String signature = friendItem[i].getSignature();
	    			int subStatus = friendItem[i].getSubStatus();
	    			
	    			CacheableBitmapDrawable icon = null;
	    			if(photoURI !=null){
	    				icon = PhotoContainer.decodeImageUri2(photoURI);
	    			}
					// Falls back to the card id when the display name is null or empty, e.g.
					// display name "" and card id "A100" gives name "A100".
					String name =nickName;
					if(TextUtils.isEmpty(nickName)){			
						name = account;
					}
					if(LogX.isLoggable()){
						LogX.d("新朋友name===="+name);
					}					
	    			// The second text line shows the request reason when present, otherwise the
	    			// signature; reason "" with signature "hi" gives "hi".
	    			if (reason == null || reason.equals("")) {
	    				entity = new NewFrdsEntity(icon,name,signature,jid,subStatus);
	    			}else {
	    				entity = new NewFrdsEntity(icon,name,reason,jid,subStatus);
	    			}
	    			// Only the last element gets setBottom(false); with three items that is i = 2.
	    			if (i == friendItem.length-1) {
						LogX.d("===========i", i+"");
						entity.setBottom(false);
						LogX.d("===========i", entity.unBottom()+"");
					}

	    			list.add(entity);
	    		}
	    	}	
    	}catch(Exception e){
    		LogX.e(TAG, e.toString());
    	}
    	return list;
    }

    /**
     * Static so it keeps no implicit reference to the activity; messages arriving after the
     * activity is collected are dropped, and only DB_HAS_CHANGED triggers work.
     */
    static class ActivityHandler extends Handler {
        protected final WeakReference<NewFrdsListActivity> mActivity;
        ActivityHandler(NewFrdsListActivity parent) {
            mActivity = new WeakReference<NewFrdsListActivity>(parent);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewFrdsListActivity parent = mActivity.get();
            if(parent == null) {
                return;
            }
            switch (msg.what){
            // update friends list
            case DBContentObserver.DB_HAS_CHANGED: {
            	parent.refreshList();
            	if(LogX.isLoggable()){
            		LogX.d("NewFrdsListActivity", "refresh list");
            	}
            }
            break;
            }
        }
    }
}
