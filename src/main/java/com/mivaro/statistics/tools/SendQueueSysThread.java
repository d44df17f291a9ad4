package com.mivaro.statistics.tools;

import java.util.ArrayList;
import java.util.List;

final class SendQueueSysThread extends Thread {

	final StatisticsTracker manager;

	SendQueueSysThread(StatisticsTracker statisticstracker) {
		super();
		manager = statisticstracker;
	}

	@Override
	public final void run() {
		// Each queued value must split on "!@!" into exactly five prefixed parts.
		String s = manager.prefStore.getValue("sendQueuesys");
		String as[] = s.split(",");
		String sendQueueResult[] = new String[as.length];
		for (int i = 0; i < as.length; i++) {
			String cacheLog = manager.prefStore.getValue(as[i]);
			if (cacheLog == null || cacheLog.equals("")) {
				sendQueueResult[i] = "true";
			} else {
				String as1[] = cacheLog.split("!@!");
				// A malformed value is deleted and counted as sent, so its key leaves the queue
				// for good.
				if (as1.length != 5) {
					sendQueueResult[i] = "true";
					manager.prefStore.removeKey(as[i]);
				} else {
					// String.replace removes every occurrence of the prefix, not only the leading
					// one.
					manager.pendingInfo = as1[0].replace("sys_data:", "");
					manager.pendingSession = as1[1].replace("run_data:", "");
					manager.pendingUser = as1[2].replace("http_data:", "");
					manager.pendingPage = as1[3].replace("perf_data:", "");
					manager.pendingChannel = as1[4].replace("time_data:", "");

					String s2 = manager.httpSender.sendRunData(manager.pendingInfo,
							manager.pendingSession, manager.pendingUser,
							manager.pendingPage, manager.pendingChannel,
							manager.serverUrl);
					// The pending fields are scratch for a single send and are cleared right after
					// it.
					manager.pendingInfo = "";
					manager.pendingSession = "";
					manager.pendingUser = "";
					manager.pendingPage = "";
					manager.pendingChannel = "";
					if (s2.equals("true") || s2.equals("true\n")) {
						sendQueueResult[i] = "true";
						manager.prefStore.removeKey(as[i]);
					} else {
						sendQueueResult[i] = "false";
					}
				}
			}
		}

		// Re-read so keys added while sending survive. Failed keys at the original positions are
		// kept, and ",k" pieces are rebuilt without the leading comma.
		String sCacheVale = manager.prefStore.getValue("sendQueuesys");
		String sCacheValeS[] = sCacheVale.split(",");
		List<String> sendList = new ArrayList<String>();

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

		String s1 = toSaveQueue.toString();
		if (s1.length() != 0)
			s1 = s1.substring(1);
		manager.prefStore.saveOverwrite("sendQueuesys", s1);
	}
}
