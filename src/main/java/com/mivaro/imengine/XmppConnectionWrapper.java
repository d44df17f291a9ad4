/*
 * Owns the client's XMPP connection and serves it to other processes through the
 * IXmppConnectionWrapper binder stub. Login runs in two stages. First, memberAuth posts to an HTTP
 * endpoint with the stored passport cookies, parses the returned account and rebuilds mConnection
 * through resetConnection. Then internalConnect opens the socket, and internalLogin authenticates,
 * installs listeners and IQ providers, wraps the roster and multi-user chat, and starts
 * PersistentManager keep-alives. internalConnectSync ties the stages together and is re-entered by
 * internalLogin for retries; connectAsync and loginSync are the entry points, guarded by
 * mIsConnecting and the static loginThread flag. Each request/response call registers a provider,
 * sends an IQ, waits on a PacketCollector filtered by packet id, then cancels the collector and
 * removes the provider.
 */
package com.mivaro.imengine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.RemoteCallbackList;
import android.text.TextUtils;
import android.util.Log;

import com.mivaro.imengine.aidl.IMultiUserChat;
import com.mivaro.imengine.aidl.IRoster;
import com.mivaro.imengine.aidl.IXMPPConnectionWrapperListener;
import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.imengine.entity.FileServerInfoWrapper;
import com.mivaro.imengine.entity.LoginActivity;
import com.mivaro.imengine.entity.UserInfo;
import com.mivaro.imengine.entity.XMPPAccount;
import com.mivaro.imengine.packet.AdvanceMessageProcessExtension;
import com.mivaro.imengine.packet.DiscoInfoIQ;
import com.mivaro.imengine.packet.DiscoItemsIQ;
import com.mivaro.imengine.packet.DynamicCountNotifyIQ;
import com.mivaro.imengine.packet.EntityTime;
import com.mivaro.imengine.packet.FileServerInfo;
import com.mivaro.imengine.packet.KeepAlivePacket;
import com.mivaro.imengine.packet.Lottery2014IQ;
import com.mivaro.imengine.packet.PanActivateNotifyIQ;
import com.mivaro.imengine.packet.PingExtension;
import com.mivaro.imengine.packet.PublicAccountSubscribeIQ;
import com.mivaro.imengine.packet.PublicAccountUnreadCountIQ;
import com.mivaro.imengine.packet.PublicAccountUnsubscribeIQ;
import com.mivaro.imengine.packet.SetFilterRuleIQ;
import com.mivaro.imengine.packet.VCard;
import com.mivaro.imengine.util.NetworkUtil;
import com.mivaro.imengine.util.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PrivacyListManager;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.sasl.SASLDigestSuningMechanism;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.MessageEvent;
import org.json.JSONException;

/**
 * Implements PersistentListener so that PersistentManager can call onDisconnect, onKeepAliveTriger
 * and onReconnectTriger. connectAsync and loginSync add this instance as that listener; disconnect
 * and a kickoff remove it.
 */
