/*
 * Collects device, session, page, event, performance, HTTP and crash data in one shared tracker,
 * stores each item as a delimited record in the SettingsStore, and later uploads those records.
 * init must run first, because it sets the context and store and writes the device profile keys
 * that the other methods read. startSession, recordPageEnd and the record and set methods add
 * records under keys such as "page", "order" and "custom_data". uploadAll gathers those keys and
 * sends them through StatisticsUploader. When the device is offline or a send fails, it moves the
 * data into numbered send queues, and the next startSession hands those queues to sender threads.
 */
package com.mivaro.statistics.tools;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.mivaro.statistics.metrics.HttpInfo;
import com.mivaro.statistics.upload.StatisticsUploader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * A single shared instance obtained through getInstance. Most state lives in the SettingsStore, so
 * records survive between sessions, while the in-memory fields hold the current session and the
 * last upload batch.
 */
public final class StatisticsTracker {
	/**
	 * Registered for signal-strength changes in startSession, then unregistered and set to null
	 * when onSessionModeChange ends the session with mode 2.
	 */
	private static PhoneStateListener phoneStateListener;
	private static StatisticsTracker instance;
	/**
	 * Performance samples for the current session. saveRunData averages them into one "run_data"
	 * record and then clears the list.
	 */
	public static List<PerformanceRecord> runDataList = new ArrayList<PerformanceRecord>();
	public static String signalStrength = "";
	public static String logTag = "--------Acme统计----------";
	public static boolean enabled = true;

	public Context context;
	StatisticsUploader httpSender;
	SettingsStore prefStore;
	ActivityManager activityManager;
	private PackageManager packageManager;
	private WindowManager windowManager;
	private TelephonyManager telephonyManager;
	private WifiManager wifiManager;
	private LocationHandler listener;
	private Thread sessionThread;
	private LocationTask heartbeatTask;
	/**
	 * A flat list read in groups of three: page name, a "yes"/"no" flag, and start time.
	 * startSession adds one group and recordPageEnd writes every complete group out and clears the
	 * list.
	 */
	private List<String> pageStack;
	private CrashHandler crashHandler = new CrashHandler();

	/**
	 * Set by init from the IMSI prefix: -1 when there is no IMSI, and 1, 2 or 3 for the matched
	 * prefixes. It keeps its previous value, initially 0, for any other prefix.
	 */
	int operatorType;
	private String timeData = "";
	private String cellPhoneType = "android";
	private String userIp = "0.0.0.0";
	private String deviceId = "";
	private String pageName;
	private String userInfoString;
	private String sysInfoString;
	/**
	 * The runData through customData fields hold the batch that uploadAll loaded from the store.
	 * The save*ToFile methods read them when they copy a batch into a send queue.
	 */
	private String runData;
	private String httpData;
	private String crashData;
	private String sysData;
	private String perfData;
	private String customData;
	private String sdkVersion = "1.1.0";
	private String sessionStartTime = "";
	/**
	 * Replaced from the "url" key by startSession and uploadAll. setUrlType writes that key as the
	 * decimal string of an int.
	 */
	String serverUrl = "1";
	/**
	 * "G" by default and after setLogout, "R" after setLoginName. init and both setters persist it
	 * under "landType".
	 */
	private String landType = "G";

	/**
	 * Only stored by setReportMode and returned by getReportMode within this class.
	 */
	private int reportMode = 2;
	/**
	 * Sample rates are percentages. A record is kept when Random.nextInt(100) falls below the
	 * rate, so 100 keeps every record and 0 keeps none.
	 */
	private int httpSampleRate = 60;
	private int httpErrorSampleRate = 30;
	private int customSampleRate = 100;

	/**
	 * Set by checkForeground when another app is on top. The next startSession then starts a new
	 * active period and clears the flag.
	 */
	private boolean inBackground = false;
	private String activeStartTime = "";
	private String activeEndTime = "";

	/**
	 * Numbers page records within a session. recordPageEnd adds one for each page it writes and
	 * setSessionId resets it to 1. Order, search, register and custom-event records include its
	 * current value.
	 */
	private int pageSeq = 1;
	/**
	 * A value of 2 marks an ended session. clearSavedData then also removes the session ID, the
	 * page stack, the start time and "useinfo".
	 */
	private int sessionMode = 1;
	/**
	 * Counts custom-data events named "IPCC" or "DNSHK". resetDnsCount sets it back to zero.
	 */
	int dnsCount;

	/**
	 * Total PSS of this process in kB, as reported by Debug.MemoryInfo.getTotalPss and saved by
	 * readPss.
	 */
	float totalPss;
	int perfCount = 0;
	int customCount = 0;

	/**
	 * Set to true when startSession launches the monitor thread, and to false when session mode 2
	 * ends the session.
	 */
	boolean running = true;
	String pendingUser;
	String pendingPage;
	String pendingChannel;
	String pendingOrder;
	String pendingSession;
	String pendingInfo;
	String pendingState;
	String pendingExtra;
	/**
	 * Total device memory in kB as a decimal string, written by readMemoryInfo.
	 */
	String totalMemory;
	public String networkType;

	/**
	 * Creates the tracker on the first call. That call also runs the constructor, which installs
	 * the crash handler once for the process.
	 */
	public static StatisticsTracker getInstance() {
		if (instance == null) {
			instance = new StatisticsTracker();
		}
		return instance;
	}

	private StatisticsTracker() {
		crashHandler.install();
		pageStack = new ArrayList<String>();
	}

