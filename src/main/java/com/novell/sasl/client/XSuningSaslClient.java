/*
 * A one-step SASL client for the mechanism X-SUNING-TOKEN that sends one response in PLAIN layout:
 * an optional authorization id, a zero byte, the authentication id, a zero byte, then the password
 * bytes. The constructor gets the id and password from the callback handler at once and fails
 * early if either one is missing. evaluateChallenge may run only once; it builds the response,
 * wipes the password and marks the exchange complete. No security layer is negotiated, so wrap and
 * unwrap always throw and the only reported QOP is "auth".
 */
package com.novell.sasl.client;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

public class XSuningSaslClient implements SaslClient {

	private static byte SEPARATOR = (byte) 0;

	private String authorizationID;
	private String authenticationID;
	private byte password[];
	private boolean completed;

	private CallbackHandler cbh;

	public String getMechanismName() {
		return "X-SUNING-TOKEN";
	}

	public XSuningSaslClient(String authorizationID,
			CallbackHandler callbackHandler) throws SaslException {

		completed = false;

		// This must be set before getUserInfo runs, because getUserInfo calls this handler.
		this.cbh = callbackHandler;

		Object[] userInfo = getUserInfo();

		this.authorizationID = authorizationID;
		this.authenticationID = (String) userInfo[0];
		this.password = (byte[]) userInfo[1];

		if (authenticationID == null || password == null) {
			throw new SaslException(
					"PLAIN: authenticationID and password must be specified");
		}
	}

	public boolean hasInitialResponse() {
		return true;
	}

	/**
	 * The challenge content is never read; the response depends only on the stored ids and
	 * password.
	 */
	public byte[] evaluateChallenge(byte[] challenge) throws SaslException {

		if (completed) {
			throw new IllegalStateException(
					"PLAIN: authentication already completed");
		}
		// The flag is set before encoding, so if UTF-8 encoding fails, a second call throws
		// IllegalStateException instead of retrying.
		completed = true;
		try {
			byte[] authz;

			if (authorizationID == null) {
				authz = null;
			} else {
				authz = authorizationID.getBytes("UTF-8");
			}

			// Response layout: [authz] SEPARATOR authn SEPARATOR password
			byte[] authn = authenticationID.getBytes("UTF-8");
			// For example, authz "a" (1 byte), authn "bob" (3 bytes) and password "pw" (2 bytes)
			// give 1+2+3+1 = 7, plus 1 for authz, so 8 bytes: a,0,b,o,b,0,p,w.
			int encodedLength = 1 + password.length + authn.length + 1;
			if (authz != null) {
				encodedLength = encodedLength + authz.length;
			}

			byte[] encoded = new byte[encodedLength];

			int offset = 0;

			if (authz != null) {
				System.arraycopy(authz, 0, encoded, 0, authz.length);
				offset = offset + authz.length;
			}

			encoded[offset++] = SEPARATOR;

			System.arraycopy(authn, 0, encoded, offset, authn.length);
			offset = offset + authn.length;

			encoded[offset++] = SEPARATOR;
			System.arraycopy(password, 0, encoded, offset, password.length);

			// After this call the returned array is the only copy of the password bytes left in
			// this object.
			clearPassword();
			return encoded;
		} catch (UnsupportedEncodingException e) {
			throw new SaslException("PLAIN: Cannot get UTF-8 encoding of ids", e);
		}
	}

	public boolean isComplete() {
		return completed;
	}

	public byte[] unwrap(byte[] incoming, int offset, int len)
			throws SaslException {
		if (completed) {
			throw new IllegalStateException(
					getMechanismName()
							+ ": this mechanism supports neither integrity nor privacy");
		} else {
			throw new IllegalStateException(getMechanismName()
					+ ": authentication not completed");
		}
	}

	public byte[] wrap(byte[] outgoing, int offset, int len)
			throws SaslException {
		if (completed) {
			throw new IllegalStateException(
					getMechanismName()
							+ ": this mechanism supports neither integrity nor privacy");
		} else {
			throw new IllegalStateException(getMechanismName()
					+ ": authentication not completed");
		}
	}

	public Object getNegotiatedProperty(String propName) {
		if (!completed) {
			throw new IllegalStateException(getMechanismName()
					+ ": authentication not completed");
		}

		// Every property except javax.security.sasl.qop yields null.
		return propName.equals("javax.security.sasl.qop") ? "auth" : null;
	}

	public void dispose() throws SaslException {
		clearPassword();
	}

	/**
	 * This method can run more than once: after the first call the field is null, so the later
	 * calls from dispose or finalize do nothing.
	 */
	private void clearPassword() {
		if (password != null) {
			for (int i = 0; i < password.length; i++) {
				password[i] = 0;
			}
			password = null;
		}
	}

	protected void finalize() {
		clearPassword();
	}

	private Object[] getUserInfo() throws SaslException {

		String userPrompt = getMechanismName() + " authentication id: ";
		String passwordPrompt = getMechanismName() + " password: ";

		try {
			NameCallback ncb = new NameCallback(userPrompt);
			PasswordCallback pcb = new PasswordCallback(passwordPrompt, false);

			cbh.handle(new Callback[] { ncb, pcb });

			// The name is null if the handler did not set one; the constructor then rejects it.
			String id = ncb.getName();
			byte[] pw;
			char[] tmpPassword = pcb.getPassword();
			// A null password passes through as null so that the constructor can throw; a non-null
			// password is wiped from the callback once it has been converted.
			if (tmpPassword != null) {
				pw = new String(tmpPassword).getBytes("UTF-8");
				pcb.clearPassword();
			} else {
				pw = null;
			}
			return new Object[] { id, pw };

		} catch (IOException e) {
			// Both handler failures are turned into SaslException, so the constructor only ever
			// throws that type.
			throw new SaslException("Cannot get password", e);
		} catch (UnsupportedCallbackException e) {
			throw new SaslException("Cannot get userid/password", e);
		}
	}
}
