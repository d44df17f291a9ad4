/*
 * Abstract base for contact-group requests that adds error-code constants and exposes the
 * inherited HTTP status through getStateCode; subclasses must still supply getServerUrl.
 */
package com.mivaro.snmessenger.http;

import com.mivaro.snmessenger.util.LogX;

public abstract class ContactGroupHttpProtocol extends HttpTemplate {
	protected final String tag = "PanHttpTemplate";
	public static final int PAN_FILE_ERROR = 1001;
	public static final int PAN_FILE_NO_RESPONSE = 1002;
	public static final int PAN_FILE_DISCONNECTED = 1003;
	public static final int PAN_FILE_EXCEPTION = 1004;

	public ContactGroupHttpProtocol() {
		super();
	}

	@Override
	abstract protected String getServerUrl();

	private void printRequestProtocal(String protocal) {
		LogX.d(tag, "url is: " + protocal);
	}

	/**
	 * Returns mStatusCode from HttpTemplate, so the value is only meaningful after a request has
	 * run.
	 */
	public int getStateCode() {
		return mStatusCode;
	};
}
