/*
 * Turns a received amp element into an `AdvanceMessageProcessExtension`.
 * `EmbeddedExtensionProvider` passes `createReturnExtension` the element's attributes and its
 * already-parsed child extensions. `RuleProvider` parses rule children into
 * `DefaultPacketExtension` objects whose values are the rule's attributes, which is the form
 * `createReturnExtension` reads. The result carries the first rule's value plus the timestamp
 * attribute converted by `EntityTime`.
 */
package com.mivaro.imengine.packet;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smackx.provider.EmbeddedExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class AdvanceMessageProcessProvider extends EmbeddedExtensionProvider {

    @Override
    protected PacketExtension createReturnExtension(String currentElement,
                                                    String currentNamespace, Map<String, String> attributeMap,
                                                    List<? extends PacketExtension> content) {
        // Stays 0 when the attribute map is `null` or has no non-empty "timestamp".
        long timestamp = 0;
        if (attributeMap != null) {
            String sendgentime = attributeMap.get("timestamp");
            if (!TextUtils.isEmpty(sendgentime)) {
                timestamp = EntityTime.convertGmtTimesamp(sendgentime);
            }
        }
        // With no children, `null` is returned even if a timestamp was present, so no extension
        // results.
        if (content == null || content.isEmpty()) {
            return null;
        }
        // Children named other than "rule", and rules not parsed as `DefaultPacketExtension`, are
        // passed over. An empty value returns `null` without checking later rules.
        for (PacketExtension ext : content) {
            if (!TextUtils.equals("rule", ext.getElementName())) {
                continue;
            }
            if (!(ext instanceof DefaultPacketExtension)) {
                continue;
            }
            DefaultPacketExtension extension = (DefaultPacketExtension) ext;
            String valueString = extension.getValue("value");
            // only the first rule element is considered
            if (TextUtils.isEmpty(valueString)) {
                return null;
            }
            // Built with `isReceipt` false, so re-serializing this extension would omit the status
            // attribute.
            return new AdvanceMessageProcessExtension(valueString, false).setTimestamp(timestamp);
        }
        return null;
    }

    /**
     * Reads a rule element into a DefaultPacketExtension holding its attributes as values, which
     * createReturnExtension reads ("value"); Smack's own parsing keeps only child elements.
     */
    public static class RuleProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            DefaultPacketExtension rule = new DefaultPacketExtension(parser.getName(), parser.getNamespace());
            // Attributes are copied while the parser still sits on the rule start tag, since they
            // are unreadable once it moves on.
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                rule.setValue(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            // Consumes any content up to the matching closing rule tag, leaving the parser on that
            // end tag for the caller to continue from.
            while (parser.next() != XmlPullParser.END_TAG || !"rule".equals(parser.getName())) {
                // skip to the rule's end
            }
            return rule;
        }
    }
}