	// Reads total and free memory from /proc/meminfo and stores the total (in kB).
	static void readMemoryInfo(StatisticsTracker tracker, Context context) {
		// Uses tracker.context rather than the context parameter, so init must already have set
		// it.
		if (tracker.activityManager == null) {
			tracker.activityManager = (ActivityManager) tracker.context
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		ActivityManager am = tracker.activityManager;
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		DebugLog.logMessage(Formatter.formatFileSize(context, memoryInfo.availMem));

		long freeMemory = 0L;
		long totalBytes = 0L;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					"/proc/meminfo"), 8192);
			String totalLine = reader.readLine();
			String freeLine = reader.readLine();
			DebugLog.logMessage(totalLine);
			DebugLog.logMessage(freeLine);
			// The first two lines of /proc/meminfo give the total and the free amount in kB. Token
			// [1] after splitting on whitespace is the number, so "MemTotal:  2048000 kB" gives
			// 2048000 × 1024 bytes.
			totalBytes = Integer.valueOf(totalLine.split("\\s+")[1]).intValue() * 1024L;
			freeMemory = Integer.valueOf(freeLine.split("\\s+")[1]).intValue() * 1024L;
			reader.close();
		} catch (IOException e) {
		}

		// Dividing by 1024 turns the bytes back into kB, so the example stores "2048000". If the
		// read throws IOException, the total stays 0 and "0" is stored.
		String total = String.valueOf(totalBytes / 1024L);
		DebugLog.logMessage("总内存：" + total);
		tracker.totalMemory = total;
		DebugLog.logMessage("可用内存：" + Formatter.formatFileSize(context, freeMemory));
	}

	static void readPss(StatisticsTracker tracker) {
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		tracker.totalPss = memoryInfo.getTotalPss();
		DebugLog.logMessage(String.valueOf(tracker.totalPss));
	}

	static void resetDnsCount(StatisticsTracker tracker) {
		tracker.dnsCount = 0;
	}

	static void resetCustomCount(StatisticsTracker tracker) {
		tracker.customCount = 0;
	}

	/**
	 * Mode 2 ends the session: it writes "useinfo" and "run_data", stops the monitor thread and
	 * removes the signal listener. Mode 3 only starts a CustomDataTask thread and returns early,
	 * leaving the counters and sessionMode unchanged. Every other mode, including 2, resets
	 * perfCount and customCount, stores the mode and starts a SessionEndThread.
	 */
	public final void onSessionModeChange(int sessionMode) {

		if (sessionMode == 2) {

			String useInfo = TimeUtil.getCurrentTime();

			StringBuffer sb = new StringBuffer("");
			// Same "now|start|now" layout that recordUseInfo writes. sessionStartTime must still
			// hold this session's start here.
			sb.append(useInfo).append("|").append(sessionStartTime).append("|")
					.append(useInfo);
			this.prefStore.appendValue("useinfo", sb.toString());

			this.running = false;

			if (this.sessionThread != null) {
				// Stops the PerformanceMonitorThread that startSession created.
				this.sessionThread.interrupt();
			}

			instance.heartbeatTask = null;

			// Needs sessionStartTime, so it runs before anything that could reset the start time.
			saveRunData(useInfo);

			if (phoneStateListener != null) {
				// LISTEN_NONE cancels the registration. Setting the field to null keeps a later
				// mode-2 call from unregistering twice.
				getTelephonyManager().listen(phoneStateListener,
						PhoneStateListener.LISTEN_NONE);
				phoneStateListener = null;
			}

		} else if (sessionMode == 3) {

			new Thread(new CustomDataTask(this)).start();

			return;
		}

		perfCount = 0;

		customCount = 0;

		this.sessionMode = sessionMode;
		new SessionEndThread(this).start();
	}

	/**
	 * Pushes a page group for the calling context. The first call in a session, when
	 * sessionStartTime is empty, also starts the monitor thread and the signal listener. That call
	 * also starts sender threads for any non-empty send queue when the network is up, and then
	 * stamps the session start time.
	 */
	public final void startSession(Context context) {

		String pageName = getActivityName(context);
		// The name and flag are added here and the time only at the end of the method, so the
		// three items stay next to each other and form one group.
		pageStack.add(pageName);
		pageStack.add("yes");
		serverUrl = prefStore.getValue("url");

		// After checkForeground has seen the app go to the background, returning to it starts a
		// new active period for "time_data".
		if (inBackground) {
			this.activeStartTime = TimeUtil.getCurrentTime();

			inBackground = false;
		}

		// sessionStartTime is empty before the first session and again after recordUseInfo or a
		// mode-2 clearSavedData. This block therefore runs once per session.
		if (sessionStartTime.equals("") || sessionStartTime == null) {
			this.activeStartTime = TimeUtil.getCurrentTime();

			if (isNetworkConnected()) {
				// Gathers system data only when a network is active.
				new SysDataThread(this).start();
			}

			this.running = true;
			sessionThread = new PerformanceMonitorThread(this, (byte) 0);
			sessionThread.start();

			TelephonyManager telManager = getTelephonyManager();
			phoneStateListener = new SignalStrengthListener(this);
			telManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

			// A non-empty queue key means earlier uploads were saved for later. Each of the four
			// queues has its own sender thread.
			if (!prefStore.getValue("sendQueue").equals("")
					&& isNetworkConnected()) {
				new SendQueueThread(this).start();
			}

			if (!prefStore.getValue("sendQueuesys").equals("")
					&& isNetworkConnected()) {
				new SendQueueSysThread(this).start();
			}

			if (!prefStore.getValue("sendQueuecrash").equals("")
					&& isNetworkConnected()) {
				new SendQueueCrashThread(this).start();
			}

			if (!prefStore.getValue("sendQueuecus").equals("")
					&& isNetworkConnected()) {
				new SendQueueCusThread(this).start();
			}

			// Set last, so the block above runs only once until the start time is cleared.
			this.sessionStartTime = TimeUtil.getCurrentTime();
		}

		String time = TimeUtil.getCurrentTime();
		pageStack.add("" + time);
	}

	/**
	 * A non-empty pageName renames the most recent group. For example, with [A,yes,t1,B,yes,t2]
	 * the item at index 3 (B) is replaced. Every complete group is then written to "page" with the
	 * same end time, and the stack is cleared.
	 */
	public final void recordPageEnd(Context context, String pageName) {

		if ((pageName != null) && (!pageName.equals(""))) {
			this.pageName = pageName;

			final String pageName1 = this.pageName;
			if ((pageName1 != null) && (!pageName1.equals(""))
					&& (pageStack != null) && pageStack.size() > 2) {
				pageStack.set(pageStack.size() - 3, pageName1);
			}
		} else {
			this.pageName = getActivityName(context);
		}

		String endTime = TimeUtil.getCurrentTime();

		StringBuffer sb = new StringBuffer("");

		// pageStack holds triples of (page name, "yes"/"no", start time)
		for (int i = 0; i < pageStack.size() - 2; i += 3) {
			// Each record reads end|name|start|end|seq. For example, page B started at t2 and
			// ended at e with pageSeq 4 gives "e|B|t2|e|4".
			String name = pageStack.get(i);
			String startTime = pageStack.get(i + 2);

			pageStack.set(i + 1, "no");

			sb.append(endTime).append("|").append(name).append("|")
					.append(startTime).append("|").append(endTime).append("|")
					.append(pageSeq);

			this.prefStore.appendValue("page", sb.toString());
			sb.setLength(0);
			// Each page gets its own sequence number, so two groups flushed together use
			// consecutive values.
			pageSeq++;
		}

		// Clearing after the loop ensures no group is written twice.
		pageStack.clear();
	}

	public final void setMsNumber(String msNumber) {
		this.prefStore.saveOverwrite("msNumber", msNumber);
	}

	public final void setLocation(String province, String city,
			String district, String street, String latitude, String longitude) {
		// The city is joined to the district and street with "*", so "C", "D", "S" gives "C*DS".
		// buildSysInfo later splits on "*" to recover "C".
		String cityInfo = city + "*" + district + street;
		String position = latitude + ";" + longitude;

		this.prefStore.saveOverwrite("city", cityInfo);
		this.prefStore.saveOverwrite("province", province);
		this.prefStore.saveOverwrite("latitudeAlongitude", position);
	}

	public final void setLoginName(String username) {
		this.landType = "R";
		this.prefStore.saveOverwrite("landType", landType);
		this.prefStore.saveOverwrite("landName", username);
	}

	public final void setLogout() {
		DebugLog.logMessage("setLogout--G");
		this.landType = "G";
		this.prefStore.saveOverwrite("landType", landType);
	}

	public final SettingsStore getStorage() {
		return this.prefStore;
	}

	/**
	 * Ends the session from the caller's side. It writes the "useinfo" record, clears the start
	 * time so the next startSession begins a new session, and sets mode 2. sendQueuedData then
	 * queues the business data and, through clearSavedData, removes the session keys.
	 */
	public final void recordUseInfo(String useInfo) {

		StringBuffer sb = new StringBuffer("");

		sb.append(useInfo).append("|").append(sessionStartTime).append("|")
				.append(useInfo);
		this.prefStore.appendValue("useinfo", sb.toString());

		sessionStartTime = "";
		sessionMode = 2;

		sendQueuedData();
	}

	/**
	 * Writes time|itemId|pageSeq|amount to "order". A null itemId or amount is written as an empty
	 * field.
	 */
	public final void recordOrder(String itemId, String amount) {

		String startTime = TimeUtil.getCurrentTime();

		String orderSn = (itemId == null) ? "" : itemId;
		String orderValue = (amount == null) ? "" : amount;

		DebugLog.logMessage("---setOrder----");

		StringBuffer sb = new StringBuffer();

		sb.append(startTime).append("|").append(orderSn).append("|")
				.append(pageSeq).append("|").append(orderValue);

		this.prefStore.appendValue("order", sb.toString());
	}

	/**
	 * Writes time|method|pageSeq to "register", with an empty field for a null method.
	 */
	public final void recordRegister(String method) {

		String useTime = TimeUtil.getCurrentTime();
		String regType = (method == null) ? "" : method;

		StringBuffer sb = new StringBuffer();

		sb.append(useTime).append("|").append(regType).append("|")
				.append(pageSeq);

		this.prefStore.appendValue("register", sb.toString());
	}

	/**
	 * Records a sampled custom event as time|eventName|pageId|props under "custom_data". The event
	 * is dropped before any work when the random draw misses customSampleRate. eventName must not
	 * be null, because equals is called on it.
	 */
	public final void recordCustomData(String pageId, String eventName,
			Object properties) {

		// With customSampleRate 30, draws 0 to 29 pass and 30 to 99 are dropped, which keeps about
		// 30%.
		int randomNum = new Random().nextInt(100);

		if (randomNum >= customSampleRate) {
			DebugLog.logMessage("自定义数据采样率拦截:采样率=" + customSampleRate
					+ " 当前随机数:" + randomNum);
			return;
		}

		String startTime = TimeUtil.getCurrentTime();

		String propData = "";
		StringBuffer sb = new StringBuffer();

		// String and Number properties are used as they are. A HashMap is flattened into
		// "#$#key:value:type" entries. Any other type still records the event, but with an empty
		// props field.
		if ((properties instanceof String)) {
			propData = (String) properties;
		} else if ((properties instanceof Number)) {
			propData = "" + properties;
		} else if ((properties instanceof HashMap)) {
			HashMap<Object, Object> properties1 = (HashMap<Object, Object>) properties;

			for (Object key : properties1.keySet()) {
				if (!(key instanceof String)
						|| (properties1.get(key) instanceof Calendar)) {
					// Calendar values are written as formatTimestamp of their milliseconds, so
					// their type code comes out as "T".
					Calendar calendar = (Calendar) properties1.get(key);
					sb.append("#$#").append((String) key)
							.append(":")
							.append(formatTimestamp(calendar.getTimeInMillis()))
							.append(":").append(typeCode(properties1.get(key)));
				} else {
					// Other values use their string form followed by the typeCode letter. For
					// example, "count" → 3 becomes "#$#count:3:D".
					sb.append("#$#").append((String) key).append(":")
							.append(properties1.get(key)).append(":")
							.append(typeCode(properties1.get(key)));
				}
			}

			propData = propData + sb.toString();

			if (propData.length() != 0) {
				// Removes the leading three-character "#$#", so "#$#a:1:D#$#b:x:S" becomes
				// "a:1:D#$#b:x:S". An empty map leaves propData empty, and nothing is cut.
				propData = propData.substring(3, propData.length());
			}

		} else {

			DebugLog.logMessage("未知数据类型过滤统计");
			propData = "";
		}

		if ((eventName.equals("IPCC")) || (eventName.equals("DNSHK"))) {
			dnsCount++;
		}

		// Counts only the events that passed sampling. onSessionModeChange and resetCustomCount
		// reset the count.
		customCount++;

		StringBuffer recordBuffer = new StringBuffer();
		recordBuffer.append(startTime).append("|").append(eventName).
		append("|").append(pageId).append("|").append(propData);

		this.prefStore.appendValue("custom_data", recordBuffer.toString());
	}

	/**
	 * Writes time|fps|mem|cpu|runTimes|threads to "perf_data" and increases perfCount. The
	 * arguments are appended as given, with no check for null.
	 */
	public final void recordPerformance(String fpsList, String memInfo,
			String cpuInfo, String runTimes, String threadsInfo) {
		perfCount++;

		String useTime = TimeUtil.getCurrentTime();

		StringBuffer sb = new StringBuffer();
		sb.append(useTime).append("|").append(fpsList).append("|")
				.append(memInfo).append("|").append(cpuInfo).append("|")
				.append(runTimes).append("|").append(threadsInfo);

		this.prefStore.appendValue("perf_data", sb.toString());
	}

	/**
	 * Writes time|keyword|category|resultCount|pageSeq to "search". A null keyword or category
	 * becomes an empty field.
	 */
	public final void recordSearch(String keyword, String category,
			String resultCount) {

		String useTime = TimeUtil.getCurrentTime();

		String keyValue = (keyword == null) ? "" : keyword;
		String resValue = (category == null) ? "" : category;

		DebugLog.logMessage("---setSearch----");

		StringBuffer sb = new StringBuffer();
		sb.append(useTime).append("|").append(keyValue).append("|")
				.append(resValue).append("|").append(resultCount).append("|")
				.append(pageSeq);

		this.prefStore.appendValue("search", sb.toString());
	}

	public final void setChannel(String channel) {
		this.prefStore.saveOverwrite("channel", channel);
	}

	private static String getActivityName(Context context) {
		String activityName = "";
		try {
			activityName = context.getClass().getCanonicalName();
		} catch (Exception e) {
			System.err.println("getActivityNamegetActivityNamegetActivityName");
		}

		return activityName;
	}

	/**
	 * Tries the telephony device ID first, then ANDROID_ID, then "-". The resulting value is what
	 * init stores under "deviceID".
	 */
	private String getDeviceId(Context context) {
		TelephonyManager telephonyManager = getTelephonyManager();

		String deviceIdVal = "";
		try {
			deviceIdVal = telephonyManager.getDeviceId();
		} catch (Exception err1) {
			DebugLog.log(context, err1.getMessage());
		}

		if ((deviceIdVal == null) || (deviceIdVal.equals(""))) {
			deviceIdVal = Settings.Secure.getString(context.getContentResolver(),
					"android_id");
			this.prefStore.saveOverwrite("androidID", deviceIdVal);
		}

		if ((deviceIdVal == null) || (deviceIdVal.equals(""))) {
			deviceIdVal = "-";
		}

		// Writes ANDROID_ID again even when a telephony ID was found, so "androidID" is refreshed
		// on every call.
		String androidIdVal = Settings.Secure.getString(context.getContentResolver(),
				"android_id");
		this.prefStore.saveOverwrite("androidID", androidIdVal);

		return deviceIdVal;
	}

	private PackageManager getPackageManager() {
		if (packageManager == null) {
			packageManager = this.context.getPackageManager();
		}
		return packageManager;
	}

	/**
	 * Looks up this app's own package with the given PackageManager flags. It throws
	 * NameNotFoundException, which getAppName and getVersionName catch and turn into "".
	 */
	public final PackageInfo getPackageInfo2(int flags) throws PackageManager.NameNotFoundException {
		PackageInfo info = getPackageManager().getPackageInfo(
				this.context.getPackageName(), flags);

		return info;
	}

	private TelephonyManager getTelephonyManager() {
		if (telephonyManager == null) {
			telephonyManager = ((TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE));
		}

		return telephonyManager;
	}

	public final WifiManager getWifiManager() {
		if (wifiManager == null) {
			wifiManager = ((WifiManager) this.context.getSystemService(Context.WIFI_SERVICE));
		}
		return wifiManager;
	}

	/**
	 * Formats in the default time zone as 17 digits: four for the year, two each for month, day,
	 * hour, minute and second, and three for milliseconds.
	 */
	private static String formatTimestamp(long timestamp) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Long.valueOf(timestamp)).toString();
	}

	/**
	 * Sums the seven counters on the first line of /proc/stat. Splitting on a single space turns
	 * the double space after "cpu" into an empty token at index 1, so the counters sit at indexes
	 * 2 to 8. It returns 0 if the file can't be read or parsed.
	 */
	static long readCpuTime() {
		long cpuTime = 0L;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/stat")), 1000);
			String line = reader.readLine();
			reader.close();
			String[] tokens = line.split(" ");
			if ((tokens != null) && (tokens.length > 8)) {
				long user = Long.parseLong(tokens[2]);
				long nice = Long.parseLong(tokens[3]);
				long system = Long.parseLong(tokens[4]);
				long softirq = Long.parseLong(tokens[6]);
				long iowait = Long.parseLong(tokens[5]);
				long irq = Long.parseLong(tokens[7]);
				long idle = Long.parseLong(tokens[8]);
				cpuTime = user + nice + system + softirq + idle + iowait + irq;
			}
		} catch (Exception e) {
		}
		return cpuTime;
	}

	/**
	 * Writes one "run_data" record per session: start|end|avgCpu%|avgMem%|threads|avgNet. The
	 * thread info comes from the last sample. For example, CPU samples of 10 and 30 give "20.0%".
	 */
	private void saveRunData(String endTime) {
		StringBuffer sb = new StringBuffer();
		int dataPoints = runDataList.size();
		float memSum = 0.0F;
		float cpuSum = 0.0F;
		float netSum = 0.0F;
		String threadsInfo = "";

		for (PerformanceRecord data : runDataList) {
			cpuSum += data.getCpuRate();
			memSum += data.getMemRate();
			netSum += data.getNetRate();
			threadsInfo = data.getInfo();
		}

		// With no samples, the fields are left empty instead of dividing by zero, which for floats
		// would produce NaN.
		if (runDataList.size() == 0) {
			sb.append(sessionStartTime).append("|").append(endTime)
					.append("||||");
			this.prefStore.appendValue("run_data", sb.toString());
		} else {
			sb.append(sessionStartTime)
					.append("|").append(endTime).append("|")
					.append(cpuSum / dataPoints).append("%|")
					.append(memSum / dataPoints).append("%|")
					.append(threadsInfo).append("|").append(netSum / dataPoints);
			this.prefStore.appendValue("run_data", sb.toString());
		}

		runDataList.clear();
	}

	/**
	 * Adds utime, stime, cutime and cstime from this process's /proc/<pid>/stat. These are fields
	 * 14 to 17 when counting from 1, so indexes 13 to 16 here. It returns 0 on any failure.
	 */
	static long readProcessCpuTime() {
		long processCpuTime = 0L;
		try {
			int processID = android.os.Process.myPid();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/" + processID + "/stat")), 1000);
			String line = reader.readLine();
			reader.close();
			String[] tokens = line.split(" ");
			if ((tokens != null) && (tokens.length > 16)) {
				long utime = Long.parseLong(tokens[13]);
				long stime = Long.parseLong(tokens[14]);
				long cutime = Long.parseLong(tokens[15]);
				long cstime = Long.parseLong(tokens[16]);
				processCpuTime = utime + stime + cutime + cstime;
			}
		} catch (Exception e) {
		}
		return processCpuTime;
	}

	/**
	 * The checks run in order, so a Boolean gives "B", a Calendar "T", any Number "D", and
	 * everything else, including null, "S".
	 */
	private static String typeCode(Object props) {
		if ((props instanceof String))
			return "S";
		if ((props instanceof Boolean))
			return "B";
		if ((props instanceof Calendar)) {
			return "T";
		}
		if ((props instanceof Number)) {
			return "D";
		}
		return "S";
	}

	public static void setDebugEnabled(boolean enable) {
		DebugLog.enabled = enable;
	}

	/**
	 * Returns the app's label from the package manager, or "" if the lookup fails.
	 */
	private String getAppName() {
		String packName = "";
		try {
			PackageInfo packinfo = getPackageInfo2(0);

			packName = packinfo.applicationInfo.loadLabel(getPackageManager())
			.toString();
		} catch (Exception err) {
		}

		return packName;
	}

	/**
	 * Flag 128 is PackageManager.GET_META_DATA. When the application has no meta-data bundle, the
	 * exception is caught and the channel is "".
	 */
	private String getChannelFromMetaData() {
		String chVal = "";
		try {
			chVal = getPackageManager().getApplicationInfo(
					this.context.getPackageName(), 128).metaData
					.getString("Suning_MobAd_CHANNEL");
		} catch (Exception err1) {
		}

		return chVal;
	}

	private String getVersionName() {
		String version = "";
		try {
			PackageInfo pi = getPackageInfo2(0);
			version = pi.versionName;
		} catch (Exception e) {
		}

		return version;
	}

	/**
	 * With Wi-Fi on, the int address has its first octet in the low byte, so 0x0100A8C0 becomes
	 * 192.168.0.1. A value of 0, or Wi-Fi being off, falls back to scanning the network
	 * interfaces. Any exception leaves "".
	 */
	private String getUserIp() {
		String ip = "";
		try {
			WifiManager wifiManager = getWifiManager();

			if (wifiManager.isWifiEnabled()) {
				int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
				DebugLog.logMessage("getUserIp:=intToIp=ipAddress="
						+ ipAddress);
				if (ipAddress == 0) {
					ip = getLocalIpAddress();
				} else {
					ip = (ipAddress & 0xFF) + "." + (ipAddress >> 8 & 0xFF)
							+ "." + (ipAddress >> 16 & 0xFF) + "."
							+ (ipAddress >> 24 & 0xFF);
				}

				DebugLog.logMessage("getUserIp:=intToIp=" + ip);
			} else {
				ip = getLocalIpAddress();
				DebugLog.logMessage("getUserIp:=getLocalIpAddress=" + ip);
			}
		} catch (Exception e) {
			System.err.println("getUserIp");
		}

		DebugLog.logMessage("getUserIp:" + ip);

		return ip;
	}

	/**
	 * Returns the first address that is neither loopback nor link-local on any interface, which
	 * may be IPv4 or IPv6. It returns "" if there is none or a SocketException occurs.
	 */
	private static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
			.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf
				.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if ((!inetAddress.isLoopbackAddress())
							&& (!inetAddress.isLinkLocalAddress())) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			DebugLog.logMessage("SocketException:" + ex.getMessage());
		}

		return "";
	}

	/**
	 * Copies the current business data into the "sendQueue" list and then clears the source keys.
	 * If loadBaseInfo finds no user records, it returns without queueing or clearing anything.
	 */
	private void sendQueuedData() {
		loadBaseInfo();
		if (TextUtils.isEmpty(userInfoString)) {
			return;
		}
		String sendQueue = this.prefStore.getValue("sendQueue");

		StringBuffer sb = new StringBuffer("");
		// Each queued entry is the sysInfoString and the userInfoString joined by "!@!".
		sb.append(sysInfoString).append("!@!").append(userInfoString);

		// The queue value is a comma list such as "send_id_1,send_id_2". Each entry is stored
		// under its own key, and a new ID is the number of the last entry plus one.
		if ((sendQueue == null) || (sendQueue.equals(""))) {
			this.prefStore.saveOverwrite("sendQueue", "send_id_1");
			this.prefStore.saveOverwrite("send_id_1", sb.toString());
		} else {
			DebugLog.logMessage(sendQueue);
			try {
				String[] queueArray = sendQueue.split(",");
				String[] content = queueArray[(queueArray.length - 1)]
						.split("_");
				int idNum = Integer.parseInt(content[(content.length - 1)]);

				// Queue is full: drop the oldest entry before adding the new one
				if (queueArray.length > 50) {
					// At 51 entries, for example "send_id_3" through "send_id_53", the oldest
					// (send_id_3) is removed and send_id_54 is added. The queue therefore stays at
					// 51 entries.
					String[] content1 = queueArray[0].split("_");
					int idNum1 = Integer.parseInt(content1[(content1.length - 1)]);
					this.prefStore.removeKey("send_id_" + String.valueOf(idNum1));
					String newValue = sendQueue
					+ ",send_id_"
					+ String.valueOf(idNum + 1);
					// Removes the oldest ID together with its trailing comma, so the rest of the
					// list stays comma-separated.
					newValue = newValue.replace("send_id_"
							+ String.valueOf(idNum1) + ",", "");
					this.prefStore.saveOverwrite("sendQueue", newValue);
					this.prefStore.saveOverwrite("send_id_"
							+ String.valueOf(idNum + 1), sb.toString());
				} else {
					sendQueue = sendQueue + ",send_id_"
					+ String.valueOf(idNum + 1);
					this.prefStore.saveOverwrite("sendQueue", sendQueue);
					this.prefStore.saveOverwrite("send_id_"
							+ String.valueOf(idNum + 1), sb.toString());
				}
			} catch (Exception e) {
				// If the queue can't be parsed, the queue key is deleted and this entry is not
				// stored.
				this.prefStore.removeKey("sendQueue");
			}
		}

		// Runs after queueing, so the business keys are copied before they are removed.
		clearSavedData();
	}

	/**
	 * Queues the current monitoring batch under "sendQueuesys"/"sendsys_id_N" as labeled sections
	 * joined by "!@!". It uses the same 51-entry cap and numbering as sendQueuedData. Nothing is
	 * queued when time, run, HTTP and performance data are all empty.
	 */
	private void saveMonitorDataToFile() {
		DebugLog.logMessage("--saveMonitorDataToFile--");

		if ((!TextUtils.isEmpty(timeData)) || (!TextUtils.isEmpty(runData))
				|| (!TextUtils.isEmpty(httpData))
				|| (!TextUtils.isEmpty(perfData))) {
			String sendQueue = this.prefStore.getValue("sendQueuesys");

			StringBuffer sb = new StringBuffer("");
			sb.append("sys_data:").append(sysData).append("!@!")
					.append("run_data:").append(runData).append("!@!")
					.append("http_data:").append(httpData).append("!@!")
					.append("perf_data:").append(perfData).append("!@!")
					.append("time_data:").append(timeData);

			if ((sendQueue == null) || (sendQueue.equals(""))) {
				this.prefStore.saveOverwrite("sendQueuesys", "sendsys_id_1");
				this.prefStore.saveOverwrite("sendsys_id_1", sb.toString());
			} else {
				DebugLog.logMessage(sendQueue);
				try {
					String[] queueArray = sendQueue.split(",");
					String[] content = queueArray[(queueArray.length - 1)]
							.split("_");
					int idNum = Integer.parseInt(content[(content.length - 1)]);

					if (queueArray.length > 50) {
						String[] content1 = queueArray[0].split("_");
						int idNum1 = Integer.parseInt(content1[(content1.length - 1)]);
						this.prefStore.removeKey("sendsys_id_" + String.valueOf(idNum1));
						String newValue = sendQueue
						+ ",sendsys_id_"
						+ String.valueOf(idNum + 1);

						newValue = newValue.replace("sendsys_id_"
								+ String.valueOf(idNum1) + ",", "");
						this.prefStore.saveOverwrite("sendQueuesys", newValue);
						this.prefStore.saveOverwrite("sendsys_id_"
								+ String.valueOf(idNum + 1), sb.toString());
					} else {
						sendQueue = sendQueue + ",sendsys_id_"
						+ String.valueOf(idNum + 1);
						this.prefStore.saveOverwrite("sendQueuesys", sendQueue);
						this.prefStore.saveOverwrite("sendsys_id_"
								+ String.valueOf(idNum + 1), sb.toString());
					}
				} catch (Exception e) {
					this.prefStore.removeKey("sendQueuesys");
				}
			}
		}
	}

	/**
	 * Queues sysData plus crashData under "sendQueuecrash"/"sendcrash_id_N" when there is crash
	 * data. It uses the same numbering and cap as the other queues.
	 */
	private void saveCrashDataToFile() {
		if (!TextUtils.isEmpty(crashData)) {
			DebugLog.logMessage("--saveCrashDataToFile--");

			String sendQueue = this.prefStore.getValue("sendQueuecrash");

			StringBuffer sb = new StringBuffer("");
			sb.append("sys_data:").append(sysData).append("!@!")
					.append("crash_data:").append(crashData);

			if ((sendQueue == null) || (sendQueue.equals(""))) {
				this.prefStore.saveOverwrite("sendQueuecrash", "sendcrash_id_1");
				this.prefStore.saveOverwrite("sendcrash_id_1", sb.toString());
			} else {
				DebugLog.logMessage(sendQueue);
				try {
					String[] queueArray = sendQueue.split(",");
					String[] content = queueArray[(queueArray.length - 1)]
							.split("_");
					int idNum = Integer.parseInt(content[(content.length - 1)]);

					if (queueArray.length > 50) {
						String[] content1 = queueArray[0].split("_");
						int idNum1 = Integer.parseInt(content1[(content1.length - 1)]);
						this.prefStore.removeKey("sendcrash_id_"
								+ String.valueOf(idNum1));
						String newValue = sendQueue
						+ ",sendcrash_id_" + String.valueOf(idNum + 1);
						newValue = newValue.replace("sendcrash_id_"
								+ String.valueOf(idNum1) + ",", "");
						this.prefStore.saveOverwrite("sendQueuecrash", newValue);
						this.prefStore.saveOverwrite("sendcrash_id_"
								+ String.valueOf(idNum + 1), sb.toString());
					} else {
						sendQueue = sendQueue + ",sendcrash_id_"
						+ String.valueOf(idNum + 1);
						this.prefStore.saveOverwrite("sendQueuecrash", sendQueue);
						this.prefStore.saveOverwrite("sendcrash_id_"
								+ String.valueOf(idNum + 1), sb.toString());
					}
				} catch (Exception e) {
					this.prefStore.removeKey("sendQueuecrash");
				}
			}
		}
	}

	/**
	 * Queues sysData plus customData under "sendQueuecus"/"sendcus_id_N" when there is custom
	 * data. It uses the same numbering and cap.
	 */
	private void saveCusDataToFile() {
		DebugLog.logMessage("--saveCusDataToFile--");

		if (!TextUtils.isEmpty(customData)) {
			String sendQueue = this.prefStore.getValue("sendQueuecus");

			StringBuffer sb = new StringBuffer("");
			sb.append("sys_data:").append(sysData).append("!@!")
					.append("custom_data:").append(customData);

			if ((sendQueue == null) || (sendQueue.equals(""))) {
				this.prefStore.saveOverwrite("sendQueuecus", "sendcus_id_1");
				this.prefStore.saveOverwrite("sendcus_id_1", sb.toString());
			} else {
				DebugLog.logMessage(sendQueue);
				try {
					String[] queueArray = sendQueue.split(",");
					String[] content = queueArray[(queueArray.length - 1)]
							.split("_");
					int idNum = Integer.parseInt(content[(content.length - 1)]);

					if (queueArray.length > 50) {
						String[] content1 = queueArray[0].split("_");
						int idNum1 = Integer.parseInt(content1[(content1.length - 1)]);
						this.prefStore.removeKey("sendcus_id_"
								+ String.valueOf(idNum1));
						String newValue = sendQueue
						+ ",sendcus_id_" + String.valueOf(idNum + 1);
						newValue = newValue.replace("sendcus_id_"
								+ String.valueOf(idNum1) + ",", "");
						this.prefStore.saveOverwrite("sendQueuecus", newValue);
						this.prefStore.saveOverwrite("sendcus_id_"
								+ String.valueOf(idNum + 1), sb.toString());
					} else {
						sendQueue = sendQueue + ",sendcus_id_"
						+ String.valueOf(idNum + 1);
						this.prefStore.saveOverwrite("sendQueuecus", sendQueue);
						this.prefStore.saveOverwrite("sendcus_id_"
								+ String.valueOf(idNum + 1), sb.toString());
					}
				} catch (Exception e) {
					this.prefStore.removeKey("sendQueuecus");
				}
			}
		}
	}

	/**
	 * Builds sysInfoString from 19 stored profile keys joined by "|". Eight of them become "-"
	 * when empty. It also builds userInfoString as a JSON-style object from the user-record keys.
	 * The local variables hide the fields of the same names, so the fields themselves are not
	 * changed.
	 */
	private void loadBaseInfo() {
		String packageName = this.prefStore.getValue("packageName");
		packageName = (packageName == null) || (packageName.equals("")) ? "-"
				: packageName;
		String versionName = this.prefStore.getValue("versionName");
		versionName = (versionName == null) || (versionName.equals("")) ? "-"
				: versionName;
		String cellPhoneType = this.prefStore.getValue("cellPhoneType");
		cellPhoneType = (cellPhoneType == null) || (cellPhoneType.equals("")) ? "-"
				: cellPhoneType;
		String sdkVersion = this.prefStore.getValue("SDK");
		sdkVersion = (sdkVersion == null) || (sdkVersion.equals("")) ? "-"
				: sdkVersion;
		String phoneModelVal = this.prefStore.getValue("model");
		phoneModelVal = (phoneModelVal == null) || (phoneModelVal.equals("")) ? "-"
				: phoneModelVal;
		String deviceId = this.prefStore.getValue("deviceID");
		deviceId = (deviceId == null) || (deviceId.equals("")) ? "-"
				: deviceId;
		String channelVal = this.prefStore.getValue("channel");
		channelVal = (channelVal == null) || (channelVal.equals("")) ? "-"
				: channelVal;
		String ip = this.prefStore.getValue("ip");
		String sessionID = this.prefStore.getValue("sessionID");
		sessionID = (sessionID == null) || (sessionID.equals("")) ? "-"
				: sessionID;
		String city = this.prefStore.getValue("city");
		String providersName = this.prefStore.getValue("providersName");
		String landType = this.prefStore.getValue("landType");
		String landName = this.prefStore.getValue("landName");
		String connectType = this.prefStore.getValue("connectType");
		String previousVersionName = this.prefStore.getValue("previousVersionName");
		String resolution = this.prefStore.getValue("resolution");
		String latitudeAlongitude = this.prefStore.getValue("latitudeAlongitude");
		String msNumber = this.prefStore.getValue("msNumber");
		String androidIDVal = this.prefStore.getValue("androidID");
		DebugLog.logMessage(landType);
		String useInfo = this.prefStore.getValue("useinfo");
		String search = this.prefStore.getValue("search");
		String page = this.prefStore.getValue("page");
		String reg = this.prefStore.getValue("register");
		String order = this.prefStore.getValue("order");
		String customEvent = this.prefStore.getValue("customevent");

		StringBuffer sb = new StringBuffer("");
		sb.append(packageName).append("|").append(versionName).append("|")
				.append(cellPhoneType).append("|").append(sdkVersion)
				.append("|").append(phoneModelVal).append("|").append(deviceId)
				.append("|").append(channelVal).append("|").append(ip)
				.append("|").append(sessionID).append("|").append(city)
				.append("|").append(providersName).append("|").append(landType)
				.append("|").append(landName).append("|").append(connectType)
				.append("|").append(previousVersionName).append("|")
				.append(resolution).append("|").append(latitudeAlongitude)
				.append("|").append(msNumber).append("|").append(androidIDVal);

		sysInfoString = sb.toString();

		userInfoString = "";
		// set once the JSON object has been opened
		boolean hasInfo = false;

		StringBuffer strUserInfo = new StringBuffer("");

		// Keys appear in a fixed order and only when non-empty. For example, with only page "P"
		// and order "O" the result is {"info_page":"P","info_order":"O"}.
		if (!useInfo.equals("")) {
			strUserInfo.append("{\"info_useinfo\":\"").append(useInfo);
			hasInfo = true;
		}

		if (!search.equals("")) {
			if (hasInfo) {
				strUserInfo.append("\",\"info_search\":\"").append(search);
			} else {
				strUserInfo.append("{\"info_search\":\"").append(search);
				hasInfo = true;
			}
		}

		if (!page.equals("")) {
			if (hasInfo) {
				strUserInfo.append("\",\"info_page\":\"").append(page);
			} else {
				strUserInfo.append("{\"info_page\":\"").append(page);
				hasInfo = true;
			}
		}

		if (!reg.equals("")) {
			if (hasInfo) {
				strUserInfo.append("\",\"info_register\":\"").append(reg);
			} else {
				strUserInfo.append("{\"info_register\":\"").append(reg);
				hasInfo = true;
			}
		}

		if (!order.equals("")) {
			if (hasInfo) {
				strUserInfo.append("\",\"info_order\":\"").append(order);
			} else {
				strUserInfo.append("{\"info_order\":\"").append(order);
				hasInfo = true;
			}
		}

		if (!customEvent.equals("")) {
			if (hasInfo) {
				strUserInfo.append("\",\"info_customevent\":\"").append(
						customEvent);
			} else {
				strUserInfo.append("{\"info_customevent\":\"").append(
						customEvent);
				hasInfo = true;
			}
		}

		// When no user key has data, userInfoString stays "" and callers treat that as nothing to
		// send.
		if (hasInfo) {
			strUserInfo.append("\"}");
			userInfoString = strUserInfo.toString();
		}
	}

	/**
	 * Returns 16 fields joined by "|", read directly from the store with no "-" defaults. Here
	 * "version" is the OS release from the "SDK" key, while the field sdkVersion ("1.1.0") is this
	 * tracker's own version and goes near the end.
	 */
	final String buildSysInfo() {

		String appKey = this.prefStore.getValue("appKey");

		String versionName = this.prefStore.getValue("versionName");

		String phoneType = this.prefStore.getValue("sacellPhoneType");

		String manufacturer = this.prefStore.getValue("factory");

		String version = this.prefStore.getValue("SDK");

		String model = this.prefStore.getValue("model");

		String deviceId = this.prefStore.getValue("deviceID");

		String userIp = this.prefStore.getValue("ip");

		String username = this.prefStore.getValue("userId");

		String province = this.prefStore.getValue("province");

		String city = this.prefStore.getValue("city");

		if ((city != null) && (city.length() > 0)) {
			// Keeps only the part before the first "*", so a stored "C*DS" becomes "C".
			String[] cityInfoArray = city.split("\\*");
			if ((cityInfoArray != null) && (cityInfoArray.length > 0)) {
				city = cityInfoArray[0];
			}
		}

		String locationCode = this.prefStore.getValue("locationcode");

		String connectType = this.prefStore.getValue("connectType");

		String operator = this.prefStore.getValue("providersName");

		String channel = this.prefStore.getValue("channel");

		StringBuffer storage = new StringBuffer();

		storage.append(appKey).append("|").append(versionName).append("|")
				.append(phoneType).append("|").append(manufacturer)
				.append("|").append(version).append("|").append(model)
				.append("|").append(deviceId).append("|").append(userIp)
				.append("|").append(province).append("|").append(city)
				.append("|").append(connectType).append("|").append(operator)
				.append("|").append(username).append("|").append(channel)
				.append("|").append(sdkVersion).append("|")
				.append(locationCode);

		return storage.toString();
	}

	/**
	 * Takes a copy of both instrumentation lists, clears them, and keeps each normal record with
	 * httpSampleRate percent chance and each error record with httpErrorSampleRate percent chance.
	 * Records are joined with "#@#". The result is added to "http_data" and also returned and
	 * stored in httpData.
	 */
	private String collectHttpData() {

		List<HttpInfo> tempInfoList = new ArrayList<HttpInfo>(SNInstrumentation.mHttpInfoList);
		synchronized (SNInstrumentation.mHttpInfoList) {
			SNInstrumentation.mHttpInfoList.clear();
		}

		List<HttpInfo> errorHttpInfoList = new ArrayList<HttpInfo>(SNInstrumentation.mRHttpInfoList);
		synchronized (SNInstrumentation.mRHttpInfoList) {
			SNInstrumentation.mRHttpInfoList.clear();
		}

		httpData = "";
		StringBuffer sb = new StringBuffer("");

		for (HttpInfo info : tempInfoList) {
			int rnd = new Random().nextInt(100);
			if (rnd < this.httpSampleRate) {
				sb.append("#@#")
				.append(formatTimestamp(info.getStartTime())).append("|")
				.append(info.getUrl()).append("|")
				.append(info.getNetworkType()).append("|")
				.append(info.getStatusCode()).append("|")
				.append("|")
				.append(info.getResponseHeader()).append("|")
				.append(info.getDuration()).append("|")
				.append(info.getErrorCode()).append("|")
				.append(info.getContentLength());
			}
		}

		for (HttpInfo info : errorHttpInfoList) {
			int rnd = new Random().nextInt(100);

			if (rnd < this.httpErrorSampleRate) {
				sb.append("#@#")
				.append(formatTimestamp(info.getStartTime())).append("|")
				.append(info.getUrl()).append("|")
				.append(info.getNetworkType()).append("|")
				.append(info.getStatusCode()).append("|")
				.append("|")
				.append(info.getResponseHeader()).append("|")
				.append(info.getDuration()).append("|")
				.append(info.getErrorCode()).append("|")
				.append(info.getContentLength());
			}
		}

		this.httpData = sb.toString();
		if (this.httpData != null && this.httpData.length() > 3) {
			// Removes the leading "#@#", so "#@#r1#@#r2" becomes "r1#@#r2".
			this.httpData = this.httpData.substring(3,this.httpData.length());
		}
		this.prefStore.appendValue("http_data", this.httpData);
		return this.httpData;
	}

	/**
	 * Deletes the business record keys that sendQueuedData and loadBaseInfo read. Only in session
	 * mode 2 does it also reset the session identity and the page stack.
	 */
	private void clearSavedData() {
		this.prefStore.removeKey("search");
		this.prefStore.removeKey("page");
		this.prefStore.removeKey("crash_data");
		this.prefStore.removeKey("register");
		this.prefStore.removeKey("order");
		this.prefStore.removeKey("customevent");

		if (this.sessionMode == 2) {
			this.prefStore.removeKey("sessionID");
			pageStack.clear();
			this.sessionStartTime = "";
			this.deviceId = "";
			this.prefStore.removeKey("useinfo");
		}
	}

	/**
	 * Returns true while a network is connected or still connecting, and stores its class in
	 * networkType as a side effect. When there is no active network, networkType stays NONE and
	 * the method returns false.
	 */
	final boolean isNetworkConnected() {
		this.networkType = NetworkType.NONE;
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if ((info != null) && (info.isConnectedOrConnecting())) {
			// Mobile is classified further by subtype into 2G, 3G or 4G. Wi-Fi is WIFI, and
			// anything else is UNKNOWN.
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					this.networkType = NetworkType.MOBILE_2G;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					this.networkType = NetworkType.MOBILE_3G;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					this.networkType = NetworkType.MOBILE_4G;
					break;
				default:
					this.networkType = NetworkType.UNKNOWN;
				}

				break;
			case ConnectivityManager.TYPE_WIFI:
				this.networkType = NetworkType.WIFI;
				break;
			default:
				this.networkType = NetworkType.UNKNOWN;
			}

			return true;
		}

		return false;
	}

	public final void setReportMode(int fSetting) {
		this.reportMode = fSetting;
	}

	/**
	 * Asks for the single top running task. When its top activity belongs to another package, the
	 * app counts as in the background: inBackground is set and an "activeStart|activeEnd" record
	 * is added to "time_data".
	 */
	public final void checkForeground(Context context) {

		String cName = context.getPackageName();
		ActivityManager am = (ActivityManager) context.getSystemService(
		"activity");
		boolean isFront = false;

		if (am != null) {
			List<ActivityManager.RunningTaskInfo> lr = am
			.getRunningTasks(1);

			if (!lr.isEmpty()) {
				ComponentName cn = lr.get(0).topActivity;
				DebugLog.logMessage("topActivity=" + cn);
				// Despite its name, isFront is true when the top activity is not from this
				// package.
				isFront = !cn.getPackageName().equals(cName);
			}
		}

		// another app's activity is on top: record the active period
		if (isFront) {
			this.inBackground = true;
			this.activeEndTime = TimeUtil.getCurrentTime();
			StringBuffer sb = new StringBuffer("");
			sb.append(this.activeStartTime).append("|")
			.append(this.activeEndTime);
			this.prefStore.appendValue("time_data", sb.toString());
			DebugLog.logMessage("activeStartTime=" + this.activeStartTime
					+ "activeEndTime=" + this.activeEndTime);
		}
	}

	/**
	 * Loads every pending batch from the store and sends it. When offline, everything goes into
	 * the send queues instead. When online, each part is sent separately and queued only if its
	 * reply is not "true". The raw keys for monitoring, crash and custom data are removed in every
	 * path.
	 */
	protected final synchronized void uploadAll() {

		this.serverUrl = this.prefStore.getValue("url");

		loadBaseInfo();

		sysData = buildSysInfo();
		crashData = this.prefStore.getValue("crash_data");
		perfData = this.prefStore.getValue("perf_data");
		timeData = this.prefStore.getValue("time_data");
		runData = this.prefStore.getValue("run_data");
		// collectHttpData empties the shared HTTP lists, so each HTTP record is picked up by only
		// one upload.
		httpData = collectHttpData();
		customData = this.prefStore.getValue("custom_data");

		DebugLog.logMessage("------------------sys_data:" + sysData + "---run_data:" + runData + "---http_data:"
				+ httpData + "---crash_data:" + crashData + "---perf_data:" + perfData
				+ "---custom_data:" + customData + " ---time_data:" + timeData);
		if (!isNetworkConnected()) {
			sendQueuedData();
			saveMonitorDataToFile();
			DebugLog.logMessage("--deletesaveddata-run_data-");
			this.prefStore.removeKey("run_data");
			this.prefStore.removeKey("perf_data");
			this.prefStore.removeKey("http_data");
			this.prefStore.removeKey("time_data");
			saveCrashDataToFile();
			this.prefStore.removeKey("crash_data");
			saveCusDataToFile();
			DebugLog.logMessage("--deletesaveddata-custom_data-");
			this.prefStore.removeKey("custom_data");
		} else {
			// The reply counts as success only when it trims to exactly "true". Any other reply
			// queues the business data.
			String connResult = this.httpSender.sendBusinessData(sysInfoString, userInfoString,this.serverUrl);

			DebugLog.logMessage("CPNNECTIONTASK_RESPONSE");

			if (connResult.trim().equals("true")) {
				clearSavedData();
			} else {
				sendQueuedData();
			}

			String result = this.httpSender.sendRunData(sysData, runData,httpData, perfData, timeData, this.serverUrl);

			if (result.trim().equals("true")) {
				this.prefStore.removeKey("run_data");
				this.prefStore.removeKey("perf_data");
				this.prefStore.removeKey("http_data");
				this.prefStore.removeKey("time_data");
			} else {
				saveMonitorDataToFile();
				DebugLog.logMessage("--deletesaveddata-run_data-");
				this.prefStore.removeKey("run_data");
				this.prefStore.removeKey("perf_data");
				this.prefStore.removeKey("http_data");
				this.prefStore.removeKey("time_data");
			}

			// Crash and custom data are sent only when present, so an empty batch causes no
			// request.
			if ((crashData != null) && (!crashData.equals(""))) {
				result = this.httpSender.sendCrash(sysData, crashData,this.serverUrl);

				if (result.trim().equals("true")) {
					this.prefStore.removeKey("crash_data");
				} else {
					saveCrashDataToFile();
					this.prefStore.removeKey("crash_data");
				}
			}

			if ((customData != null) && (!customData.equals(""))) {
				result = this.httpSender.sendCustom(sysData, customData,this.serverUrl);

				if (result.trim().equals("true")) {
					this.prefStore.removeKey("custom_data");
				} else {
					saveCusDataToFile();
					DebugLog.logMessage("--deletesaveddata-custom_data-");
					this.prefStore.removeKey("custom_data");
				}
			}
		}
	}

	/**
	 * Must run before any other instance method, because it sets prefStore and context. It reads
	 * device, app, network and screen details, writes them to the profile keys that loadBaseInfo
	 * and buildSysInfo read, creates the uploader once, and optionally starts the location thread.
	 */
	public final void init(boolean checkNetwork, Context context) {

		this.prefStore = SettingsStore.getInstance(context);
		this.context = context;

		listener = new LocationHandler(this,(byte)0);

		this.deviceId = getDeviceId(context);

		String model = Build.MODEL;
		String factory = Build.MANUFACTURER;

		// The model is stored with the manufacturer prefixed, so a manufacturer "M" and model "X1"
		// give "MX1".
		model = factory + model;
		String ip = getUserIp();
		String versionName = getVersionName();
		String packageName = getAppName();
		String sdkVersion = Build.VERSION.RELEASE;
		String operator = "其他";
		TelephonyManager telephonyManager = getTelephonyManager();
		String imsi = telephonyManager.getSubscriberId();

		if (imsi == null) {
			operator = "其他";
			this.operatorType = -1;
		} else {
			// Only these IMSI prefixes change the operator label. Any other prefix keeps the
			// default label and leaves operatorType unchanged.
			if ((imsi.startsWith("46000")) || (imsi.startsWith("46002"))) {
				operator = "移动";
				this.operatorType = 1;
			} else if (imsi.startsWith("46001")) {
				operator = "联通";
				this.operatorType = 2;
			} else if (imsi.startsWith("46003")) {
				operator = "电信";
				this.operatorType = 3;
			}

			Log.v(logTag, "mark==" + this.operatorType + "  IMSI=" + imsi);
		}

		boolean isConnected = isNetworkConnected();
		// isNetworkConnected fills networkType, and an empty string is stored when offline.
		String connectType = isConnected ? this.networkType : "";
		String channel = this.prefStore.getValue("channel");
		this.cellPhoneType = this.prefStore.getValue("cellPhoneType");

		this.cellPhoneType = this.cellPhoneType.equals("") ? "android" : this.cellPhoneType;
		if (this.windowManager == null) {
			this.windowManager = ((WindowManager) this.context
					.getSystemService(Context.WINDOW_SERVICE));
		}

		Display display = this.windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();

		int version = Build.VERSION.SDK_INT;
		int width;
		int height;
		StringBuffer storage = new StringBuffer();
		String resolution = "";

		// API level 13 and lower use getMetrics. Later levels parse the third comma-separated part
		// of Display.toString(), so " real 1080 x 1920" becomes "1080x1920". If that part lacks
		// "real", resolution stays "".
		if (version <= 13) {
			display.getMetrics(displayMetrics);
			width = displayMetrics.widthPixels;
			height = displayMetrics.heightPixels;
			storage.append(width).append("x").append(height);
			resolution = storage.toString();
			DebugLog.logMessage("version <= 13宽：" + width + "，高：" + height);
		} else {
			// newer platforms: parse the "real" size from Display.toString()
			String temp = display.toString();
			DebugLog.logMessage("info:" + temp);
			if (temp.contains("real")) {
				String[] temp2 = temp.split(",");

				if ((temp2 != null) && (temp2.length > 2)) {
					temp = temp2[2];
				}

				if (temp.contains("real")) {
					resolution = temp.replace("real", "").replace(" ", "");
				}

			} else {
				display.getMetrics(displayMetrics);
				width = displayMetrics.widthPixels;
				height = displayMetrics.heightPixels;
				storage.append(width).append("x").append(height);
				resolution = storage.toString();
			}
		}

		// A stored channel wins, then the manifest meta-data value, then "11000".
		if ((channel == null) || (channel.equals(""))) {
			try {
				channel = getChannelFromMetaData();
				channel = (channel == null) || (channel.equals("")) ? "11000"
						: channel;
			} catch (Exception e) {
				channel = "11000";
			}

		}

		this.cellPhoneType = (this.cellPhoneType == null) || (this.cellPhoneType.equals("")) ? "android"
				: this.cellPhoneType;

		WindowManager wm = (WindowManager) context.getApplicationContext()
		.getSystemService(Context.WINDOW_SERVICE);
		Display show = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		show.getMetrics(dm);

		// Physical width and height in inches come from pixels divided by dpi. The diagonal is
		// then divided by density and rounded. For example, 1080×1920 at 480 dpi with density 3
		// gives a 4.59-inch diagonal, then 1.53, which rounds to 2, below 5, so the non-tablet
		// label is stored.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2.0D);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2.0D);

		double screenInches = Math.sqrt(x + y);
		double throld = screenInches / dm.density;
		boolean isTablet = Math.round(throld) >= 5.0D;

		if (isTablet) {
			this.prefStore.saveOverwrite("sacellPhoneType", "平板");
		} else {
			this.prefStore.saveOverwrite("sacellPhoneType", "手机");
		}

		this.prefStore.saveOverwrite("resolution", resolution);
		this.prefStore.saveOverwrite("connectType", connectType);
		this.prefStore.saveOverwrite("factory", factory);
		this.prefStore.saveOverwrite("deviceID", this.deviceId);
		this.prefStore.saveOverwrite("model", model);
		this.prefStore.saveOverwrite("ip", ip);
		this.prefStore.saveOverwrite("versionName", versionName);
		this.prefStore.saveOverwrite("packageName", packageName);
		this.prefStore.saveOverwrite("SDK", sdkVersion);
		this.prefStore.saveOverwrite("providersName", operator);
		this.prefStore.saveOverwrite("cellPhoneType", this.cellPhoneType);
		this.prefStore.saveOverwrite("channel", channel);
		this.prefStore.saveOverwrite("landType", this.landType);

		if (this.httpSender == null) {
			this.httpSender = new StatisticsUploader(context);
		}

		// Starts at most one location task. onSessionModeChange with mode 2 sets heartbeatTask to
		// null, which lets a later init start another.
		if ((checkNetwork) && (this.heartbeatTask == null)) {
			this.heartbeatTask = new LocationTask(this.listener);
			new LocationThread(heartbeatTask).start();
		}
	}

	/**
	 * Drops the event if any argument is null. Otherwise it writes
	 * type|name$@$id|eventId$@$pageSeq to "customevent", which loadBaseInfo sends as
	 * info_customevent.
	 */
	public final void recordCustomEvent(String eventType, String eventName,
			String eventId) {
		if ((eventType == null) || (eventName == null) || (eventId == null)) {
			return;
		}

		StringBuffer buffer = new StringBuffer();

		buffer.append(eventType).append("|").append(eventName)
		.append("$@$id|").append(eventId)
		.append("$@$").append(pageSeq);

		this.prefStore.appendValue("customevent", buffer.toString());
	}

	public final void setClientIp(String clientIP) {
		if ((!TextUtils.isEmpty(clientIP)) && (!clientIP.equals("0.0.0.0"))) {
			this.userIp = clientIP;
			this.prefStore.saveOverwrite("ip", clientIP);
		}
	}

	public final void setAppKey(String appKey) {
		DebugLog.logMessage("appKey--called:" + appKey);

		this.prefStore.saveOverwrite("appKey", appKey);
	}

	public final void setPreviousVersion(String oldversion) {
		this.prefStore.saveOverwrite("previousVersionName", oldversion);
	}

	public final void setCellPhoneType(String phoneType) {
		this.cellPhoneType = phoneType;

		this.prefStore.saveOverwrite("cellPhoneType", phoneType);
	}

	public final void setCustomSampleRate(int sampleRate) {
		this.customSampleRate = sampleRate;
	}

	public final void setSessionId(String sessionID) {
		DebugLog.logMessage("setSessionID--called:" + sessionID);
		// A new session ID restarts the page numbering at 1.
		this.pageSeq = 1;
		this.prefStore.saveOverwrite("sessionID", sessionID);
	}

	public final void setUrlType(int urlType) {
		this.prefStore.saveOverwrite("url", urlType + "");
	}

	public final void setHttpSampleRate(int sampleRate) {
		this.httpSampleRate = sampleRate;
	}

	public final void setHttpErrorSampleRate(int sampleRate) {
		this.httpErrorSampleRate = sampleRate;
	}

	public final int getReportMode() {
		return this.reportMode;
	}
}
