package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in server (not the project's code), chat history part: keeps every chat message the
 * XMPP server routes, for the history endpoints (ServerInterface FIND_SESSIONS, ...).
 */
public class ChatHistoryPart {
    /** One kept message: the stanza as routed and when. */
    public static class Entry {
        public final Xml message;
        public final long time;

        Entry(Xml message, long time) {
            this.message = message;
            this.time = time;
        }
    }

    private final List<Entry> messages = new CopyOnWriteArrayList<Entry>();

    ChatHistoryPart(StandIn standIn) {
        standIn.xmpp.onMessage(m -> {
            if (m.child("body") != null) {
                messages.add(new Entry(m.copy(), System.currentTimeMillis()));
            }
        });
    }

    /** The kept messages between two bare JIDs, oldest first. */
    public List<Entry> between(String jid1, String jid2) {
        List<Entry> out = new ArrayList<Entry>();
        for (Entry e : messages) {
            String from = XmppStandIn.bare(e.message.attr("from"));
            String to = XmppStandIn.bare(e.message.attr("to"));
            if ((jid1.equals(from) && jid2.equals(to)) || (jid2.equals(from) && jid1.equals(to))) {
                out.add(e);
            }
        }
        return out;
    }
}
