/*
 * Wraps an existing HttpURLConnection and forwards every overridden call to it, while one HttpInfo
 * collects data for a single request. The constructor fills the request side of httpInfo. The
 * first call to getResponseCode, getResponseMessage, getInputStream or getContentLength then runs
 * record, which reads the status and hands httpInfo to SNInstrumentation.SyncHttpList. A failure
 * while connecting or reading the status goes out through SNInstrumentation.getException instead,
 * and marks the request as recorded so later response calls skip recording.
 */
package com.mivaro.statistics.tools;

import com.mivaro.statistics.metrics.HttpInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Wraps an HttpURLConnection from SNInstrumentation.openConnection: every call goes to the wrapped
 * connection, and the first response (or failure) is recorded as one HttpInfo.
 */
final class InstrumentedHttpConnection extends HttpURLConnection {
	private final HttpURLConnection conn;
	private final HttpInfo httpInfo = new HttpInfo();
	/**
	 * Set before the first recording attempt, so a failed connect or a failed status read is not
	 * recorded a second time.
	 */
	private boolean recorded;

	InstrumentedHttpConnection(HttpURLConnection conn) {
		super(conn.getURL());
		this.conn = conn;
		// The request side of httpInfo is gathered here, before connect or any response call can
		// run.
		SNInstrumentation.getRequestInfo(conn.getURL(), httpInfo);
	}

	/** Records status and length once the response has arrived. */
	static void recordResponse(HttpURLConnection conn, HttpInfo httpInfo) throws IOException {
		// getResponseCode makes the wrapped connection send the request if it has not yet done so,
		// so the end time below follows the arrival of the status.
		int status = conn.getResponseCode();
		httpInfo.setEndTime(System.currentTimeMillis());
		httpInfo.setStatusCode(status + "");
		// For any status but 200, header field 0, which HttpURLConnection returns as the status
		// line (for example "HTTP/1.1 404 Not Found"), is kept as well; a 200 stores only the code
		// "200".
		if (status != 200 && conn.getHeaderField(0) != null) {
			httpInfo.setResponseHeader(conn.getHeaderField(0));
		}
		// Content-Length is stored as the raw header text; when the header is absent the field
		// stays unset.
		if (conn.getHeaderField("Content-Length") != null) {
			httpInfo.setContentLength(conn.getHeaderField("Content-Length"));
		}
		SNInstrumentation.SyncHttpList(httpInfo);
	}

	private void record() throws IOException {
		if (recorded) {
			return;
		}
		recorded = true;
		try {
			// An IOException here is converted by getException, which also receives httpInfo, and
			// the converted exception is what the caller sees.
			recordResponse(conn, httpInfo);
		} catch (IOException e) {
			throw SNInstrumentation.getException(e, httpInfo);
		}
	}

	@Override
	public void connect() throws IOException {
		try {
			conn.connect();
		} catch (IOException e) {
			// A connection that never opened still counts as recorded, so a later getResponseCode
			// skips record and goes straight to the wrapped connection.
			recorded = true;
			throw SNInstrumentation.getException(e, httpInfo);
		}
	}

	@Override
	public void disconnect() {
		conn.disconnect();
	}

	@Override
	public boolean usingProxy() {
		return conn.usingProxy();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Recording first means that reading the body without ever asking for the status still
		// produces an entry.
		record();
		return conn.getInputStream();
	}

	@Override
	public InputStream getErrorStream() {
		return conn.getErrorStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return conn.getOutputStream();
	}

	@Override
	public int getResponseCode() throws IOException {
		record();
		return conn.getResponseCode();
	}

	@Override
	public String getResponseMessage() throws IOException {
		record();
		return conn.getResponseMessage();
	}

	@Override
	public int getContentLength() {
		try {
			// getContentLength cannot throw, so a recording failure is reported as -1, the value
			// URLConnection uses for an unknown length.
			record();
		} catch (IOException e) {
			return -1;
		}
		return conn.getContentLength();
	}

	@Override
	public String getContentType() {
		return conn.getContentType();
	}

	@Override
	public String getHeaderField(String name) {
		return conn.getHeaderField(name);
	}

	@Override
	public String getHeaderField(int n) {
		return conn.getHeaderField(n);
	}

	@Override
	public String getHeaderFieldKey(int n) {
		return conn.getHeaderFieldKey(n);
	}

	@Override
	public Map<String, List<String>> getHeaderFields() {
		return conn.getHeaderFields();
	}

	@Override
	public void setConnectTimeout(int timeout) {
		conn.setConnectTimeout(timeout);
	}

	@Override
	public int getConnectTimeout() {
		return conn.getConnectTimeout();
	}

	@Override
	public void setReadTimeout(int timeout) {
		conn.setReadTimeout(timeout);
	}

	@Override
	public int getReadTimeout() {
		return conn.getReadTimeout();
	}

	@Override
	public void setRequestMethod(String method) throws java.net.ProtocolException {
		conn.setRequestMethod(method);
	}

	@Override
	public String getRequestMethod() {
		return conn.getRequestMethod();
	}

	@Override
	public void setRequestProperty(String key, String value) {
		conn.setRequestProperty(key, value);
	}

	@Override
	public void addRequestProperty(String key, String value) {
		conn.addRequestProperty(key, value);
	}

	@Override
	public String getRequestProperty(String key) {
		return conn.getRequestProperty(key);
	}

	@Override
	public void setDoInput(boolean doinput) {
		conn.setDoInput(doinput);
	}

	@Override
	public void setDoOutput(boolean dooutput) {
		conn.setDoOutput(dooutput);
	}

	@Override
	public void setUseCaches(boolean usecaches) {
		conn.setUseCaches(usecaches);
	}

	@Override
	public void setInstanceFollowRedirects(boolean followRedirects) {
		conn.setInstanceFollowRedirects(followRedirects);
	}
}
