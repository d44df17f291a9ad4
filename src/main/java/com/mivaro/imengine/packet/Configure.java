/*
 * Reads or sets a user's roster_validate mode in the jabber:iq:configuration namespace.
 * `getChildElementXML` always writes an item naming the user, or the sender if no user is set, and
 * only SET packets add the JSON payload inside CDATA. `Provider` collects the item text and
 * `parse` turns its JSON into a `Configure` carrying the mode. The `Parcelable` form carries only
 * the mode and user.
 */
package com.mivaro.imengine.packet;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <BR>
 * Configure of presence,it can used in appserver to change validate mode.<BR>
 */
public class Configure extends IQ implements Parcelable {
	/** ValidateMode of User to change contactors */
	public static enum ValidateMode { accept, deny, validate };
	private ValidateMode validateMode = ValidateMode.accept;
	private String user;
	
	public static final String NAMESPACE = "jabber:iq:configuration";

	public Configure() {
		validateMode = ValidateMode.accept;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns='").append(NAMESPACE)
		   .append("'>");
		buf.append("<item");
		buf.append(" jid='");
		// With no user, the From address is used; if that is also `null`, `StringBuilder` writes
		// the text "null".
		if(user == null){
			buf.append(getFrom());
		}else{
			buf.append(user);
		}
		buf.append("'>");
		// GET and other types send an empty item. For example, a SET with mode deny and user a@b
		// sends an item with jid 'a@b' whose CDATA holds
		// {"configuration":{"roster_validate":"deny"}}.
		if (Type.SET.equals(getType())) {
			buf.append("<![CDATA[");
			buf.append("{\"configuration\":{\"roster_validate\":\"");
			if (ValidateMode.accept == validateMode) {
				buf.append("accept");
			} else if (ValidateMode.deny == validateMode) {
				buf.append("deny");
			}else if(ValidateMode.validate == validateMode){
				buf.append("validate");
			}
			buf.append("\"}}");
			buf.append("]]>");
		}
		buf.append("</item>");
		buf.append("</query>");
		return buf.toString();
	}

	/**
	 * Parses the JSON configuration carried in the item element.
	 * @param jsonString The result of query.
	 */
	static Configure parse(String jsonString) {
		Configure configure = null;
		JSONObject jsonObject;
		try {
			// `getString` throws `JSONException` for a missing key, and the catch below turns that
			// into a `null` result. The "configuration" object comes back as its JSON text and is
			// parsed again on the next line.
			jsonObject = new JSONObject(jsonString);
			String Configuration = jsonObject.getString("configuration");
			if(Configuration != null){
				jsonObject = new JSONObject(Configuration);
				String rosterValidate = jsonObject.getString("roster_validate");
				if(rosterValidate != null){
					// Any unrecognized roster_validate value falls back to validate; for example,
					// "ask" gives validate.
					ValidateMode validateMode = ValidateMode.validate;
					if("accept".equals(rosterValidate)){
						validateMode = ValidateMode.accept;
					}else if("deny".equals(rosterValidate)){
						validateMode = ValidateMode.deny;
					}else if("validate".equals(rosterValidate)){
						validateMode = ValidateMode.validate;
					}
					configure = new Configure();
					configure.setValidateMode(validateMode);
				}
			}
		} catch (JSONException e) {
			// Any JSON failure, including a missing key or a non-JSON item text, makes `parse`
			// return `null`, and `Provider` passes that `null` on.
			e.printStackTrace();
		}
		return configure;
	}
	
	public String getUser() {
		return user;
	}

	
	public ValidateMode getValidateMode() {
		return validateMode;
	}
	
	public void setUser(String user) {
		this.user = user;
	}
	
	public void setValidateMode(ValidateMode validateMode) {
		this.validateMode = validateMode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The mode travels as its ordinal and the `Parcel` constructor indexes `values()` with it.
		// Reordering the enum constants would change which mode a parcel decodes to.
		dest.writeInt(validateMode.ordinal());
		dest.writeString(user);
	}
	
	/**
	 * Restores only the mode and user; IQ fields such as type, sender and id are not written to
	 * the `Parcel`.
	 */
	Configure(Parcel in){
		validateMode = Configure.ValidateMode.values()[in.readInt()];
		user = in.readString();
	}
	
	public static final Parcelable.Creator<Configure> CREATOR = new Parcelable.Creator<Configure>() {

		@Override
		public Configure createFromParcel(Parcel source) {
			return new Configure(source);
		}

		@Override
		public Configure[] newArray(int size) {
			return new Configure[size];
		}
	};
	
	static public class Provider implements IQProvider {

		private final String tag;

		public Provider() {
			tag = "Configuration.Provider";
		}

		@Override
		public IQ parseIQ(final XmlPullParser parser) throws IOException, XmlPullParserException {
			boolean done = false;
			String configure = null;
			// Runs until the closing query tag. If several items appear, the last one's text wins,
			// and `trim` drops whitespace around the CDATA content.
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("item")) {
						configure = parser.nextText().trim();
					}
				}
				if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equals("query")) {
						done = true;
					}
				}
			}
			Log.d(tag, "ParseIQ configure=" + configure);
			// Empty or absent item text yields a default `Configure` with mode accept, whereas
			// malformed JSON yields `null` from `parse`.
			if(configure == null || "".equals(configure)){
				return new Configure();
			}else {
				return Configure.parse(configure);
			}
		}
	}

}
