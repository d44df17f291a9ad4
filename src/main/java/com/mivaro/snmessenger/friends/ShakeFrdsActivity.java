/*
 * Finds nearby users when the device is shaken or the hand image is tapped. Either trigger stops
 * the shake listener, vibrates and starts a Task. The Task shows a progress dialog and an
 * animation, then waits four seconds, fetches results through LocationFriends, and passes them to
 * showSearchResult on the UI thread. That method checks login, drops entries with status 0 or 3,
 * and then shows either a toast or a list headed by a count. Its no-network, empty and only-me
 * branches start the shake listener again, so another shake can run a new search.
 */
package com.mivaro.snmessenger.friends;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.BounceListView;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.memberinfor.ContactStateFrdInforActivity;
import com.mivaro.snmessenger.memberinfor.StrangerInfroActivity;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.util.ArrayList;

public class ShakeFrdsActivity extends SNBaseActivity implements View.OnClickListener,   ShakeListener.OnShakeListener {
	ImageView shakeHand;
	LocationFriends shakeFriends;
	ShakeListener mShakeListener = null;
	private TextView shakeCount;
	private LocationListAdapter shakeListAdapter;
	Vibrator mVibrator;
	private boolean mDestroyed = false;
	private static final String TAG = "ShakeActivity";
	private BounceListView listView;
	private View header;
	private View footer;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask orders so the read sees
	 * the write.
	 */
	ArrayList<FrdsResult> mShakeResultList = null;
	
	
	
	/**
	 * Clears the list, reports no network and starts listening for shakes again.
	 */
	final void disConnectedResponse() {		
		listView.setAdapter(null);
		toast(getResources().getString(R.string.no_network));
		mShakeListener.start();
	}


