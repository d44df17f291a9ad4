package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in server (not the project's code), public accounts part: the public accounts and their
 * messages (the XMPP pubsub service at pa.chat-prd.example, registered with XmppStandIn.component), and
 * the pampClient HTTP calls that search accounts, show one, list a user's subscriptions and read
 * the messages. publish() sends a new message to every subscriber as a pubsub event.
 */
public class PublicAccountsPart {
    public static final String PA_DOMAIN = "pa." + StandIn.DOMAIN;
    static final String NS_PUBSUB = "http://jabber.org/protocol/pubsub";
    static final String NS_PUBSUB_EVENT = "http://jabber.org/protocol/pubsub#event";
    private static final String PATH = "/pamp/pampClient/";

    /** One public account. */
    public static class Account {
        public final int id;
        public final String jid;
        public final String name;
        public final String desc;
        /** 0: every user must follow it, 1: followed by default, 2: each user chooses. */
        public volatile int subType = 2;
        /** Followers' bare JIDs. */
        public final Set<String> subscribers = ConcurrentHashMap.newKeySet();
        /** Its messages, oldest first. */
        public final List<Msg> messages = new CopyOnWriteArrayList<Msg>();

        Account(int id, String name, String desc) {
            this.id = id;
            this.jid = "pa" + id + "@" + StandIn.DOMAIN;
            this.name = name;
            this.desc = desc;
        }
    }

    /** One published message. */
    public static class Msg {
        public final String id;
        public final String title;
        public final String summary;
        public final String content;
        public final String published;

        Msg(String id, String title, String summary, String content, String published) {
            this.id = id;
            this.title = title;
            this.summary = summary;
            this.content = content;
            this.published = published;
        }
    }

    private final StandIn standIn;
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** Messages each user has not read yet, by bare JID and account JID. */
    private final Map<String, Map<String, Integer>> unread = new ConcurrentHashMap<String, Map<String, Integer>>();
    private final AtomicInteger msgIds = new AtomicInteger(15000);

    PublicAccountsPart(StandIn standIn) {
        this.standIn = standIn;
        add(new Account(10001, "Company News", "News and notices from the company"));
        add(new Account(10002, "IT Help Desk", "Tips and service notices from IT"));
        publish("pa10001@" + StandIn.DOMAIN, "Welcome", "Welcome to the company news account.",
                "<p>Follow this account to get the company's news.</p>");

        standIn.xmpp.component(PA_DOMAIN, this::pubsub);
        HttpStandIn http = standIn.http;
        http.route(PATH + "findPaAccount.do", this::find);
        http.route(PATH + "findPaAccountInfo.do", this::info);
        http.route(PATH + "getPaccountList.do", this::subscribed);
        http.route(PATH + "getHisPubMsg.do", this::history);
        http.route(PATH + "getPubSummary.do", this::summary);
        http.route(PATH + "getPubMsgInfo.do", this::page);
    }

    private void add(Account a) {
        accounts.put(a.jid, a);
    }

    public Account account(String jid) {
        return jid == null ? null : accounts.get(XmppStandIn.bare(jid));
    }

    /** Publishes a message of an account and pushes it to each follower; returns its id. */
    public String publish(String paJid, String title, String summary, String content) {
        Account a = account(paJid);
        Msg m = new Msg(String.valueOf(msgIds.incrementAndGet()), title, summary, content,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        a.messages.add(m);
        for (String user : a.subscribers) {
            unread.computeIfAbsent(user, k -> new ConcurrentHashMap<String, Integer>()).merge(a.jid, 1, Integer::sum);
            Xml items = new Xml("items").attr("node", a.jid).add(new Xml("item").attr("id", m.id));
            standIn.xmpp.deliver(new Xml("message").attr("from", PA_DOMAIN).attr("to", user)
                    .attr("id", standIn.xmpp.newId()).add(new Xml("event", NS_PUBSUB_EVENT).add(items)));
        }
        return m.id;
    }

    /** The pubsub service: subscribe, unsubscribe and unread counts. */
    private void pubsub(XmppStandIn.Session from, Xml stanza) throws Exception {
        if (!"iq".equals(stanza.name) || from == null) {
            return;
        }
        Xml ps = stanza.childNs(NS_PUBSUB);
        String user = XmppStandIn.bare(from.jid);
        if (ps == null) {
            from.send(XmppStandIn.error(stanza, "cancel", "feature-not-implemented"));
            return;
        }
        Xml reply = XmppStandIn.result(stanza);
        if (ps.child("subscribe") != null) {
            Account a = account(ps.child("subscribe").attr("node"));
            if (a == null) {
                from.send(XmppStandIn.error(stanza, "cancel", "item-not-found"));
                return;
            }
            a.subscribers.add(user);
            reply.add(new Xml("pubsub", NS_PUBSUB).add(new Xml("subscription").attr("node", a.jid)
                    .attr("jid", user).attr("subscription", "subscribed")));
        } else if (ps.child("unsubscribe") != null) {
            Account a = account(ps.child("unsubscribe").attr("node"));
            if (a == null) {
                from.send(XmppStandIn.error(stanza, "cancel", "item-not-found"));
                return;
            }
            a.subscribers.remove(user);
            Map<String, Integer> counts = unread.get(user);
            if (counts != null) {
                counts.remove(a.jid);
            }
        } else if (ps.child("unread") != null) {
            Xml out = new Xml("pubsub", NS_PUBSUB);
            Map<String, Integer> counts = unread.get(user);
            if (counts != null) {
                for (Map.Entry<String, Integer> e : counts.entrySet()) {
                    out.add(new Xml("item").attr("node", e.getKey()).attr("count", String.valueOf(e.getValue())));
                }
            }
            reply.add(out);
        } else {
            from.send(XmppStandIn.error(stanza, "cancel", "feature-not-implemented"));
            return;
        }
        from.send(reply);
    }

    private Map<String, Object> brief(Account a, String user) {
        return Json.obj("jid", a.jid, "id", a.id, "name", a.name, "desc", a.desc, "photo", "",
                "type", 1, "sub_type", a.subType, "subscriber", a.subscribers.size(),
                "subscription", a.subscribers.contains(user) ? "SUBSCRIBED" : "UNSUBSCRIBED");
    }

    private static String user(HttpStandIn.Request r) {
        String u = r.param("userJid");
        return u == null ? null : XmppStandIn.bare(u);
    }

    /**
     * Accounts whose name holds accName (all for an empty one), one page of pageRows; toPage counts
     * from 0, as PASearchActivity sends it.
     */
    private void find(HttpStandIn.Request r) {
        String key = r.param("accName", "");
        int rows = r.intParam("pageRows", 10);
        int page = r.intParam("toPage", 0);
        List<Account> found = new ArrayList<Account>();
        for (Account a : accounts.values()) {
            if (a.name.contains(key)) {
                found.add(a);
            }
        }
        found.sort((x, y) -> x.id - y.id);
        List<Object> data = new ArrayList<Object>();
        for (int i = page * rows; i >= 0 && i < found.size() && i < (page + 1) * rows; i++) {
            data.add(brief(found.get(i), user(r)));
        }
        r.json(Json.obj("code", 0, "desc", "", "count", found.size(), "data", data));
    }

    private void info(HttpStandIn.Request r) {
        Account a = account(r.param("paJid"));
        if (a == null) {
            r.json(Json.obj("code", 1, "desc", "no such account"));
            return;
        }
        Map<String, Object> data = brief(a, user(r));
        data.put("bgimg", "");
        r.json(Json.obj("code", 0, "desc", "", "data", data));
    }

    private void subscribed(HttpStandIn.Request r) {
        List<Object> data = new ArrayList<Object>();
        for (Account a : accounts.values()) {
            if (a.subscribers.contains(user(r))) {
                data.add(brief(a, user(r)));
            }
        }
        r.json(Json.obj("code", 0, "desc", "", "data", data));
    }

    /** Newest first, count of them, older than endTime when it is given. */
    private void history(HttpStandIn.Request r) {
        Account a = account(r.param("paJid"));
        String end = r.param("endTime");
        int count = r.intParam("count", 10);
        List<Object> data = new ArrayList<Object>();
        if (a != null) {
            for (int i = a.messages.size() - 1; i >= 0 && data.size() < count; i--) {
                Msg m = a.messages.get(i);
                if (end == null || end.isEmpty() || m.published.compareTo(end) < 0) {
                    data.add(Json.obj("id", m.id, "title", m.title, "summary", m.summary, "cover", "",
                            "published", m.published));
                }
            }
            Map<String, Integer> counts = unread.get(user(r));
            if (counts != null) {
                counts.remove(a.jid);
            }
        }
        r.json(Json.obj("code", 0, "desc", "", "data", data));
    }

    private Msg message(String paJid, String msgId) {
        Account a = account(paJid);
        if (a != null) {
            for (Msg m : a.messages) {
                if (m.id.equals(msgId)) {
                    return m;
                }
            }
        }
        return null;
    }

    private void summary(HttpStandIn.Request r) {
        Msg m = message(r.param("paJid"), r.param("msgId"));
        if (m == null) {
            r.json(Json.obj("code", 1, "desc", "no such message"));
            return;
        }
        r.json(Json.obj("code", 0, "desc", "", "data", Json.obj("id", m.id, "title", m.title,
                "summary", m.summary, "img", "", "published", m.published, "coverfn", "", "cover", "")));
    }

    /** The message as a web page (PAMsgDetailActivity's WebView). */
    private void page(HttpStandIn.Request r) {
        Msg m = message(r.param("paJid"), r.param("msgId"));
        if (m == null) {
            r.status(404);
            r.text("text/html;charset=UTF-8", "<html><body>No such message</body></html>");
            return;
        }
        r.text("text/html;charset=UTF-8", "<html><head><title>" + Xml.escape(m.title) + "</title></head><body><h1>"
                + Xml.escape(m.title) + "</h1><p>" + m.published + "</p>" + m.content + "</body></html>");
    }
}
