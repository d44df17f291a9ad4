/*
 * Runs the sign-in screen. On start it either goes straight to HomeActivity, when a username and
 * password are already stored and no kick-off flag is pending, or it shows the form. login checks
 * the fields, builds "username:company", binds XMPPService and creates an AsyncLogin task.
 * onServiceConnected then runs that task with the engine, and the task reports back through
 * beforeLogin, onProgressUpdate and afterLogin. On success the account, encoded password and login
 * type are saved in the "userInfo" preferences and friend sync starts. On failure the form is
 * re-enabled and a verification image may be fetched on a worker thread and delivered through
 * mHandler.
 */
package com.mivaro.snmessenger.login;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.imengine.IMConstants;
import com.mivaro.imengine.XMPPService;
import com.mivaro.imengine.aidl.IXmppEngine;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.BaseActivity;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.IMSystem;
import com.mivaro.snmessenger.MultiLoginDialogActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.SysApplication;
import com.mivaro.snmessenger.autoupdate.AutoUpdate;
import com.mivaro.snmessenger.contacts.transmit.ForwardMessageActivity;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.http.HttpPassportLogin.LoginType;
import com.mivaro.snmessenger.receiver.NetworkStateReceiver;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.BasicSecurity;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.FriendUtils.AsyncLogin;
import com.mivaro.snmessenger.util.FriendUtils.LoginCallback;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.IMProgressDialog;
import com.mivaro.statistics.tools.SNInstrumentation;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginCallback{

	private static final String TAG = "LoginActivity";
	
	/**
	 * Preference file for the saved account: SHARED_KEY_USERNAME holds "username:company",
	 * SHARED_KEY_PASSWD the encoded password and SHARED_KEY_COMPANY the LoginType ordinal.
	 */
	public static final String SHARED_NAME_USERINFO = "userInfo";

	public static final String SHARED_KEY_USERNAME = "userName";
	
	public static final String SHARED_KEY_PASSWD = "userPassword";
	
	public static final String SHARED_KEY_COMPANY = "userCompany";

	/**
	 * Built once when the class loads, from the application context; login binds the service with
	 * it and afterLogin starts the service with the same intent.
	 */
	public static final Intent SERVICE_INTENT = new Intent(SnApp.getAppContext(), XMPPService.class);
	
	/**
	 * Action and forwarded-message bundle from the launching intent, refreshed in onNewIntent;
	 * afterLogin opens ForwardMessageActivity instead of HomeActivity when the action is
	 * ACTION_SEND.
	 */
	private String mAction;
	private Bundle mBundle;
	IXmppEngine mXmppFacade;
	private EditText compamynameEdit;
	private AccountCompanyAdapter mAccountCompanyAdapter;
	private PopupWindow mAccountCompanySelectorPopWindow;
	
	EditText usernameEdit;
	private EditText passwordEdit;
	private EditText mCodeEdit;
	private ImageView mCodeImage;
	private ImageView imageView;
	private Button loginButton;
	private CircleView userIcon;
	private TextView mCodeText;
	private ProgressDialog mDialog;
	private ProgressBar mProgressBar;
	private SharedPreferences sharedPreferences;
	private AdjustPanLayout mAjustPanLayout; 
	/**
	 * Created in login but executed only in onServiceConnected while still PENDING, so a task must
	 * exist before the bind completes.
	 */
	AsyncTask<IXmppEngine, Integer, Boolean> mTask;
	private View mCodeView;
	/**
	 * True while this activity holds a binding to XMPPService; onStart resets it and every unbind
	 * clears it.
	 */
	private boolean mBinded;
	private String fullname;
	private String username;
	private String password;
	private String companyname;
	private String mCode;
	/**
	 * Written on the download thread in loadCodeView and passed to the next AsyncLogin, pairing
	 * the typed code with the image fetched under that uuid.
	 */
	String mUuid;
	private LoginType mLoginType;
	private static final int MSG_CLEAR_ALL_NOTIFICATION = 4446;
	private static final int MSG_DOWNLOAD_CODE_COMPLTED = 257;
	private static final int MSG_NEED_VERIFY_CODE = 258;
	final Handler mHandler = new ActivityHandler2();
	private class ActivityHandler2 extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CLEAR_ALL_NOTIFICATION:
				IMSystem.clearNotifications();
				break;
			// The bitmap is null when the download failed; showCodeView then shows the refresh
			// prompt instead of clearing the code field.
			case MSG_DOWNLOAD_CODE_COMPLTED:
				Bitmap bitmap = (Bitmap) msg.obj;
				showCodeView(bitmap);
				break;
			case MSG_NEED_VERIFY_CODE:
				loadCodeView();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Holds the activity and the task only weakly, so either may be collected while the progress
	 * dialog still references this handler; messages are then ignored.
	 */
	private static class ActivityHandler extends Handler {

		protected final WeakReference<LoginActivity> mActivity;

		protected final WeakReference<AsyncTask<IXmppEngine, Integer, Boolean>> mTask;

		ActivityHandler(final LoginActivity activity, final AsyncTask<IXmppEngine, Integer, Boolean> task) {

			mActivity = new WeakReference<LoginActivity>(activity);

			mTask = new WeakReference<AsyncTask<IXmppEngine, Integer, Boolean>>(
					task);
		}

		@Override
		public void handleMessage(final Message msg) {

			super.handleMessage(msg);

			final LoginActivity activity = mActivity.get();

			if ((activity != null)) {

				final AsyncTask<IXmppEngine, Integer, Boolean> task = mTask.get();

				if (task != null) {

					switch (msg.what) {

					// exit request from the progress dialog
					case IMProgressDialog.PROGRESS_DLG_CANCLED:
						// Cancelling the task, then pressing back, finishes this screen and exits
						// the application.
						task.cancel(true);
						activity.onBackPressed();
						break;

					default:
						break;
					}
				}
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		if (LogX.isLoggable()) {
			LogX.d(TAG, "onCreate()");
		}
		super.onCreate(savedInstanceState);
		// During app shutdown the screen finishes and the process is ended instead of building any
		// UI.
		if (SysApplication.isAppShutdown()) {

			if (LogX.isLoggable()) {
				LogX.d(TAG, "shutdown app... onCreate");
			}

			LoginActivity.this.finish();
			SnApp.suicide();
		} else {
			SnApp.getScreenSize(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			sharedPreferences = getSharedPreferences(
					SHARED_NAME_USERINFO, MODE_PRIVATE);
			
			// The form is shown when stored credentials are incomplete or a kick-off flag is
			// pending; takeKickOffFlag(false) only peeks, leaving the flag for onResume to
			// consume.
			if (isMenuExitMode() || takeKickOffFlag(false) != null) {

				setContentView(R.layout.login);

				final Intent startIntent = getIntent();
				if (startIntent != null) {
					mAction = startIntent.getAction();
					mBundle = startIntent.getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
				}

				findView();

				loginButton.setOnClickListener(this);

				imageView.setOnClickListener(this);

				usernameEdit.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					// Each edit refreshes the avatar, looked up by the bare typed username rather
					// than the "username:company" pair that findView uses.
					@Override
					public void afterTextChanged(Editable s) {
						String username=usernameEdit.getText().toString();
						if(LogX.isLoggable()){
							LogX.d("LoginActivity", username);
						}
						setIcon(username);
					}
				});

				usernameEdit.setOnClickListener(this);

				compamynameEdit.setOnClickListener(this);

				passwordEdit.setOnEditorActionListener(onEditorActionListener);

			} else {

				final Intent intent = new Intent();

				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.USER_NAME",
						sharedPreferences.getString(SHARED_KEY_USERNAME, null));

				intent.setClass(this, HomeActivity.class);

				startActivity(intent);

				finish();
			}
		}
	}

	private void findView() {
		userIcon = (CircleView) findViewById(R.id.user_header);
		compamynameEdit = (EditText) findViewById(R.id.companyname_edit);
		usernameEdit = (EditText) findViewById(R.id.username_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		loginButton = (Button) findViewById(R.id.login_button);
		imageView = (ImageView) findViewById(R.id.register_link);
		// The stored name is "username:company"; for example "alice:acme" fills the username field
		// with "alice" and the company field with "acme", each with the cursor at the end.
		String fullname = sharedPreferences.getString(SHARED_KEY_USERNAME, null);
		setIcon(fullname);
		if (!TextUtils.isEmpty(fullname)) {
			final String[] usernameAndCompany = fullname.split(":");
			usernameEdit.setText(usernameAndCompany[0]);
			usernameEdit.setSelection(usernameEdit.getText().length());
			compamynameEdit.setText(usernameAndCompany[1]);
			compamynameEdit.setSelection(compamynameEdit.getText().length());
		}

		// Maps the saved ordinal back to a LoginType, falling back to DOUYA when nothing has been
		// saved yet.
		int accountIdInX = sharedPreferences.getInt(SHARED_KEY_COMPANY, LoginType.DOUYA.ordinal());
		mLoginType = LoginType.values()[accountIdInX];
		mCodeView = findViewById(R.id.code_view);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mCodeEdit = (EditText) findViewById(R.id.code_edit);
		mCodeEdit.setOnEditorActionListener(onEditorActionListener);
		mCodeImage = (ImageView) findViewById(R.id.code_image);
		mCodeImage.setOnClickListener(this);
		mCodeText = (TextView) findViewById(R.id.code_text);
		mCodeText.setOnClickListener(this);
		mAjustPanLayout = (AdjustPanLayout) findViewById(R.id.root_layout);
		mAjustPanLayout.setBenchmarkView(loginButton);
	}

	/**
	 * True when either the stored username or the stored password is empty, meaning the user has
	 * to type them; onCreate shows the form in that case.
	 */
	public static boolean isMenuExitMode() {

		final SharedPreferences sharedPreferences = SnApp.getApplication()
				.getSharedPreferences(SHARED_NAME_USERINFO,
						Context.MODE_PRIVATE);
		
		String userName=sharedPreferences.getString(SHARED_KEY_USERNAME, null);
		String userPwd=sharedPreferences.getString(SHARED_KEY_PASSWD, null);
		return TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPwd); 
	}
	
	/**
	 * Back from this screen also finishes it and asks the application to exit.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		SnApp.getApplication().exit();
	}

	/**
	 * The Done action on the password or code field starts a login; true is returned for every
	 * action, so the editor event is always consumed.
	 */
	private final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			switch (actionId) {

			case EditorInfo.IME_ACTION_DONE:
				LogX.d("是不是done了");
				login();
				break;
			}
			return true;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			login();
			break;
		case R.id.code_image:
		case R.id.code_text:
			loadCodeView();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard and disables the inputs, then checks in order: username, company,
	 * password, the code (only while the code view is visible), the account format via CheckUtils
	 * and the password length. Any failure shows a toast and re-enables the inputs.
	 */
	final void login() {
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

		usernameEdit.setEnabled(false);

		compamynameEdit.setEnabled(false);

		passwordEdit.setEnabled(false);

		imageView.setEnabled(false);

		username = usernameEdit.getText().toString();

		companyname = compamynameEdit.getText().toString();

		password = passwordEdit.getText().toString();
		
		mCode = mCodeEdit.getText().toString();

		fullname = new StringBuffer(username).append(":").append(companyname).toString();
		
		// Runs before validation, so even a rejected attempt marks this name as having logged in
		// before.
		setUserFirstLoginFlag(fullname);
		
		final int lengthPasswd = password.length();

		boolean checkedAccount = CheckUtils.checkLogonId(getApplicationContext(), fullname);
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.input_null, Toast.LENGTH_SHORT).show();
			usernameEdit.setEnabled(true);
			passwordEdit.setEnabled(true);
			compamynameEdit.setEnabled(true);
			imageView.setEnabled(true);
		} else if (TextUtils.isEmpty(companyname)) {
			Toast.makeText(this, R.string.input_company_null, Toast.LENGTH_SHORT).show();
			usernameEdit.setEnabled(true);
			passwordEdit.setEnabled(true);
			compamynameEdit.setEnabled(true);
			imageView.setEnabled(true);
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.login_password_hint, Toast.LENGTH_SHORT).show();
			usernameEdit.setEnabled(true);
			passwordEdit.setEnabled(true);
			compamynameEdit.setEnabled(true);
			imageView.setEnabled(true);
		}  else if (mCodeView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mCode)) {
			Toast.makeText(this, R.string.err_lost_verify_code, Toast.LENGTH_SHORT).show();
			usernameEdit.setEnabled(true);
			passwordEdit.setEnabled(true);
			compamynameEdit.setEnabled(true);
			imageView.setEnabled(true);
		} else if(!checkedAccount) {
			Toast.makeText(this, R.string.err_email_phone_invalid, Toast.LENGTH_SHORT).show();
			usernameEdit.setEnabled(true);
			passwordEdit.setEnabled(true);
			compamynameEdit.setEnabled(true);
			imageView.setEnabled(true);
		} else {
			final boolean isJobNumber = CheckUtils.isJobNumber(username);
			// The 6 to 20 length rule is skipped for job numbers; for example a 5-character
			// password is rejected for any other username.
			if(!isJobNumber && (lengthPasswd < 6 || lengthPasswd > 20)){
				Toast.makeText(this, R.string.err_pwd_length_invalid, Toast.LENGTH_SHORT).show();
				usernameEdit.setEnabled(true);
				passwordEdit.setEnabled(true);
				compamynameEdit.setEnabled(true);
				imageView.setEnabled(true);
			} else {
				// When the network check fails, only the inputs are re-enabled and no task is
				// created.
				if (NetworkStateReceiver.checkNetStatus(getApplicationContext(), true)) {
					// A finished task's binding is dropped so that the following bindService
					// delivers a fresh onServiceConnected, which is the only place the new task is
					// executed.
					if(mTask != null && mBinded && mTask.getStatus() != AsyncTask.Status.RUNNING) {
						unbindService(mServConn);
						mXmppFacade = null;
						mBinded = false;
					}
					// This activity is passed as the LoginCallback that receives beforeLogin,
					// onProgressUpdate and afterLogin.
					mTask = new AsyncLogin(this, fullname, password, mLoginType, mCode, mUuid);
					LogX.d("new AsyncLogin()");
					if(!mBinded) {
						mBinded = bindService(SERVICE_INTENT, mServConn, Context.BIND_AUTO_CREATE);
					}
				} else {
					usernameEdit.setEnabled(true);
					passwordEdit.setEnabled(true);
					compamynameEdit.setEnabled(true);
					imageView.setEnabled(true);
				}
			}
		}
	}
	/**
	 * Shows the code area, clears the password and hides the spinner. A non-null bitmap also
	 * clears the code field; a null one sets the refresh prompt text.
	 */
	final void showCodeView(Bitmap bitmap) {
		passwordEdit.setText("");
		mCodeView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mCodeImage.setImageBitmap(bitmap);
		if(bitmap != null) {
			mCodeEdit.setText("");
		} else {
			mCodeText.setText(R.string.login_refresh_code);
		}
	}
	
	/**
	 * First shows the code area with an empty image and a spinner, then downloads on a new thread.
	 * Each call picks a fresh uuid and requests "<URL_VERIFY_CODE>?uuid=<uuid>". A non-200 status
	 * or any exception leaves the bitmap null, and the result always goes through mHandler so the
	 * views are updated on the main thread.
	 */
	final void loadCodeView() {
		showCodeView(null);
		mProgressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				mUuid = UUID.randomUUID().toString();
				String url = IMConstants.URL_VERIFY_CODE;
				url = String.format("%s?uuid=%s", url, mUuid);
				final HttpGet httpGet = new HttpGet(url);
				try {
					final DefaultHttpClient httpClient = new DefaultHttpClient();
					final HttpResponse httpResponse = SNInstrumentation.execute(httpClient, httpGet);
					final int statusCode = httpResponse.getStatusLine().getStatusCode();
					if(statusCode == HttpStatus.SC_OK) {
						final HttpEntity httpEntity = httpResponse.getEntity();
						if(httpEntity != null) {
							InputStream is = null;
							try {
								is = httpEntity.getContent();
								bitmap = BitmapFactory.decodeStream(is);
							} finally {
								if(is != null) {
									is.close();
								}
								httpEntity.consumeContent();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpGet.abort();
				}
				mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_CODE_COMPLTED, bitmap));
			};
		}.start();
	}
	
	/**
	 * On the first call it clears the "isFirstLogin" flag in the default preferences; every call
	 * then starts an update check that reports to mHandler.
	 */
	private void checkVersion(){

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		if (settings.getBoolean("isFirstLogin", true)) {

			final SharedPreferences.Editor editor = settings.edit();

			editor.putBoolean("isFirstLogin", false);

			editor.apply();
		}

		AutoUpdate.checkUpdate(this,mHandler,true);
	}

	@Override
	public void beforeLogin() {
		/* init login dialog */
		LogX.d("onPreExecute()");
		// The dialog handler holds the task created by login, so cancelling the dialog cancels
		// exactly that task.
		mDialog = IMProgressDialog.show(this, new ActivityHandler(this,mTask),
				getResources().getString(R.string.login_status_logging_in), Gravity.CENTER);
		loginButton.setClickable(false);
	}

	@Override
	public void onProgressUpdate(final Integer... arg) {
		// Only a progress value of 3 is acted on: it dismisses the dialog and re-enables the form.
		// All other values are ignored.
		if (arg[0] == 3)
		{
			mDialog.dismiss();
			usernameEdit.setEnabled(true);
			passwordEdit.setEnabled(true);
			compamynameEdit.setEnabled(true);
			imageView.setEnabled(true);
			loginButton.setClickable(true);
		}
	}

	@Override
	public void afterLogin(boolean ok, String msg, boolean needVerify) {
		if(ok) {
			// Starting the service as well as binding it keeps the service running after this
			// activity unbinds and finishes.
			startService(SERVICE_INTENT);
			if (Intent.ACTION_SEND.equals(mAction))
			{
				Intent intent2 = new Intent();
				intent2.setClass(LoginActivity.this, ForwardMessageActivity.class);
				intent2.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", mBundle);
				startActivity(intent2);
			} else
			{
				final Intent intent = new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			/* save username and encoded password */
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			final String sharedUsername=sharedPreferences.getString(SHARED_KEY_USERNAME, null);
			final StringBuffer fullname = new StringBuffer().append(username).append(":").append(companyname);
			// TextUtils.equals compares by content, so the StringBuffer can match the stored
			// String. A different account clears the "last_orgnaization" preferences and saves the
			// new name.
			if (!TextUtils.equals(sharedUsername, fullname)) {
				getSharedPreferences("last_orgnaization", Context.MODE_PRIVATE)
				.edit().clear().commit();
				editor.putString(SHARED_KEY_USERNAME, fullname.toString());
			}
			// The encoded password is written on every successful login, even when the account is
			// unchanged.
			editor.putString(SHARED_KEY_PASSWD, BasicSecurity.stringEncodeV1(password));
			final int accountInfo = sharedPreferences.getInt(SHARED_KEY_COMPANY, -1);
			final int accountIdInX = mLoginType.ordinal();
			if (accountIdInX != accountInfo) {
				editor.putInt(SHARED_KEY_COMPANY, accountIdInX);
			}
			editor.apply();
			OperationUser.getOperationUserInstance(getApplicationContext()).updateToCurrentUser(getApplicationContext(), username);
			// Starts friend sync. When sync completes, "connect_success" or "connect_fail" is
			// broadcast according to the application's current login state.
			FriendUtils.onPostLogin(false, null, null, null, new FriendUtils.ProcessingCallback() {
				@Override
				public void onComplete(boolean ok, Object activityObj, Object callback, Object extra) {
					if (LogX.isLoggable()) {
						if(ok) {
							LogX.i(TAG, "SYNC onComplete with " + ok);
						} else {
							LogX.w(TAG, "SYNC onComplete with " + ok);
							SnApp.disconnectXmppConnection();
						}

					}
					if (SnApp.getApplication().isLoginOK()) {
						NetworkStateReceiver.broadcastXmppStatus("connect_success");
					} else {
						NetworkStateReceiver.broadcastXmppStatus("connect_fail");
					}
				}

				@Override
				public boolean onProcessing(int progress, Object activityObj, Object callback, Object extra) {
					if (LogX.isLoggable())
						LogX.d(TAG, "SYNC friends onProcessing() " + progress + "%");
					// While progress is below 100, "reveiving" is broadcast; the return value is
					// the application's current login state.
					if(progress < 100) {
						NetworkStateReceiver.broadcastXmppStatus("reveiving");
					}
					return SnApp.getApplication().isLoginOK();
				}
			});
			// The activity finishes before the dialog is dismissed; both happen on the success
			// path.
			finish();
			mDialog.dismiss();
		} else {
			mDialog.dismiss();
			usernameEdit.setEnabled(true);
			passwordEdit.setEnabled(true);
			compamynameEdit.setEnabled(true);
			imageView.setEnabled(true);
			loginButton.setClickable(true);
			// A new code image is fetched when the server asks for one or when a code was already
			// on screen, so a shown code is replaced after every failed attempt.
			if(needVerify || mCodeView.getVisibility() == View.VISIBLE) {
				loadCodeView();
			}
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Receives the XMPPService binding, hands the engine to the application and starts the pending
	 * login task.
	 */
	private class LoginServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(final ComponentName name,
				final IBinder service) {

			mXmppFacade = IXmppEngine.Stub.asInterface(service);

			SnApp.getApplication().myonServiceConnected(mXmppFacade, false);
			// An AsyncTask can be executed only once, so only a PENDING task is run; a reconnect
			// while the task is running or finished does not start it again.
			if(mTask.getStatus() == AsyncTask.Status.PENDING) {
				mTask = mTask.execute(mXmppFacade);
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			mXmppFacade = null;
			SnApp.getApplication().myonServiceDisconnected();
		}
	}
	
	private final ServiceConnection mServConn = new LoginServiceConnection();
	@Override
	protected void onResume() {
		super.onResume();
		IMSystem.clearNotifications();
		// Notifications are cleared immediately and again 500 ms later through the handler.
		mHandler.sendEmptyMessageDelayed(MSG_CLEAR_ALL_NOTIFICATION, 500);
		// Peeks at the kick-off flag without clearing it. The version check runs only when there
		// is no flag, and the multi-login dialog opens only while no upgrade popup is showing;
		// takeKickOffFlag() then clears the flag.
		final String kickOffModel = takeKickOffFlag(false);
		if (kickOffModel == null) {
			checkVersion();
		}
		
		//需要在checkVersion之后执行
		if(kickOffModel != null && !AutoUpdate.isVersionUpgradePopup()) {
			takeKickOffFlag();
			final Intent intent2 = new Intent();
			intent2.setClass(SnApp.getApplication(), MultiLoginDialogActivity.class);
			// An empty model name, which setKickOffFlag stores for a null model, starts the dialog
			// without the device extras.
			if (!TextUtils.isEmpty(kickOffModel)) {
				final String imei = "*******";
				intent2.putExtra("imei", imei);
				intent2.putExtra("modelName", kickOffModel);
			}
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			SnApp.getApplication().startActivity(intent2);
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		
		// Cleared on every start; login binds again when needed.
		mBinded = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogX.d("mTask != null");
		// The binding is kept while the task is running, so a login in progress survives the
		// pause.
		if(mBinded && mTask.getStatus() != AsyncTask.Status.RUNNING) {
			unbindService(mServConn);
			mXmppFacade = null;
			mBinded = false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (intent != null) {
			mAction = intent.getAction();
			mBundle = intent.getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
		}
	}
	
	/**
	 * Marks the account as kicked off and stores the model name, turning a null model into "".
	 * This keeps the "flagged" result of takeKickOffFlag non-null.
	 */
	public static synchronized void setKickOffFlag(String self, String modelName) {
		final Context cx = SnApp.getAppContext();
		final SharedPreferences P = cx.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
		final SharedPreferences.Editor E = P.edit();
		E.putBoolean("isKickOff", true);
		if(modelName == null){
			modelName = "";
		}
		E.putString("conflictModelName", modelName);
		E.apply();
	}

	public static synchronized String takeKickOffFlag() {
		return takeKickOffFlag(true);
	}
	
	/**
	 * Returns null when no kick-off is recorded, otherwise the stored model name (possibly "").
	 * When clear is true the flag and the name are reset, so the next call returns null.
	 */
	public static synchronized String takeKickOffFlag(boolean clear) {
		final Context cx = SnApp.getAppContext();
		final SharedPreferences P = cx.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
		String ret = null;
		boolean isKickOff = P.getBoolean("isKickOff", false);
		if (isKickOff) {
			ret = P.getString("conflictModelName", "");
			if(clear) {
				final SharedPreferences.Editor E = P.edit();
				E.putBoolean("isKickOff", false);
				E.remove("conflictModelName");
				E.apply();
			}
		}
		return isKickOff ? ret : null;
	}
	
	/**
	 * Looks up the portrait file for the login name; a missing file, a null drawable or any
	 * decoding exception all fall back to the default portrait.
	 */
	final void setIcon(final String fullname) {
		final String portraitFileName = OperationUser.getOperationUserInstance(
				getApplicationContext()).getPhotoByLoginName(getApplicationContext(), fullname);
		if (portraitFileName != null) {
			try {
				final CacheableBitmapDrawable drawable = PhotoContainer.decodeImageUri2(portraitFileName);
				if (drawable != null) {
					userIcon.setImageDrawable(drawable);
				} else {
					userIcon.setImageResource(R.drawable.portrait_default);
				}
			} catch (Exception e) {
				userIcon.setImageResource(R.drawable.portrait_default);
			}
		} else {
			userIcon.setImageResource(R.drawable.portrait_default);
		}
	}
	/**
	 * The first call for a name stores false and reports a first login; later calls report false.
	 * For example, the first "alice:acme" attempt sets the flag to true, and the second sets it to
	 * false.
	 */
	private void setUserFirstLoginFlag(String fullName){
		SharedPreferences sp = getSharedPreferences("userfirstLogin", MODE_PRIVATE);
		boolean firstLogin = sp.getBoolean(fullName, true);
		if(firstLogin){
			final SharedPreferences.Editor E = sp.edit();
			E.putBoolean(fullName, false);
			E.apply();
			SnApp.setUserFirstLogin(true);
		}else{
			SnApp.setUserFirstLogin(false);
		}
	}
}
