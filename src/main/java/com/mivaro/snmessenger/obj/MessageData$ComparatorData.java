/*
 * Orders MessageData by timestamp descending, so newer entries sort first and equal timestamps
 * compare as 0.
 */
package com.mivaro.snmessenger.obj;

import java.util.Comparator;

class MessageData$ComparatorData implements Comparator<MessageData> {
		@Override
		public int compare(MessageData object1, MessageData object2) {
			long t0 = object1.getTimestamp();
			long t1 = object2.getTimestamp();
			
			if (t0 > t1) {
				return -1;
			} else if (t0 < t1) {
				return 1;
			} else {
				return 0;
			}
		}
}
