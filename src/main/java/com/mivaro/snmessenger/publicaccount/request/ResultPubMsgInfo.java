/*
 * Builds the address for a message's detail instead of posting a request. toString appends paJid
 * and msgId as URL-encoded query parameters to GET_PUB_MSG_INFO and logs the result.
 */
package com.mivaro.snmessenger.publicaccount.request;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.util.LogX;

import java.net.URLEncoder;

/**  
 * @Title: ResultPubMsgInfo.java
 * @Description: 
 * (获取消息详情)
 * */
public class ResultPubMsgInfo {
	private final String tag = ResultPubMsgInfo.class.getName();
	private final String paJid;// 公众号JID
	private final String msgId;// 消息标识码

	public ResultPubMsgInfo(String paJid, String msgId) {
		super();
		this.paJid = paJid;
		this.msgId = msgId;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(ServerInterface.GET_PUB_MSG_INFO);
		// Concatenating with "" turns a null value into the text "null" before encoding.
		sb.append("?paJid=" + URLEncoder.encode("" + paJid));
		sb.append("&msgId=" + URLEncoder.encode("" + msgId));
		LogX.d(tag, "请求的网址为:" + sb.toString());
		return sb.toString();
	}
}
