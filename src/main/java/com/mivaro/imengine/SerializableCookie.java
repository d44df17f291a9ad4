/*
 * Wraps an HttpClient Cookie so it can pass through Java serialization. Both cookie fields are
 * transient, so the custom writeObject and readObject carry the data. They write and read eight
 * values in one fixed order, and readObject rebuilds them as a BasicClientCookie. getCookie
 * returns that rebuilt cookie after deserialization, and the wrapped one otherwise.
 */
package com.mivaro.imengine;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SerializableCookie implements Serializable {

	/**
	 * Kept fixed so streams written earlier still deserialize.
	 */
	private static final long serialVersionUID = 6374381828722046732L;

	private transient final Cookie cookie;
	private transient BasicClientCookie clientCookie;

	public SerializableCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	/**
	 * Must read in exactly the order writeObject writes; a mismatch causes a ClassCastException or
	 * corrupted fields.
	 */
	private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
		String name = (String) objectInputStream.readObject();
		String value = (String) objectInputStream.readObject();
		this.clientCookie = new BasicClientCookie(name, value);
		this.clientCookie.setComment((String) objectInputStream.readObject());
		this.clientCookie.setDomain((String) objectInputStream.readObject());
		this.clientCookie.setExpiryDate((Date) objectInputStream.readObject());
		this.clientCookie.setPath((String) objectInputStream.readObject());
		this.clientCookie.setVersion(objectInputStream.readInt());
		this.clientCookie.setSecure(objectInputStream.readBoolean());
	}

	private void writeObject(final ObjectOutputStream objectOutputStream) throws IOException {
		objectOutputStream.writeObject(this.cookie.getName());
		objectOutputStream.writeObject(this.cookie.getValue());
		objectOutputStream.writeObject(this.cookie.getComment());
		objectOutputStream.writeObject(this.cookie.getDomain());
		objectOutputStream.writeObject(this.cookie.getExpiryDate());
		objectOutputStream.writeObject(this.cookie.getPath());
		objectOutputStream.writeInt(this.cookie.getVersion());
		objectOutputStream.writeBoolean(this.cookie.isSecure());
	}

	/**
	 * Deserialization does not run the constructor, so in a deserialized copy the cookie field is
	 * null and clientCookie is returned.
	 */
	public Cookie getCookie() {
		Cookie bestCookie = cookie;
		if (clientCookie != null) {
			bestCookie = clientCookie;
		}
		return bestCookie;
	}

}
