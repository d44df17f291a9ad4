/*
 * Delivery states of a message; toString returns each constant's name, with NONE as the fallback
 * branch.
 */
package com.mivaro.snmessenger.obj;

public enum MessageData$DeliveryStatus {
	NONE, INFO, FAILED, PENDING, SUCCEED;

	@Override
	public final String toString() {
		return SUCCEED.equals(this) ? "SUCCEED" : (INFO.equals(this) ? "INFO"
				: (FAILED.equals(this) ? "FAILED" : (PENDING.equals(this) ? "PENDING" : "NONE")));
	}

}
