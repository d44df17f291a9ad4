/*
 * Checks a server for a newer client version, offers or enforces the update through dialogs,
 * downloads the full apk or a patch on a background thread, and then launches the package
 * installer. One shared instance keeps the caller's Activity and result Handler, which every check
 * call replaces, so all later dialogs, preference reads and downloads use the most recent caller.
 * VersionChecker sends its verdict to one of the check Handlers, which copy the result map into
 * fields (patch flag, sizes, url, newest version) before a dialog is shown. Confirming a dialog
 * starts the download, whose worker thread reports progress, patching, completion or failure to
 * mDownloadHandler. The version_check preferences store the time of the last check and the version
 * the user declined.
 */
package com.mivaro.snmessenger.autoupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.IMSystem;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.rest.FileHttpMessageConverter;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.tools.PatchClient;
import com.mivaro.snmessenger.util.CustomerToast;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MemberUtil;
import com.mivaro.snmessenger.widget.IMDialog1;
import com.mivaro.snmessenger.widget.IMDialog2;
import com.mivaro.snmessenger.widget.IMProgressBarDialog;
import com.mivaro.statistics.tools.SNInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Reached only through getInstance; its fields are package-visible and are written both by the
 * main-thread Handlers and by the download thread (mProgress, mInterceptFlag).
 */
public class AutoUpdate {
	private final String		tag					= "AutoUpdate";
	private static AutoUpdate	sSingleton			= null;
	/**
	 * Set by each check call and used for dialogs, preferences and starting the installer, so a
	 * check must run before getLastVersionCheckCode, saveVersionCheckCode or resetChecker is
	 * called.
	 */
	Activity					mContext			= null;
	/**
	 * Caller's handler; it receives DONT_NEED_UPDATE, NEED_UPDATE, MUST_UPDATE, RESPONSE_ERROR or
	 * NETWORK_UNAVAILABLE, depending on the path taken.
	 */
	Handler						mHandler;
	VersionChecker				mVersionChecker		= null;
	String						mDownloadPath		= null;
	IMProgressBarDialog				mDownloadDialog		= null;
	/**
	 * Percentage written by the download thread and read on the handler thread when DOWNLOADING
	 * arrives.
	 */
	int							mProgress;
	/**
	 * Set by the download dialog's button; the read loop checks it after each buffer and stops.
	 * DOWNLOAD_COMPLETE resets it.
	 */
	boolean						mInterceptFlag		= false;
	boolean						mIsMustUpdate		= false;
	boolean						mIsPatchUpdate		= false;
	/**
	 * Stops dialogs from stacking. It is set when an update or download dialog appears and cleared
	 * on decline or cancel.
	 */
	boolean						mDialogShown		= false;
	private long				mLastCheckTime		= 0;
	/**
	 * Byte sizes parsed from the result map: the first is shown as MB on the upgrade button, the
	 * second is shown as the saving of a patch update.
	 */
	long						mVersionSize		= 0;
	long						mSaveSize			= 0;
	/**
	 * Newest version from the automatic NEED_UPDATE path, stored as the declined version when the
	 * user cancels.
	 */
	String						mNewVersionCode;
	private static final int	MUST_UPDATE_CANCELD_RESULT_CODE = 1001;
	/**
	 * Internal codes handled by mDownloadHandler; NETWORK_UNAVAILABLE goes only to the caller's
	 * handler.
	 */
	private static final int DOWNLOADING = 3;
	private static final int DOWNLOAD_COMPLETE = 4;
	private static final int DOWNLOAD_FAIL = 7;
	private static final int PATCHING = 6;
	private static final int NETWORK_UNAVAILABLE = 9;
	/**
	 * Verdict codes the check handlers switch on and pass on to the caller's handler.
	 */
	public static final int RESPONSE_ERROR = 5;
	public static final int DONT_NEED_UPDATE = 0;
	public static final int MUST_UPDATE = 2;
	public static final int NEED_UPDATE = 1;

