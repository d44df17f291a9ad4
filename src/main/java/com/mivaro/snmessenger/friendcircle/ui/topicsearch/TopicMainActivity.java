/*
 * Hosts the topic screen: a title bar with back, search and a dropdown menu, a loading dialog
 * created in onCreate, and a detail pane that showOneToipc swaps per category. TopicListFragment
 * shows and dismisses mDialog and calls showOneToipc. onDestroy nulls mDialog so that late list
 * results skip both steps. Search runs in TopicSearchActivity for a result, and any return from it
 * finishes this activity with RESULT_OK. A static result slot, reached through getResultItem and
 * setResultItem, outlives any single instance.
 */
package com.mivaro.snmessenger.friendcircle.ui.topicsearch;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.BaseFragmentActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.DynamicManager;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicBean;
import com.mivaro.snmessenger.friendcircle.ui.DynamicStateNotificationListActivity;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.tools.SystemBarTintManager;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.IMProgressDialog;
import com.mivaro.snmessenger.widget.VerticalPopupWindowBuilder;

public class TopicMainActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private final String TAG = TopicMainActivity.class.getSimpleName();

	/**
	 * Any result carrying this code finishes the activity, whatever its resultCode.
	 */
	private static final int REQUEST_SELECT_SEARCH_TOPIC = 1001; // requestCode

	/**
	 * Taken from the launching intent's SELECTION_MODE extra and forwarded unchanged to the search
	 * screen.
	 */
	private boolean mIsSelectionMode = false;

	private IconText mBack;
	private IconText mSearchTopic;

	/**
	 * Static, so it is shared by all instances and survives this activity's destruction.
	 */
	private static TopicBean mResultItem; // result

	public static TopicBean getResultItem() {
		return mResultItem;
	}

	private InputMethodManager imm;
	/**
	 * Package-visible so TopicListFragment can show and dismiss it; it is null after onDestroy.
	 */
	ProgressDialog mDialog;

	private void initTitle() {
		mBack = (IconText) findViewById(R.id.logo);
		mBack.setText(R.string.ttf_arrows1_left);
		mBack.setTextColor(getResources().getColor(R.drawable.icon_color));
		mBack.setOnClickListener(this);
		TextView mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setText("话题");
		ProgressBar pgb = (ProgressBar) findViewById(R.id.receiving_pg);
		pgb.setVisibility(View.GONE);
		
		mSearchTopic = (IconText) findViewById(R.id.title_search);
		mSearchTopic.setOnClickListener(this);
		
		IconText add = (IconText)findViewById(R.id.title_add);
		// Each initTitle call creates a new listener, so the popup is built once per listener, on
		// its first tap.
		add.setOnClickListener(new PopupWindowListener());
		
		
	}
	
	/**
	 * Builds the popup lazily on the first click and then toggles it. A tap while it is showing
	 * dismisses it; otherwise it drops below the button, shifted 250 pixels left.
	 */
	final static class PopupWindowListener implements View.OnClickListener {
		PopupWindow mPopupWindow = null;

		@Override
		public final void onClick(View v) {
			if(mPopupWindow == null){
				VerticalPopupWindowBuilder builder = new VerticalPopupWindowBuilder(v.getContext())
				    .addMenu(R.string.ttf_at, R.string.topic_about_me, new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							mPopupWindow.dismiss();
							// Resets the notification count to 0 and broadcasts a size of 0 with
							// the DYNAMIC_COUNT action.
							DynamicManager.setNotifyNum(0);
							Intent intent = new Intent();
							intent.setClass(v.getContext(), DynamicStateNotificationListActivity.class);
							v.getContext().startActivity(intent);
							
							Intent intentCount = new Intent();
							intentCount.setAction("com.mivaro.saas.IM.intent.DYNAMIC_COUNT");
							intentCount.putExtra("size", 0);
							SnApp.getAppContext().sendBroadcast(intentCount);
							
						}});
				
				// The "my posts" entry is added only if the feature is enabled when the popup is
				// built. Because the popup is cached, the click handler checks the flag again and
				// shows a permission toast if it is now off.
				if(FunctionManager.getInstance().isEnterpriseMicroblogEnabled()){
					builder.addMenu(R.string.ttf_edit_publish, R.string.topic_my_dynamic, new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							FunctionManager fun = FunctionManager.getInstance();
							if(fun.isEnterpriseMicroblogEnabled()){
							    mPopupWindow.dismiss();
				    	    	Utils.startActivtyToDynamicStateList(UserUtils.currentUserJID(), UserUtils.currentUserName(), v.getContext());
							}else{
								Toast.makeText(v.getContext(), R.string.funcion_permission_denied, Toast.LENGTH_SHORT).show();
							}
						}});
				}

				mPopupWindow = builder.create();
			}
			if(mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				mPopupWindow.showAsDropDown(v, -250, 0);
			}
		}
}
	
	public static void setResultItem(TopicBean resultItem) {
		mResultItem = resultItem;
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent-status bit with a mask, leaving other window flags
		// intact.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public boolean getModeSelectMode() {
		return mIsSelectionMode;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (REQUEST_SELECT_SEARCH_TOPIC == requestCode) {
			setResult(RESULT_OK);
			this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes a visible loading dialog; a second back finishes with a slide-out
		// animation.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		} else {
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { // 根据id选择
		case R.id.logo:
			onBackPressed();
			break;

		case R.id.title_search: {
			Intent intent = new Intent();
			intent.setClass(this, TopicSearchActivity.class);
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SELECTION_MODE", mIsSelectionMode);
			startActivityForResult(intent, REQUEST_SELECT_SEARCH_TOPIC);
		}
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogX.d(TAG, "in MainActivity onCreate");

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which follows further down.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.theme_green);
		}
		SnApp.getApplication().addActivity(this);

		FragmentManager.enableDebugLogging(true);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				0);
		// Created before the layout inflates the fragments, so TopicListFragment.onActivityCreated
		// finds mDialog non-null.
		mDialog = IMProgressDialog.show(
				this,
				null,
				SnApp.getAppContext().getResources()
						.getString(R.string.loading_wait_dialog),
				Gravity.CENTER);
		setContentView(R.layout.activity_search_topic);
		mIsSelectionMode = getIntent().getBooleanExtra("com.mivaro.saas.snmessenger.intent.extra.SELECTION_MODE",
				false);
		initTitle();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SnApp.getApplication().removeActivity(this);
		// With mDialog null, ActivityHandler skips both the dismiss and the automatic opening of
		// the first category.
		mDialog = null;
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	public void showOneToipc(String topicId, int position) {
		// Replaces the detail fragment only when none exists or it shows a different index. For
		// example, tapping the already shown row 2 again commits nothing.
		final TopicDetailFragment mainFragment = (TopicDetailFragment) getSupportFragmentManager()
				.findFragmentById(R.id.details);
		boolean commitNeed;
		if (mainFragment == null) {
			commitNeed = true;
		} else {
			if (mainFragment.getShownIndex() != position) {
				commitNeed = true;
			} else {
				commitNeed = false;
			}
		}

		if (commitNeed) {
			// 替换
			TopicDetailFragment newFragment = TopicDetailFragment.newInstance(
					topicId, position);
			LogX.d(TAG, "about to run FragmentTransaction...");
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.details, newFragment);
			// commitAllowingStateLoss lets the commit go through even after state is saved, as can
			// happen when the handler fires late. executePendingTransactions applies the replace
			// at once, so the next findFragmentById sees the new fragment.
			transaction.commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

}