	private void init() {
		View titleBar = findViewById(R.id.shake_title_bar);		
		IconText iconBack = (IconText) titleBar.findViewById(R.id.title_icon1);
		iconBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleName = (TextView) titleBar.findViewById(R.id.title_text);
		titleName.setText(getResources().getString(R.string.shake));
		IconText iconRight = (IconText) titleBar.findViewById(R.id.title_icon2);
		IconText iconright3 = (IconText) titleBar.findViewById(R.id.title_icon3);
		iconRight.setVisibility(View.GONE);
		iconright3.setVisibility(View.GONE);
		
		// Adds the header and footer before any adapter is set; on older Android releases a header
		// added after setAdapter throws.
		mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);	
		header = LayoutInflater.from(this).inflate(R.layout.shake_list_header,null);
		footer =  LayoutInflater.from(this).inflate(R.layout.shake_list_footer, null);
		listView = (BounceListView)findViewById(R.id.shakeListView);
		listView.addHeaderView(header);
		listView.addFooterView(footer);
		listView.setAdapter(null);
		shakeCount = (TextView) header.findViewById(R.id.shakeCount);
		shakeHand = (ImageView) footer.findViewById(R.id.shakeHand);
		// The count header stays hidden until a non-empty result is shown.
		header.setVisibility(View.GONE);
		shakeHand.setOnClickListener(this);
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(this);
	}
	
	
	/**
	 * True only when the list has exactly one entry and that entry's normalized JID equals the
	 * logged-in user's JID.
	 */
	final boolean isOnlyMe(ArrayList<FrdsResult> tempShakeResultList) {
		
		boolean isOnlyMe = false;
		
		if (tempShakeResultList.size() == 1) {
			OperationUser user = OperationUser
					.getOperationUserInstance(SnApp
							.getAppContext());
			FrdsResult fnew = tempShakeResultList
					.get(0);
			isOnlyMe = TextUtils.equals(
					FriendUtils.rightJid(fnew.getJid()),
					user.getCurrentUserJID());			
		}
		
		return isOnlyMe;
	}
	
	final void onlyMeResponse(){
		
		listView.setAdapter(null);
		toast(getResources().getString(R.string.shakenull));
		mShakeListener.start();
	}
	
	final void otherwiseResponse(){
		
		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Edits the given list in place and returns the same object; null or empty input comes back
	 * unchanged.
	 */
	final ArrayList<FrdsResult> removeMyselfandBlacklistFrd(ArrayList<FrdsResult> tempShakeResultList) {
		
		if (tempShakeResultList != null && tempShakeResultList .isEmpty() == false) {
			
			for (int i = 0; i < tempShakeResultList.size(); i++) {
				FrdsResult fold = tempShakeResultList .get(i);
				
				int status = fold.getFriendstatus();
				// 3: blacklisted
				if (status == 3) {
					// Stepping i back after a removal revisits the index where the next element
					// has moved. Example: statuses [0,2,3,2] give i=0 remove, i=0 keep, i=1
					// remove, i=1 keep, which leaves [2,2].
					tempShakeResultList .remove(i);
					i--;
				} else if (status == 0) {
					// 0: stranger
					tempShakeResultList .remove(i);
					i--;
				}
			}
		}		
		
		return tempShakeResultList;
	}
	
	final void searchResultEmptyResponse(){
		
		listView.setAdapter(null);
		header.setVisibility(View.GONE);
		toast(getResources().getString(R.string.shakenull));
		mShakeListener.start();
	}
	
	final void setListViewAndListAdapter(final ArrayList<FrdsResult> list) {

		shakeListAdapter = new LocationListAdapter(this, list);
		// Hiding the footer also hides the shake-hand image, so it cannot be tapped while the list
		// is shown.
		footer.setVisibility(View.GONE);
		listView.setAdapter(shakeListAdapter);
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// the list has a header view at position 0
						int index = arg2 - 1;
						
						// An index of -1 is the header row, and an index equal to size is the
						// footer row; both are ignored.
						if (index < 0 || index >= list.size()) {
							return;
						}
						
						FrdsResult result = list
								.get(index);
		
						// Status 2 opens the friend info screen with the JID only; any other
						// status goes to the stranger screen with the full profile.
						if (result
								.getFriendstatus() == 2) {
							String peerjid = result.getJid();
							Intent intent = new Intent();
							intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", peerjid);		
							intent.setClass(getApplicationContext(),
									ContactStateFrdInforActivity.class);
							startActivity(intent);
		
						} else {
							toFrdInforActivity(result);
						}
					}
				});
		shakeListAdapter.notifyDataSetChanged();
		// The header text reads "found N friends", where N is the filtered list size.
		shakeCount.setText("发现了" + list.size() + "个朋友");
		header.setVisibility(View.VISIBLE);
	}
	
	
	final void showSearchResult(final ArrayList<FrdsResult> tempShakeResultList) {

		// The Task calls this from onPostExecute, and the body also runs on the UI thread because
		// it touches views.
		runOnUiThread(new Runnable() {
				public void run() {
					// The login state is checked first, so a logged-out session gets the
					// no-network response even if results came back.
					if (!SnApp.getApplication().isLoginOK()) {
						disConnectedResponse();
					} else {
						if (tempShakeResultList == null
								|| tempShakeResultList.isEmpty()) {
							searchResultEmptyResponse();							
						} else {
							ArrayList<FrdsResult> removeShakeResultList = removeMyselfandBlacklistFrd(tempShakeResultList);
							
							if (removeShakeResultList	.isEmpty()) {
								searchResultEmptyResponse();
							} else {
								// The only-me check runs after filtering, so it applies only when
								// exactly one entry remains.
								if (isOnlyMe	(removeShakeResultList)) {
									onlyMeResponse();									
								} else {
									otherwiseResponse();
									setListViewAndListAdapter(removeShakeResultList);
								}
							}

						}
					}

				}
			});
	}

	class Task extends AsyncTask<String, String, Boolean> {
		private ProgressDialog dialog = null;
		private final Animation cycleAnim;
		Task() {
			cycleAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.shakeanim);
		}

		protected Boolean doInBackground(String... interval) {
			try {
				// The fixed four-second wait runs before the fetch, so the dialog and animation
				// show for at least that long.
				Thread.sleep(4000);
				mShakeResultList = shakeFriends.locationFrds(Action.SHAKE);
				
				return Boolean.TRUE;
			} catch (Exception e) {
				LogX.e(TAG, e.toString());
				return Boolean.FALSE;
			}
		}

		/**
		 * Vibration, animation and dialog are ended on both success and failure, but results are
		 * shown only when the fetch succeeded and the activity is still alive.
		 */
		protected void onPostExecute(Boolean result) {
			
			if (result && !mDestroyed) {
				showSearchResult(mShakeResultList);
			}
			
			mVibrator.cancel();
			cycleAnim.cancel();

			if (dialog != null) {
				dialog.dismiss();
			}
			LogX.d(TAG,"动画结束");
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			
			// If the dialog cannot be shown, the error is logged and the search goes on without
			// it.
			try {
				dialog = IMProgressDialog.show(ShakeFrdsActivity.this, null,
						"正在发现新朋友", 80);
			} catch (Exception e) {
				LogX.e(TAG, e.toString());
			}
			
			shakeHand.startAnimation(cycleAnim);
			// A new LocationFriends is made on every run and set up here, before doInBackground
			// calls locationFrds on it.
			shakeFriends = new LocationFriends(getApplicationContext());
			shakeFriends.locationAddress();
			
			mShakeListener.stop();
			

			super.onPreExecute();
		}
	}

	private void startVibrato() {
		// Values are milliseconds, alternating off and on: 400 off, 100 on, 400 off, 100 on, about
		// one second in all; a repeat of -1 plays the pattern once.
		long[] pattern = { 400, 100, 400, 100 }; // 停止
													// 开启
													// 停止
													// 开启
		mVibrator.vibrate(pattern, -1);
	}

	/**
	 * Only SHAKE is passed in this file.
	 */
	public enum Action {
		SHAKE, LBS
	}
	
	final void toFrdInforActivity(FrdsResult frdsResult){
		String peerjid = frdsResult.getJid();
		// Returns without navigating when the JID is empty, the literal "null", or has the node
		// part SpecialContacts.BEAN_JID_NODE.
		if(TextUtils.isEmpty(peerjid)||TextUtils.equals("null", peerjid)||TextUtils.equals(StringUtils.parseName(peerjid), SpecialContacts.BEAN_JID_NODE)) return;
		Intent intent = new Intent();
		intent.setClass(ShakeFrdsActivity.this, StrangerInfroActivity.class);
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", frdsResult.getJid());
		// The area extra is set explicitly to null; display name and account name both use
		// getName.
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_AREA", (String) null);
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME",
				frdsResult.getName());
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_ACCOUNT_NAME",
				frdsResult.getName());
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SEX",
				frdsResult.getGender());
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SIGNATURE",
				frdsResult.getSign());
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCAL_PHOTO_PATH",
				Jumper.nullPath(frdsResult.getLocalpath()));
		startActivity(intent);
	}
	
	private void toast(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shakeHand:
			mShakeListener.stop();
			startVibrato();
			// Same sequence as onShake, so a tap and a shake lead to the same search.
			new Task().execute();
			break;

		default:
			break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_activity2);
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Set before the listener stops, so a Task still running skips showSearchResult when it
		// finishes.
		mDestroyed = true;
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		super.onDestroy();
	}
	
	@Override
	public void onShake() {	
		// Stopping first keeps further shakes during the vibration from starting more tasks.
		mShakeListener.stop();
		startVibrato();
		new Task().execute();
	}

}
