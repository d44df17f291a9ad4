/*
 * Shows a public account's profile screen, where the user can follow or unfollow it, view its
 * history, open a chat with it, and use a pop-up menu to forward, clear history or add a desktop
 * shortcut. onCreate wires the views, reads the account JID from the launching intent, then starts
 * SearchPaTask. That task loads the account from the local table, or from a server request if it
 * is not there, stores it in the shared entity field, and fills in the buttons, text and images.
 * SubscribeTask and UnsubscribeTask call the XMPP connection off the main thread; on success they
 * update the local table, broadcast the new subscription state, and either change the buttons or
 * close the screen. Each task holds the activity only through a weak reference and skips UI work
 * once that reference has been cleared.
 */
package com.mivaro.snmessenger.publicaccount;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.PaEntity;
import com.mivaro.snmessenger.obj.PaEntity.EnumSubType;
import com.mivaro.snmessenger.publicaccount.request.ResultPaAccountInfo;
import com.mivaro.snmessenger.publicaccount.utils.ShortcutManager;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.PopUpMenu;

import java.lang.ref.WeakReference;

public class PAInfoActivity extends SNBaseActivity implements OnClickListener{


	// UI REFERENCES
	private Button mBtnBack;
	Button mBtnMore;
	private TextView mPaName;
	LinearLayout mLayout1,mLayout2,mLayout3;
	Button mBtnCancelFocus,mBtnFocus;
	PopUpMenu popUpMenu;
	ImageView paBackground;
	CircleView paIcon;
	TextView paName;
	TextView descinfo;

	/**
	 * Null until SearchPaTask assigns it from its background thread. SubscribeTask,
	 * UnsubscribeTask and the history row read it afterwards.
	 */
	PaEntity entity = null;
	private static final String TAG = "PAInfoActivity";
	/**
	 * Avatar path, copied from the loaded account. It is reused as the icon when a desktop
	 * shortcut is created.
	 */
	String localpath;
	/**
	 * Taken from the launching intent in initWidgets. Every request, session name and broadcast is
	 * keyed on it.
	 */
	String paJid;
	/**
	 * Display name, set once the account has loaded. It becomes the chat session title and the
	 * shortcut label, and is the key used to find and delete the shortcut on unsubscribe.
	 */
	String name; 

	public static final String EXTRA_USER_JID = "userJid";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:	//返回
			finish();
			break;
		// Unfollowing first asks for confirmation; the request is sent only from the dialog's OK
		// button.
		case R.id.btnCancelFocus:	//取消关注
			toDisfocusState();//移除
			break;
		case R.id.btnFocus:	//关注
			toFocusState();			
			break;
		case R.id.linearLayout2_tableRow1:	//查看历史消息
			Intent intent2 = new Intent();
			intent2.putExtra("com.mivaro.saas.snmessenger.intent.extra.PA_JID", paJid);
			intent2.putExtra("com.mivaro.saas.snmessenger.intent.extra.PA_NAME", entity.getName());
			intent2.setClass(this, PAHistoryMessageActivity.class);
			startActivity(intent2);
			break;
		case R.id.linearLayout3:	//发送消息
			//跳转到会话界面
			SnApp.setFromContacts(true);
            Intent intent=new Intent();
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_ID", MessageData.getSessionTableName(paJid));
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_NAME", name);
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_JID", paJid);
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
			break;
		case R.id.more:
			// The menu is rebuilt on every tap of the more button. Labels and listeners are
			// therefore applied again after showMenu each time.
			popUpMenu.initPopMenu();
			popUpMenu.showMenu();

			TextView menu1 = popUpMenu.getMenu1();
			menu1.setText(R.string.forward);
			TextView menu2 = popUpMenu.getMenu2();
			menu2.setText(R.string.clear_chat_history);
			TextView menu3 = popUpMenu.getMenu3();
			menu3.setText(R.string.add_to_desktop);
			Button menu5 = popUpMenu.getMenu5();
			menu5.setText(R.string.cancel);
			menu5.setTextColor(getResources().getColor(R.color.red));

