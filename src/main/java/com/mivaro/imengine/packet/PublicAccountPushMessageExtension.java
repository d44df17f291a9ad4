/*
 * Collects the item ids of a pubsub event, mapping each to the node of its enclosing items
 * element. The Provider walks from the event start tag. An items start tag sets the current node,
 * and each item with a non-empty id is recorded under that node. The walk ends at the close of
 * items or when an end tag returns to the starting depth.
 */
package com.mivaro.imengine.packet;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PublicAccountPushMessageExtension implements PacketExtension {

    private HashMap<String, String> items;

    PublicAccountPushMessageExtension() {
        items = new HashMap<String, String>();
    }

    /**
     * Keyed by id, so a repeated id keeps only the node from its last item, while several ids may
     * share one node.
     */
    final void addItem(final String node, final String id) {
        items.put(id, node);
    }

    @Override
    public String getElementName() {
        return "event";
    }

    public HashMap<String, String> getItems() {
        return items;
    }

    @Override
    public String getNamespace() {
        return "http://jabber.org/protocol/pubsub#event";
    }

    @Override
    public String toXML() {
        return null;
    }

    public static class Provider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
            final PublicAccountPushMessageExtension extension = new PublicAccountPushMessageExtension();
            // Depth of the event start tag; an end tag at this depth closes the event itself.
            final int initialDepth = parser.getDepth();
            boolean done = false;
            // Empty until an items tag is seen, so an item before any items element is stored with
            // an empty node. An items tag without a node attribute sets it to null.
            String node = "";
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    if (TextUtils.equals(parser.getName(), "items")) {
                        node = parser.getAttributeValue(null, "node");
                        continue;
                    }

                    if (TextUtils.equals(parser.getName(), "item")) {
                        String id = parser.getAttributeValue(null, "id");
                        if (!TextUtils.isEmpty(id)) {
                            extension.addItem(node, id);
                        }
                    }

                } else if (eventType == XmlPullParser.END_TAG) {
                    // Only the first items block is read, since its end tag finishes the loop.
                    if (TextUtils.equals(parser.getName(), "items") || parser.getDepth() == initialDepth) {
                        done = true;
                    }
                }
            }
            return extension;
        }
    }
}
