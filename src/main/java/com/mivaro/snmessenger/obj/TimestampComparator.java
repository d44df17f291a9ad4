/*
 * Sorts MessageData newest first: a larger timestamp orders earlier and equal timestamps compare
 * as 0, the same as MessageData$ComparatorData.
 */
package com.mivaro.snmessenger.obj;

import java.util.Comparator;

class TimestampComparator implements Comparator<MessageData> {
	@Override
	public int compare(MessageData data1, MessageData data2) {
		long t1 = data1.getTimestamp();
		long t2 = data2.getTimestamp();
		if (t2 > t1) {
			return 1;
		} else if (t2 < t1) {
			return -1;
		} else {
			return 0;
		}
	}
}
