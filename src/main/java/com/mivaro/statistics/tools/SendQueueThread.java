/*
 * Retries queued business data. The "sendQueue" preference holds comma-separated keys, and each
 * key's value is split on "!@!": the first part becomes pendingState, the second (or "" when
 * absent) becomes pendingExtra, and both are sent with sendBusinessData. Unlike the other queues,
 * no prefixes are stripped and no part count is enforced. Accepted entries are removed and refused
 * ones written back.
 */
package com.mivaro.statistics.tools;

import java.util.ArrayList;
import java.util.List;

/**
 *  发送字段，能发送几个就发送几个
 */
final class SendQueueThread extends Thread {
	SendQueueThread(StatisticsTracker tracker) {
		super();
		manager = tracker;
	}

	@Override
	public final void run() {
		String queue = manager.prefStore.getValue("sendQueue");
		String keys[] = queue.split(",");
		String sendQueueResult[] = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			String sValue = manager.prefStore.getValue(keys[i]);
			if (sValue == null || sValue.equals("")) {
				sendQueueResult[i] = "true";
			} else {
				String parts[] = sValue.split("!@!");
				manager.pendingState = parts[0];
				// Parts after the second are ignored.
				if (parts.length == 1)
					manager.pendingExtra = "";
				else
					manager.pendingExtra = sValue.split("!@!")[1];
				String response = manager.httpSender.sendBusinessData(manager.pendingState,
						manager.pendingExtra, manager.serverUrl);
				// Both shared fields are cleared after each send, whatever the reply.
				manager.pendingState = "";
				manager.pendingExtra = "";
				if (response.equals("true") || response.equals("true\n")) {
					sendQueueResult[i] = "true";
					manager.prefStore.removeKey(keys[i]);
				} else {
					sendQueueResult[i] = "false";
				}
			}
		}

		String sCacheVale = manager.prefStore.getValue("sendQueue");
		String sCacheValeS[] = sCacheVale.split(",");
		List<String> sendList = new ArrayList<String>();

		// Results line up with the re-read queue by index, and keys past the end of the results
		// are always kept.
		for (int i = 0; i < sCacheValeS.length; i++) {
			if (i < sendQueueResult.length) {
				if (sendQueueResult[i].equals("false")) {
					sendList.add(sCacheValeS[i]);
				}
			} else {
				sendList.add(sCacheValeS[i]);
			}
		}

		StringBuffer toSaveQueue = new StringBuffer();
		for (int i = 0; i < sendList.size(); i++) {
			toSaveQueue.append(",");
			toSaveQueue.append(sendList.get(i));
		}

		String savedQueue = toSaveQueue.toString();
		if (savedQueue.length() != 0)
			savedQueue = savedQueue.substring(1);
		manager.prefStore.saveOverwrite("sendQueue", savedQueue);
	}

	final StatisticsTracker manager;
}