	/**
	 * Compared with the absolute gap from mLastCheckTime in whetherNeedCheck before the
	 * preferences are read.
	 */
	private static final long AUTO_UPDATE_RECHECK_INTERVAL = 300 * 1000l; // auto
																			// update
																			// recheck
																			// interval
																			// (5
																			// minutes)

	private final Handler mCheckHandler = new Handler()
	{
		// Handles an automatic check: it forwards the verdict first, then loads the result map
		// into fields and may show a dialog.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case DONT_NEED_UPDATE:
				mHandler.sendEmptyMessage(DONT_NEED_UPDATE);
				break;
			case NEED_UPDATE:
				mHandler.sendEmptyMessage(NEED_UPDATE);

				HashMap<String, String> map = mVersionChecker.getResultMap();
				String versionCheckCode = getLastVersionCheckCode();
				LogX.d(tag, "last version code is: " + versionCheckCode);

				// TextUtils.equals is null-safe, so a missing fullPackage entry is treated as a
				// full-package update, and only the exact value "0" selects a patch.
				mIsPatchUpdate = TextUtils.equals(map.get("fullPackage"), "0");
				try
				{
					// A missing or non-numeric value makes parseLong throw; the exception is
					// swallowed and the field keeps its previous value (0 on the first run).
					mVersionSize = Long.parseLong(map.get("versionsize"));
				}
				catch (Exception e)
				{
				}
				if (mIsPatchUpdate)
				{
					LogX.i(tag, "this is a patch update");
					try
					{
						mSaveSize = Long.parseLong(map.get("save_size"));
					}
					catch (Exception e)
					{
					}
				}
				mNewVersionCode = map.get("newestversionno");
				// Skips the dialog for a version the user already declined. For example, stored
				// "25" with newest "25" stays silent, while newest "26" shows the dialog.
				if (null != versionCheckCode && versionCheckCode.equals(mNewVersionCode))
				{
					LogX.d(tag, "last version code equal newest, so dont need update");
				}
				else
				{
					LogX.d(tag, "last version code does not equal newest, so need update");
					mDownloadPath = map.get("url");
					showUpdateDialog();
				}
				break;
			// A forced update ignores the declined version and always tries the must-update
			// dialog.
			case MUST_UPDATE:
				mHandler.sendEmptyMessage(MUST_UPDATE);
				mIsMustUpdate = true;
				map = mVersionChecker.getResultMap();
				mIsPatchUpdate = TextUtils.equals(map.get("fullPackage"), "0");
				try
				{
					mVersionSize = Long.parseLong(map.get("versionsize"));
				}
				catch (Exception e)
				{
				}
				if (mIsPatchUpdate)
				{
					LogX.i(tag, "this is a patch update");
					try
					{
						mSaveSize = Long.parseLong(map.get("save_size"));
					}
					catch (Exception e)
					{
					}
				}
				mDownloadPath = map.get("url");
				showMustUpdateDialog();
				break;
			}
		}
	};
	private final Handler mCheckMustUpdateHandler = new Handler()
	{
		// Acts only on MUST_UPDATE; every other code reaches the caller as DONT_NEED_UPDATE.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case MUST_UPDATE:
				mIsMustUpdate = true;
				HashMap<String, String> map = mVersionChecker.getResultMap();
				String versionCheckCode = getLastVersionCheckCode();
				LogX.d(tag, "last version code is: " + versionCheckCode);

				mIsPatchUpdate = TextUtils.equals(map.get("fullPackage"), "0");
				try
				{
					mVersionSize = Long.parseLong(map.get("versionsize"));
				}
				catch (Exception e)
				{
				}
				if (mIsPatchUpdate)
				{
					LogX.i(tag, "this is a patch update");
					try
					{
						mSaveSize = Long.parseLong(map.get("save_size"));
					}
					catch (Exception e)
					{
					}
				}
				mDownloadPath = map.get("url");
				showMustUpdateDialog();
				break;
			default:
				mHandler.sendEmptyMessage(DONT_NEED_UPDATE);
			}
		}
	};

	/**
	 * 处理手动检查新版本的结果
	 */
	private final Handler mCheckManuallyHandler = new Handler()
	{
		// Unlike the automatic path, NEED_UPDATE is not forwarded, and the declined version is
		// only logged, so a manual check shows the dialog even for a version the user declined.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case DONT_NEED_UPDATE:
				mHandler.sendEmptyMessage(DONT_NEED_UPDATE);
				break;
			case NEED_UPDATE:
				HashMap<String, String> map = mVersionChecker.getResultMap();
				String versionCheckCode = getLastVersionCheckCode();
				LogX.d(tag, "last version code is: " + versionCheckCode);

				mIsPatchUpdate = TextUtils.equals(map.get("fullPackage"), "0");
				try
				{
					mVersionSize = Long.parseLong(map.get("versionsize"));
				}
				catch (Exception e)
				{
				}
				if (mIsPatchUpdate)
				{
					LogX.i(tag, "this is a patch update");
					try
					{
						mSaveSize = Long.parseLong(map.get("save_size"));
					}
					catch (Exception e)
					{
					}
				}

				mDownloadPath = map.get("url");
				showUpdateDialog();
				break;
			case MUST_UPDATE:
				mIsMustUpdate = true;
				map = mVersionChecker.getResultMap();
				versionCheckCode = getLastVersionCheckCode();
				LogX.d(tag, "last version code is: " + versionCheckCode);

				mIsPatchUpdate = TextUtils.equals(map.get("fullPackage"), "0");
				try
				{
					mVersionSize = Long.parseLong(map.get("versionsize"));
				}
				catch (Exception e)
				{
				}
				if (mIsPatchUpdate)
				{
					LogX.i(tag, "this is a patch update");
					try
					{
						mSaveSize = Long.parseLong(map.get("save_size"));
					}
					catch (Exception e)
					{
					}
				}
				mDownloadPath = map.get("url");
				showMustUpdateDialog();
				break;
			// Forwarded so that checkVersionManually can show a no-response toast; unknown codes
			// are ignored.
			case RESPONSE_ERROR:
				mHandler.sendEmptyMessage(RESPONSE_ERROR);
				break;
			default:
				break;
			}
		}
	};

	private AutoUpdate()
	{
	}

	private long now()
	{
		return System.currentTimeMillis();
	}

	private void setConfiguration(Activity context,
			Handler handler)
	{
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Synchronized on the singleton. The configuration is replaced even when the network is down,
	 * and in that case it returns without telling the handler.
	 */
	private synchronized void check(Activity context,
			Handler handler, boolean force)
	{
		setConfiguration(context, handler);
		if (!NetworkTool.isConnect(SnApp.getAppContext()))
			return;

		if (force || whetherNeedCheck())
		{
			// The installed versionCode and mCheckHandler go to VersionChecker, which delivers its
			// verdict to that handler.
			int currentVersionCode = getCurrentVersion().versionCode;
			LogX.d(tag, "current version code is: " + currentVersionCode);

			mVersionChecker = new VersionChecker(currentVersionCode,
					mCheckHandler, SnApp.getAppContext());
			// A forced check forgets the declined version, so the NEED_UPDATE path shows the
			// dialog again.
			if (force) clearLastVersionCheckCode();
			mVersionChecker.check();
		}
	}

	public static void checkUpdate(Activity context,
			Handler handler, boolean isForce)
	{
		AutoUpdate.getInstance().check(context, handler, isForce);
	}

	/**
	 * 手动检查新版本，不受检查间隔限制
	 */
	private synchronized void checkManually(Activity context,
			Handler handler)
	{
		setConfiguration(context, handler);
		if (!NetworkTool.isConnect(SnApp.getAppContext()))
		{
			mHandler.sendEmptyMessage(NETWORK_UNAVAILABLE);
			return;
		}

		int currentVersionCode = getCurrentVersion().versionCode;
		LogX.d(tag, "current version code is: " + currentVersionCode);

		mVersionChecker = new VersionChecker(currentVersionCode,
				mCheckManuallyHandler, SnApp.getAppContext());
		mVersionChecker.check();
	}

	public static void checkVersionManually(final Activity context)
	{
		// The caller's handler only turns error, up-to-date and no-network codes into toasts;
		// update results are already handled through the dialogs.
		AutoUpdate.getInstance().checkManually(context, new Handler()
		{
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what)
				{
					case RESPONSE_ERROR:
						CustomerToast.showToast(context, "服务器无响应", 3000);
						break;
					case DONT_NEED_UPDATE:
						CustomerToast.showToast(context, "当前版本已是最新版本", 3000);
						break;
					case NETWORK_UNAVAILABLE:
						CustomerToast.showToast(context, "网络不可用", 3000);
						break;
					default:
						break;
				}

			}
		});
	};

	/**
	 * Does nothing while any update or download dialog is up. Back key and outside taps are
	 * disabled, so the user must choose a button.
	 */
	final void showUpdateDialog()
	{
		if (!mDialogShown)
		{
			final Activity context = mContext;
			String content = mVersionChecker.getResultMap().get(
					"changelog");
			IMDialog2 dialog = new IMDialog2(context);
			dialog.setTitle(R.string.version_update_title_modified);
			dialog.setContent(content);
			dialog.setClickToDismiss(false);
			dialog.setResponseKeyBack(false);
			dialog.setBtnCancleText(R.string.version_update_cancel_button_text_modified);
			dialog.setBtnConfirmText("升级(" + SessionTools.bytes2mb(mVersionSize) + "MB)");
			dialog.setOnClickListener(new IMDialog2.BaseIMDialogOnClickListener()
			{

				@Override
				public void onBtnCancleClick()
				{
					// Remembers mNewVersionCode as declined, which keeps the automatic path silent
					// until the server reports a different version or a forced check clears it.
					saveVersionCheckCode();
					Toast.makeText(context, R.string.version_dismiss_prompt,
							Toast.LENGTH_LONG).show();
					mDialogShown = false;
				}

				@Override
				public void onBtnConfirmClick()
				{
					// mDialogShown stays true because the download dialog takes over. The toast
					// shows the patch saving taken from mSaveSize.
					showDownloadDialog();
                    StringBuilder builder1 = new StringBuilder();
                    builder1.append(context.getResources().getString(R.string.version_update_patch_save_size)).append(
                            MemberUtil.formetFileSize(mSaveSize));
					Toast.makeText(
							context,builder1.toString(),
							10000).show();
				}
			});
			dialog.show();
			mDialogShown = true;
		}
	}

	/**
	 * Single-button dialog with no decline path: the user can only download, and cancelling the
	 * download exits the app.
	 */
	final void showMustUpdateDialog()
	{
		if (!mDialogShown)
		{
			final Activity context = mContext;
			String content = mVersionChecker.getResultMap().get(
					"changelog");
			IMDialog1 dialog = new IMDialog1(context);
			dialog.setTitle(R.string.version_update_title_modified);
			dialog.setContent(content);
			dialog.setBtnText("升级(" + SessionTools.bytes2mb(mVersionSize) + "MB)");
			dialog.setClickToDismiss(false);
			dialog.setResponseKeyBack(false);
			dialog.setOnClickListener(new IMDialog1.BaseIMDialogOnClickListener()
			{
				@Override
				public void onBtnClick()
				{
					showDownloadDialog();
                    StringBuilder builder1 = new StringBuilder();
                    builder1.append(context.getResources().getString(R.string.version_update_patch_save_size)).append(
                            MemberUtil.formetFileSize(mSaveSize));
					Toast.makeText(
							context,builder1.toString(),
							10000).show();
				}
			});
			dialog.show();
			mDialogShown = true;
		}
	}

	final void showDownloadDialog()
	{
		// The dialog is created before the download starts, so DOWNLOADING messages find
		// mDownloadDialog set.
		mDownloadDialog = new IMProgressBarDialog(mContext);
		mDownloadDialog.setTitle(R.string.version_downloading);
		mDownloadDialog.setClickToDismiss(false);
		mDownloadDialog.setResponseKeyBack(false);
		mDownloadDialog
				.setOnClickListener(new IMProgressBarDialog.BaseIMDialogOnClickListener()
				{

					@Override
					public void onBtnClick()
					{
						// Cancelling sets mInterceptFlag, which the worker checks after its
						// current read; the partial file is then neither patched nor installed.
						mDownloadDialog.dismiss();
						mInterceptFlag = true;
						mDialogShown = false;
						if (mIsMustUpdate)
						{
							mIsMustUpdate = false;
						}
						/* 取消下载后退出应用 */
						IMSystem.exit();
					}
				});
		mDownloadDialog.show();
		downloadTheFileAsync(mDownloadPath);
		mDialogShown = true;
	}

	/**
	 * 据url地址下载apk
	 * 
	 * @param url
	 */
	private void downloadTheFileAsync(final String url)
	{
		try
		{
			new Thread()
			{
				@Override
				public void run()
				{
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
					try
					{
						internalDownloadTheFileSync(url);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						LogX.e(tag, "error occur when downloading" + e.getMessage());
						mDownloadHandler.sendEmptyMessage(DOWNLOAD_FAIL);
					}
				}
			}.start();
		}
		catch (Exception e)
		{
			LogX.e(tag, e + "");
		}
	}

	/**
	 * 据url地址下载apk
	 * 
	 * @param url
	 */
	final void internalDownloadTheFileSync(final String url)
			throws IOException
	{
		LogX.d(tag, "getDataSource()");

		if (!URLUtil.isNetworkUrl(url))
		{
			LogX.w(tag, "getDataSource() It's a wrong URL!");
			return;
		}

		URL u = new URL(url);
		URLConnection urlConn = SNInstrumentation.openConnection(u);
		urlConn.setConnectTimeout(30 * 1000);
		urlConn.connect();
		// The length from the response header drives the progress percentage and is -1 when the
		// server does not send it.
		int fileLength = urlConn.getContentLength();
		InputStream stream = urlConn.getInputStream();

		if (null == stream)
		{
			new Throwable().printStackTrace();
			throw new RuntimeException("stream is null");
		}

		// mkdir creates only the last directory level, and its result is not checked.
		File dest = new File(getApkSavePath());
		FileOutputStream fos = null;
		if (!dest.exists())
		{
			dest.mkdir();
		}

		String apkSavePath = getApkSavePathName();
		// A patch is downloaded to a separate file and later turned into the apk at apkSavePath,
		// so installApk always reads the same path.
		String realSavePath = apkSavePath;
		if (mIsPatchUpdate)// 如果是补丁升级，先把补丁文件保存到patch文件
		{
			realSavePath = getPatchSavePathName();// 保存到另一个文件
		}

		try
		{
			fos = new FileOutputStream(new File(realSavePath));
			byte buffer[] = new byte[1024];
			int len = 0;
			int temp = 0;
			boolean finished = false;
			do
			{
				len = stream.read(buffer);
				if (len > 0)
				{
					temp += len;
				}
				// The +2 keeps the divisor from reaching zero. For example, with fileLength 1000,
				// 500 bytes give 500/1002*100 = 49, and the full 1000 bytes give 99.
				int curPrecent = (int) ((float) temp / (fileLength + 2) * 100.0f);
				try
				{
					mProgress = curPrecent;
				}
				catch (Exception e)
				{
				}
				// Sent after every read, including the final end-of-stream read, so the UI thread
				// may get many small updates.
				mDownloadHandler.sendEmptyMessage(DOWNLOADING);
				// End of stream is the only place finished is set, so a cancelled loop skips
				// patching and installing.
				if (len < 0)
				{
					fos.close();
					fos = null;
					finished = true;
					break;
				}
				if (len > 0)
				{
					LogX.d(tag, "Downloading..." + len);
					fos.write(buffer, 0, len);
				}

			}
			while (!mInterceptFlag);// 如果没有下载完，或者点击没有取消

			// 下载被取消时不打补丁也不安装
			if (finished)
			{
				stream.close();
				stream = null;

				if (mIsPatchUpdate)// 如果打补丁
				{
					LogX.i(tag, "making patch...");
					mDownloadHandler.sendEmptyMessage(PATCHING);
					try
					{
						// Removes the previous apk so that applyPatchToOwn writes a fresh result
						// at apkSavePath from the patch in realSavePath.
						new File(apkSavePath).delete(); // 删除目标文件
					}
					catch (Exception e)
					{
					}
					PatchClient.applyPatchToOwn(
							SnApp.getAppContext(), apkSavePath, realSavePath);
				}

				// Posted to the handler thread, which dismisses the dialog, clears mInterceptFlag
				// and calls installApk.
				mDownloadHandler.sendEmptyMessageDelayed(DOWNLOAD_COMPLETE,
						100);
			}
	        LogX.d(tag, "getDataSource() Download  ok...");
		}
		catch (Exception e)
		{

			e.printStackTrace();
			// Rethrown to the thread's run method, which logs it and sends DOWNLOAD_FAIL.
			throw e;
		}
		finally
		{
			// Streams set to null after closing on the success path are skipped here, so each
			// stream is closed once.
			if (fos != null)
			{
				fos.close();
			}
			if (stream != null)
			{
				stream.close();
			}
		}
	}


	public static boolean isVersionUpgradePopup()
	{
		// True from the moment an update dialog appears until the user declines or cancels the
		// download.
		return getInstance().isDialogShown();
	}

	private boolean isDialogShown()
	{
		return mDialogShown;
	}

	final String getLastVersionCheckCode()
	{
		SharedPreferences vcSp = mContext.getSharedPreferences("version_check",
				Context.MODE_PRIVATE);
		// Returns null when the user has never declined a version, so the comparison in
		// mCheckHandler fails and the dialog is shown.
		return vcSp.getString("version_check_code", null);
	}

	final void saveVersionCheckCode()
	{
		SharedPreferences vcSp = mContext.getSharedPreferences("version_check",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = vcSp.edit();
		editor.putString("version_check_code", mNewVersionCode);
		// apply writes asynchronously; the in-memory preferences see the value at once.
		editor.apply();
	}

	private void clearLastVersionCheckCode()
	{
		SharedPreferences vcSp = mContext.getSharedPreferences("version_check",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = vcSp.edit();
		editor.remove("version_check_code");
		editor.apply();
	}

	/**
	 * 判断是否需要检查更新
	 */
	private boolean whetherNeedCheck()
	{
		// Two-stage throttle. Within five minutes of mLastCheckTime it returns false; otherwise it
		// reads the stored time (default -1), and if that differs from now it stores now and
		// returns true.
		boolean isNeedCheck = false;

		long now = now();
		// Math.abs also blocks a check when the clock has moved backwards by less than the
		// interval. For example, mLastCheckTime 0 at start passes, and a call two minutes after a
		// check does not.
		if (Math.abs(now - mLastCheckTime) < AUTO_UPDATE_RECHECK_INTERVAL)
		{
			LogX.d(tag, "last check is within 30 minutues, so dont check");
		}
		else
		{
			SharedPreferences vcSp = mContext.getSharedPreferences(
					"version_check", Context.MODE_PRIVATE);
			long lastCheckTime = vcSp.getLong("version_check_time", -1); // //上次检查更新时间
			mLastCheckTime = lastCheckTime;
			LogX.d(tag, "last check time is: " + mLastCheckTime);
			if (now != lastCheckTime)
			{
				LogX.d(tag, "last check is one day before, so check");
				SharedPreferences.Editor editor = vcSp.edit();
				// Storing now also updates mLastCheckTime, so the in-memory test blocks the next
				// five minutes without reading the preferences.
				editor.putLong("version_check_time", now);
				editor.apply();

				mLastCheckTime = now;
				isNeedCheck = true;
			}
			else
			{
				LogX.d(tag, "last check is within one day, so dont check");
			}
		}
		return isNeedCheck;
	}

	/**
	 * 获取当前客户端版本信息
	 */
	private PackageInfo getCurrentVersion()
	{
		// Returns null if the package manager cannot find this app's own package name.
		PackageInfo info = null;
		try
		{
			info = SnApp.getAppContext().getPackageManager()
					.getPackageInfo(SnApp.getAppContext().getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			LogX.e(tag, "" + e);
		}
		return info;
	}

	/**
	 * 安装APK
	 */
	final void installApk()
	{
		// Does nothing when the apk is missing, for example after a failed patch. Otherwise it
		// opens the file through ACTION_VIEW with the apk MIME type so the system installer
		// handles it.
		File file = new File(getApkSavePathName());
		if (file.exists())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String type = getMIMEType(file);
			intent.setDataAndType(Uri.fromFile(file), type);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			mContext.startActivityForResult(intent, MUST_UPDATE_CANCELD_RESULT_CODE);
			if (mIsMustUpdate)
			{
				mIsMustUpdate = false;
			}
		}
	}

	/**
	 * 根据文件后缀名获得对应的MIME类型
	 * 
	 * @param file
	 */
	private String getMIMEType(File file)
	{
		String type = "*";
		String fName = file.getName();
		int dotIndex = fName.lastIndexOf(".");
		/* 获取文件的后缀名 */
		String end = fName.substring(dotIndex + 1, fName.length()).toLowerCase();
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav"))
		{
			type = "audio";
		}
		else if (end.equals("3gp") || end.equals("mp4"))
		{
			type = "video";
		}
		else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp"))
		{
			type = "image";
		}
		else if (end.equals("apk"))
		{
			type = "application/vnd.android.package-archive";
		}
		else
		{
			type = "*";
		}
		if (end.equals("apk"))
		{
			return type;
		}
		else
		{
			type += "/*";
		}

		return type;
	}

	/**
	 * Lazily created and synchronized, so concurrent first callers share one instance.
	 */
	public static synchronized AutoUpdate getInstance()
	{
		if (sSingleton == null)
		{
			sSingleton = new AutoUpdate();
		}
		return sSingleton;
	}

	private static String getApkSavePath()
	{
		// The directory from FileHttpMessageConverter.getFilesDir holds both the apk and the patch
		// file.
		File dest = FileHttpMessageConverter.getFilesDir(SnApp.getAppContext());
		return dest.getAbsolutePath();
	}

	private static String getApkSavePathName()
	{
		File newFile = new File(
				FileHttpMessageConverter.getFilesDir(SnApp.getAppContext()),
				"suningIM-last.apk");
		return newFile.getAbsolutePath();
	}

	private static String getPatchSavePathName()
	{
		File newFile = new File(
				FileHttpMessageConverter.getFilesDir(SnApp.getAppContext()),
				"im.patch");
		return newFile.getAbsolutePath();
	}

	final Handler mDownloadHandler = new Handler()
	{
		// Runs on the looper that was current when the singleton was created and turns the
		// worker's codes into dialog changes.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case DOWNLOADING:
				if (mDownloadDialog != null)
				{
					mDownloadDialog.setProgress(mProgress);
				}
				break;
			case DOWNLOAD_COMPLETE:
				if (mDownloadDialog != null)
					mDownloadDialog.dismiss();
				// Cleared so that a later download in the same process is not stopped on its first
				// read.
				mInterceptFlag = false;
				installApk();
				break;
			case PATCHING:
				if (mDownloadDialog != null)
				{
					mDownloadDialog.setTitle(R.string.version_update_patching);
					// Patching has no progress, so the bar is hidden and only the title changes.
					mDownloadDialog.setProgressBarVisibility(View.GONE);
				}
				break;
			case DOWNLOAD_FAIL:
				if (mDownloadDialog != null)
				{
					mDownloadDialog.setTitle(R.string.error);
				}
				Toast.makeText(mContext, R.string.version_download_fail,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * 重置检测间隔
	 */
	public void resetChecker()
	{
		SharedPreferences vcSp = mContext.getSharedPreferences("version_check",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = vcSp.edit();
		editor.remove("version_check_time");
		editor.apply();
		mLastCheckTime = 0;
	}
}
