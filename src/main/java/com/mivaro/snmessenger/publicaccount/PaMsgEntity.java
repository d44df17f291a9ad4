/*
 * Carries a public-account article as a MessageData subclass. fromMessageData reads the id, title,
 * summary, cover, coverfn, published and img values out of a message body with xmlParseValue.
 * makeAccountData writes them back as a CDATA-wrapped PaMsg body inside a new MessageData. The
 * image name lives in the inherited attachment fields. The setters can map the cover and image
 * names to local cache paths through PaUtils.getPicLocalPath, stored in the inherited thumbnail
 * and attachment cache fields.
 */
package com.mivaro.snmessenger.publicaccount;

import android.text.TextUtils;

import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageData.Direction;
import com.mivaro.snmessenger.publicaccount.utils.PaUtils;
import com.mivaro.snmessenger.util.LogX;

import java.io.UnsupportedEncodingException;

public class PaMsgEntity extends MessageData {
    private String msgId;
	private String title;
	private String summary;
	private String cover;
	private String coverfn;
	private String published;

	/**
	 * Null or empty gives "", otherwise the text is encoded as UTF-8 bytes and decoded with the
	 * platform default charset. Where that default is UTF-8, "abc" comes back as "abc".
	 */
	private String toUtf8(String s) throws UnsupportedEncodingException{
		return TextUtils.isEmpty(s)?"":new String(s.getBytes( "utf-8"));
	}
	public PaMsgEntity fromMessageData(MessageData msg) {
		String msgBody = msg.getMessageBody();
		setMsgId(xmlParseValue(msgBody, "id"));
		setTitle(xmlParseValue(msgBody, "title"));
		setSummary(xmlParseValue(msgBody, "summary"));
		// Passes false so that parsing never computes local cache paths; those are filled only
		// when a setter is called with true.
		setCover(xmlParseValue(msgBody, "cover"),false);
		setCoverfn(xmlParseValue(msgBody, "coverfn"));
		setPublished(xmlParseValue(msgBody, "published"));
		setImg(xmlParseValue(msgBody, "img"),false);
		return this;
	}

	public String getCover() {
		return cover;
	}
	public String getCoverfn() {
		return coverfn;
	}
	public String getImg() {
		return getAttachmentFileName();
	}
	public String getLocalCover(){
		return  getImageThumbnailCached();
	}
	public String getLocalImg(){
		return getAttachmentCached();
	}
	
	public String getMsgId() {
		return msgId;
	}
	public String getPublished() {
		return published;
	}
	public String getSummary() {
		return summary;
	}
	public String getTitle() {
		return title;
	}


	public MessageData makeAccountData(Direction dir, String usrJid) {
		// Stays "error" if the body cannot be built. Fields not passed through toUtf8 (id, cover,
		// published, img) are concatenated as is, so an unset one appears as the text "null".
		String msgBody = "error";
		try {
			msgBody = "<![CDATA[<PaMsg><ProtocolVersion>1</ProtocolVersion>"
					+ "<id>" + getMsgId() + "</id>"
					+ "<title>" + toUtf8(getTitle()) + "</title>"
					+ "<summary>" + toUtf8(getSummary()) + "</summary>"
					+ "<cover>" + getCover() + "</cover>"
					+ "<coverfn>" + toUtf8(getCoverfn()) + "</coverfn>"
					+ "<published>" + getPublished() + "</published>"
					+ "<img>" + getImg() + "</img>"
					+ "</PaMsg>]]>";
		} catch (UnsupportedEncodingException e) {
			LogX.e("MessageData", e.getMessage()+"");
		}
		return new MessageData(dir, usrJid, msgBody, null);
	}

	//compute android local image cache file name for it
	public void setCover(String cover,boolean getLocalPath) {
		this.cover = cover;
		// Fills the local path only when asked and only when none is cached yet, so an existing
		// cached path is kept.
		if(getLocalPath && TextUtils.isEmpty( getImageThumbnailCached() ) ) setImageThumbnailCached(PaUtils.getPicLocalPath(cover));
	}
	public void setCoverfn(String coverfn) {
		this.coverfn = coverfn;
	}
	public void setImg(String img,boolean getLocalPath) {
		this.setAttachmentFileName(img);
		// Same rule as setCover, applied to the attachment cache path.
		if(getLocalPath && TextUtils.isEmpty( getAttachmentCached() ) )  setAttachmentCached(PaUtils.getPicLocalPath(img));
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setPublished(String published) {
		this.published = published;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
