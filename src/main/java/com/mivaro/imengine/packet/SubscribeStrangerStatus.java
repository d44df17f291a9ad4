/*
 * Builds a strangersubscribe request that adds or deletes presence subscriptions to non-contacts.
 * The constructor takes the operation and the jid list. getChildElementXML writes one operation
 * element with the action, followed by one item element per jid, with every value XML-escaped.
 * setOperationAction can change the action before serialization.
 */
package com.mivaro.imengine.packet;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 订阅陌生人在线状态的请求IQ包
 * 
 * <p>
 * 订阅陌生人在线状态的XML结构为：
 * </p>
 * 
 * {@code<iq type='set' id='set4'> 
 * <query xmlns='jabber:iq:strangersubscribe' >
 * <operation action="add" /> 
 * <item username="user1@im.example"/>
 *  </query>
 *  </iq>
 * }
 * 
 * <p>
 * {@code<iq type='set' id='set4'> 
 * <query xmlns='jabber:iq:strangersubscribe' >
 * <operation action="delete" />
 *  </query> 
 *  </iq>
 * }
 * 
 */
public class SubscribeStrangerStatus extends IQ {
	public static final String NAMESPACE = "jabber:iq:strangersubscribe";
	public static final String ELEMENT = "query";
	public static final String OPERATION_ACTION_ADD = "add";
	public static final String OPERATION_ACTION_DELETE = "delete";

	/**
	 * The add default is replaced by whatever the constructor receives, including null.
	 */
	private String mOperationAction = OPERATION_ACTION_ADD;
	private List<String> mJids = null;

	public static final int RESULT_OK = 1;
	public static final int RESULT_FAILED = 0;

	public SubscribeStrangerStatus(String operationAction, List<String> jids) {
		this.mOperationAction = operationAction;
		this.mJids = jids;
	}

	@Override
	public String getChildElementXML() {
		final StringBuilder buf = new StringBuilder();

		buf.append("<" + SubscribeStrangerStatus.ELEMENT + " xmlns='"
				+ SubscribeStrangerStatus.NAMESPACE + "'>");

		buf.append("<operation action=\"" + StringUtils.escapeForXML(mOperationAction) + "\"/>");
		// Iterates the list given to the constructor. An empty list yields only the operation
		// element, as in the delete example above.
		for (String jid : mJids) {
			buf.append("<item username=\"" + StringUtils.escapeForXML(jid) + "\"/>");
		}

		buf.append("</" + SubscribeStrangerStatus.ELEMENT + ">");

		return buf.toString();
	}

	/**
	 * Affects only serializations that happen after the call.
	 */
	public void setOperationAction(final String action) {
		mOperationAction = action;
	}
}
