package standin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server (not the project's code), year-party lottery part: the yearparty.chat-prd.example
 * service that the engine finds by disco (item named "Year 2014 Party", feature
 * http://www.mivaro.com/yearparty/2014#lottery) and sends its "take" to. Each user may take once
 * while the lottery is open: the first take is a result, a second one error 401, and any take
 * while it is closed error 400.
 */
public class LotteryPart {
    public static final String DOMAIN = "yearparty." + StandIn.DOMAIN;
    static final String NS_LOTTERY = "http://www.mivaro.com/yearparty/2014#lottery";

    /** False before the draw opens. */
    public volatile boolean open = true;
    /** Users (bare JIDs) who have taken their draw. */
    public final Set<String> taken = ConcurrentHashMap.newKeySet();

    LotteryPart(StandIn standIn) {
        standIn.xmpp.component(DOMAIN, this::handle, "Year 2014 Party");
    }

    private void handle(XmppStandIn.Session from, Xml stanza) throws Exception {
        if (!"iq".equals(stanza.name) || from == null) {
            return;
        }
        if (stanza.childNs("http://jabber.org/protocol/disco#info") != null) {
            Xml q = new Xml("query", "http://jabber.org/protocol/disco#info");
            q.add(new Xml("identity").attr("category", "component").attr("type", "generic")
                    .attr("name", "Year 2014 Party"));
            q.add(new Xml("feature").attr("var", NS_LOTTERY));
            from.send(XmppStandIn.result(stanza).add(q));
        } else if (stanza.childNs(NS_LOTTERY) != null) {
            if (!open) {
                from.send(error(stanza, "400", "wait", "bad-request"));
            } else if (!taken.add(XmppStandIn.bare(from.jid))) {
                from.send(error(stanza, "401", "auth", "not-authorized"));
            } else {
                from.send(XmppStandIn.result(stanza));
            }
        } else {
            from.send(XmppStandIn.error(stanza, "cancel", "feature-not-implemented"));
        }
    }

    private static Xml error(Xml stanza, String code, String type, String condition) {
        Xml e = XmppStandIn.error(stanza, type, condition);
        e.child("error").attr("code", code);
        return e;
    }
}
