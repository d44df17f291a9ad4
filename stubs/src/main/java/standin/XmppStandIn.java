package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in server (not the project's code): a small XMPP server for the app's engine (Smack
 * 3.2.1). No TLS: SASL (PLAIN, and the app's X-SUNING-TOKEN) is offered at once, then resource
 * binding and the session. It keeps who is connected, their presence and the messages waiting
 * for them; routes messages, presences and IQs between connected users; answers ping, disco and
 * the roster itself, and hands IQ namespaces and sub-domains (conference.., pa..) to the parts
 * that register them. A second login with the same full JID ends the first one with a
 * "conflict" stream error, as the app expects when it is logged in elsewhere.
 */
public class XmppStandIn {
    public static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    public static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    /** Answers one IQ; returns the reply stanza, or null when it replied (or chose not to). */
    public interface IqHandler {
        Xml handle(Session from, Xml iq) throws Exception;
    }

    /** Takes every stanza addressed to a sub-domain (a room service, public accounts...). */
    public interface Component {
        void handle(Session from, Xml stanza) throws Exception;
    }

    /** Told of each chat message the server routes (the chat history keeps them). */
    public interface MessageListener {
        void onMessage(Xml message);
    }

    public final String domain;
    private final StandIn standIn;
    private final Map<String, IqHandler> iqHandlers = new ConcurrentHashMap<String, IqHandler>();
    private final Map<String, IqHandler> userIqHandlers = new ConcurrentHashMap<String, IqHandler>();
    private final Map<String, Component> components = new ConcurrentHashMap<String, Component>();
    private final Map<String, String> componentNames = new ConcurrentHashMap<String, String>();
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<MessageListener>();
    /** Bound sessions by full JID. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** By a session's full JID: the strangers (bare JIDs) whose presence it follows (jabber:iq:strangersubscribe). */
    private final Map<String, java.util.Set<String>> strangers = new ConcurrentHashMap<String, java.util.Set<String>>();
    /** Messages to users that were not online, by bare JID. */
    private final Map<String, List<Xml>> offline = new ConcurrentHashMap<String, List<Xml>>();
    private final AtomicLong ids = new AtomicLong();
    private ServerSocket server;

    XmppStandIn(StandIn standIn, String domain) {
        this.standIn = standIn;
        this.domain = domain;
        iq("urn:xmpp:ping", (s, iq) -> result(iq));
        iq("http://jabber.org/protocol/disco#info", (s, iq) -> {
            Xml r = result(iq);
            Xml q = new Xml("query", "http://jabber.org/protocol/disco#info");
            q.add(new Xml("identity").attr("category", "server").attr("type", "im").attr("name", "stand-in"));
            q.add(new Xml("feature").attr("var", "urn:xmpp:ping"));
            for (String ns : iqHandlers.keySet()) {
                q.add(new Xml("feature").attr("var", ns));
            }
            return r.add(q);
        });
        iq("http://jabber.org/protocol/disco#items", (s, iq) -> {
            Xml q = new Xml("query", "http://jabber.org/protocol/disco#items");
            for (String d : components.keySet()) {
                Xml item = new Xml("item").attr("jid", d);
                if (componentNames.containsKey(d)) {
                    item.attr("name", componentNames.get(d));
                }
                q.add(item);
            }
            return result(iq).add(q);
        });
        iq("jabber:iq:roster", (s, iq) -> {
            // A roster set gets no reply here, unlike a server following RFC 6120, which must
            // answer every IQ of type get or set with a result or an error. A get always lists
            // whatever contacts.friendsOf gives, each with subscription "both".
            if (!"get".equals(iq.attr("type"))) {
                return null;
            }
            Xml q = new Xml("query", "jabber:iq:roster");
            for (LoginPart.Account f : standIn.contacts.friendsOf(s.account)) {
                q.add(new Xml("item").attr("jid", f.jid()).attr("name", f.name).attr("subscription", "both"));
            }
            return result(iq).add(q);
        });
        iq("jabber:iq:strangersubscribe", (s, iq) -> {
            // "add" follows the items' presence (their current one is sent at once); "delete" stops
            // following the items, or everyone when none is named
            Xml q = iq.childNs("jabber:iq:strangersubscribe");
            Xml op = q.child("operation");
            java.util.Set<String> followed = strangers.computeIfAbsent(s.jid, k -> ConcurrentHashMap.newKeySet());
            boolean add = op == null || !"delete".equals(op.attr("action"));
            List<String> items = new ArrayList<String>();
            for (Xml item : q.children) {
                if ("item".equals(item.name) && item.attr("username") != null) {
                    items.add(bare(item.attr("username")));
                }
            }
            if (!add && items.isEmpty()) {
                followed.clear();
            }
            for (String stranger : items) {
                if (!add) {
                    followed.remove(stranger);
                    continue;
                }
                followed.add(stranger);
                for (Session o : sessionsOf(stranger)) {
                    if (o.presence != null) {
                        s.send(o.presence.copy().attr("from", o.jid).attr("to", s.jid));
                    }
                }
            }
            return result(iq);
        });
        userIq("jabber:iq:receiverStatus", (s, iq) -> {
            boolean online = false;
            int platforms = 0;
            for (Session o : sessionsOf(bare(iq.attr("to")))) {
                if (o.presence != null) {
                    online = true;
                    platforms |= platformOf(o.presence);
                }
            }
            Xml q = new Xml("query", "jabber:iq:receiverStatus").add(new Xml("presence").text(online ? "1" : "0"));
            if (platforms != 0) {
                q.add(new Xml("platform").text(String.valueOf(platforms)));
            }
            return result(iq).add(q);
        });
    }

    /** The "platform" packet property of a presence as a bit: 1 pc, 2 Android, 4 iOS; 0 when none. */
    static int platformOf(Xml presence) {
        Xml props = presence.child("properties");
        if (props != null) {
            for (Xml p : props.children) {
                if ("platform".equals(p.childText("name"))) {
                    String v = String.valueOf(p.childText("value")).toLowerCase(java.util.Locale.ENGLISH);
                    return v.contains("android") ? 2 : v.contains("ios") || v.contains("iphone") ? 4 : 1;
                }
            }
        }
        return 0;
    }

    /** The server's "receive" receipt (XEP-0079 amp) of a message, with the same id, back to its sender. */
    static Xml receipt(Xml message, String to) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.ENGLISH);
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return new Xml("message").attr("to", to).attr("from", message.attr("to")).attr("id", message.attr("id"))
                .add(new Xml("amp", "http://jabber.org/protocol/amp").attr("status", "notify")
                        .attr("timestamp", f.format(new java.util.Date()))
                        .add(new Xml("rule").attr("condition", "deliver").attr("action", "notify").attr("value", "receive")
                                .add(new Xml("value").text("receive"))));
    }

    /** Registers the handler of IQs to the server whose child has this namespace. */
    public void iq(String namespace, IqHandler h) {
        iqHandlers.put(namespace, h);
    }

    /** Registers the handler of IQs to a user's bare JID that the server answers for the user. */
    public void userIq(String namespace, IqHandler h) {
        userIqHandlers.put(namespace, h);
    }

    /** Registers the handler of every stanza sent to this sub-domain (e.g. conference.chat-prd.example). */
    public void component(String subdomain, Component c) {
        components.put(subdomain, c);
    }

    /** As component(subdomain, c), listed by disco#items under this name. */
    public void component(String subdomain, Component c, String name) {
        componentNames.put(subdomain, name);
        component(subdomain, c);
    }

    public void onMessage(MessageListener l) {
        messageListeners.add(l);
    }

    void start(InetAddress address, int port) throws IOException {
        server = new ServerSocket(port, 50, address);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread reader = new Thread(new Session(socket), "standin-xmpp-session");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "standin-xmpp");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // already closed
        }
        for (Session s : sessions.values()) {
            s.close();
        }
    }

    public static String bare(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    public static String node(String jid) {
        int at = jid == null ? -1 : jid.indexOf('@');
        return at < 0 ? null : jid.substring(0, at);
    }

    public static String domainOf(String jid) {
        String b = bare(jid);
        int at = b.indexOf('@');
        return at < 0 ? b : b.substring(at + 1);
    }

    /** An empty result to this IQ. */
    public static Xml result(Xml iq) {
        Xml r = new Xml("iq").attr("type", "result").attr("id", iq.attr("id"));
        r.attr("to", iq.attr("from")).attr("from", iq.attr("to"));
        return r;
    }

    /** An error reply to this stanza, with the given RFC 6120 condition. */
    public static Xml error(Xml stanza, String type, String condition) {
        Xml r = stanza.copy().attr("type", "error").attr("to", stanza.attr("from")).attr("from", stanza.attr("to"));
        r.add(new Xml("error").attr("type", type).add(new Xml(condition, NS_STANZAS)));
        return r;
    }

    public String newId() {
        return "si" + ids.incrementAndGet();
    }

    /** The bound sessions of a user (bare JID). */
    public List<Session> sessionsOf(String bareJid) {
        List<Session> out = new ArrayList<Session>();
        for (Session s : sessions.values()) {
            if (bareJid.equals(bare(s.jid))) {
                out.add(s);
            }
        }
        return out;
    }

    public boolean isOnline(String bareJid) {
        for (Session s : sessionsOf(bareJid)) {
            if (s.presence != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a stanza by its "to": to a sub-domain's component, to one session (full JID), or to
     * every session of a user (bare JID). A message to a user with no session waits until the
     * user comes online; an IQ to one gets an error back.
     */
    public void route(Session from, Xml stanza) throws Exception {
        String to = stanza.attr("to");
        String toDomain = domainOf(to);
        Component c = components.get(toDomain);
        if (c != null) {
            c.handle(from, stanza);
            return;
        }
        if ("message".equals(stanza.name)) {
            for (MessageListener l : messageListeners) {
                l.onMessage(stanza);
            }
        }
        Session target = sessions.get(to);
        if (target != null) {
            target.send(stanza);
            return;
        }
        // A message to a bare JID goes to every bound session of the user, even one that has sent
        // no presence yet, unlike RFC 6121, where the server delivers it only to available
        // resources of non-negative priority. It waits in offline only when the user has no bound
        // session at all.
        List<Session> targets = sessionsOf(bare(to));
        if (!targets.isEmpty()) {
            for (Session s : targets) {
                s.send(stanza);
            }
        } else if ("message".equals(stanza.name)) {
            offline.computeIfAbsent(bare(to), k -> new CopyOnWriteArrayList<Xml>()).add(stanza);
        } else if ("iq".equals(stanza.name) && from != null
                && ("get".equals(stanza.attr("type")) || "set".equals(stanza.attr("type")))) {
            from.send(error(stanza, "cancel", "service-unavailable"));
        }
    }

    /** Sends a stanza from the server (or a component) to a user, as route does. */
    public void deliver(Xml stanza) {
        try {
            route(null, stanza);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Pushes an IQ set with this child from the server to every session of a user, if the user has one. */
    public void push(String bareJid, Xml child) {
        if (!sessionsOf(bareJid).isEmpty()) {
            deliver(new Xml("iq").attr("type", "set").attr("to", bareJid).attr("id", newId()).attr("from", domain).add(child));
        }
    }

    /** Ends the connected sessions of a user, as a server does when it throws a user out. */
    public void kick(String bareJid, String condition) {
        for (Session s : sessionsOf(bareJid)) {
            s.streamError(condition);
        }
    }

    /** One client connection. */
    public class Session implements Runnable {
        private final Socket socket;
        private Writer out;
        public LoginPart.Account account;
        /** The full JID once bound. */
        public String jid;
        /** The last available presence it sent, or null. */
        public volatile Xml presence;
        private boolean closed;

        Session(Socket socket) {
            this.socket = socket;
        }

        public synchronized void send(Xml stanza) {
            sendRaw(stanza.toString());
        }

        synchronized void sendRaw(String text) {
            if (closed) {
                return;
            }
            try {
                out.write(text);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        synchronized void streamError(String condition) {
            sendRaw("<stream:error><" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
            close();
        }

        void close() {
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
            }
            if (jid != null && sessions.get(jid) == this) {
                sessions.remove(jid);
                if (presence != null) {
                    presence = null;
                    broadcastPresence(new Xml("presence").attr("type", "unavailable"));
                }
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                XmlPullParser p = new MXParser();
                p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                int streamDepth = -1;
                while (!closed) {
                    int e = p.next();
                    if (e == XmlPullParser.START_TAG) {
                        if ("stream".equals(p.getName())) {
                            streamDepth = p.getDepth();
                            openStream();
                        } else if (p.getDepth() == streamDepth + 1) {
                            handle(Xml.read(p));
                        }
                    } else if (e == XmlPullParser.END_TAG && "stream".equals(p.getName())) {
                        sendRaw("</stream:stream>");
                        break;
                    } else if (e == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                }
            } catch (Exception e) {
                // the client went away, or sent what can't be read
            } finally {
                close();
            }
        }

        private void openStream() {
            StringBuilder b = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>");
            b.append("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'")
                    .append(" from='").append(domain).append("' id='").append(newId()).append("' version='1.0'>");
            b.append("<stream:features>");
            if (account == null) {
                b.append("<mechanisms xmlns='" + NS_SASL + "'><mechanism>PLAIN</mechanism>")
                        .append("<mechanism>X-SUNING-TOKEN</mechanism></mechanisms>");
            } else {
                b.append("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>")
                        .append("<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>");
            }
            b.append("</stream:features>");
            sendRaw(b.toString());
        }

        private void handle(Xml x) throws Exception {
            if ("auth".equals(x.name) && NS_SASL.equals(x.ns)) {
                auth(x);
                return;
            }
            if (account == null) {
                streamError("not-authorized");
                return;
            }
            if (jid != null) {
                x.attr("from", jid);
            }
            if ("iq".equals(x.name)) {
                iq(x);
            } else if ("presence".equals(x.name)) {
                presence(x);
                if ("unavailable".equals(x.attr("type")) && x.attr("to") == null) {
                    endStreamSoon();
                }
            } else if ("message".equals(x.name)) {
                if (x.attr("to") != null) {
                    route(this, x);
                    if ("chat".equals(x.attr("type")) && x.child("amp") != null && !components.containsKey(domainOf(x.attr("to")))) {
                        send(receipt(x, jid));
                    }
                }
            }
        }

        /**
         * A client sends an unavailable presence to the server only as it disconnects. Smack 3.2.1
         * may then wait on its reader until the stream ends (its writer can miss the wake-up that
         * sends the closing tag), so the server ends the stream shortly after.
         */
        private void endStreamSoon() {
            Thread t = new Thread(() -> {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                sendRaw("</stream:stream>");
                close();
            }, "standin-xmpp-end");
            t.setDaemon(true);
            t.start();
        }

        private void auth(Xml x) {
            String decoded = "";
            try {
                decoded = new String(Base64.getMimeDecoder().decode(x.text.trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // not base64: fails below
            }
            account = standIn.login.checkXmppLogin(x.attr("mechanism"), decoded);
            if (account != null) {
                sendRaw("<success xmlns='" + NS_SASL + "'/>");
            } else {
                sendRaw("<failure xmlns='" + NS_SASL + "'><not-authorized/></failure>");
            }
        }

        private void iq(Xml iq) throws Exception {
            Xml bind = iq.childNs("urn:ietf:params:xml:ns:xmpp-bind");
            if (bind != null) {
                String resource = bind.childText("resource");
                if (resource == null || resource.isEmpty()) {
                    resource = newId();
                }
                jid = account.jid() + "/" + resource;
                Session old = sessions.put(jid, this);
                if (old != null && old != this) {
                    old.streamError("conflict");
                }
                Xml r = result(iq).attr("to", null);
                send(r.add(new Xml("bind", "urn:ietf:params:xml:ns:xmpp-bind").add(new Xml("jid").text(jid))));
                return;
            }
            if (iq.childNs("urn:ietf:params:xml:ns:xmpp-session") != null) {
                send(result(iq));
                return;
            }
            String to = iq.attr("to");
            String type = iq.attr("type");
            Xml child = iq.children.isEmpty() ? null : iq.children.get(0);
            String ns = child == null ? null : (child.ns == null ? iq.ns : child.ns);
            boolean forUser = to != null && !to.contains("/") && domain.equals(domainOf(to)) && node(to) != null
                    && ns != null && userIqHandlers.containsKey(ns);
            if (to != null && !to.equals(domain) && !to.equals(account.jid()) && !forUser) {
                route(this, iq);
                return;
            }
            if (!"get".equals(type) && !"set".equals(type)) {
                return;
            }
            IqHandler h = ns == null ? null : (forUser ? userIqHandlers : iqHandlers).get(ns);
            if (h == null) {
                send(error(iq, "cancel", "feature-not-implemented"));
                return;
            }
            Xml reply = h.handle(this, iq);
            if (reply != null) {
                send(reply);
            }
        }

        private void presence(Xml p) throws Exception {
            if (p.attr("to") != null) {
                route(this, p);
                return;
            }
            String type = p.attr("type");
            if (type == null || "available".equals(type)) {
                boolean first = presence == null;
                presence = p;
                broadcastPresence(p);
                if (first) {
                    for (LoginPart.Account f : standIn.contacts.friendsOf(account)) {
                        for (Session s : sessionsOf(f.jid())) {
                            if (s.presence != null) {
                                send(s.presence.copy().attr("to", jid));
                            }
                        }
                    }
                    List<Xml> waiting = offline.remove(account.jid());
                    if (waiting != null) {
                        for (Xml m : waiting) {
                            send(m);
                        }
                    }
                }
            } else if ("unavailable".equals(type)) {
                presence = null;
                broadcastPresence(p);
            }
        }

        private void broadcastPresence(Xml p) {
            for (LoginPart.Account f : standIn.contacts.friendsOf(account)) {
                for (Session s : sessionsOf(f.jid())) {
                    s.send(p.copy().attr("from", jid).attr("to", s.jid));
                }
            }
            for (Map.Entry<String, java.util.Set<String>> f : strangers.entrySet()) {
                Session s = sessions.get(f.getKey());
                if (s != null && f.getValue().contains(account.jid())) {
                    s.send(p.copy().attr("from", jid).attr("to", s.jid));
                }
            }
        }
    }
}
