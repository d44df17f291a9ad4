/*
 * Retries queued run-data reports. The "sendQueuesys" preference holds comma-separated keys, and
 * each key's value has five "!@!"-separated parts prefixed sys_data, run_data, http_data,
 * perf_data and time_data. A well-formed entry is sent with sendRunData. Empty, malformed or
 * accepted entries leave the queue, and refused ones are written back.
 */
package com.mivaro.statistics.tools;

import java.util.ArrayList;
import java.util.List;

final class SendQueueSysThread extends Thread {

	final StatisticsTracker manager;

	SendQueueSysThread(StatisticsTracker tracker) {
		super();
		manager = tracker;
	}

	@Override
	public final void run() {
		String queue = manager.prefStore.getValue("sendQueuesys");
		String keys[] = queue.split(",");
		String sendQueueResult[] = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			String cacheLog = manager.prefStore.getValue(keys[i]);
			if (cacheLog == null || cacheLog.equals("")) {
				sendQueueResult[i] = "true";
			} else {
				String parts[] = cacheLog.split("!@!");
				// Any count other than five parts deletes the stored value and treats the entry as
				// done.
				if (parts.length != 5) {
					sendQueueResult[i] = "true";
					manager.prefStore.removeKey(keys[i]);
				} else {
					// The parts go, in order, into pendingInfo, pendingSession, pendingUser,
					// pendingPage and pendingChannel on the shared tracker, and all five are
					// cleared right after the send.
					manager.pendingInfo = parts[0].replace("sys_data:", "");
					manager.pendingSession = parts[1].replace("run_data:", "");
					manager.pendingUser = parts[2].replace("http_data:", "");
					manager.pendingPage = parts[3].replace("perf_data:", "");
					manager.pendingChannel = parts[4].replace("time_data:", "");

					String response = manager.httpSender.sendRunData(manager.pendingInfo,
							manager.pendingSession, manager.pendingUser,
							manager.pendingPage, manager.pendingChannel,
							manager.serverUrl);
					manager.pendingInfo = "";
					manager.pendingSession = "";
					manager.pendingUser = "";
					manager.pendingPage = "";
					manager.pendingChannel = "";
					if (response.equals("true") || response.equals("true\n")) {
						sendQueueResult[i] = "true";
						manager.prefStore.removeKey(keys[i]);
					} else {
						sendQueueResult[i] = "false";
					}
				}
			}
		}

		String sCacheVale = manager.prefStore.getValue("sendQueuesys");
		String sCacheValeS[] = sCacheVale.split(",");
		List<String> sendList = new ArrayList<String>();

		// Positions beyond the original key count are keys added during sending, and they are
		// always kept; e.g. three results against five re-read keys keep the last two.
		for (int i = 0; i < sCacheValeS.length; i++) {
			if (i < sendQueueResult.length) {
				if (sendQueueResult[i].equals("false")) {
					sendList.add(sCacheValeS[i]);
				}
			} else {
				sendList.add(sCacheValeS[i]);
			}
		}

		StringBuffer toSaveQueue = new StringBuffer("");
		for (int i = 0; i < sendList.size(); i++) {
			toSaveQueue.append(",");
			toSaveQueue.append(sendList.get(i));
		}

		String savedQueue = toSaveQueue.toString();
		// Drops the leading comma added before the first kept key.
		if (savedQueue.length() != 0)
			savedQueue = savedQueue.substring(1);
		manager.prefStore.saveOverwrite("sendQueuesys", savedQueue);
	}
}
