/*
 * Retries queued crash reports. The "sendQueuecrash" preference holds comma-separated keys, and
 * each key's value is "sys_data:...!@!crash_data:...", sent with sendCrash to serverUrl. Empty,
 * malformed or accepted entries drop out of the queue, while refused ones stay. The queue is read
 * again after sending, so keys appended in the meantime are kept, and the survivors are saved
 * joined by commas.
 */
package com.mivaro.statistics.tools;

import java.util.ArrayList;
import java.util.List;

final class SendQueueCrashThread extends Thread {

	final StatisticsTracker manager;

	SendQueueCrashThread(StatisticsTracker tracker) {
		super();
		manager = tracker;
	}

	@Override
	public final void run() {
		String queue = manager.prefStore.getValue("sendQueuecrash");
		// An empty queue splits into one empty key, whose empty value counts as sent.
		String keys[] = queue.split(",");
		String sendQueueResult[] = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			String cacheLog = manager.prefStore.getValue(keys[i]);
			if (cacheLog == null || cacheLog.equals("")) {
				sendQueueResult[i] = "true";
			} else {
				String parts[] = cacheLog.split("!@!");
				if (parts.length != 2) {
					sendQueueResult[i] = "true";
					manager.prefStore.removeKey(keys[i]);
				} else {
					String pendingInfo = parts[0].replace("sys_data:", "");
					// The crash part is held in the tracker's shared pendingOrder field for the
					// length of the send and cleared afterwards.
					manager.pendingOrder = parts[1].replace("crash_data:", "");

					String result = manager.httpSender.sendCrash(pendingInfo,
							manager.pendingOrder, manager.serverUrl);
					manager.pendingOrder = "";
					if (result.equals("true") || result.equals("true\n")) {
						sendQueueResult[i] = "true";
						manager.prefStore.removeKey(keys[i]);
					} else {
						sendQueueResult[i] = "false";
					}
				}
			}
		}

		String sCacheVale = manager.prefStore.getValue("sendQueuecrash");
		String sCacheValeS[] = sCacheVale.split(",");
		List<String> sendList = new ArrayList<String>();

		for (int i = 0; i < sCacheValeS.length; i++) {
			// Results match the re-read keys by position; e.g. results [true,false] against keys
			// a,b,c keep b and the new c.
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
		// Drops the leading comma that the loop above adds before every key.
		if (savedQueue.length() != 0)
			savedQueue = savedQueue.substring(1);
		manager.prefStore.saveOverwrite("sendQueuecrash", savedQueue);
	}
}
