/*
 * Keeps group rooms in memory and answers both the room service's XMPP stanzas and the HTTP
 * endpoints for room notices and shared files. Incoming stanzas pass through handle, which looks
 * up the room by the bare "to" JID and hands off to iq, presence or message. A presence to an
 * unknown room creates it, with the sender as owner and only member; other users enter only
 * through invites carried in room messages. Members are stored as bare JIDs, and each HTTP call
 * first needs a logged-in user and then membership of the named room, answering code 1 otherwise.
 * Unique room names, notice ids and shared-file ids all draw from the one nextRoom counter, so no
 * two of them repeat. The nick in a room JID is the URL-safe Base64 of the member's bare JID, and
 * kick requests decode it back.
 */
package standin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in server (not the project's code), groups part: the group rooms (the XMPP room service
 * at conference.chat-prd.example, registered with XmppStandIn.component) and the group endpoints
 * (ServerInterface FIND_PBS, GET_GROUP_SHARE_FILE, ...).
 *
 * A room keeps its subject, owner, members (everyone invited stays a member until kicked or
 * gone), type and creation time. The app's room calls: a unique room name (muc#unique), the
 * creating presence (status 201), the owner form and its submit, room info (disco#info with a
 * data form), members (disco#items, "getMembers"), the rooms of a user (disco#items to the
 * service), invites (muc#user invite; the invitee gets an invite message and every member a
 * 105 presence), joins, kick and leave (muc#admin role none: 307 presences), transfer of the
 * owner (muc#admin action transfer: a message with property action=transfer), destroy
 * (muc#owner destroy: a presence with destroy), subject changes and group messages (sent to
 * every member, with an amp "receive" receipt to the sender) and the room type ("roomtype" IQ:
 * a headline message to the user).
 */
public class GroupsPart {
    public static final String ROOM_DOMAIN = "conference." + StandIn.DOMAIN;
    static final String NS_MUC = "http://jabber.org/protocol/muc";
    static final String NS_USER = NS_MUC + "#user";
    static final String NS_OWNER = NS_MUC + "#owner";
    static final String NS_ADMIN = NS_MUC + "#admin";
    static final String NS_PROPS = "http://www.jivesoftware.com/xmlns/xmpp/properties";

    /** One group room. */
    public static class Room {
        public final String jid;
        public volatile String subject = "";
        public volatile String owner;
        public volatile String type = "";
        public final long created = System.currentTimeMillis();
        /** Members' bare JIDs, in joining order. */
        public final List<String> members = new java.util.concurrent.CopyOnWriteArrayList<String>();

        Room(String jid, String owner) {
            this.jid = jid;
            this.owner = owner;
            members.add(owner);
        }
    }

    private final StandIn standIn;
    private final Map<String, Room> rooms = new ConcurrentHashMap<String, Room>();
    private final AtomicLong nextRoom = new AtomicLong(1000);

    GroupsPart(StandIn standIn) {
        this.standIn = standIn;
        standIn.xmpp.component(ROOM_DOMAIN, this::handle);
        standIn.http.route("/eimserver/mucNotice/findByTime.do", this::findNotices);
        standIn.http.route("/eimserver/mucNotice/send.do", this::sendNotice);
        standIn.http.route("/eimserver/mucNotice/edit.do", this::editNotice);
        standIn.http.route("/eimserver/mucNotice/delete.do", this::deleteNotice);
        standIn.http.route("/eimserver/groupshare/share", this::shareFile);
        standIn.http.route("/eimserver/groupshare/getfile", this::sharedFiles);
        standIn.http.route("/eimserver/groupshare/deletefile", this::deleteSharedFile);
    }

    /** A file shared in a room: its name, size and the cloud download id the uploader got. */
    public static class SharedFile {
        public final String id;
        public final String room;
        public final String sender;
        public final String name;
        public final long size;
        public final String downId;
        public final long created = System.currentTimeMillis();

        SharedFile(String id, String room, String sender, String name, long size, String downId) {
            this.id = id;
            this.room = room;
            this.sender = sender;
            this.name = name;
            this.size = size;
            this.downId = downId;
        }
    }

    /** Shared files, newest first. */
    private final List<SharedFile> sharedFiles = new java.util.concurrent.CopyOnWriteArrayList<SharedFile>();

    /** The room "groupid" names (node or JID) when the caller is a member, else null after an error answer. */
    private Room memberRoomOf(HttpStandIn.Request r, LoginPart.Account me) {
        Room room = room(roomNode(r.param("groupid", "")) + "@" + ROOM_DOMAIN);
        if (room == null || !room.members.contains(me.jid())) {
            r.json(Json.obj("code", 1));
            return null;
        }
        return room;
    }

    private void shareFile(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        Room room = me == null ? null : memberRoomOf(r, me);
        if (room == null) {
            return;
        }
        long size;
        try {
            size = Long.parseLong(r.param("filesize", "0"));
        } catch (NumberFormatException e) {
            size = 0;
        }
        sharedFiles.add(0, new SharedFile("f" + nextRoom.incrementAndGet(), room.jid, me.jid(), r.param("filename", ""), size,
                r.param("filedownid", "")));
        r.json(Json.obj("code", 0));
    }

    /** A room's shared files, page "index" (from 1) of "page" files. */
    private void sharedFiles(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        Room room = me == null ? null : memberRoomOf(r, me);
        if (room == null) {
            return;
        }
        List<SharedFile> files = new ArrayList<SharedFile>();
        long total = 0;
        for (SharedFile f : sharedFiles) {
            if (f.room.equals(room.jid)) {
                files.add(f);
                total += f.size;
            }
        }
        int perPage = Math.max(1, r.intParam("page", 10));
        int from = (Math.max(1, r.intParam("index", 1)) - 1) * perPage;
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.ENGLISH);
        List<Object> data = new ArrayList<Object>();
        for (int i = from; i < files.size() && i < from + perPage; i++) {
            SharedFile f = files.get(i);
            data.add(Json.obj("fileid", f.id, "nickname", nameOf(f.sender), "sender", XmppStandIn.node(f.sender),
                    "size", String.valueOf(f.size), "createtime", day.format(new java.util.Date(f.created)),
                    "filename", f.name, "filedownid", f.downId));
        }
        r.json(Json.obj("code", 0, "totalsize", String.valueOf(total),
                "pagecounts", String.valueOf((files.size() + perPage - 1) / perPage), "data", data));
    }

    /** Deletes a shared file ("fileid"), for its sender or the room owner. */
    private void deleteSharedFile(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        for (SharedFile f : sharedFiles) {
            Room room = room(f.room);
            if (f.id.equals(r.param("fileid")) && (f.sender.equals(me.jid()) || (room != null && me.jid().equals(room.owner)))) {
                sharedFiles.remove(f);
                r.json(Json.obj("code", 0));
                return;
            }
        }
        r.json(Json.obj("code", 1));
    }

    /** A room notice; content is the app's own JSON text (content and subject). */
    public static class Notice {
        public final String nid;
        public final String from;
        public volatile String content;
        public final long created = System.currentTimeMillis();
        public volatile long updated = created;

        Notice(String nid, String from, String content) {
            this.nid = nid;
            this.from = from;
            this.content = content;
        }
    }

    /** Notices by room node, newest first. */
    private final Map<String, List<Notice>> notices = new ConcurrentHashMap<String, List<Notice>>();

    private static String roomNode(String roomId) {
        int at = roomId == null ? -1 : roomId.indexOf('@');
        return at < 0 ? roomId : roomId.substring(0, at);
    }

    /** The room named by "roomId" (its node or JID) if the caller is a member, else null after an error answer. */
    private Room memberRoom(HttpStandIn.Request r, LoginPart.Account me) {
        Room room = room(roomNode(r.param("roomId", "")) + "@" + ROOM_DOMAIN);
        if (room == null || !room.members.contains(me.jid())) {
            r.json(Json.obj("code", 1));
            return null;
        }
        return room;
    }

    private static String gmt(long t) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.ENGLISH);
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return f.format(new java.util.Date(t));
    }

    private void findNotices(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        Room room = me == null ? null : memberRoom(r, me);
        if (room == null) {
            return;
        }
        List<Object> data = new ArrayList<Object>();
        for (Notice n : notices.getOrDefault(XmppStandIn.node(room.jid), new ArrayList<Notice>())) {
            data.add(Json.obj("nid", n.nid, "from", XmppStandIn.node(n.from), "roomid", XmppStandIn.node(room.jid),
                    "updatetime", gmt(n.updated), "createtime", gmt(n.created), "content", n.content));
        }
        r.json(Json.obj("code", 0, "data", data));
    }

    private void sendNotice(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        Room room = me == null ? null : memberRoom(r, me);
        if (room == null) {
            return;
        }
        Notice n = new Notice("n" + nextRoom.incrementAndGet(), me.jid(), r.param("content", "").trim());
        notices.computeIfAbsent(XmppStandIn.node(room.jid), k -> new java.util.concurrent.CopyOnWriteArrayList<Notice>()).add(0, n);
        r.json(Json.obj("code", 0, "nid", n.nid));
    }

    private void editNotice(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        Room room = me == null ? null : memberRoom(r, me);
        if (room == null) {
            return;
        }
        for (Notice n : notices.getOrDefault(XmppStandIn.node(room.jid), new ArrayList<Notice>())) {
            if (n.nid.equals(r.param("nid"))) {
                n.content = r.param("content", "").trim();
                n.updated = System.currentTimeMillis();
                r.json(Json.obj("code", 0));
                return;
            }
        }
        r.json(Json.obj("code", 1));
    }

    /** Deletes the notices "nids" (comma separated). */
    private void deleteNotice(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        Room room = me == null ? null : memberRoom(r, me);
        if (room == null) {
            return;
        }
        List<String> ids = HttpStandIn.split(r.param("nids", ""), ",");
        List<Notice> list = notices.getOrDefault(XmppStandIn.node(room.jid), new ArrayList<Notice>());
        boolean found = list.removeIf(n -> ids.contains(n.nid));
        r.json(Json.obj("code", found ? 0 : 1));
    }

    public Room room(String jid) {
        return jid == null ? null : rooms.get(XmppStandIn.bare(jid));
    }

    /** The rooms a user is a member of. */
    public List<Room> roomsOf(String bareJid) {
        List<Room> out = new ArrayList<Room>();
        for (Room r : rooms.values()) {
            if (r.members.contains(bareJid)) {
                out.add(r);
            }
        }
        return out;
    }

    static String nick(String bareJid) {
        return Base64.getUrlEncoder().encodeToString(bareJid.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private String nameOf(String bareJid) {
        LoginPart.Account a = standIn.login.account(bareJid);
        return a == null ? XmppStandIn.node(bareJid) : a.name;
    }

    private String photoOf(String bareJid) {
        LoginPart.Account a = standIn.login.account(bareJid);
        String photo = a == null ? "" : a.card.get("photoname");
        return (photo == null || photo.isEmpty() ? "0," : "1,") + (photo == null ? "" : photo);
    }

    private static Xml props(Object... kv) {
        Xml p = new Xml("properties", NS_PROPS);
        for (int i = 0; i < kv.length; i += 2) {
            p.add(new Xml("property").add(new Xml("name").text((String) kv[i]))
                    .add(new Xml("value").attr("type", "string").text((String) kv[i + 1])));
        }
        return p;
    }

    private void handle(XmppStandIn.Session from, Xml stanza) throws Exception {
        String sender = from == null ? null : XmppStandIn.bare(from.jid);
        Room room = room(stanza.attr("to"));
        if ("iq".equals(stanza.name)) {
            iq(from, sender, room, stanza);
        } else if ("presence".equals(stanza.name)) {
            presence(from, sender, room, stanza);
        } else if ("message".equals(stanza.name) && room != null) {
            message(from, sender, room, stanza);
        }
    }

    private void iq(XmppStandIn.Session from, String sender, Room room, Xml iq) {
        Xml q = iq.children.isEmpty() ? null : iq.children.get(0);
        String ns = q == null ? null : (q.ns == null ? iq.ns : q.ns);
        String to = iq.attr("to");
        boolean set = "set".equals(iq.attr("type"));
        if (ROOM_DOMAIN.equals(to)) {
            if ((NS_MUC + "#unique").equals(ns)) {
                from.send(XmppStandIn.result(iq).add(new Xml("unique", NS_MUC + "#unique").text("g" + nextRoom.incrementAndGet())));
            } else if ("http://jabber.org/protocol/disco#items".equals(ns)) {
                Xml items = new Xml("query", ns);
                for (Room r : roomsOf(sender)) {
                    items.add(new Xml("item").attr("jid", r.jid).attr("name", r.subject));
                }
                from.send(XmppStandIn.result(iq).add(items));
            } else {
                from.send(XmppStandIn.error(iq, "cancel", "feature-not-implemented"));
            }
            return;
        }
        if (room == null) {
            Xml err = XmppStandIn.error(iq, "cancel", "item-not-found");
            err.child("error").attr("code", "404");
            from.send(err);
            return;
        }
        boolean member = room.members.contains(sender);
        if ("http://jabber.org/protocol/disco#info".equals(ns)) {
            Xml x = new Xml("x", "jabber:x:data").attr("type", "result");
            x.add(field("muc#roominfo_subject", room.subject));
            x.add(field("muc#roominfo_sum", String.valueOf(room.members.size())));
            x.add(field("muc#roomconfig_roomowners", room.owner));
            x.add(field("x-muc#roominfo_creationdate", String.valueOf(room.created)));
            x.add(field("muc#roominfo_roomtype", room.type));
            x.add(field("muc#userexsit", member ? "1" : "0"));
            from.send(XmppStandIn.result(iq).add(new Xml("query", ns).add(x)));
        } else if ("http://jabber.org/protocol/disco#items".equals(ns)) {
            Xml items = new Xml("query", ns);
            for (String m : room.members) {
                items.add(new Xml("item").attr("jid", m).attr("name", nameOf(m)).add(new Xml("PHOTO").text(photoOf(m))));
            }
            from.send(XmppStandIn.result(iq).add(items));
        } else if (NS_OWNER.equals(ns)) {
            if (!sender.equals(room.owner)) {
                from.send(XmppStandIn.error(iq, "auth", "forbidden"));
                return;
            }
            Xml destroy = q.child("destroy");
            if (destroy != null) {
                for (String m : room.members) {
                    Xml x = new Xml("x", NS_USER).add(new Xml("item").attr("affiliation", "none").attr("role", "none"))
                            .add(new Xml("destroy").attr("jid", room.jid));
                    standIn.xmpp.deliver(new Xml("presence").attr("type", "unavailable").attr("to", m)
                            .attr("from", room.jid + "/" + nick(m)).add(x));
                }
                rooms.remove(room.jid);
                from.send(XmppStandIn.result(iq));
            } else if (set) {
                from.send(XmppStandIn.result(iq));
            } else {
                from.send(XmppStandIn.result(iq).add(new Xml("query", NS_OWNER).add(new Xml("x", "jabber:x:data").attr("type", "form"))));
            }
        } else if (NS_ADMIN.equals(ns) && q.child("item") != null) {
            Xml item = q.child("item");
            if ("transfer".equals(item.attr("action"))) {
                String newOwner = XmppStandIn.bare(item.attr("jid"));
                if (!sender.equals(room.owner) || !room.members.contains(newOwner)) {
                    from.send(XmppStandIn.error(iq, "auth", "forbidden"));
                    return;
                }
                room.owner = newOwner;
                for (String m : room.members) {
                    standIn.xmpp.deliver(new Xml("message").attr("to", m).attr("from", room.jid).attr("id", standIn.xmpp.newId())
                            .add(new Xml("x", NS_USER).add(new Xml("item").attr("jid", newOwner).attr("affiliation", "owner")))
                            .add(props("action", "transfer", "nickName", nameOf(newOwner), "initiatorName", nameOf(sender))));
                }
                from.send(XmppStandIn.result(iq));
                return;
            }
            String gone = new String(Base64.getUrlDecoder().decode(item.attr("nick")), java.nio.charset.StandardCharsets.UTF_8);
            boolean self = gone.equals(sender);
            if (!member || !room.members.contains(gone) || (!self && !sender.equals(room.owner))) {
                from.send(XmppStandIn.error(iq, "auth", "forbidden"));
                return;
            }
            for (String m : room.members) {
                Xml x = new Xml("x", NS_USER).add(new Xml("item").attr("affiliation", "none").attr("role", "none")
                        .add(new Xml("actor").attr("jid", sender))).add(new Xml("status").attr("code", "307"));
                standIn.xmpp.deliver(new Xml("presence").attr("type", "unavailable").attr("to", m)
                        .attr("from", room.jid + "/" + nick(gone)).add(x).add(props("actorName", nameOf(sender))));
            }
            room.members.remove(gone);
            from.send(XmppStandIn.result(iq));
        } else if ("roomtype".equals(ns)) {
            String type = q.child("roomId") == null ? "" : q.child("roomId").attr("type");
            room.type = type == null ? "" : type;
            from.send(XmppStandIn.result(iq));
            standIn.xmpp.deliver(new Xml("message").attr("type", "headline").attr("to", sender).attr("from", ROOM_DOMAIN)
                    .add(new Xml("subject").text(room.jid)).add(props("groupType", room.type)));
        } else {
            from.send(XmppStandIn.error(iq, "cancel", "feature-not-implemented"));
        }
    }

    private static Xml field(String var, String value) {
        return new Xml("field").attr("var", var).add(new Xml("value").text(value == null ? "" : value));
    }

    /** A presence about a member joining (status 105, or 201 for the creator) to one user. */
    private Xml joined(Room room, String who, String to, String code, String inviter) {
        Xml x = new Xml("x", NS_USER);
        x.add(new Xml("item").attr("affiliation", who.equals(room.owner) ? "owner" : "member")
                .attr("role", who.equals(room.owner) ? "moderator" : "participant").attr("jid", who));
        if (inviter != null) {
            x.add(new Xml("invite").attr("from", inviter));
        }
        x.add(new Xml("status").attr("code", code));
        return new Xml("presence").attr("to", to).attr("from", room.jid + "/" + nick(who)).add(x)
                .add(props("name", nameOf(who), "photo", photoOf(who), "inviterName", inviter == null ? "" : nameOf(inviter)));
    }

    private void presence(XmppStandIn.Session from, String sender, Room room, Xml p) {
        String to = p.attr("to");
        if ("unavailable".equals(p.attr("type")) || to == null || !to.contains("/")) {
            return;
        }
        if (room == null) {
            room = new Room(XmppStandIn.bare(to), sender);
            rooms.put(room.jid, room);
            from.send(joined(room, sender, from.jid, "201", null));
            return;
        }
        if (!room.members.contains(sender)) {
            from.send(new Xml("presence").attr("type", "error").attr("to", from.jid).attr("from", to)
                    .add(new Xml("error").attr("type", "auth").attr("code", "407")
                            .add(new Xml("registration-required", XmppStandIn.NS_STANZAS))));
            return;
        }
        Xml x = p.childNs(NS_MUC);
        Xml invite = x == null ? null : x.child("invite");
        from.send(joined(room, sender, from.jid, "105", invite == null ? null : XmppStandIn.bare(invite.attr("from"))));
    }

    private void message(XmppStandIn.Session from, String sender, Room room, Xml m) {
        if (!room.members.contains(sender)) {
            from.send(XmppStandIn.error(m, "cancel", "not-acceptable"));
            return;
        }
        Xml x = m.childNs(NS_USER);
        if (x != null && x.child("invite") != null) {
            for (Xml inv : x.children) {
                if (!"invite".equals(inv.name)) {
                    continue;
                }
                String invitee = XmppStandIn.bare(inv.attr("to"));
                if (room.members.contains(invitee) || standIn.login.account(invitee) == null) {
                    continue;
                }
                room.members.add(invitee);
                for (String member : room.members) {
                    if (!member.equals(invitee)) {
                        standIn.xmpp.deliver(joined(room, invitee, member, "105", sender));
                    }
                }
                standIn.xmpp.deliver(new Xml("message").attr("to", invitee).attr("from", room.jid).attr("id", standIn.xmpp.newId())
                        .add(new Xml("x", NS_USER).add(new Xml("invite").attr("from", sender))));
            }
            return;
        }
        String subject = m.childText("subject");
        String nick = room.jid + "/" + nick(sender);
        if (subject != null) {
            room.subject = subject;
        }
        // The receipt goes first: the sender's own copy carries the same id.
        if (m.child("amp") != null) {
            from.send(new Xml("message").attr("to", from.jid).attr("from", room.jid).attr("id", m.attr("id"))
                    .add(new Xml("amp", "http://jabber.org/protocol/amp").attr("status", "notify")
                            .add(new Xml("rule").attr("condition", "deliver").attr("action", "notify").attr("value", "receive")
                                    .add(new Xml("value").text("receive")))));
        }
        for (String member : room.members) {
            Xml copy = m.copy().attr("from", nick).attr("to", member).attr("type", "groupchat");
            copy.children.removeIf(c -> "amp".equals(c.name));
            if (subject != null) {
                copy.add(props("initiatorJid", sender, "initiatorName", nameOf(sender)));
            }
            standIn.xmpp.deliver(copy);
        }
    }
}
