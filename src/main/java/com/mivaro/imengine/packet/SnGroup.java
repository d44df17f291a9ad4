/*
 * Asks for the group list with an empty disco#items query and parses the reply into two parallel
 * lists. The Provider pulls events until the closing query tag. For each item element it takes the
 * jid and name attributes, and both lists grow together, so the same index refers to the same
 * group. Result only holds the lists it was given.
 */
package com.mivaro.imengine.packet;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取群列表的请求IQ包
 * 
 * <p>
 * 该IQ包提交的XML结构为：
 * </p>
 * 
 * {@code
 * <iq type='get' id='<IQ_ID>'>
 * <query xmlns='http://jabber.org/protocol/disco#items'/>
  * </iq>
  * }
  */
 public class SnGroup extends IQ {

 public static final String NAMESPACE = "http://jabber.org/protocol/disco#items";
 
 @Override
 public String getChildElementXML() {
 final StringBuilder buf = new StringBuilder();

 // Produces the self-closed query element, for example query xmlns='...disco#items'/, with no
 // children.
 buf.append("<query xmlns='").append(NAMESPACE).append("'/>");
 return buf.toString();
 }

	public static class Provider implements IQProvider {
		private final String tag = "SnGroup.Provider";

		@Override
		public IQ parseIQ(XmlPullParser parser) throws IOException,
				XmlPullParserException {

			boolean finish = false;
			List<String> groupNames = new ArrayList<String>();
			List<String> groupids = new ArrayList<String>();
			// Stops only at the end tag named query, so every item before it, however deeply
			// nested, is collected.
			while (!finish) {
				int eventType = parser.next();
				switch (eventType) {

				case XmlPullParser.START_TAG:
					if (parser.getName().equals("item")) {
						String grouid = parser.getAttributeValue(null, "jid");
						// The jid is added before the name is read, and both adds happen for every
						// item, keeping the two lists the same length.
						groupids.add(grouid);
						// getAttributeValue returns null when the attribute is absent, so a
						// nameless item puts null at its index in the names list.
						String groupName = parser.getAttributeValue(null, "name");
						Log.d(tag, "ParseIQ groupid=" + grouid);
						Log.d(tag, "ParseIQ groupName=" + groupName);
						groupNames.add(groupName);
					}
					break;

				case XmlPullParser.END_TAG:
					if (parser.getName().equals("query")) {
						finish = true;
					}
					break;
				}
			}

			// The jid list comes first, to match the Result constructor, for example jids [a, b]
			// with names [A, B].
			Result result = new Result(groupids, groupNames);

			return result;
		}
	}

    /**
     * 群列表的返回结果
     * 
     */
    public static class Result extends IQ {

        private final List<String> mRoomNames;

        private final List<String> mRoomJids;

        public Result(List<String> roomJids, List<String> roomNames) {
            this.mRoomJids = roomJids;
            this.mRoomNames = roomNames;
        }

        @Override
        public String getChildElementXML() {
            return null;
        }

        public List<String> getRoomJids() {
            return this.mRoomJids;
        }

        /**
         * Index i here pairs with index i of getRoomJids.
         */
        public List<String> getRoomName() {
            return this.mRoomNames;
        }
    }
 
}
