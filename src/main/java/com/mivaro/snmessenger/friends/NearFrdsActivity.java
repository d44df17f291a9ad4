/*
 * Shows a list of nearby people found by location and lets the user refresh, retry, filter by a
 * type value and open a person's profile. Each load goes through a NearTask built with the current
 * type. Its onPreExecute calls startLocating, its background thread calls loadNearFriends to fill
 * mNearResultList, and its onPostExecute calls showNearFriends to bind the list. onCreate, the
 * retry button, the filter choice and a swipe refresh each start their own NearTask. The type
 * field and the last result list are shared by these loads and by the item click handler.
 */
package com.mivaro.snmessenger.friends;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.memberinfor.ContactStateFrdInforActivity;
import com.mivaro.snmessenger.memberinfor.SearchFrdInforActivity;
import com.mivaro.snmessenger.tools.CommonMethods;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NearFrdsActivity extends SNBaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnClickListener, ClassifySelectInterFace {
	private static final String TAG = "NearFrdsActivity";
	/**
	 * Its tag holds a Boolean busy flag for onRefresh, and init stores FALSE there before any
	 * refresh can read it.
	 */
	SwipeRefreshLayout swipeLayout;
	private ListView nearFrdsList;
	/**
	 * Written on the NearTask background thread and read on the UI thread by showNearFriends and
	 * item clicks. It is null until the first load assigns it.
	 */
	ArrayList<FrdsResult> mNearResultList = null;
	private LocationListAdapter nearListAdapter;
	/**
	 * Package-private so NearTask can hide it in onPreExecute.
	 */
	RelativeLayout faillayout;
	private TextView titleText;
	private TextView classifyText;
	private Button tryagain;
	private RelativeLayout classifyLayout;
	private LocationFriends nearFriends;
	/**
	 * Filter value passed to each NearTask and on to LocationFriends. It starts at 2, the value
	 * selectClassify sets for position 0, which matches the filterall label init shows.
	 */
	int type = 2;

	/**
	 * Set by init to the most recently created activity, weakly, so it does not keep a finished
	 * activity alive.
	 */
	private static WeakReference<NearFrdsActivity> instance;

	/**
	 * Usable only after init has run, because before that the static field is null and this call
	 * throws NullPointerException. It returns null once the activity has been collected.
	 */
	public static NearFrdsActivity getInstance() {
		return instance.get();
	}

	/**
	 * Must run after setContentView, since every lookup reads the inflated nearfrds_activity
	 * layout.
	 */
	private void init() {
		instance = new WeakReference<NearFrdsActivity>(this);
		View titleView = findViewById(R.id.nearfrrdsLayout);

		IconText leftIcon = (IconText) titleView.findViewById(R.id.back_icon);
		leftIcon.setVisibility(View.VISIBLE);
		leftIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleText = (TextView) titleView.findViewById(R.id.title_text);
		titleText.setVisibility(View.GONE);

		classifyText = (TextView) titleView.findViewById(R.id.classify_text);
		classifyText.setText(getResources().getString(R.string.filterall));
		classifyLayout = (RelativeLayout) titleView.findViewById(R.id.classify_layout);

		IconText sendIcon = (IconText) titleView.findViewById(R.id.create_icon);
		sendIcon.setVisibility(View.GONE);

		IconText searchIcon = (IconText) titleView.findViewById(R.id.search_icon);
		// The search icon shows the clear-location glyph, and onClick opens the clear-location
		// dialog for it.
		searchIcon.setText(getResources().getString(R.string.ttf_clear_location));
		searchIcon.setOnClickListener(this);

		classifyLayout.setOnClickListener(new ClassifyListener(this));

		tryagain = (Button) findViewById(R.id.tryagain);

		nearFrdsList = (ListView) findViewById(R.id.nearfrds_list);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setTag(Boolean.FALSE);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.swiplayout1, R.color.swiplayout3, R.color.swiplayout2,
		R.color.swiplayout4);

		faillayout = (RelativeLayout) findViewById(R.id.location_fail);

		tryagain.setOnClickListener(this);
		faillayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Runs on the UI thread from NearTask.onPreExecute, so it must finish before loadNearFriends reads
	 * nearFriends. It makes a new LocationFriends for each load.
	 */
	final void startLocating(final int type) {
		nearFriends = new LocationFriends(this.getApplicationContext(), type);
		nearFriends.locationAddress();
	}

	/**
	 * Runs on NearTask's background thread and relies on startLocating having set nearFriends in
	 * onPreExecute. It replaces the whole list with the LBS result.
	 */
	final void loadNearFriends() {
		mNearResultList = nearFriends.locationFrds(ShakeFrdsActivity.Action.LBS);
	}

	/**
	 * Runs on the UI thread after loadNearFriends. A null or empty result shows the failure layout, and an
	 * adapter is still set.
	 */
	final void showNearFriends() {
		if (mNearResultList == null || mNearResultList.size() == 0) {
			faillayout.setVisibility(View.VISIBLE);
		} else {
			faillayout.setVisibility(View.INVISIBLE);
		}
		// A new adapter is built for each load, so the list shows the latest mNearResultList
		// reference.
		nearListAdapter = new LocationListAdapter(this, mNearResultList);
		nearFrdsList.setAdapter(nearListAdapter);
		nearFrdsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener reads the field at click time and ignores positions outside that
				// list.
				if (position >= 0 && position < mNearResultList.size()) {
					FrdsResult friend = mNearResultList.get(position);
					// Status 2 opens ContactStateFrdInforActivity with only the JID. Any other
					// status goes to the search profile screen through toFrdInforActivity.
					if (friend.getFriendstatus() == 2) {
						String jid = friend.getJid();
						Intent intent = new Intent();
						intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", jid);
						intent.setClass(getApplicationContext(), ContactStateFrdInforActivity.class);
						startActivity(intent);
					} else {
						toFrdInforActivity(friend);
					}
				}
			}
		});
	}

	/**
	 * Copies the JID, name, gender, signature and photo path into extras. The name fills both the
	 * display and account name, and the local path passes through Jumper.nullPath first.
	 */
	final void toFrdInforActivity(FrdsResult friend) {
		Intent intent = new Intent();
		intent.setClass(this, SearchFrdInforActivity.class);
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", friend.getJid());
		// The cast picks the putExtra(String, String) overload, because a bare null would match
		// several overloads and not compile.
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_AREA", (String) null);
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME", friend.getName());
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_ACCOUNT_NAME", friend.getName());
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SEX", friend.getGender());
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SIGNATURE", friend.getSign());
		intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCAL_PHOTO_PATH", Jumper.nullPath(friend.getLocalpath()));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The retry button reruns a load with the current type, and the search icon opens the
		// clear-location dialog. Any other view passed to this listener finishes the activity.
		switch (id) {
		case R.id.tryagain:
			new NearTask(NearFrdsActivity.this, type).execute();
			break;
		case R.id.search_icon:
			CommonMethods.showClearLocationDialog(this);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearfrds_activity);

		init();

		// The first load starts at once with the default type 2.
		new NearTask(NearFrdsActivity.this, type).execute();
	}

	@Override
	public void onRefresh() {
		// While the tag is TRUE, further pull gestures are ignored. The unboxing cast relies on
		// init having stored a Boolean there.
		if (!(Boolean) (swipeLayout.getTag())) {
			swipeLayout.setTag(Boolean.TRUE);
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// Waits one second on a worker thread before the new load starts.
						Thread.sleep(1000);
					} catch (Exception e) {
						LogX.e(TAG, "" + e.toString(), e);
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Starts the load and then clears the spinner and flag right away, so the flag
					// is reset before that NearTask finishes.
					new NearTask(NearFrdsActivity.this, type).execute();
					swipeLayout.setRefreshing(false);
					swipeLayout.setTag(Boolean.FALSE);
				}
			}.execute();
		}
	}

	@Override
	public void selectClassify(int position) {
		// Position 0 sets type 2, position 1 sets type 0 and position 2 sets type 1. Each updates
		// the label and starts a load, and any other position throws.
		switch (position) {
		case 0:
			type = 2;
			classifyText.setText(R.string.filterall);
			new NearTask(NearFrdsActivity.this, type).execute();
			break;
		case 1:
			type = 0;
			classifyText.setText(R.string.filtergirl);
			new NearTask(NearFrdsActivity.this, type).execute();
			break;
		case 2:
			type = 1;
			classifyText.setText(R.string.filterboy);
			new NearTask(NearFrdsActivity.this, type).execute();
			break;
		default:
			throw new IllegalArgumentException("we hasn't this button !");
		}
	}
}