public class XmppConnectionWrapper extends IXmppConnectionWrapper.Stub implements
		PersistentManager.PersistentListener {
	/**
	 * Static flag shared by every instance. internalConnectAsync starts its login thread only
	 * while the flag reads false and sets it to true; that thread resets it when it finishes.
	 */
	static Boolean loginThread = Boolean.FALSE;

	static {
		// The token mechanism is registered once, when the class loads. Whether it is offered at a
		// given login is switched in internalLogin.
		SASLAuthentication.registerSASLMechanism(LoginActivity.SASL_MECHANISM_SUNING,
				SASLDigestSuningMechanism.class);
		// A debugger, where one is enabled, writes the stanzas to the log (stdout), not to a window.
		if (System.getProperty("smack.debuggerClass") == null) {
			System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
		}
	}

	/**
	 * The SASL mechanism of the last login (prefs authInfo), empty before the first one.
	 */
	public static String getMechanismUse(Context context) {
		// internalConnectSync treats an empty result as "no completed login yet" and then forces a
		// full HTTP login.
		return context.getSharedPreferences(LoginActivity.SHARED_NAME_AUTHINFO, Context.MODE_PRIVATE)
				.getString(LoginActivity.SHARED_KEY_MECHANISM, "");
	}

	private final String TAG = "XmppConnectionWrapper";
	/**
	 * Bounds that changeStatusAndPriority clamps the presence priority to.
	 */
	private final int SMACK_PRIORITY_MIN = -128;
	private final int SMACK_PRIORITY_MAX = 128;

	/**
	 * Last error code, set along the login path and read through getErrorCode. loginSync resets it
	 * to 0 before each attempt.
	 */
	private int mErrorCode;
	/**
	 * Last error text, read through getErrorMessage. loginSync does not clear it.
	 */
	private String mErrorMsg;
	/**
	 * Runs keep-alives and reconnect scheduling. internalConnect also adds it to each connection
	 * as its ConnectionListener, which is how disconnects come back through onDisconnect.
	 */
	final PersistentManager mPersistentManager;
	private final PingListener mPingListener = new PingListener(this);
	private RosterWrapper mRoster;
	private VCard mMyVCard;
	private IMultiUserChat mMultiUserChat;
	/**
	 * Binder-side connection listeners. RemoteCallbackList drops an entry when its process dies.
	 */
	private final RemoteCallbackList<IXMPPConnectionWrapperListener> mRemoteConnListeners = new RemoteCallbackList<IXMPPConnectionWrapperListener>();
	private final SharedPreferences mPref;
	private ConnectionConfiguration mConnectionConfiguration;
	final XMPPService mService;
	/**
	 * volatile because the login thread, packet-listener threads and binder calls read it, and the
	 * disconnect paths set it to null.
	 */
	private volatile XMPPConnection mConnection;
	/**
	 * 优先级
	 */
	private int mPreviousPriority;
	/**
	 * 状态
	 */
	private String mPreviousStatus;

	/**
	 * presence模式(在线状态，忙，勿扰,离开)
	 */
	private int mPreviousMode;

	/**
	 * True while a connect attempt runs, from internalConnectAsync or loginSync.
	 * internalConnectAsync will not start another attempt while it is set.
	 */
	volatile boolean mIsConnecting = false;
	/**
	 * Set from MemberAccountProvider in connectAsync and to true in loginSync. disconnect and a
	 * kickoff clear it; apart from connectAsync it is only logged.
	 */
	private volatile boolean mEnabled = false;
	/**
	 * One-shot marker for generic XMPP login failures. The first such failure sets it and retries,
	 * a second one while it is set stops with -9003001, and a successful login clears it.
	 */
	private boolean isAuthFailed = false;
	/**
	 * JID of the party service found by getDoorToYear2014Party. Nothing here clears it, so once it
	 * is set sendLottery2014 skips the disco lookup.
	 */
	private String mJidYearParty = null;

	public XmppConnectionWrapper(String url, String service,
			XMPPService xmppService) {
		this.mService = xmppService;
		this.mPref = mService.getServicePreference();
		try {
			// The priority is stored as a string preference; a missing value parses from the
			// default "0", and non-numeric text falls back to 0.
			this.mPreviousPriority = Integer.parseInt(mPref.getString(
					"connection_priority", "0"));
		} catch (NumberFormatException e) {
			this.mPreviousPriority = 0;
		}

		this.mPersistentManager = new PersistentManager(this, mService);
		// The manager is started before any connection exists; shutDown is the matching stop.
		this.mPersistentManager.start();
	}

	public static String bytes2kb(long bytes) {
		// The value is cut, not rounded, to one decimal because substring keeps the character
		// after the point. Example: 1100 bytes is 1.07421875, giving "1.0"; 1536 bytes gives
		// "1.5".
		String result = String.valueOf(bytes / 1024.0);
		int index = result.indexOf('.');
		if (index >= 0) {
			result = result.substring(0, index + 2);
		}
		return result;
	}

	public static String bytes2mb(long bytes) {
		// Same one-decimal cut for megabytes. Example: 1572864 bytes gives "1.5", and 1100000
		// bytes is 1.049..., giving "1.0".
		String result = String.valueOf(bytes / 1024.0 / 1024.0);
		int index = result.indexOf('.');
		if (index >= 0) {
			result = result.substring(0, index + 2);
		}
		return result;
	}

	/**
	 * The status strings used in this class are connecting, connect_success, connect_fail,
	 * passport_expired, client_version_low, kickoff, network_down and unknown_disconnect.
	 */
	final void connectStatusNotify(String status) {
		Intent intent = new Intent("com.mivaro.saas.IM.intent.CONNECT_STATUS");
		intent.putExtra("status", status);
		intent.setPackage(mService.getPackageName());
		mService.sendBroadcast(intent);
	}

	public static String formatFileSize(long fileSize) {
		StringBuilder sb = new StringBuilder();
		// Thresholds: 1048576 bytes and up print in MB, 1024 and up in KB, and anything smaller as
		// the raw count plus a byte unit. Example: 2048 gives "2.0KB" and 500 gives "500" followed
		// by the unit.
		if (fileSize >= 1024 * 1024) {
			sb.append(bytes2mb(fileSize));
			sb.append("MB");
		} else if (fileSize >= 1024) {
			sb.append(bytes2kb(fileSize));
			sb.append("KB");
		} else {
			sb.append(fileSize);
			sb.append("字节");
		}
		return sb.toString();
	}

	public static AdvanceMessageProcessExtension getAdvanceMessageProcessExtension(
			Packet packet) {
		AdvanceMessageProcessExtension advanceMessageProcessExtension;
		if (packet != null) {
			// The cast relies on the provider registered for amp/protocol/amp producing an
			// AdvanceMessageProcessExtension. A null packet gives null instead of throwing.
			advanceMessageProcessExtension = (AdvanceMessageProcessExtension) packet
					.getExtension("amp", "http://jabber.org/protocol/amp");
		} else {
			advanceMessageProcessExtension = null;
		}
		return advanceMessageProcessExtension;
	}

	private int getCurrentVersionCode(Context context) {
		// Falls back to 0 when the package lookup fails. jbossLogin sends this value as the
		// "version" form field.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			android.util.Log.d(TAG, "versionCode = " + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public static PacketExtension getDeliveryReceiptExtension(Packet packet) {
		PacketExtension deliveryReceipt;
		if (packet != null) {
			deliveryReceipt = packet.getExtension(
					"received", "urn:xmpp:receipts");
		} else {
			deliveryReceipt = null;
		}
		return deliveryReceipt;
	}

	public static XMPPError getRecipientUnavailableError(Packet packet) {
		XMPPError error;
		if (packet != null) {
			// Returns any error on the packet, whatever its condition. sendMessageWithReceipt
			// turns any non-null result into errorCode 404.
			error = packet.getError();
		} else {
			error = null;
		}
		return error;
	}

	private void initDynamicCountNotifyPacketListeners() {
		DynamicCountNotifyIQ dynamicCountIQ = new DynamicCountNotifyIQ();
		dynamicCountIQ.setType(IQ.Type.GET);
		// The provider is removed and added again on each login, so the registered provider is the
		// one built with the current service.
		ProviderManager.getInstance().removeIQProvider("query",
				"jabber:iq:dynamic");
		ProviderManager.getInstance().addIQProvider("query",
				"jabber:iq:dynamic",
				new DynamicCountNotifyIQ.Provider(this.mService));
	}

	/**
	 * Runs after each successful login against the new mConnection. Exceptions are only logged, so
	 * a login still counts as successful even if a listener failed to attach.
	 */
	private void initMessagePacketListeners() {
		PacketTypeFilter packetTypeFilter = new PacketTypeFilter(Message.class);
		try {
			mConnection.addPacketListener(new MessagePacketListener(this),
					packetTypeFilter);
			packetTypeFilter = new PacketTypeFilter(PingExtension.class);
			mConnection.addPacketListener(mPingListener, packetTypeFilter);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private void initPanActivateNotifyPacketListeners() {
		PanActivateNotifyIQ panActivateNotifyIQ = new PanActivateNotifyIQ();
		panActivateNotifyIQ.setType(IQ.Type.SET);
		// Same remove-then-add pattern as the dynamic-count provider, keyed on
		// query/jabber:iq:panbindchanged.
		ProviderManager.getInstance().removeIQProvider("query",
				"jabber:iq:panbindchanged");
		ProviderManager.getInstance().addIQProvider("query",
				"jabber:iq:panbindchanged",
				new PanActivateNotifyIQ.Provider(this.mService));
	}

	/**
	 * Returns true at once when already connected. The connection listener is added only after
	 * connect() succeeds.
	 */
	private boolean internalConnect() {
		boolean result = true;
		Log.d(TAG,
				"internalConnect() isConnected:"
						+ XmppConnectionWrapper.this.isConnected());
		if (!XmppConnectionWrapper.this.isConnected()) {
			try {
				mConnection.connect();
				mConnection.addConnectionListener(mPersistentManager);
			} catch (XMPPException e) {
				result = false;
				e.printStackTrace();
				// With no XMPPError attached, the code falls back to the no-connection constant.
				// Stored account info is removed on this failure path.
				mErrorCode = (e.getXMPPError() != null) ? e.getXMPPError().getCode()
						: IMConstants.XMPP_LOGIN_ERROR_NO_CONNECTION;
				XMPPAccountProvider.getInstance(this.mService)
						.removeAccountInfo();
				try {
					// The NPE catch covers exceptions that carry no XMPPError.
					Log.d(TAG, e.getXMPPError().getCondition());
				} catch (NullPointerException npe) {
					Log.d(TAG, "NullPointerException");
				}
				mErrorMsg = mService.getResources().getString(
						R.string.internal_server_error);
			} catch (Exception ex) {
				result = false;
				ex.printStackTrace();
				mErrorMsg = mService.getResources().getString(
						R.string.internal_server_error);
			}
		}
		return result;
	}

	/**
	 * Does nothing when already authenticated or when an attempt is in flight. Otherwise it marks
	 * connecting, broadcasts "connecting" and starts a worker thread only if loginThread reads
	 * false. The worker always calls internalConnectSync(false, 0), whatever isFastLogin holds.
	 */
	private final synchronized void internalConnectAsync(
			final boolean isFastLogin) {
		Log.d("XmppConnectionWrapper",
				new StringBuilder(
						"internalConnectAsync() ---- isAuthenticated=")
						.append(XmppConnectionWrapper.this.isAuthentificated())
						.append(", isConnected=")
						.append(XmppConnectionWrapper.this.isConnected())
						.append(", mIsConnectiong=")
						.append(XmppConnectionWrapper.this.mIsConnecting)
						.toString());
		if ((!XmppConnectionWrapper.this.isAuthentificated())
				&& (!XmppConnectionWrapper.this.mIsConnecting)) {
			XmppConnectionWrapper.this.mIsConnecting = true;
			XmppConnectionWrapper.this.connectStatusNotify("connecting");
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						// A failed attempt broadcasts connect_fail and asks PersistentManager to
						// schedule a reconnect.
						if (!XmppConnectionWrapper.this.internalConnectSync(
								false, 0)) {
							XmppConnectionWrapper.this
									.connectStatusNotify("connect_fail");
							XmppConnectionWrapper.this.mPersistentManager
									.scheduleReconnect();
						} else {
							XmppConnectionWrapper.this
									.connectStatusNotify("connect_success");
						}
						XmppConnectionWrapper.this.mIsConnecting = false;
					} catch (Exception e) {
						Log.e("XmppConnectionWrapper",
								"Error while connecting asynchronously",
								e);
						XmppConnectionWrapper.this.mIsConnecting = false;
					}
					// Reached after both the normal path and the catch, so the flag is reset once
					// the worker ends.
					synchronized (XmppConnectionWrapper.loginThread) {
						XmppConnectionWrapper.loginThread = Boolean.valueOf(false);
					}
				}
			});
			synchronized (loginThread) {
				if (!loginThread.booleanValue()) {
					loginThread = Boolean.valueOf(true);
					thread.start();
				}
			}
		}
	}

	/**
	 * synchronized on the instance; the retry call from internalLogin re-enters the same monitor,
	 * which Java monitors allow. Returns false with mErrorCode set on every failure path.
	 */
	final synchronized boolean internalConnectSync(boolean isFastLogin,
			int retryCnt) {
		boolean result = false;
		Log.d("XmppConnectionWrapper",
				new StringBuilder("internalConnectSync() ---- tid=")
						.append(Thread.currentThread().getId()).toString());
		if (isAuthentificated()) {
			result = true;
		} else {
			// With no recorded mechanism, any leftover connection is closed first so the attempt
			// starts from scratch.
			if (TextUtils.isEmpty(getMechanismUse(mService))) {
				// Again closed last connection to resume every thing.
				internalDisconnect();
			}

			PersistentCookieStore persistentCookieStore = new PersistentCookieStore(
					mService, "PassportCookie");
			int cookiesSize = persistentCookieStore.getCookies().size();

			// Without passport cookies the HTTP login cannot succeed, so this reports
			// passport_expired and calls disconnect, which clears mEnabled and, when online, the
			// stored account. It then sets the cookie-expired code and returns false.
			if (cookiesSize == 0) {
				Log.d(TAG, "internalConnectSync, cannot find cookies.");
				connectStatusNotify("passport_expired");
				disconnect();
				mErrorCode = IMConstants.JBOSS_LOGIN_COOKIE_EXPIRED;
			} else {
				// HTTP auth is skipped only when a mechanism is recorded, a fast login was asked
				// for and the account provider reports registered. Example: loginSync(true) after
				// an earlier login with the account still stored goes straight to the XMPP stage.
				if (TextUtils.isEmpty(getMechanismUse(mService))
						|| !isFastLogin || !isMemberAuth()) {
					Log.i("SMACK", "AUTH HTTP >>>");
					if (!memberAuth()) {
						return result;
					}
				} else {
					Log.i("SMACK", "TRY FAST LOGIN >>>");
				}

				// memberAuth has already rebuilt mConnection. This covers the fast path after a
				// disconnect set it to null, rebuilding from the stored account.
				if (mConnection == null) {
					resetConnection(XMPPAccountProvider.getInstance(mService)
							.getAccountInfo());
				}

				if (mConnection != null) {
					if (!XmppConnectionWrapper.this.isConnected())
						XmppConnectionWrapper.this.internalConnect();
					if (XmppConnectionWrapper.this.isConnected()) {
						return internalLogin(retryCnt, isFastLogin);
					}
				}
				// -9004 means no connection object existed or the socket could not be opened.
				mErrorCode = -9004;
			}

		}
		return result;
	}

	/**
	 * retryCnt counts the internalConnectSync re-entries made after login failures.
	 */
	private boolean internalLogin(int retryCnt, boolean isFastLogin) {
		boolean result = false;
		Log.d("XmppConnectionWrapper",
				new StringBuilder("internalLogin() isAuthenticated:")
						.append(XmppConnectionWrapper.this.isAuthentificated())
						.append(" isConnected:")
						.append(XmppConnectionWrapper.this.isConnected())
						.toString());
		if (XmppConnectionWrapper.this.isAuthentificated()) {
			result = true;
		} else if (!XmppConnectionWrapper.this.isConnected()) {
			mErrorCode = -9004;
		} else {
			try {
				// A fast login authenticates with the token mechanism; any other login leaves it out.
				if (isFastLogin) {
					// Index 0 puts the token mechanism first in Smack's SASL preference list. The
					// other branch removes it, so a full login uses the remaining mechanisms.
					SASLAuthentication.supportSASLMechanism(LoginActivity.SASL_MECHANISM_SUNING, 0);
				} else {
					SASLAuthentication.unsupportSASLMechanism(LoginActivity.SASL_MECHANISM_SUNING);
				}
				// The resource name "mobile" is fixed for every login.
				mConnection.login(XMPPAccount.getUid(mService),
						XMPPAccount.getOftoken(mService), "mobile");
				// The mechanism is recorded only after login succeeds. It drives the fast-login
				// decision and the cleanup at the start of internalConnectSync, and the
				// drop-filter check below.
				mService.getSharedPreferences(LoginActivity.SHARED_NAME_AUTHINFO, Context.MODE_PRIVATE).edit()
						.putString(LoginActivity.SHARED_KEY_MECHANISM, isFastLogin
								? LoginActivity.SASL_MECHANISM_SUNING : LoginActivity.SASL_MECHANISM_MD5).apply();
				initMessagePacketListeners();
				initDynamicCountNotifyPacketListeners();
				initPanActivateNotifyPacketListeners();
				// The roster and multi-user chat wrappers are rebuilt for each new connection.
				// Resetting retries before starting keep-alives gives PersistentManager a fresh
				// count for this session.
				mRoster = new RosterWrapper(mConnection.getRoster(),
						mConnection, mService);
				mMultiUserChat = new MultiUserChatWrapper(mConnection, mService);
				mPersistentManager.resetRetryTimes();
				mPersistentManager.startKeepAlives();
				isAuthFailed = false;
				// The drop filters are sent only when the recorded mechanism differs from the
				// literal compared here.
				if (!TextUtils.equals(
						getMechanismUse(mService),
						"X-SUNING-TOKEN")) {
					XmppConnectionWrapper.this.setupDropFilters();
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,
						"Failed to login to xmpp server. Caused by: "
								+ e.getMessage());
				if (e instanceof XMPPException) {
					String errMsg = e.getMessage() + "";
					// The exception text is searched for status digits. Any message without "302"
					// also removes the stored account, so the retry below repeats HTTP auth unless
					// the fast-login conditions still hold.
					if (!errMsg.contains("302")) {
						XMPPAccountProvider.getInstance(mService)
								.removeAccountInfo();
					}
					if (errMsg.contains("403")) {
						// 403 and 409 retry while retryCnt is 0, 1 or 2, and stop at 3 with the
						// forbidden text and code -9003403 or -9003409.
						if (retryCnt > 2) {
							mErrorMsg = mService
									.getString(R.string.error_login_forbidden);
							mErrorCode = -9003403;
							return result;
						}
					} else if (errMsg.contains("409")) {
						if (retryCnt > 2) {
							mErrorMsg = mService
									.getString(R.string.error_login_forbidden);
							mErrorCode = -9003409;
							return result;
						}
					} else {
						// Other XMPP failures stop on the second failure in a row (-9003001) or
						// once retryCnt exceeds 4 (-9003002). Non-XMPP exceptions stop at once
						// with -9003 and are not retried.
						if (isAuthFailed) {
							mErrorMsg = mService
									.getString(R.string.internal_server_error);
							mErrorCode = -9003001;
							return result;
						} else if (retryCnt > 4) {
							mErrorMsg = mService
									.getString(R.string.internal_server_error);
							mErrorCode = -9003002;
							return result;
						} else {
							isAuthFailed = true;
						}
					}
				} else {
					mErrorMsg = mService
							.getString(R.string.account_server_unreachable);
					mErrorCode = -9003;
					return result;
				}

				// The retry goes back through internalConnectSync with the count raised by one,
				// which also rechecks cookies and may run HTTP auth again.
				result = internalConnectSync(isFastLogin, retryCnt + 1);
			}
		}
		return result;
	}

	private boolean isMemberAuth() {
		Log.d("XmppConnectionWrapper", "isMemberAuth()");
		return XMPPAccountProvider
				.getInstance(XmppConnectionWrapper.this.mService).isRegistered();
	}

	/**
	 * Posts version, platform and product fields to IMConstants.JBOSS_URL, attaching the stored
	 * cookies when there are any. It returns the response body, or null when the post throws
	 * (storing the exception's code) or when the passport flag header is set.
	 */
	private String jbossLogin() {
		String strResp = null;
		MyHttpFactory httpFactory = new MyHttpFactory();
		String str = IMConstants.JBOSS_URL;
		PersistentCookieStore cookieStore = new PersistentCookieStore(
				XmppConnectionWrapper.this.mService, "PassportCookie");
		if (cookieStore.getCookies().size() > 0) {
			Log.i(TAG,
					new StringBuilder("cookies size:")
							.append(cookieStore.getCookies()
									.size()).toString());
			httpFactory.setCookieStore(cookieStore);
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version",
				String.valueOf(getCurrentVersionCode(this.mService)));
		params.put("platformname", "Android");
		params.put("productname", "MOBILE");
		params.put("isInteriorPan", "1");
		try {
			strResp = httpFactory.post(str, null, params,
					XmppConnectionWrapper.this.mService);
		} catch (IMException e) {
			mErrorCode = e.getCode();
			e.printStackTrace();
			return null;
		}
		Header header;
		// A "passport.login.flag" header equal to true, ignoring case, means the passport expired:
		// that is broadcast and the body is discarded.
		if ((httpFactory.getHttpResponse() != null)
				&& ((header = httpFactory.getHttpResponse()
						.getFirstHeader("passport.login.flag")) != null)
				&& (header.getValue().equalsIgnoreCase("true"))) {
			XmppConnectionWrapper.this.connectStatusNotify("passport_expired");
			XmppConnectionWrapper.this.mErrorCode = IMConstants.JBOSS_LOGIN_COOKIE_EXPIRED;
			strResp = null;
		}
		return strResp;
	}

	public static HashMap<String, Object> makeResult(boolean isSuccess,
			String pktID, long timestamp) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		// The status is a Boolean. The stamp is added only for a success with a positive time, so
		// makeResult(true, "id", 0) has no stamp.
		result.put("status", isSuccess ? Boolean.TRUE : Boolean.FALSE);
		result.put("pktID", pktID);

		if (isSuccess && (timestamp > 0L)) {
			result.put("stamp", Long.valueOf(timestamp));
		}
		return result;
	}

	/**
	 * Returns true only after the HTTP response is parsed into an account, stored and used to
	 * rebuild the connection. Every failure leaves mErrorMsg and, for parse errors, mErrorCode
	 * set.
	 */
	private boolean memberAuth() {
		boolean result = false;
		Log.d("XmppConnectionWrapper", "memberAuth()");
		String strResp = jbossLogin();
		XMPPAccount account;
		if (strResp == null) {
			Log.d(TAG, "memberAuth, strResp is null");
			mErrorMsg = mService.getResources().getString(
					R.string.account_server_response_error);
		} else {
			// the response carries account credentials, so only its length is logged
			Log.d("internalRegister, strResp ", "length " + strResp.length());
			try {
				account = XMPPAccount.parse(strResp, this.mService);
			} catch (IMException e) {
				e.printStackTrace();
				mErrorMsg = new StringBuilder(
						String.valueOf(e.getMessage()))
						.toString();
				mErrorCode = e.getCode();
				// Of the parse error codes, only the low-client-version code produces a broadcast.
				switch (this.mErrorCode) {
				case IMConstants.CONNECT_STATUS_VERSION_LOW:
					connectStatusNotify("client_version_low");
					break;
				}
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
				this.mErrorCode = IMConstants.JBOSS_LOGIN_ERROR_JSON_EXCEPTION;
				return result;
			}

			if (account != null) {
				XMPPAccountProvider.getInstance(this.mService)
						.updateAccountInfo(account);
				resetConnection(account);
				result = true;
			} else {
				mErrorMsg = mService
						.getResources()
						.getString(R.string.account_server_unreachable);
			}
		}

		return result;
	}

	/**
	 * A null account leaves mConnection as it was, possibly null, which internalConnectSync then
	 * reports as -9004. Presence is not sent at login and the roster is not loaded then; TLS is
	 * enabled.
	 */
	private void resetConnection(XMPPAccount xMPPAccount) {
		Log.d(TAG, "resetConnection");
		if (xMPPAccount != null) {

			mConnectionConfiguration = new ConnectionConfiguration(
					xMPPAccount.getOpenfireip(), xMPPAccount.getPort());
			mConnectionConfiguration.setReconnectionAllowed(true);
			mConnectionConfiguration.setRosterLoadedAtLogin(false);
			mConnectionConfiguration.setSendPresence(false);

			mConnectionConfiguration.setSASLAuthenticationEnabled(true);
			mConnectionConfiguration.setCompressionEnabled(false);
			mConnectionConfiguration.setDebuggerEnabled(false);

			mConnectionConfiguration
					.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
			// Newer platforms use the system AndroidCAStore with no path or password. Older ones
			// use a BKS file from javax.net.ssl.trustStore, or from
			// java.home/etc/security/cacerts.bks when that property is unset.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mConnectionConfiguration.setTruststoreType("AndroidCAStore");
				mConnectionConfiguration.setTruststorePassword(null);
				mConnectionConfiguration.setTruststorePath(null);
			} else {
				mConnectionConfiguration.setTruststoreType("BKS");
				String trustStorePath = System
						.getProperty("javax.net.ssl.trustStore");
				if (trustStorePath == null) {
					trustStorePath = System.getProperty("java.home")
							+ File.separator + "etc" + File.separator
							+ "security" + File.separator + "cacerts.bks";
				}
				mConnectionConfiguration.setTruststorePath(trustStorePath);
			}

			mConnection = new XMPPConnection(mConnectionConfiguration);

			// Attaches a privacy-list manager to the new connection.
			PrivacyListManager.getInstanceFor(mConnection);
		}
	}

	public static String toMailFileResultText(Context context, boolean result,
			String attachName, long size) {
		Resources resources = context.getResources();

		String strResId = null;
		if (result) {
			strResId = resources.getString(R.string.offline_file_mail_ok);
		} else {
			strResId = resources.getString(R.string.offline_file_mail_ng);
		}

		// The chosen resource string receives two arguments: the attachment name and the size text
		// from formatFileSize.
		return String.format(strResId, new Object[] { attachName,
				formatFileSize(size) });
	}

	public void addConnectionListener(IXMPPConnectionWrapperListener listener) {
		// Null listeners are ignored.
		if (listener != null) {
			this.mRemoteConnListeners.register(listener);
		}
	}

	public void changeStatus(int newMode, String status) {
		if (isAuthentificated()) {
			// Keeps the last priority and changes only mode and status.
			changeStatusAndPriority(newMode, status, this.mPreviousPriority);
		}
	}

	public void changeStatusAndPriority(int newMode, String status, int priority) {
		if (isAuthentificated()) {
			Presence presence = new Presence(Presence.Type.available);
			presence.setProperty("platform", "Android");
			// A null status reuses the previous one, and a mode that Status cannot map reuses the
			// previous mode. The priority is clamped before it is stored: 200 becomes 128 and -300
			// becomes -128.
			if (status == null) {
				status = this.mPreviousStatus;
			}
			presence.setStatus(status);
			this.mPreviousStatus = status;
			Presence.Mode mode = Status.getPresenceModeFromStatus(newMode);
			if (mode != null) {
				presence.setMode(mode);
				this.mPreviousMode = newMode;
			} else {
				presence.setMode(Status
						.getPresenceModeFromStatus(this.mPreviousMode));
			}
			if (priority < SMACK_PRIORITY_MIN) {
				priority = SMACK_PRIORITY_MIN;
			}
			if (priority > SMACK_PRIORITY_MAX) {
				priority = SMACK_PRIORITY_MAX;
			}
			this.mPreviousPriority = priority;
			presence.setPriority(priority);
			this.mConnection.sendPacket(presence);
		}
	}

	/**
	 * Sends a fixed available presence with priority 0 and does not update the stored mode, status
	 * or priority.
	 */
	public void changeStatusOnline() {
		if (isAuthentificated()) {
			Presence presence = new Presence(Presence.Type.available);
			presence.setProperty("platform", "Android");
			presence.setStatus("online");
			presence.setMode(Presence.Mode.available);
			presence.setPriority(0);
			this.mConnection.sendPacket(presence);
		}
	}

	/**
	 * Returns false, without connecting, when the member account is not enabled. Otherwise it
	 * registers with PersistentManager and starts the background login.
	 */
	public boolean connectAsync() {
		boolean result = false;
		mEnabled = MemberAccountProvider.getInstance(this.mService)
				.isEnabled();
		if (mEnabled) {
			this.mPersistentManager.addListener(this);
			internalConnectAsync(false);
			result = true;
		}
		return result;
	}

	public boolean disconnect() {
		this.mEnabled = false;
		Log.d(TAG, "disconnect");
		this.mPersistentManager.removeListener();
		// Stored account info is cleared only while a data connection is available. The connection
		// is then closed and keep-alives stop through internalDisconnect.
		if (NetworkUtil.isDataConnectionAvailable(this.mService)) {
			XMPPAccountProvider.getInstance(this.mService).removeAccountInfo();
		}

		return internalDisconnect();
	}

	public XMPPConnection getAdaptee() {
		return this.mConnection;
	}

	/**
	 * Two disco steps, each waiting up to 20 seconds: items to find the party service, then info
	 * to check its lottery feature. Returns true only when that feature is listed. mJidYearParty
	 * stays set even when the feature is missing.
	 */
	public boolean getDoorToYear2014Party() {
		boolean hasParty = false;
		if (isAuthentificated()
				&& NetworkUtil.isDataConnectionAvailable(this.mService)) {
			DiscoItemsIQ discoItems = new DiscoItemsIQ();
			discoItems.setType(IQ.Type.GET);
			ProviderManager.getInstance().addIQProvider("query",
					"http://jabber.org/protocol/disco#items",
					new DiscoItemsIQ.Provider());
			PacketCollector collector = mConnection
					.createPacketCollector(new PacketIDFilter(discoItems
							.getPacketID()));
			mConnection.sendPacket(discoItems);
			DiscoItemsIQ.Result itemsResult = null;
			try {
				Packet packet = collector
						.nextResult(20000L);
				if ((packet != null)
						&& ((packet instanceof DiscoItemsIQ.Result))) {
					itemsResult = (DiscoItemsIQ.Result) packet;
				} else {
					itemsResult = null;
				}
			} catch (ClassCastException e) {
				Log.e(TAG, "response error");
				return hasParty;
			} finally {
				collector.cancel();
				ProviderManager.getInstance().removeIQProvider("query",
						"http://jabber.org/protocol/disco#items");
			}

			// look for the year party service among the server items
			boolean foundParty = false;
			if (itemsResult != null) {
				HashMap<String, String> items = itemsResult.getItems();
				if ((items != null) && (items.size() > 0)) {
					// The items map JIDs to names. The first match wins, and HashMap iteration
					// order is not defined, so with several matches any one of them may be chosen.
					for (String jid : items.keySet()) {
						if (jid.startsWith("yearparty.")
								&& items.get(jid).startsWith("Year 2014 Party")) {
							mJidYearParty = jid;
							foundParty = true;
							break;
						}
					}
				}
			}

			if (foundParty && isAuthentificated()
					&& NetworkUtil.isDataConnectionAvailable(this.mService)) {
				DiscoInfoIQ discoInfo = new DiscoInfoIQ();
				discoInfo.setTo(mJidYearParty);
				discoInfo.setType(IQ.Type.GET);
				ProviderManager.getInstance().addIQProvider("query",
						"http://jabber.org/protocol/disco#info",
						new DiscoInfoIQ.Provider());
				PacketCollector infoCollector = mConnection
						.createPacketCollector(new PacketIDFilter(discoInfo
								.getPacketID()));
				mConnection.sendPacket(discoInfo);
				DiscoInfoIQ.Result infoResult = null;
				try {
					Packet packet = infoCollector.nextResult(20000L);
					if ((packet != null)
							&& ((packet instanceof DiscoInfoIQ.Result))) {
						infoResult = (DiscoInfoIQ.Result) packet;
					}
				} catch (ClassCastException e) {
					Log.e(TAG, "response error");
					return hasParty;
				} finally {
					infoCollector.cancel();
					ProviderManager.getInstance().removeIQProvider("query",
							"http://jabber.org/protocol/disco#info");
				}

				if (infoResult != null) {
					ArrayList<String> features = infoResult.getFeatures();
					if ((features != null) && (features.size() > 0)) {
						for (String feature : features) {
							if (TextUtils.equals(feature,
									"http://www.mivaro.com/yearparty/2014#lottery")) {
								return true;
							}
						}
					}
				}
				// The service was found but did not advertise the feature, or the info request got
				// no usable reply.
				return false;
			}
		}
		return hasParty;
	}

	public int getErrorCode() {
		return this.mErrorCode;
	}

	public String getErrorMessage() {
		return this.mErrorMsg;
	}

	public FileServerInfoWrapper getFileServerInfo() {
		FileServerInfoWrapper result = null;
		// Returns null when not authenticated, on timeout, or on any exception, including a reply
		// of another type. The wait uses Smack's default reply timeout.
		if (isAuthentificated()) {
			ProviderManager.getInstance().addIQProvider("query",
					"jabber:iq:offlinefile", new FileServerInfo.Provider());

			FileServerInfo fileServerInfo = new FileServerInfo();
			fileServerInfo.setFrom(this.mConnection.getUser());
			fileServerInfo.setType(IQ.Type.GET);
			PacketCollector collector = mConnection
					.createPacketCollector(new PacketIDFilter(fileServerInfo
							.getPacketID()));
			mConnection.sendPacket(fileServerInfo);
			FileServerInfo.Result serverInfoResult = null;
			try {
				serverInfoResult = (FileServerInfo.Result) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				serverInfoResult = null;
			} finally {
				collector.cancel();
				ProviderManager.getInstance().removeIQProvider("query",
						"jabber:iq:offlinefile");
			}

			if (serverInfoResult != null) {
				result = new FileServerInfoWrapper(serverInfoResult.getGuid());
				result.setServerAddress(serverInfoResult.getServer());
			}
		}
		return result;
	}

	public String getIMServerPwd() {
		String password = null;
		// Returns null unless authenticated.
		if (isAuthentificated()) {
			password = XMPPAccount.getPwd(this.mService);
		}
		return password;
	}

	public IMultiUserChat getMultiUserChat() {
		// Built lazily here when no login has created it yet; internalLogin replaces it on each
		// login.
		if (this.mMultiUserChat == null) {
			this.mMultiUserChat = new MultiUserChatWrapper(this.mConnection,
					this.mService);
		}
		return this.mMultiUserChat;
	}

	public int getPreviousMode() {
		return this.mPreviousMode;
	}

	public String getPreviousStatus() {
		return this.mPreviousStatus;
	}

	public HashMap<String, Integer> getPublicAccountUnreadCounts() {
		HashMap<String, Integer> result = null;
		if (!isAuthentificated()
				|| !NetworkUtil.isDataConnectionAvailable(this.mService)) {
			return result;
		}

		PublicAccountUnreadCountIQ publicAccountUnreadCountIQ = new PublicAccountUnreadCountIQ();
		String to = mConnection.getUser();
		publicAccountUnreadCountIQ.setFrom(to);
		// The pubsub service address is derived from the user's domain. Example: "u@host/mobile"
		// gives "pa.host".
		to = "pa." + StringUtils.parseServer(to);
		publicAccountUnreadCountIQ.setTo(to);
		publicAccountUnreadCountIQ.setType(IQ.Type.GET);
		ProviderManager.getInstance().addIQProvider("pubsub",
				"http://jabber.org/protocol/pubsub",
				new PublicAccountUnreadCountIQ.Provider());
		PacketCollector packetCollector = mConnection
				.createPacketCollector(new PacketIDFilter(publicAccountUnreadCountIQ
						.getPacketID()));
		mConnection.sendPacket(publicAccountUnreadCountIQ);

		PublicAccountUnreadCountIQ.Result packet = null;
		try {
			// Returns null when not authenticated, offline, after the 15-second timeout or for a
			// reply of another type.
			packet = (PublicAccountUnreadCountIQ.Result) packetCollector
					.nextResult(15000L);
			if (packet != null) {
				result = packet.getItems();
			}
		} catch (ClassCastException e) {
			Log.e(TAG, "response error");
		} finally {
			packetCollector.cancel();
			ProviderManager.getInstance().removeIQProvider("pubsub",
					"http://jabber.org/protocol/pubsub");
		}
		return result;
	}

	public IRoster getRoster() {
		IRoster iRoster = null;
		// Cached after the first build. Returns null while there is no connection.
		if (mConnection != null) {
			if (mRoster != null) {
				iRoster = this.mRoster;
			} else {
				Roster roster = mConnection.getRoster();
				if (roster != null) {
					this.mRoster = new RosterWrapper(roster, mConnection,
							this.mService);
					iRoster = this.mRoster;
				}
			}
		}
		return iRoster;
	}

	/**
	 * Returns 0 when not authenticated, offline, after the 15-second timeout or for a reply of
	 * another type. The return inside try still runs the finally cleanup.
	 */
	public long getServerTime() {
		long l = 0L;
		if (isAuthentificated()) {
			if (NetworkUtil.isDataConnectionAvailable(mService)) {
				EntityTime et = new EntityTime();
				et.setFrom(mConnection.getUser());
				et.setType(IQ.Type.GET);
				ProviderManager.getInstance().addIQProvider("query",
						"jabber:iq:time", new EntityTime.Provider());
				PacketCollector pc = mConnection
						.createPacketCollector(new PacketIDFilter(et
								.getPacketID()));
				mConnection.sendPacket(et);
				EntityTime.Result packet = null;
				try {
					packet = (EntityTime.Result) pc.nextResult(15000L);
					if (packet != null)
						l = packet.getTime();

					return l;
				} catch (ClassCastException e) {
					Log.e(TAG, "response error");
				} finally {
					pc.cancel();
					ProviderManager.getInstance().removeIQProvider("query",
							"jabber:iq:time");
				}
			}
		}
		return l;
	}

	public String getUID() {
		String uid = null;
		if (isAuthentificated()) {
			uid = XMPPAccount.getUid(this.mService);
		}
		return uid;
	}

	public UserInfo getUserDetail_no_used(String user) {
		UserInfo result = null;
		if (isAuthentificated()) {
			VCard vCard = new VCard();
			try {
				// A named user's card is loaded and returned. With null, the user's own card is
				// loaded and cached in mMyVCard, which setUserDetail_no_used reuses.
				if (user != null) {
					vCard.load(this.mConnection, user);
					result = new UserInfo(user, vCard);
				} else {
					vCard.load(this.mConnection);
					this.mMyVCard = vCard;
					result = new UserInfo(this.mConnection.getUser(), vCard);
				}
			} catch (XMPPException e) {
				Log.w(TAG, "Error getUserDetail ", e);
			}
		}
		return result;
	}

	public UserInfo getUserInfo_no_used() {
		return null;
	}

	public XMPPAccount getXMPPAccount() {
		XMPPAccount xmppAccount = null;
		if (isAuthentificated()) {
			xmppAccount = XMPPAccountProvider.getInstance(mService)
					.getAccountInfo();
		}
		return xmppAccount;
	}

	/**
	 * Safe to call with no connection. Keep-alives always stop, and the result is always true.
	 */
	public boolean internalDisconnect() {
		if (mConnection != null) {
			this.mConnection.disconnect();
		}
		this.mConnection = null;
		this.mPersistentManager.stopKeepAlives();
		return true;
	}

	/**
	 * False while there is no connection object.
	 */
	public boolean isAuthentificated() {
		boolean result = false;
		if (mConnection != null)
			result = mConnection.isAuthenticated();
		return result;
	}

	public synchronized boolean isConnected() {
		boolean result = false;
		if (mConnection != null)
			if (mConnection.isConnected())
				result = true;
		return result;
	}

	public boolean loginSync(boolean isFastLogin) {
		boolean result = true;
		mErrorCode = 0;

		// The authentication check is repeated under the lock so that a second caller does not log
		// in again. An existing connection or in-flight attempt is torn down first. mEnabled is
		// set after that, because disconnect clears it. Returns true when already authenticated.
		if (!isAuthentificated()) {
			synchronized (this) {
				if (!isAuthentificated()) {
					if (isConnected() || mIsConnecting) {
						disconnect();
						mIsConnecting = false;
					}

					mEnabled = true;
					mPersistentManager.addListener(this);
					mIsConnecting = true;
					result = internalConnectSync(isFastLogin, 0);
					mIsConnecting = false;

				}
			}
		}
		return result;
	}

	/**
	 * A kickoff disables reconnects and drops the stored account. Network loss and unknown reasons
	 * close the connection. mConnection is nulled in every case before the status is broadcast,
	 * and codes not listed are broadcast as unknown_disconnect.
	 */
	public void onDisconnect(int i) {
		Log.e(TAG, "onDisconnect reason " + i);

		String status = "unknown_disconnect";
		if (i == PersistentManager.DISCONNECT_KICKOFF) {
			mEnabled = false;
			this.mPersistentManager.removeListener();
			XMPPAccountProvider.getInstance(this.mService).removeAccountInfo();
			status = "kickoff";
		} else if (i == PersistentManager.DISCONNECT_NETWORK_DOWN) {
			internalDisconnect();
			status = "network_down";
		} else if (i == PersistentManager.DISCONNECT_UNKNOWN) {
			internalDisconnect();
		}
		mConnection = null;

		connectStatusNotify(status);
	}

	public void onKeepAliveTriger() {
		try {
			// Sends a keep-alive when authenticated and otherwise asks for a reconnect.
			if (isAuthentificated()) {
				Log.d(TAG, "mXMPPConn authenticated send keep live!");
				mConnection.sendPacket(new KeepAlivePacket());
			} else {
				Log.d(TAG, "mXMPPConn not authenticated scheduleReconnect ");
				mPersistentManager.scheduleReconnect();
			}
		} catch (Exception e) {
			// Reads mConnection once into a local because another thread may set the field to null
			// in the meantime.
			XMPPConnection connection = mConnection;
			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	public void onReconnectTriger() {
		Log.d(TAG, "onReconnectTriger isLogined() " + isAuthentificated()
				+ " mEnabled " + mEnabled);
	}

	public boolean pingServer() {
		boolean result = false;
		if ((!isAuthentificated())
				|| (!NetworkUtil.isDataConnectionAvailable(this.mService))) {
			return result;
		}

		// Any reply within 30 seconds counts as success, including an error reply, since only
		// non-null is checked.
		PingExtension ping = new PingExtension();
		ping.setType(IQ.Type.GET);
		ping.setPacketID(PingExtension.shortID());

		ProviderManager.getInstance().addIQProvider("ping", "urn:xmpp:ping",
				new PingExtension.Provider());
		PacketCollector collector = mConnection
				.createPacketCollector(new PacketIDFilter(ping
						.getPacketID()));
		mConnection.sendPacket(ping);
		try {
			Object response = collector.nextResult(30000L);
			if (response != null) {
				result = true;
			}
		} catch (ClassCastException e) {
			Log.e(TAG, "response error");
		} finally {
			collector.cancel();
			ProviderManager.getInstance().removeIQProvider("ping",
					"urn:xmpp:ping");
		}
		return result;
	}

	public void removeConnectionListener(
			IXMPPConnectionWrapperListener listener) {
		// Listeners are unregistered only while a connection object exists.
		if ((this.mConnection != null) && (listener != null))
			this.mRemoteConnListeners.unregister(listener);
	}

	/**
	 * Fakes a connection error on the PersistentManager, the connection's listener, so that it
	 * drops the connection and schedules a reconnect.
	 */
	public void renewConnection() {
		try {
			// The manager reacts as if the connection had failed with this exception.
			mPersistentManager.connectionClosedOnError(new Exception());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean sendChatState(String to, boolean isComposing,
			boolean isSpeaking) {
		boolean result = false;
		if ((!isAuthentificated())
				|| (!NetworkUtil.isDataConnectionAvailable(this.mService))) {
			return result;
		}

		Message message = new Message(to, Message.Type.chat);
		message.setThread(StringUtils.randomString(10));
		message.setFrom(mConnection.getUser());

		boolean isPaused = false;
		MessageEvent messageEvent = new MessageEvent();
		// Flag mapping: composing gives an event with composing set; otherwise the paused property
		// is set. Speaking overrides both and sets the speaking property and composing, with no
		// paused. These are the properties MessagePacketListener reads back in the same
		// precedence.
		if (isComposing) {
			messageEvent.setComposing(true);
			isPaused = false;
		} else
			isPaused = true;

		if (isSpeaking) {
			message.setProperty("speaking", true);
			messageEvent.setComposing(true);
			isPaused = false;
		}

		if (isPaused) {
			message.setProperty("paused", true);
		}

		message.addExtension(messageEvent);
		// Chat-state messages share one fixed packet id.
		message.setPacketID("ID_NOT_AVAILABLE");
		mConnection.sendPacket(message);

		result = true;

		return result;
	}

	/**
	 * Return codes: 503 when not authenticated, offline, with no reply within 20 seconds or an
	 * unlisted error; 401 when no party service is found or the server returns 401; 400 from the
	 * server; 0 on success.
	 */
	public int sendLottery2014() {
		int errCode = 503;
		if ((!isAuthentificated())
				|| (!NetworkUtil.isDataConnectionAvailable(this.mService))) {
			return errCode;
		}

		errCode = 0;
		// The party's service is looked up by disco before the first draw.
		if (mJidYearParty == null) {
			getDoorToYear2014Party();
		}
		if (mJidYearParty == null) {
			errCode = 401;
		} else {
			Lottery2014IQ lottery2014IQ = new Lottery2014IQ();
			lottery2014IQ.setTo(mJidYearParty);
			lottery2014IQ.setType(IQ.Type.SET);

			ProviderManager.getInstance().addIQProvider("take",
					"http://www.mivaro.com/yearparty/2014#lottery",
					new Lottery2014IQ.Provider());
			PacketCollector collector = mConnection
					.createPacketCollector(new PacketIDFilter(lottery2014IQ
							.getPacketID()));
			mConnection.sendPacket(lottery2014IQ);
			try {
				Object response = collector.nextResult(20000L);
				if (response != null) {
					XMPPError error = ((Packet) response)
							.getError();
					if (error != null) {
						switch (error.getCode()) {
						case 0:
							break;
						case 400:
							errCode = 400;
							break;
						case 401:
							errCode = 401;
							break;
						default:
							errCode = 503;
							break;
						}
					}
				} else {
					errCode = 503;
				}
			} catch (ClassCastException e) {
				errCode = 503;
				Log.e(TAG, "response error", e);
			} finally {
				collector.cancel();
				ProviderManager.getInstance().removeIQProvider(
						"take",
						"http://www.mivaro.com/yearparty/2014#lottery");
			}
		}

		return errCode;
	}

	/**
	 * Returns null when not authenticated or offline. Otherwise the map from makeResult reports
	 * success only for AMP values receive, arrive or read, with their timestamp. A failure reply
	 * carrying an error gains errorCode 404.
	 */
	public Map<String, Object> sendMessageWithReceipt(String to, String body,
			String fromUid, String packetId, boolean isPaused) {
		Map<String, Object> result = null;
		if (!isAuthentificated()) {
			return result;
		}

		if (!NetworkUtil.isDataConnectionAvailable(this.mService))
			result = null;

		else {
			Message message = new Message(to, Message.Type.chat);
			String threadId = StringUtils.randomString(10);
			message.setBody(body);
			message.setThread(threadId);
			String uuid = null;
			// A caller-supplied packet id is kept so the caller can match the result; otherwise
			// Smack's generated id is reported.
			if (!TextUtils.isEmpty(packetId)) {
				message.setPacketID(packetId);
				uuid = packetId;
			} else {
				uuid = message.getPacketID();
			}
			DelayInfo delayInfo = new DelayInfo(new DelayInformation(
					new Date(System.currentTimeMillis())));
			// The delay extension is stamped with the current time; the sender uid rides beside it
			// as the packet property nickName.
			message.setProperty("nickName", fromUid);
			message.addExtension(delayInfo);
			message.addExtension(new AdvanceMessageProcessExtension(false,
					false, isPaused));
			// The wait ends on a reply with this packet id or on any incoming message carrying an
			// AMP extension, whichever arrives first within 15 seconds.
			OrFilter filter = new OrFilter(new PacketIDFilter(
					message.getPacketID()), new AndFilter(
					new PacketTypeFilter(Message.class), new PacketExtensionFilter(
							"amp", "http://jabber.org/protocol/amp")));
			PacketCollector collector = mConnection
					.createPacketCollector(filter);
			if (isPaused) {
				Log.d("BAR", "--send sendMessageWithReceipt--id-->" + packetId);
			}
			mConnection.sendPacket(message);
			Packet packet = collector.nextResult(15000L);
			collector.cancel();
			if (packet == null) {
				Log.e(TAG, "send message with receipt, result is null");
				result = makeResult(false, uuid, 0L);
			} else {
				AdvanceMessageProcessExtension advanceMessageProcessExtension = getAdvanceMessageProcessExtension(packet);
				if (advanceMessageProcessExtension == null) {
					Log.e(TAG, "send message with receipt, AMP is null");
					result = makeResult(false, uuid, 0L);
					if (getRecipientUnavailableError(packet) != null) {
						result.put("errorCode", Integer.valueOf(404));
					}
				} else if ((TextUtils.equals("receive",
						advanceMessageProcessExtension.getValue()))
						|| (TextUtils.equals("arrive",
								advanceMessageProcessExtension.getValue()))
						|| (TextUtils.equals("read",
								advanceMessageProcessExtension.getValue()))) {
					return makeResult(true, uuid,
							advanceMessageProcessExtension.getTimestamp());
				} else {
					Log.e(TAG,
							"send message with receipt, results "
									+ advanceMessageProcessExtension.getValue());
					result = makeResult(false, uuid, 0L);
					if (getRecipientUnavailableError(packet) != null) {
						result.put("errorCode", Integer.valueOf(404));
					}
				}
			}
		}
		return result;
	}

	public boolean sendMessage_no_use(String to, String body) {
		boolean result = false;
		if ((!XmppConnectionWrapper.this.isAuthentificated())
				|| (!NetworkUtil
						.isDataConnectionAvailable(XmppConnectionWrapper.this.mService))) {
			return result;
		}

		Message message = new Message(to, Message.Type.chat);
		String threadId = StringUtils.randomString(10);
		message.setBody(body);
		message.setThread(threadId);
		mConnection.sendPacket(message);

		result = true;

		return result;
	}

	public boolean sendNoAutoReply(String to) {
		boolean result = false;
		if ((!XmppConnectionWrapper.this.isAuthentificated())
				|| (!NetworkUtil
						.isDataConnectionAvailable(XmppConnectionWrapper.this.mService))) {
			return result;
		}

		Message message = new Message(to, Message.Type.chat);
		message.setProperty("noAutoReply", true);
		mConnection.sendPacket(message);

		result = true;
		return result;
	}

	public boolean sendReceipt(String packetID, String to) {
		// Sends the "read" delivery type.
		return sendReceiptEx(packetID, to, "read");
	}

	public boolean sendReceiptEx(String packetID, String to, String deliverType) {
		boolean result = false;

		if ((!isAuthentificated())
				|| (!NetworkUtil.isDataConnectionAvailable(this.mService))) {
			return result;
		}

		try {
			// The receipt is first addressed to the server domain. With a non-empty target it is
			// readdressed to that bare JID. Example: "bob@host/pc" becomes "bob@host". A receipt
			// to one's own bare JID returns true without sending. Any exception gives false.
			String serverAddress = StringUtils.parseServer(mConnection
					.getUser());
			Message message = new Message(serverAddress,
					Message.Type.chat);
			message.setFrom(mConnection.getUser());
			message.setPacketID(packetID);

			message
					.addExtension(new AdvanceMessageProcessExtension(
							deliverType, true));

			if (!TextUtils.isEmpty(to)) {
				String pcJid = StringUtils.parseBareAddress(to);
				message.setTo(pcJid);
				if (TextUtils.equals(pcJid,
						StringUtils.parseBareAddress(mConnection.getUser()))) {
					result = true;
					return result;
				}
				DelayInformation stamp = new DelayInformation(new Date(
						System.currentTimeMillis()));
				DelayInfo delayinfo = new DelayInfo(stamp);
				// The delay extension names the full target address as its origin.
				delayinfo.setFrom(to);
				message.addExtension(delayinfo);
			}
			mConnection.sendPacket(message);
			result = true;
		} catch (Exception e) {
			Log.e(TAG, "send receipt, has error");
		}

		return result;
	}

	/**
	 * Loads and caches the user's own card if needed, copies the user info into it, saves it, then
	 * sends a "Changed" presence with the previous mode and priority. A failed save returns false;
	 * a failed load skips the save but still sends the presence and returns true.
	 */
	public boolean setUserDetail_no_used(UserInfo mUserInfo) {
		boolean result = false;

		if (!isAuthentificated()) {
			return result;
		}

		if (mUserInfo == null) {
			Log.w(TAG, "argument userinfo can not be null");
			return result;
		}

		if (!mConnection.isAuthenticated()) {
			Log.w(TAG, "Cannot get VCard before login");
			return result;
		}

		if (mMyVCard == null) {
			VCard vCard = new VCard();
			try {
				vCard.load(mConnection);
				mMyVCard = vCard;
				Log.d(TAG, "load Vcard is: " + vCard);
			} catch (XMPPException e) {
				Log.w(TAG, "Error getUserDetail ", e);
			}
		}

		if (mMyVCard != null) {
			try {
				mUserInfo.copy2VCard(mMyVCard);
				mMyVCard.save(mConnection);
				Log.d(TAG, "set Vcard is: " + mMyVCard);
			} catch (XMPPException e) {
				Log.w(TAG, "Error getUserDetail ", e);
				return result;
			}
		}

		Presence presence = new Presence(Presence.Type.available);
		presence.setStatus("Changed");
		presence.setMode(Status
				.getPresenceModeFromStatus(this.mPreviousMode));
		presence.setPriority(this.mPreviousPriority);
		mConnection.sendPacket(presence);

		result = true;
		return result;
	}

	/**
	 * Sends two drop rules, B for messages and A for presences, without waiting for any reply.
	 */
	public void setupDropFilters() {
		if ((isAuthentificated())
				&& (NetworkUtil.isDataConnectionAvailable(this.mService))) {
			SetFilterRuleIQ filterRule = new SetFilterRuleIQ("B",
					"drop", "message", ".+@conference.chat.example.*",
					"<x xmlns=\"jabber:x:event\"/>");
			filterRule.setType(IQ.Type.SET);
			mConnection.sendPacket(filterRule);
			filterRule = new SetFilterRuleIQ("A", "drop", "presence",
					".+@chat.example/pc",
					"<x xmlns=\"http://jabber.org/protocol/muc#user\"/>");
			filterRule.setType(IQ.Type.SET);
			mConnection.sendPacket(filterRule);
		}
	}

	/**
	 * The manager stops before the connection closes.
	 */
	public void shutDown() {
		mPersistentManager.stop();
		internalDisconnect();
	}

	public boolean subscribePublicAccount(String jid) {
		boolean result = false;
		if (!isAuthentificated())
			result = false;
		else if (!NetworkUtil.isDataConnectionAvailable(this.mService))
			result = false;
		else {
			PublicAccountSubscribeIQ publicAccountSubscribeIQ = new PublicAccountSubscribeIQ(
					jid);
			String to = mConnection.getUser();
			publicAccountSubscribeIQ.setFrom(to);

			to = "pa." + StringUtils.parseServer(to);
			publicAccountSubscribeIQ.setTo(to);
			publicAccountSubscribeIQ.setType(IQ.Type.SET);
			ProviderManager.getInstance().addIQProvider("pubsub",
					"http://jabber.org/protocol/pubsub",
					new PublicAccountSubscribeIQ.Provider());
			PacketCollector packetCollector = mConnection
					.createPacketCollector(new PacketIDFilter(
							publicAccountSubscribeIQ.getPacketID()));
			mConnection.sendPacket(publicAccountSubscribeIQ);

			PublicAccountSubscribeIQ.Result re = null;
			try {
				re = (PublicAccountSubscribeIQ.Result) packetCollector
						.nextResult(15000L);
				// True only when the reply is a subscribe result with a non-empty node. A timeout
				// gives false, and a reply of another type is caught and gives false.
				result = re != null && !TextUtils.isEmpty(re.getNode());

				return result;
			} catch (ClassCastException e) {
				Log.e(TAG, "response error");
			} finally {
				packetCollector.cancel();
				ProviderManager.getInstance().removeIQProvider("pubsub",
						"http://jabber.org/protocol/pubsub");
			}
		}
		return result;
	}

	public boolean unsubscribePublicAccount(String jid) {
		boolean result = false;
		if (!isAuthentificated())
			result = false;
		else if (!NetworkUtil.isDataConnectionAvailable(this.mService))
			result = false;
		else {
			PublicAccountUnsubscribeIQ publicAccountUnsubscribeIQ = new PublicAccountUnsubscribeIQ(
					jid);
			String to = mConnection.getUser();
			publicAccountUnsubscribeIQ.setFrom(to);

			to = "pa." + StringUtils.parseServer(to);
			publicAccountUnsubscribeIQ.setTo(to);
			publicAccountUnsubscribeIQ.setType(IQ.Type.SET);
			ProviderManager.getInstance().addIQProvider("pubsub",
					"http://jabber.org/protocol/pubsub",
					new PublicAccountUnsubscribeIQ.Provider());
			PacketCollector packetCollector = mConnection
					.createPacketCollector(new PacketIDFilter(
							publicAccountUnsubscribeIQ.getPacketID()));
			mConnection.sendPacket(publicAccountUnsubscribeIQ);

			try {
				// Any reply without an error counts as success; a timeout gives false.
				Packet packet = packetCollector.nextResult(15000L);
				if ((packet != null) && (packet.getError() == null))
					result = true;
			} catch (ClassCastException e) {
				Log.e(TAG, "response error");
			} finally {
				packetCollector.cancel();
				ProviderManager.getInstance().removeIQProvider("pubsub",
						"http://jabber.org/protocol/pubsub");
			}
		}
		return result;
	}

	/**
	 * Always returns null.
	 */
	public List<UserInfo> userSearch_no_used(int page, int index, String text) {
		return null;
	}
}
