/*
 * Telephony listener that copies each signal-strength update into the tracker's static
 * signalStrength string. A GSM reading always uses the GSM value; otherwise the tracker's
 * operatorType chooses CDMA dBm for 2, EVDO dBm for 3, and the GSM value for 1 or any other value.
 */
package com.mivaro.statistics.tools;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class SignalStrengthListener extends PhoneStateListener {

	SignalStrengthListener(StatisticsTracker tracker) {
		super();
		manager = tracker;
	}
	
	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		// Stores a string in the static signalStrength. Units differ by branch: the GSM value in some
		// branches, CDMA or EVDO dBm for operatorType 2 or 3.
		if (signalStrength.isGsm()) {
			// The field is static, so the latest update from any listener instance overwrites the
			// others.
			StatisticsTracker.signalStrength = (new StringBuilder(String.valueOf(signalStrength.getGsmSignalStrength())))
					.toString();
		} else if (manager.operatorType == 1) {
			StatisticsTracker.signalStrength = (new StringBuilder(String.valueOf(signalStrength.getGsmSignalStrength())))
					.toString();
		} else if (manager.operatorType == 2) {
			StatisticsTracker.signalStrength = (new StringBuilder(String.valueOf(signalStrength.getCdmaDbm())))
					.toString();
		} else if (manager.operatorType == 3) {
			StatisticsTracker.signalStrength = (new StringBuilder(String.valueOf(signalStrength.getEvdoDbm())))
					.toString();
		} else {
			StatisticsTracker.signalStrength = (new StringBuilder(String.valueOf(signalStrength.getGsmSignalStrength())))
					.toString();
		}
	}

	final StatisticsTracker manager;
}
