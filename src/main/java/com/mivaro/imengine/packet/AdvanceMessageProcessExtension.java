/*
 * Builds an amp element holding one deliver/notify rule whose value lists the delivery events the
 * sender wants reported. The constructors either derive that value from read/burn flags or take it
 * as given. `toXML` adds status="notify" when `isReceipt` is set. `timestamp` is never written to
 * XML; it is filled by the provider through `setTimestamp` and read back with `getTimestamp`.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 消息扩展: jabber:client 消息状态扩展,“送达”就绪,“送达”状态发送
 */
public class AdvanceMessageProcessExtension implements PacketExtension {
    public final static String NAMESPACE = "http://jabber.org/protocol/amp";
    public final static String ELEMENT = "amp";
    /**
     * 消息消息包是否含有status="notify"标记
     */
    private final boolean isReceipt;
    /**
     * 取值发送"receive,arrive,read"，请求通知"receive"
     */
    private final String value;
    private long timestamp;

    /**
     * For example, (true, x) gives "receive" and (false, x) gives "receive,arrive,read"; the
     * receipt flag only affects the status attribute.
     */
    public AdvanceMessageProcessExtension(boolean pIsRead, boolean pIsReceipt) {
        timestamp = 0;
        // 发送端发送
        if (pIsRead) {
            value = "receive";
        } else {
            value = "receive,arrive,read";
        }
        isReceipt = pIsReceipt;
    }

    public AdvanceMessageProcessExtension(boolean pIsRead, boolean pIsReceipt,
                                          boolean pIsBurn) {
        timestamp = 0;
        // The read flag wins over burn. For example, (true, x, true) gives "receive", while
        // (false, x, true) gives "receive,arrive,read,burn".
        if (pIsRead) {
            value = "receive";
        } else if (pIsRead == false && pIsBurn == false) {
            value = "receive,arrive,read";
        } else {
            value = "receive,arrive,read,burn";
        }
        isReceipt = pIsReceipt;
    }

    /**
     * Stores the value exactly as passed; the provider uses this form with `isReceipt` false.
     */
    public AdvanceMessageProcessExtension(String pValue, boolean pIsReceipt) {
        timestamp = 0;
        value = pValue;
        isReceipt = pIsReceipt;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns `this` so a caller can chain it onto a constructor, as the provider does.
     */
    public AdvanceMessageProcessExtension setTimestamp(long pTimestamp) {
        timestamp = pTimestamp;
        return this;
    }

    @Override
    public String toXML() {
        StringBuilder builder = new StringBuilder();
        // For example, (false, true) yields an amp element with status="notify" containing one
        // rule with value="receive,arrive,read".
        builder.append('<').append(ELEMENT).append(' ').append("xmlns=\"")
                .append(NAMESPACE).append('\"');
        if (isReceipt) {
            builder.append(' ').append("status=\"notify\"");
        }
        builder.append('>');
        builder.append(
                "<rule condition=\"deliver\" action=\"notify\" value=\"")
                .append(value).append("\" />");
        builder.append('<').append('/').append(ELEMENT).append('>');
        return builder.toString();
    }
}
