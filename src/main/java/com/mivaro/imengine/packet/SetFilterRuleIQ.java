/*
 * Sends a rule to the filter-rule namespace and accepts an empty reply. The constructor fixes all
 * five values and getChildElementXML turns them into one rule element inside a query element. The
 * optional action, packet and from values become attributes only when non-empty. The nested
 * Provider ignores the reply body and returns an empty Result, whose null child XML means it
 * carries no payload.
 */
package com.mivaro.imengine.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/** 设置过滤规则的请求IQ包 */
public class SetFilterRuleIQ extends IQ {
    public static final String NAMESPACE = "http://jabber.org/protocol/filterrule";
    public static final String ELEMENT = "query";


    /**
     * Always written as the rule's name attribute, even when null or empty, because it is not
     * checked like the other values.
     */
    private final String ruleName;
    private final String action;
    private final String packet;
    private final String from;
    /**
     * Inner content of the factor element, inserted as is rather than escaped, so it is taken as
     * markup inside the rule.
     */
    private final String factor;


    /**
     * 生成的XML结构为： <br>
     * {@code<query xmlns='http://jabber.org/protocol/filterrule' > <rule name="..." action="..."
     * packet="..." from="..."> <factor mode="include"> ... </factor> </rule></query>}
     * <br>
     * action、packet、from、factor 为空时不输出对应部分。
     */
    public SetFilterRuleIQ(final String ruleName, final String action, final String packet, final String from,
            final String factor) {
        this.ruleName = ruleName;
        this.action = action;
        this.packet = packet;
        this.from = from;
        this.factor = factor;
    }

    @Override
    public String getChildElementXML() {

        final StringBuilder buf = new StringBuilder();

        buf.append("<" + SetFilterRuleIQ.ELEMENT + " xmlns='" + SetFilterRuleIQ.NAMESPACE
                + "' > <rule name=\"" + StringUtils.escapeForXML(ruleName) + "\"");
        // TextUtils.isEmpty is true for both null and "", so either way the attribute is left out
        // entirely rather than written as an empty value.
        if (!TextUtils.isEmpty(action)) {
            buf.append(" action=\"" + StringUtils.escapeForXML(action) + "\"");
        }
        if (!TextUtils.isEmpty(packet)) {
            buf.append(" packet=\"" + StringUtils.escapeForXML(packet) + "\"");
        }
        if (!TextUtils.isEmpty(from)) {
            buf.append(" from=\"" + StringUtils.escapeForXML(from) + "\"");
        }
        buf.append(">");
        // With no factor, the output is an empty rule, for example query, then rule name="r"
        // action="a", then /rule.
        if(!TextUtils.isEmpty(factor)){
            buf.append(" <factor mode=\"include\"> " + factor + " </factor>");
        }
        buf.append(" </rule>");
        buf.append("</" + SetFilterRuleIQ.ELEMENT + ">");

        return buf.toString();
    }

    public static class Provider implements IQProvider {
        private final String tag = "SetFilterRuleIQ.Provider";

        @Override
        public IQ parseIQ(XmlPullParser parser) {
            // Returns a fresh Result without reading anything from the parser.
            return new Result();
        }
    }

    public static class Result extends IQ {

        public Result() {
            super();
        }

        @Override
        public String getChildElementXML() {
            // A null child element means this reply object serializes with no query payload.
            return null;
        }
    }

}