			menu1.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popUpMenu.dismissMenu();
					Toast.makeText(PAInfoActivity.this, "转发功能即将推出，敬请期待", Toast.LENGTH_SHORT).show();
				}
			});
			menu2.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popUpMenu.dismissMenu();
					// Clearing the history deletes every message stored under this account's
					// session table. It runs on a separate thread at background priority so the UI
					// thread is not blocked.
					new Thread(){
		    			 @Override
		    	         public void run() {
		    	             Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		    	             super.run();
		    	             MessageData.deleteAllBySessionID(MessageData.getSessionTableName(paJid), true);
		    	         }
		    		 }.start();
				}
			});
			menu3.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popUpMenu.dismissMenu();
					ShortcutManager.genShortcut(PAInfoActivity.this,name,localpath,paJid);
				}
			});
			menu5.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popUpMenu.dismissMenu();
				}
			});

			break;
		default:
			break;
		}

	}
	private void initWidgets() {
		// UI REFERENCES
		mBtnBack = (Button) findViewById(R.id.back);
		mBtnBack.setOnClickListener(this);
		mBtnMore = (Button) findViewById(R.id.more);
		mBtnMore.setOnClickListener(this);
		paBackground = ((ImageView) findViewById(R.id.pa_bg_image));
		paIcon = ((CircleView) findViewById(R.id.pa_head_image));
		paName = (TextView) findViewById(R.id.pa_name);
		descinfo = (TextView) findViewById(R.id.desc_info);
		// Anchored to the more button; the same instance is reused each time the menu opens.
		popUpMenu = new PopUpMenu(PAInfoActivity.this, 4, mBtnMore);

		// Layout1 查看历史消息
		mLayout1 = (LinearLayout) findViewById(R.id.linearLayout2_tableRow1);
		mLayout1.setOnClickListener(this);
		// Registered as a click target, but onClick has no case for its id, so a tap on it reaches
		// the default branch and does nothing.
		mLayout2 = (LinearLayout) findViewById(R.id.linearLayout2_tableRow2);	
		mLayout2.setOnClickListener(this);
		mLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		mLayout3.setOnClickListener(this);

		// 关注/取消关注按钮
		mBtnCancelFocus = (Button) findViewById(R.id.btnCancelFocus);
		mBtnCancelFocus.setOnClickListener(this);
		mBtnFocus = (Button) findViewById(R.id.btnFocus);
		mBtnFocus.setOnClickListener(this);

		// paJid must be set here before onCreate starts SearchPaTask, which captures it in its
		// constructor.
		Intent intent = getIntent();
		if (intent != null) {
			paJid = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.PA_JID");
		}
	}



	// 弹出取消关注确认框
	private void toDisfocusState() {
		// Used as a confirmation dialog: a content text plus OK and cancel buttons, anchored to
		// the unfollow button.
		final PopUpMenu menu = new PopUpMenu(this, 0, mBtnCancelFocus);
		menu.initPopMenu();		
		menu.showMenu();
		menu.getContent().setText(getResources().getString(R.string.unfollow_tips));		
		menu.getOkButton().setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				menu.dismissMenu();
				new UnsubscribeTask(entity, PAInfoActivity.this).execute();
			}
		});
		menu.getCancleButton().setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				menu.dismissMenu();	
			}
		});		
	}

	//发出取消订阅请求
	static class UnsubscribeTask extends AsyncTask<String, String, Boolean> {

		/**
		 * The weak reference keeps a pending task from holding the activity alive after it closes.
		 */
		private final WeakReference<PAInfoActivity> activity;
		private final PaEntity paEntity;


		public UnsubscribeTask(PaEntity paEntity,PAInfoActivity activity) {
			this.paEntity = paEntity;
			this.activity = new WeakReference<PAInfoActivity> (activity);
		}	

		@Override
		protected Boolean doInBackground(String... params) {
			// null stands for an exception. onPostExecute then does nothing at all, while false
			// shows the failure toast.
			Boolean b = null;
			try {
				b = SnApp.getApplication().getXmppConnection().unsubscribePublicAccount(paEntity.getJid());
				if (b){
					// Local messages are deleted only after the server confirms the unsubscribe.
					MessageData.deleteAllBySessionID(MessageData.getSessionTableName(paEntity.getJid()), true);
				}
			} catch (Exception e) {
				LogX.e(TAG,e.toString());
				b = null;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if( result != null){
				PAInfoActivity activity = this.activity.get();
				if (activity != null) { 
					if(result) {
						Toast.makeText(activity, "已取消订阅" , Toast.LENGTH_SHORT).show();
						//删除本地pa表中的该公众号
						PaEntity.removeAccountInfo(paEntity.getJid());	
						//广播通知订阅状态变化
						Intent intent2 = new Intent();
						// Any listening receiver gets the JID and the string UNSUBSCRIBED.
						intent2.setAction("com.mivaro.saas.snmessenger.intent.action.PA_ISSUBSCRIBE");
						intent2.putExtra("com.mivaro.saas.snmessenger.intent.extra.PA_JID",paEntity.getJid());
						intent2.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_SUBSCRIBE", "UNSUBSCRIBED");
						activity.sendBroadcast(intent2);
						//先判断是否有快捷方式，如果有就删除
						if(ShortcutManager.ifAddShortCut(activity, activity.name)){
							ShortcutManager.delShortcut(activity, activity.name);
						}
						// The screen closes because the account row has just been removed from the
						// local table.
						activity.finish();
					}else{
						Toast.makeText(activity, "取消失败" , Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	static class SubscribeTask extends AsyncTask<String, String, Boolean> {
		private final WeakReference<PAInfoActivity> activity;  
		private final PaEntity paEntity;

		public SubscribeTask(PaEntity paEntity,PAInfoActivity activity) {
			this.paEntity = paEntity;
			this.activity = new WeakReference<PAInfoActivity> (activity);
		}	

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = null;
			try {
				b = SnApp.getApplication().getXmppConnection().subscribePublicAccount(paEntity.getJid());
			} catch (Exception e) {
				LogX.e(TAG,e.toString());
				b = null;
			}
			return b;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if( result != null){
				PAInfoActivity activity = this.activity.get(); 
				if(activity != null) { 
					if(result) {
						Toast.makeText(activity, "关注成功" , Toast.LENGTH_SHORT).show();
						// Marks the entity as subscribed and writes it to the local table, so
						// later lookups find it without a server request.
						paEntity.setSubscription("SUBSCRIBED");
						PaEntity.create(paEntity);
						//广播通知订阅状态变化
						Intent intent2 = new Intent();
						intent2.setAction("com.mivaro.saas.snmessenger.intent.action.PA_ISSUBSCRIBE");
						intent2.putExtra("com.mivaro.saas.snmessenger.intent.extra.PA_JID",paEntity.getJid());
						intent2.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_SUBSCRIBE", "SUBSCRIBED");
						activity.sendBroadcast(intent2);
						// Applies the same visibility as the subscribed branch in SearchPaTask:
						// unfollow, history, chat and more become visible, and follow is hidden.
						activity.mBtnCancelFocus.setVisibility(View.VISIBLE);
						activity.mBtnFocus.setVisibility(View.GONE);
						activity.mLayout1.setVisibility(View.VISIBLE);
						activity.mLayout2.setVisibility(View.VISIBLE);
						activity.mLayout3.setVisibility(View.VISIBLE);
						activity.mBtnMore.setVisibility(View.VISIBLE);
					}else{
						Toast.makeText(activity, "关注失败" , Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	private void toFocusState() {
		new SubscribeTask(entity,this).execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pa_info);
		initWidgets();
		// Must run after initWidgets, because the task reads paJid and writes to the views found
		// there.
		new SearchPaTask(paJid,this).execute();
	}

	static class SearchPaTask extends AsyncTask<String, String, PaEntity> {
		private final WeakReference<PAInfoActivity> activity;  
		private final String paJid;
		public SearchPaTask(String paJid,PAInfoActivity activity) {
			this.paJid = paJid;
			this.activity = new WeakReference<PAInfoActivity> (activity);
		}


		@Override
		protected PaEntity doInBackground(String... params) {
			PaEntity entity = null;
			try {
				PAInfoActivity activity = this.activity.get();
				// Tries the local table first; only when the account is not there is a server
				// request built with the current user's JID. Both results are also written
				// straight into the activity's entity field.
				activity.entity = entity = PaEntity.getAccountInfo(paJid);
				if (entity == null) {
					ResultPaAccountInfo rpai = new ResultPaAccountInfo(paJid, UserUtils.currentUserJID());
					activity.entity = entity = rpai.getResult();
				}
			} catch (Exception e) {
				LogX.e(TAG,e.toString());
				entity = null;
			}
			return entity;
		}

		@Override
		protected void onPostExecute(final PaEntity result) {
			super.onPostExecute(result);
			PAInfoActivity activity = this.activity.get();
			if (activity != null) {
				// A failed or empty lookup closes the screen instead of showing blank details.
				if (result == null) {
					activity.finish();
					return;
				}

				String bggpath =result.getBgimgLocalPhotoPath();
				activity.localpath = result.getLocalPhotoPath();
				activity.name =result.getName();
				String desc = result.getDesc();

				// 必须关注的公众号，不显示关注和取消关注按钮
				if( result.getSubType()== EnumSubType.MUST){				
					activity.mBtnCancelFocus.setVisibility(View.GONE);
					activity.mBtnFocus.setVisibility(View.GONE);

					activity.mLayout1.setVisibility(View.VISIBLE);
					activity.mLayout2.setVisibility(View.VISIBLE);
					activity.mLayout3.setVisibility(View.VISIBLE);
					activity.mBtnMore.setVisibility(View.VISIBLE);
				}else{
					if (TextUtils.equals("UNSUBSCRIBED", result.getSubscription())){
						activity.mBtnCancelFocus.setVisibility(View.GONE);
						activity.mBtnFocus.setVisibility(View.VISIBLE);

						activity.mLayout1.setVisibility(View.GONE);
						activity.mLayout2.setVisibility(View.GONE);
						activity.mLayout3.setVisibility(View.GONE);

						activity.mBtnMore.setVisibility(View.GONE);
					}else{
						activity.mBtnCancelFocus.setVisibility(View.VISIBLE);
						activity.mBtnFocus.setVisibility(View.GONE);

						activity.mLayout1.setVisibility(View.VISIBLE);
						activity.mLayout2.setVisibility(View.VISIBLE);
						activity.mLayout3.setVisibility(View.VISIBLE);
						activity.mBtnMore.setVisibility(View.VISIBLE);
					}
				}
				//设置名字	
				activity.paName.setText(activity.name);
				// A null description clears the text view rather than leaving the layout's default
				// text.
				if(desc!=null){
					activity.descinfo.setText(desc);
				}else{
					activity.descinfo.setText("");
				}
				try {
					//设置头像
					if (activity.localpath!=null) {

						if (!FileUtil.isSDCARDMounted()){
							activity.paIcon.setImageResource(R.drawable.portrait_default);
						}else{
							try{

								CacheableBitmapDrawable result_ = PhotoContainer.decodeImageUri2(activity.localpath);
								if(result_!=null){
									activity.paIcon.setImageDrawable(result_);
								}else{
									activity.paIcon.setImageResource(R.drawable.portrait_default);
								}
							}catch(Exception e){
								activity.paIcon.setImageResource(R.drawable.portrait_default);
							}
						}
					}else{
						activity.paIcon.setImageResource(R.drawable.portrait_default);
					}
				} catch (Exception e) {
					activity.paIcon.setImageResource(R.drawable.portrait_default);
				}
				//设置背景
				try {
					// Unlike the avatar, a null path or a null decode result leaves the layout's
					// background unchanged. The fallback drawable is set only when the card is
					// unmounted or an exception occurs.
					if (bggpath!=null) {

						if (!FileUtil.isSDCARDMounted()){
							activity.paBackground .setBackgroundResource(R.drawable.snim_list_general_normal);
						}else{
							try{

								CacheableBitmapDrawable result_ = PhotoContainer.decodeImageUri2(bggpath);
								if(result_!=null){
									activity.paBackground.setBackgroundDrawable(result_);
								}
							}catch(Exception e){
								activity.paBackground .setBackgroundResource(R.drawable.snim_list_general_normal);
							}
						}
					}
				} catch (Exception e) {
					activity.paBackground .setBackgroundResource(R.drawable.snim_list_general_normal);
				}	
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

	}
}
