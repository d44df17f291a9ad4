package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in server (not the project's code), chat history part: keeps every chat message the
 * XMPP server routes, for the history endpoints (ServerInterface FIND_SESSIONS, ...): a user's
 * page of a session (one-to-one, or a group's copies to the user), the user's recent sessions,
 * and clearing a session for the user.
 * It also keeps each account's muted chats and groups (GET_SHIELD_MEMBERS, SET_PUSH_CONFIG).
 */
public class ChatHistoryPart {
    private static final String PATH = "/eimserver/chatmessage/";
    /** The times the app sends and reads (MessageUtils/MessageData.convertGmtTimesamp). */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /** One kept message: the stanza as routed and when. */
    public static class Entry {
        public final Xml message;
        public final long time;

        Entry(Xml message, long time) {
            this.message = message;
            this.time = time;
        }
    }

    private final StandIn standIn;
    private final List<Entry> messages = new CopyOnWriteArrayList<Entry>();
    /** Per account and peer ("me|peer" bare JIDs): the history is cleared up to this time. */
    private final Map<String, Long> clearedUpTo = new ConcurrentHashMap<String, Long>();
    /** Per account: the ids of single messages it deleted from its history. */
    private final Map<String, Set<String>> deletedIds = new ConcurrentHashMap<String, Set<String>>();
    /** Per account and peer ("me|peer"): the session left the recent list at this time. */
    private final Map<String, Long> removedFromRecent = new ConcurrentHashMap<String, Long>();
    /** Per account: the muted user and room nodes. */
    private final Map<String, Set<String>> shielded = new ConcurrentHashMap<String, Set<String>>();
    private long lastTime;

    ChatHistoryPart(StandIn standIn) {
        this.standIn = standIn;
        standIn.xmpp.onMessage(m -> {
            if (m.child("body") != null) {
                messages.add(new Entry(m.copy(), nextTime()));
            }
        });
        standIn.http.route(PATH + "findSessions.do", this::findSessions);
        standIn.http.route(PATH + "deleteSession.do", this::deleteSession);
        standIn.http.route(PATH + "findRecentRoster.do", this::recentRoster);
        standIn.http.route(PATH + "deleteSessionById.do", this::deleteById);
        standIn.http.route(PATH + "deleteRecentRoster.do", this::deleteRecentRoster);
        standIn.http.route(PATH + "findSessionById.do", this::findSessionById);
        standIn.http.route("/eimserver/im/getShieldedMembers.do", this::shieldedMembers);
        standIn.http.route("/eimserver/im/setPushConfig.do", this::setPushConfig);
    }

    /** Now, kept apart from the last kept message's time so that pages split cleanly. */
    private synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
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

    /** The messages of a session as this account sees it (after its clearing), oldest first. */
    public List<Entry> historyOf(LoginPart.Account me, String peer) {
        long cleared = clearedUpTo.getOrDefault(me.jid() + "|" + peer, Long.MIN_VALUE);
        List<Entry> out = between(me.jid(), peer);
        out.removeIf(e -> e.time <= cleared);
        Set<String> deleted = deletedIds.getOrDefault(me.jid(), Collections.<String>emptySet());
        out.removeIf(e -> deleted.contains(e.message.attr("id")));
        return out;
    }

    /** The peer of a session: the room of a group (type 1), else from "myNode_peerNode"; or null. */
    private static String peerOf(String type, String sessionId) {
        if (sessionId != null && "1".equals(type)) {
            return sessionId.contains("@") ? XmppStandIn.bare(sessionId) : sessionId + "@" + GroupsPart.ROOM_DOMAIN;
        }
        int sep = sessionId == null ? -1 : sessionId.indexOf('_');
        return sep < 0 ? null : sessionId.substring(sep + 1) + "@" + StandIn.DOMAIN;
    }

    /** The sender's bare JID: a room's copy comes from room/nick, the nick naming the sender (GroupsPart.nick). */
    private static String senderOf(Xml message) {
        String from = message.attr("from");
        if (XmppStandIn.domainOf(from).equals(GroupsPart.ROOM_DOMAIN) && from.indexOf('/') > 0) {
            return new String(Base64.getUrlDecoder().decode(from.substring(from.indexOf('/') + 1)), StandardCharsets.UTF_8);
        }
        return XmppStandIn.bare(from);
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    /**
     * FIND_SESSIONS: type (0 one-to-one, 1 group), sessionId, count and an optional time: the
     * count messages before the time (newest first), or with forward=true after it (oldest first).
     */
    private void findSessions(HttpStandIn.Request r) throws Exception {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        String peer = peerOf(r.param("type"), r.param("sessionId"));
        List<Entry> all = peer != null ? historyOf(me, peer) : new ArrayList<Entry>();
        boolean forward = "true".equals(r.param("forward"));
        String time = r.param("time");
        long at = time == null ? Long.MAX_VALUE : format().parse(time).getTime();
        List<Entry> page = new ArrayList<Entry>();
        for (Entry e : all) {
            if (forward ? e.time > at : e.time < at) {
                page.add(e);
            }
        }
        if (!forward) {
            Collections.reverse(page);
        }
        page = page.subList(0, Math.min(page.size(), r.intParam("count", 20)));
        List<Object> out = new ArrayList<Object>();
        for (Entry e : page) {
            String from = senderOf(e.message);
            LoginPart.Account sender = standIn.login.account(from);
            out.add(Json.obj("msgid", e.message.attr("id"), "from", from,
                    "nickname", sender == null ? XmppStandIn.node(from) : sender.name,
                    "msgtime", format().format(new Date(e.time)), "status", "arrive",
                    "xmlnode", e.message.toString()));
        }
        r.json(Json.obj("code", 0, "data", Json.obj("messages", out)));
    }

    /** DELETE_HISTORY_SESSION: clears a session up to the time, for this account only. */
    private void deleteSession(HttpStandIn.Request r) throws Exception {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        String peer = peerOf(r.param("type"), r.param("sessionId"));
        String time = r.param("time");
        if (peer == null || time == null) {
            r.json(Json.obj("code", 2));
            return;
        }
        clearedUpTo.merge(me.jid() + "|" + peer, format().parse(time).getTime(), Math::max);
        r.json(Json.obj("code", 0));
    }

    /** DELETE_HISTORY_SESSION_BY_ID: drops single messages (msgIds joined by '_') from this account's history. */
    private void deleteById(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        if (r.param("msgIds") == null) {
            r.json(Json.obj("code", 2));
            return;
        }
        deletedIds.computeIfAbsent(me.jid(), k -> ConcurrentHashMap.newKeySet())
                .addAll(Arrays.asList(r.param("msgIds").split("_")));
        r.json(Json.obj("code", 0));
    }

    /**
     * FIND_RECENT_ROSTER: the peers (users and rooms) of this account's sessions as it sees them,
     * the latest first, each with its name, photo and last message's id.
     */
    private void recentRoster(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        Map<String, Entry> last = new LinkedHashMap<String, Entry>();
        for (Entry e : messages) {
            String from = XmppStandIn.bare(e.message.attr("from"));
            String to = XmppStandIn.bare(e.message.attr("to"));
            String peer = me.jid().equals(from) ? to : me.jid().equals(to) ? from : null;
            if (peer != null && e.time > clearedUpTo.getOrDefault(me.jid() + "|" + peer, Long.MIN_VALUE)
                    && e.time > removedFromRecent.getOrDefault(me.jid() + "|" + peer, Long.MIN_VALUE)) {
                last.remove(peer);
                last.put(peer, e);
            }
        }
        List<String> peers = new ArrayList<String>(last.keySet());
        Collections.reverse(peers);
        List<Object> out = new ArrayList<Object>();
        for (String peer : peers.subList(0, Math.min(peers.size(), r.intParam("count", 20)))) {
            LoginPart.Account a = standIn.login.account(peer);
            GroupsPart.Room room = standIn.groups.room(peer);
            out.add(Json.obj("roster", peer, "name", a != null ? a.name : room != null ? room.subject : XmppStandIn.node(peer),
                    "photo", a == null ? "" : a.card.get("photoname"), "lastmsgid", last.get(peer).message.attr("id")));
        }
        r.json(Json.obj("code", 0, "data", Json.obj("recentRoster", out)));
    }

    /** DELETE_LATEST_CONTACT_BY_JID: the session leaves this account's recent list until a newer message. */
    private void deleteRecentRoster(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        String peer = peerOf(r.param("type"), r.param("sessionId"));
        if (peer == null) {
            r.json(Json.obj("code", 2));
            return;
        }
        removedFromRecent.put(me.jid() + "|" + peer, nextTime());
        r.json(Json.obj("code", 0));
    }

    /** FIND_SESSION_BY_ID: the kept messages of a session with these ids (msgIds), each with its time. */
    private void findSessionById(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        String peer = peerOf(r.param("type"), r.param("sessionId"));
        List<String> ids = Arrays.asList(r.param("msgIds", "").split("_"));
        List<Object> out = new ArrayList<Object>();
        for (Entry e : peer == null ? new ArrayList<Entry>() : historyOf(me, peer)) {
            if (ids.contains(e.message.attr("id"))) {
                out.add(Json.obj("msgid", e.message.attr("id"), "msgtime", format().format(new Date(e.time))));
            }
        }
        r.json(Json.obj("code", 0, "data", Json.obj("messages", out)));
    }

    /** The nodes of the users and rooms this account muted. */
    public Set<String> shieldedBy(LoginPart.Account a) {
        return shielded.computeIfAbsent(a.jid(), k -> ConcurrentHashMap.newKeySet());
    }

    /** GET_SHIELD_MEMBERS: the muted user ids and room ids. */
    private void shieldedMembers(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        List<String> uids = new ArrayList<String>();
        List<String> rooms = new ArrayList<String>();
        for (String node : shieldedBy(me)) {
            (standIn.groups.room(node + "@" + GroupsPart.ROOM_DOMAIN) != null ? rooms : uids).add(node);
        }
        r.json(Json.obj("code", 0, "data", Json.obj("uid", uids, "roomId", rooms)));
    }

    /** SET_PUSH_CONFIG: fromId (a user or room node), operate 1 mutes it, 0 unmutes. */
    private void setPushConfig(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        String node = r.param("fromId", "");
        String operate = r.param("operate", "");
        if (node.isEmpty() || !(operate.equals("0") || operate.equals("1"))) {
            r.json(Json.obj("code", 2));
            return;
        }
        if (operate.equals("1")) {
            shieldedBy(me).add(node);
        } else {
            shieldedBy(me).remove(node);
        }
        r.json(Json.obj("code", 0));
    }
}
