package com.mivaro.statistics.tools;

import java.util.ArrayList;
import java.util.List;

final class SendQueueCrashThread extends Thread {

	final StatisticsTracker manager;

	SendQueueCrashThread(StatisticsTracker statisticstracker) {
		super();
		manager = statisticstracker;
	}

	@Override
	public final void run() {
		// Queue of comma-separated keys; each value must be "sys_data:...!@!crash_data:..." in
		// exactly two parts.
		String s = manager.prefStore.getValue("sendQueuecrash");
		String as[] = s.split(",");
		String sendQueueResult[] = new String[as.length];
		for (int i = 0; i < as.length; i++) {
			String cacheLog = manager.prefStore.getValue(as[i]);
			if (cacheLog == null || cacheLog.equals("")) {
				sendQueueResult[i] = "true";
			} else {
				String as1[] = cacheLog.split("!@!");
				// A value without exactly two parts is deleted and counted as sent.
				if (as1.length != 2) {
					sendQueueResult[i] = "true";
					manager.prefStore.removeKey(as[i]);
				} else {
					String pendingInfo = as1[0].replace("sys_data:", "");
					manager.pendingOrder = as1[1].replace("crash_data:", "");

					String result = manager.httpSender.sendCrash(pendingInfo,
							manager.pendingOrder, manager.serverUrl);
					// pendingOrder is shared scratch, cleared after each send.
					manager.pendingOrder = "";
					if (result.equals("true") || result.equals("true\n")) {
						sendQueueResult[i] = "true";
						manager.prefStore.removeKey(as[i]);
					} else {
						sendQueueResult[i] = "false";
					}
				}
			}
		}

		// Re-read so keys appended during sending are kept. Only failed keys at the original
		// positions stay.
		String sCacheVale = manager.prefStore.getValue("sendQueuecrash");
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
		manager.prefStore.saveOverwrite("sendQueuecrash", s1);
	}
}
