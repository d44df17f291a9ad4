/*
 * Builds a global user search request. Paging values go into an RSM set element, and the search
 * text goes into a submitted data form. Callers set index, max and searchStr through the setters
 * before the request is serialized.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 全局搜索用户的请求IQ包
 * 
 */
public class UserSearch extends IQ {
	public static final String NAMESPACE = "jabber:iq:globalSearch";
	/**
	 * Written as the RSM index. It defaults to 0 until setIndex is called.
	 */
	private int index;

	/**
	 * Written as the RSM max. It also defaults to 0 when unset.
	 */
	private int max;

	private String searchStr;

	@Override
	public String getChildElementXML() {

		// The form always turns on the Username and name boolean fields with value 1. Only the
		// search text varies, and it is escaped before being inserted into the value element.
		return "<query xmlns=\""
				+ NAMESPACE
				+ "\"><set xmlns=\"http://jabber.org/protocol/rsm\"><index>"
				+ index
				+ "</index><max>"
				+ max
				+ "</max></set><x xmlns=\"jabber:x:data\" type=\"submit\"><field type=\"hidden\" var=\"FORM_TYPE\">"
				+ "<value>"
				+ NAMESPACE
				+ "</value></field><field type=\"boolean\" var=\"Username\"><value>1</value></field>"
				+ "<field type=\"boolean\" var=\"name\"><value>1</value></field>"
				+ "<field type=\"text-single\" var=\"search\"><value>"
				+ StringUtils.escapeForXML(searchStr) + "</value></field></x></query>";
	}

	/**
	 * @return 开始的序号
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return 最大的个数
	 */
	public int getMax() {
		return max;
	}

	/**
	 * @return 要搜索的字段
	 */
	public String getSearchStr() {
		return searchStr;
	}

	/**
	 * @param index
	 *            开始的序号
	 */
	public void setIndex(final int index) {
		this.index = index;
	}

	/**
	 * @param max
	 *            最大的个数
	 */
	public void setMax(final int max) {
		this.max = max;
	}

	/**
	 * @param searchStr
	 *            要搜索的字段
	 */
	public void setSearchStr(final String searchStr) {
		this.searchStr = searchStr;
	}
}
