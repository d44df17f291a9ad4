/*
 * Holds which server-granted features are on for the logged-in session and tells the rest of the
 * app when that changes. initAfterLogin fetches the function list and folds it into mFlags and the
 * per-feature sub-function masks. It then starts a timer that refetches at a fixed period while
 * login stays valid. Each feature setter broadcasts only when its feature turns on or off, or, for
 * group sharing and cloud file, when the sub-function mask changes, so refreshes returning the
 * same list send nothing. The getters and getGroupSharingCapacity read these masks.
 */
package com.mivaro.snmessenger.functionmanager;

import android.app.Application;
import android.content.Intent;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.SAASFunctionsList;
import com.mivaro.snmessenger.tools.GlobalTool;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FunctionManager {
	public static final int ENABLE_ENTERPRISE_MICROBLOG = 1;
	public static final int ENABLE_GROUP_SHARING = 2;
	public static final int ENABLE_SUNING_CLOUD_FILE = 4;
	public static final int ENABLE_TRANSFER_TO_EMAIL = 8;
	private static final String TAG = FunctionManager.class.getSimpleName();
	/**
	 * 14,400,000 ms, which is four hours, used both as the first delay and as the period between
	 * refetches.
	 */
	private static final int GET_FUNCTIONS_FLAG_TIMER_PERIOD = 14400000;

	private static FunctionManager sInstance = null;

	private Application mContext;
	/**
	 * Top-level feature bits from the ENABLE_ constants above; for example, group sharing plus
	 * cloud file gives 2 | 4 = 6.
	 */
	private int mFlags = 0;
	private int mGroupSharingFlags = 0;
	private int mCloudFileFlags = 0;
	private Timer mTimer = null;

	private void applyCloudFileEnabled() {
		sendBroadcast("com.mivaro.saas.snmessenger.intent.action.SUNING_CLOUD_FILE_ENABLE");
	}

	private void applyGroupSharingEnabled() {
		sendBroadcast("com.mivaro.saas.snmessenger.intent.action.GROUP_SHARING_ENABLE");
	}

	private void applyMicroblogEnabled() {
		sendBroadcast("com.mivaro.saas.snmessenger.intent.action.ENTERPRISE_MICROBLOG_ENABLE");
	}

	private void applyMicroblogTopicEnabled() {
		sendBroadcast("com.mivaro.saas.snmessenger.intent.action.MICROBLOG_TOPIC_ENABLE");
	}

	private void applyTransToEmailEnabled() {
		sendBroadcast("com.mivaro.saas.snmessenger.intent.action.TRANSFER_TO_EMAIL_ENABLE");
	}

	final ArrayList<Function> getFunctions() {
		SAASFunctionsList saasFunctionsList = new SAASFunctionsList();
		return saasFunctionsList.getFunctionList();
	}

	/**
	 * Synchronized so concurrent first calls create a single instance. The application context is
	 * stored once here and used for every broadcast.
	 */
	public static synchronized FunctionManager getInstance() {
		if (sInstance == null) {
			sInstance = new FunctionManager();
			sInstance.mContext = SnApp.getApplication();
		}
		return sInstance;
	}

	private void resetFlags() {
		mFlags = 0;
		mGroupSharingFlags = 0;
		mCloudFileFlags = 0;
	}

	// broadcast an intent with the given action.
	private void sendBroadcast(String action) {
		Intent intent = new Intent(action);
		mContext.sendBroadcast(intent);
	}

	/**
	 * There are four cases. Absent and previously on: clear the bit and the mask, then broadcast.
	 * Absent and off: do nothing. Present and off: set the bit, take the mask, then broadcast.
	 * Present and already on: broadcast only if the mask differs.
	 */
	private void setCloudFileFunction(Function function) {
		if (function == null) {
			if ((mFlags & ENABLE_SUNING_CLOUD_FILE) != 0) {
				mFlags &= ~ENABLE_SUNING_CLOUD_FILE;
				mCloudFileFlags = 0;
				applyCloudFileEnabled();
			}
		} else {
			if ((mFlags & ENABLE_SUNING_CLOUD_FILE) == 0) {
				mFlags |= ENABLE_SUNING_CLOUD_FILE;
				mCloudFileFlags = function.getSubFunctionStatus();
				applyCloudFileEnabled();
			} else {
				int newFlags = function.getSubFunctionStatus();
				// XOR is non-zero exactly when some bit differs. Old 16 and new 48 give 32, so the
				// new mask is stored and broadcast.
				if ((mCloudFileFlags ^ newFlags) != 0) {
					mCloudFileFlags = newFlags;
					applyCloudFileEnabled();
				}
			}
		}
	}

	final void setFunctionFlags(ArrayList<Function> functionList) {
		// A null list leaves every flag as it was. An empty list instead reaches the setters with
		// nulls and turns all four features off.
		if (functionList == null) {
			return;
		}

		Function microblogFunction = null;
		Function groupSharingFunction = null;
		Function cloudFileFunction = null;
		Function transToEmailFunction = null;

		// If a code appears more than once, the last matching entry wins; unrecognised codes are
		// ignored.
		for (Function function : functionList) {
			String functionCode = function.getFunctionCode();
			if (Function.MICROBLOG_FUNCTION.equals(functionCode)) {
				microblogFunction = function;
			} else if (Function.GROUP_SHARING_FUNCTION.equals(functionCode)) {
				groupSharingFunction = function;
			} else if (Function.CLOUD_FILE_FUNCTION.equals(functionCode)) {
				cloudFileFunction = function;
			} else if (Function.SAVE_TO_EMAIL_FUNCTION.equals(functionCode)) {
				transToEmailFunction = function;
			}
		}

		setMicroblogFunction(microblogFunction);
		setGroupSharingFunction(groupSharingFunction);
		setCloudFileFunction(cloudFileFunction);
		setTransferToEmailFunction(transToEmailFunction);
	}

	private void setGroupSharingFunction(Function function) {
		if (function == null) {
			if ((mFlags & ENABLE_GROUP_SHARING) != 0) {
				mFlags &= ~ENABLE_GROUP_SHARING;
				mGroupSharingFlags = 0;
				applyGroupSharingEnabled();
			}
		} else {
			if ((mFlags & ENABLE_GROUP_SHARING) == 0) {
				mFlags |= ENABLE_GROUP_SHARING;
				mGroupSharingFlags = function.getSubFunctionStatus();
				applyGroupSharingEnabled();
			} else {
				int newFlags = function.getSubFunctionStatus();
				if ((mGroupSharingFlags ^ newFlags) != 0) {
					mGroupSharingFlags = newFlags;
					applyGroupSharingEnabled();
				}
			}
		}
	}

	/**
	 * Microblog sub-functions are not tracked, so only on/off transitions matter, and each
	 * transition sends both the microblog and the topic broadcast.
	 */
	private void setMicroblogFunction(Function function) {
		if (function == null) {
			if ((mFlags & ENABLE_ENTERPRISE_MICROBLOG) != 0) {
				mFlags &= ~ENABLE_ENTERPRISE_MICROBLOG;
				applyMicroblogEnabled();
				applyMicroblogTopicEnabled();
			}
		} else {
			if ((mFlags & ENABLE_ENTERPRISE_MICROBLOG) == 0) {
				mFlags |= ENABLE_ENTERPRISE_MICROBLOG;
				applyMicroblogEnabled();
				applyMicroblogTopicEnabled();
			}
		}

	}

	private void setTransferToEmailFunction(Function function) {
		if (function == null) {
			if ((mFlags & ENABLE_TRANSFER_TO_EMAIL) != 0) {
				mFlags &= ~ENABLE_TRANSFER_TO_EMAIL;
				applyTransToEmailEnabled();
			}
		} else {
			if ((mFlags & ENABLE_TRANSFER_TO_EMAIL) == 0) {
				mFlags |= ENABLE_TRANSFER_TO_EMAIL;
				applyTransToEmailEnabled();
			}
		}

	}

	public String getGroupSharingCapacity(){
		if ( isGroupSharingEnabled() ) {
			// Without the 2G bit the answer is "1G", even if the 1G bit is also missing. A status
			// of "1" sets every bit, so it yields "2G". The result is an empty string when group
			// sharing is off.
			if ( (mGroupSharingFlags & GroupSharingFunction.ENABLE_SHARING_ZONE_2G_CAPACITY) == GroupSharingFunction.ENABLE_SHARING_ZONE_2G_CAPACITY ) {
				return "2G";
			} else {
				return "1G";
			}
		} else {
			return "";
		}

	}

	public void initAfterLogin() {
		synchronized (FunctionManager.this) {
			// Flags are cleared first so the first fetch after login counts as a transition and
			// broadcasts every granted feature. Any timer left from an earlier session is stopped
			// before a new one is created.
			resetFlags();

			stopGetFunctionsFlagRepeatedTimer();
			ArrayList<Function> functionList = getFunctions();
			// A null list means the fetch failed, and the user is logged out rather than left
			// running with no feature flags.
			if (functionList == null) {
				LogX.w(TAG, "init function manager error.");
				GlobalTool.logout("functions_flag_failed");
			} else {
				setFunctionFlags(functionList);
				LogX.w(TAG, "init function manager flag is : " + mFlags);

				mTimer = new Timer();

				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// Refetches only while logged in. Once login is no longer OK the task
						// cancels its own timer, which lets the current run finish and stops any
						// further runs.
						if ( SnApp.getApplication().isLoginOK() ) {
							ArrayList<Function> functionList = getFunctions();
							setFunctionFlags(functionList);
						} else {
							stopGetFunctionsFlagRepeatedTimer();
						}
					}
				};

				mTimer.scheduleAtFixedRate(task,
								GET_FUNCTIONS_FLAG_TIMER_PERIOD,
								GET_FUNCTIONS_FLAG_TIMER_PERIOD);
			}
		}
	}

	public boolean isEnterpriseMicroblogEnabled() {
		return (mFlags & ENABLE_ENTERPRISE_MICROBLOG) == ENABLE_ENTERPRISE_MICROBLOG;
	}

	public boolean isGroupSharingEnabled() {
		return (mFlags & ENABLE_GROUP_SHARING) == ENABLE_GROUP_SHARING;
	}

	public boolean isGroupSharingForwardEnable() {
		return isGroupSharingEnabled() && (mGroupSharingFlags & GroupSharingFunction.ENABLE_FORWARD_SHARING_FILE) == GroupSharingFunction.ENABLE_FORWARD_SHARING_FILE;
	}

	public boolean isGroupSharingTransferToCloudFileEnable() {
		return isGroupSharingEnabled() && (mGroupSharingFlags & GroupSharingFunction.ENABLE_TRANSFER_TO_CLOUD_FILE) == GroupSharingFunction.ENABLE_TRANSFER_TO_CLOUD_FILE;
	}

	public boolean isMicroblogTopicEnabled() {
		return isEnterpriseMicroblogEnabled();
	}

	public boolean isSendCloudFileEnable() {
		return isSuningCloudFileEnabled() && (mCloudFileFlags & CloudFileFunction.ENABLE_SEND_CLOUD_FILE) == CloudFileFunction.ENABLE_SEND_CLOUD_FILE;
	}

	public boolean isSuningCloudFileEnabled() {
		return (mFlags & ENABLE_SUNING_CLOUD_FILE) == ENABLE_SUNING_CLOUD_FILE;
	}

	public boolean isTransferToEmailEnabled() {
		return (mFlags & ENABLE_TRANSFER_TO_EMAIL) == ENABLE_TRANSFER_TO_EMAIL;
	}

	/**
	 * Does nothing when no timer exists. Otherwise purge drops the cancelled tasks and the field
	 * is cleared so initAfterLogin can create a new timer.
	 */
	public void stopGetFunctionsFlagRepeatedTimer() {
		if ( mTimer != null ) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}
}
