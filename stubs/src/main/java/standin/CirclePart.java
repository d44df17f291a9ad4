/*
 * Each route registered in the constructor reads its request parameters, turns any uid given as an
 * id or a JID into a bare account id through id(), works on the in-memory lists and answers with a
 * JSON object whose code is 0 on success. Posts, pictures, comments, praises and notices all draw
 * their ids from the one nextId counter, and most handlers are synchronized on the part, so they
 * read and change these lists one at a time. Praising, commenting on or mentioning someone in
 * another user's post adds a notice for that user and pushes their new unread count over XMPP;
 * listing notices marks the listed ones read, which lowers later counts. Timelines walk the posts
 * from newest to oldest, keep those of the wanted publishers or topic, filter them by sinceTime
 * through a plain string comparison of createTime, and cut one page of count rows starting at
 * (page - 1) * count.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server (not the project's code), friend circle part: posts, comments, praises,
 * notices and topics behind the circle endpoints (ServerInterface GET_HOME_DYNAMIC_NEW,
 * PUBLISH_DYNAMIC, ...), kept in memory. A post's "uid" is its publisher's account id; a user
 * sees their own posts and their friends' (ContactsPart). A new notice pushes its owner's unread
 * count over XMPP.
 */
public class CirclePart {
    private static final String PATH = "/eimserver/";
    /** Comments a timeline row carries; the post itself (GET_STATUS_BY_ID) carries all. */
    static final int COMMENTS_IN_TIMELINE = 5;
    static final int NOTICE_PRAISED = 1;
    static final int NOTICE_ATED = 2;
    static final int NOTICE_COMMENTED = 3;
    private static final Pattern MENTION = Pattern.compile("\\{\\{@([^|}]+)\\|[^}]*\\}\\}");
    private static final Pattern TOPIC = Pattern.compile("\\{\\{#[^}]*#\\|(\\d+)\\}\\}");

    public static class Post {
        public final long id;
        public final String uid;
        public final String nick;
        public final String content;
        public final String createTime;
        String lat;
        String lng;
        String address;
        /** id, URL (the uploaded object) and size of each picture */
        public final List<String[]> pictures = new ArrayList<String[]>();
        public final List<Comment> comments = new ArrayList<Comment>();
        public final List<Praise> praises = new ArrayList<Praise>();
        long topicId;

        Post(long id, String uid, String nick, String content, String createTime) {
            this.id = id;
            this.uid = uid;
            this.nick = nick;
            this.content = content;
            this.createTime = createTime;
        }
    }

    /** uid/nick: the post's publisher or the one replied to; replyUid/replyNick: the commenter. */
    public static class Comment {
        public final long id;
        public final long statusId;
        public final String uid;
        public final String nick;
        public final String replyCmtId;
        public final String replyUid;
        public final String replyNick;
        public final String text;
        public final String createTime;

        Comment(long id, long statusId, String uid, String nick, String replyCmtId, String replyUid,
                String replyNick, String text, String createTime) {
            this.id = id;
            this.statusId = statusId;
            this.uid = uid;
            this.nick = nick;
            this.replyCmtId = replyCmtId;
            this.replyUid = replyUid;
            this.replyNick = replyNick;
            this.text = text;
            this.createTime = createTime;
        }
    }

    public static class Praise {
        public final long id;
        public final String uid;
        public final String nick;

        Praise(long id, String uid, String nick) {
            this.id = id;
            this.uid = uid;
            this.nick = nick;
        }
    }

    /** A notice for owner: from uidFrom about a post (and comment); its createTime is in ms. */
    static class Notice {
        final long id;
        final String owner;
        final Map<String, Object> json;
        boolean read;

        Notice(long id, String owner, Map<String, Object> json) {
            this.id = id;
            this.owner = owner;
            this.json = json;
        }
    }

    static class Topic {
        final long id;
        final String classifyId;
        final String name;
        final String desc;

        Topic(long id, String classifyId, String name, String desc) {
            this.id = id;
            this.classifyId = classifyId;
            this.name = name;
            this.desc = desc;
        }
    }

    private final StandIn standIn;
    /** Newest last. */
    private final List<Post> posts = new ArrayList<Post>();
    private final List<Notice> notices = new ArrayList<Notice>();
    private final Map<String, String> classifies = new LinkedHashMap<String, String>();
    private final List<Topic> topics = new ArrayList<Topic>();
    private final Map<String, String> systems = new LinkedHashMap<String, String>();
    private long nextId = 1;

    CirclePart(StandIn standIn) {
        this.standIn = standIn;
        classifies.put("1", "Work");
        classifies.put("2", "Life");
        topics.add(new Topic(101, "1", "Team news", "What our teams are doing"));
        topics.add(new Topic(102, "1", "Tech talk", "Tools, tips and questions"));
        topics.add(new Topic(201, "2", "Weekend", "Plans and photos of the weekend"));
        systems.put("Sales", "1001");
        systems.put("Engineering", "1002");
        HttpStandIn http = standIn.http;
        http.route(PATH + "statuses/newHomeTimeline.json", r -> timeline(r, false));
        http.route(PATH + "statuses/newUserTimeline.json", r -> timeline(r, true));
        http.route(PATH + "topic/newTopicContentList.json", this::topicTimeline);
        http.route(PATH + "statuses/show_byId.json", this::show);
        http.route(PATH + "statuses/update.json", this::publish);
        http.route(PATH + "statuses/destroy.json", this::destroy);
        http.route(PATH + "statuses/latest_batch.json", this::counts);
        http.route(PATH + "statuses/picInfo.json", this::picInfo);
        http.route(PATH + "statuses/mentionSystem.json", this::mentionSystems);
        http.route(PATH + "praise/add.json", this::praise);
        http.route(PATH + "praise/cancel.json", this::cancelPraise);
        http.route(PATH + "comments/create.json", this::comment);
        http.route(PATH + "comments/delete.json", this::deleteComment);
        http.route(PATH + "notice/getList.json", this::noticeList);
        http.route(PATH + "notice/getCount.json", this::noticeCount);
        http.route(PATH + "notice/delete.json", this::clearNotices);
        http.route(PATH + "topic/list.json", this::topicList);
        http.route(PATH + "topic/classifyList.json", this::classifyList);
        http.route(PATH + "topic/listByClassify.json", r -> topicsOf(r, r.param("classifyId"), null));
        http.route(PATH + "search/topic.json", r -> topicsOf(r, null, r.param("keys", "")));
    }

    /** The account id from a uid parameter that may be an id or a JID. */
    static String id(String uid) {
        if (uid == null) {
            return "";
        }
        String node = XmppStandIn.node(uid);
        return node == null ? uid.trim() : node;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private String nickOf(String id, String given) {
        if (given != null && !given.isEmpty()) {
            return given;
        }
        LoginPart.Account a = standIn.login.account(id);
        return a == null ? id : a.name;
    }

    private Post post(String id) {
        for (Post p : posts) {
            if (String.valueOf(p.id).equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Whose posts this user sees in the home timeline: their own and their friends'. */
    private List<String> circleOf(String uid) {
        List<String> ids = new ArrayList<String>();
        ids.add(uid);
        LoginPart.Account a = standIn.login.account(uid);
        if (a != null) {
            for (LoginPart.Account f : standIn.contacts.friendsOf(a)) {
                ids.add(f.id);
            }
        }
        return ids;
    }

    public synchronized List<Post> posts() {
        return new ArrayList<Post>(posts);
    }

    // ---- posts

    private synchronized void timeline(HttpStandIn.Request r, boolean onePerson) {
        String uid = id(r.param("uid"));
        List<String> whose = onePerson ? java.util.Collections.singletonList(id(r.param("uidReq"))) : circleOf(uid);
        List<Post> all = new ArrayList<Post>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (whose.contains(posts.get(i).uid)) {
                all.add(posts.get(i));
            }
        }
        r.json(Json.obj("code", 0, "desc", "", "data", page(r, uid, all, Json.obj())));
    }

    private synchronized void topicTimeline(HttpStandIn.Request r) {
        String uid = id(r.param("uid"));
        Topic topic = topic(r.param("topicId"));
        if (topic == null) {
            r.json(Json.obj("code", 1, "desc", "no such topic"));
            return;
        }
        List<Post> all = new ArrayList<Post>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (posts.get(i).topicId == topic.id) {
                all.add(posts.get(i));
            }
        }
        Map<String, Object> data = Json.obj("topicId", topic.id, "topicName", topic.name, "topicDesc", topic.desc,
                "topicPic", "", "avatar", "");
        r.json(Json.obj("code", 0, "desc", "", "data", page(r, uid, all, data)));
    }

    /**
     * One page (count, page) of posts, newest first; with sinceTime and order=after only the posts
     * from that time on, with order=before only older ones. statusesCount is the whole list's size.
     */
    private Map<String, Object> page(HttpStandIn.Request r, String uid, List<Post> all, Map<String, Object> data) {
        String since = r.param("sinceTime");
        String order = r.param("order", "");
        List<Post> chosen = new ArrayList<Post>();
        for (Post p : all) {
            if (since == null || since.isEmpty()
                    || ("after".equals(order) && p.createTime.compareTo(since) >= 0)
                    || ("before".equals(order) && p.createTime.compareTo(since) < 0)
                    || (!"after".equals(order) && !"before".equals(order))) {
                chosen.add(p);
            }
        }
        int count = r.intParam("count", 10);
        int page = Math.max(1, r.intParam("page", 1));
        List<Object> statuses = new ArrayList<Object>();
        for (int i = (page - 1) * count; i < chosen.size() && i < page * count; i++) {
            statuses.add(status(chosen.get(i), uid, COMMENTS_IN_TIMELINE));
        }
        data.put("statusesCount", all.size());
        data.put("statuses", statuses);
        return data;
    }

    private Map<String, Object> status(Post p, String viewer, int maxComments) {
        Map<String, Object> s = Json.obj("id", String.valueOf(p.id), "uid", p.uid, "nick", p.nick,
                "content", p.content, "createTime", p.createTime, "countPraise", p.praises.size(),
                "countComment", p.comments.size());
        if (p.address != null) {
            s.put("position", Json.obj("lat", p.lat, "lng", p.lng, "address", p.address));
        }
        List<Object> pics = new ArrayList<Object>();
        for (String[] pic : p.pictures) {
            pics.add(Json.obj("id", pic[0], "picId", pic[0], "thumbnailUrl", pic[1], "originalUrl", pic[1],
                    "picSize", pic[2]));
        }
        s.put("pictures", pics);
        List<Object> comments = new ArrayList<Object>();
        for (int i = 0; i < p.comments.size() && i < maxComments; i++) {
            Comment c = p.comments.get(i);
            boolean deletable = viewer.equals(p.uid) || viewer.equals(c.replyUid);
            comments.add(Json.obj("STATUS_ID", String.valueOf(p.id), "ID", String.valueOf(c.id), "UID", c.uid,
                    "NICK", c.nick, "REPLY_CMT_ID", c.replyCmtId, "REPLY_CMT_UID", c.replyUid,
                    "REPLY_CMT_NICK", c.replyNick, "COMMENT", c.text, "CREATE_TIME", c.createTime, "RN", i + 1,
                    "DELFLAG", deletable ? 0 : 1));
        }
        s.put("comments", comments);
        List<Object> praises = new ArrayList<Object>();
        boolean praised = false;
        for (Praise pr : p.praises) {
            praises.add(Json.obj("id", String.valueOf(pr.id), "praiseId", String.valueOf(pr.id), "uid", pr.uid,
                    "nick", pr.nick));
            praised |= pr.uid.equals(viewer);
        }
        s.put("praises", praises);
        s.put("praiseFlag", praised ? 1 : 0);
        return s;
    }

    /** A post with all its comments; 490 when the viewer's company lacks the circle (FA_WEIBO). */
    private synchronized void show(HttpStandIn.Request r) {
        Post p = post(r.param("id"));
        LoginPart.Account viewer = standIn.login.account(id(r.param("uid")));
        if (viewer != null && !viewer.functions.contains("FA_WEIBO")) {
            r.json(Json.obj("code", 490, "desc", "no circle function"));
        } else if (p == null) {
            r.json(Json.obj("code", 10002, "desc", "the post was deleted"));
        } else {
            r.json(Json.obj("code", 0, "desc", "", "data", status(p, id(r.param("uid")), Integer.MAX_VALUE)));
        }
    }

    private synchronized void publish(HttpStandIn.Request r) {
        String uid = id(r.param("uid"));
        String content = r.param("content", "");
        Post p = new Post(nextId++, uid, nickOf(uid, r.param("nick")), content, now());
        if (r.param("address") != null) {
            p.lat = r.param("lat", "0");
            p.lng = r.param("lng", "0");
            p.address = r.param("address");
        }
        List<String> urls = HttpStandIn.split(r.param("picUrls"), ",");
        List<String> sizes = HttpStandIn.split(r.param("picSizes"), ",");
        for (int i = 0; i < urls.size(); i++) {
            p.pictures.add(new String[] {String.valueOf(nextId++), urls.get(i), i < sizes.size() ? sizes.get(i) : "0"});
        }
        Matcher topic = TOPIC.matcher(content);
        if (topic.find() && topic(topic.group(1)) != null) {
            p.topicId = Long.parseLong(topic.group(1));
        }
        posts.add(p);
        Matcher at = MENTION.matcher(content);
        while (at.find()) {
            String to = id(at.group(1));
            if (!to.equals(uid) && standIn.login.account(to) != null) {
                notice(to, NOTICE_ATED, p, null, uid, p.nick);
            }
        }
        r.json(Json.obj("code", 0, "desc", "", "data", Json.obj("statusId", String.valueOf(p.id), "topicId", p.topicId)));
    }

    private synchronized void destroy(HttpStandIn.Request r) {
        Post p = post(r.param("id"));
        if (p == null) {
            r.json(Json.obj("code", 10002, "desc", "no such post"));
        } else if (!p.uid.equals(id(r.param("uid")))) {
            r.json(Json.obj("code", 490, "desc", "not your post"));
        } else {
            posts.remove(p);
            r.json(Json.obj("code", 0, "desc", ""));
        }
    }

    /** statusIds "[a,b]": each post's counts and whether the user praised it. */
    private synchronized void counts(HttpStandIn.Request r) {
        String uid = id(r.param("uid"));
        List<Object> out = new ArrayList<Object>();
        for (String id : HttpStandIn.split(r.param("statusIds", "").replace("[", "").replace("]", ""), ",")) {
            Post p = post(id);
            if (p != null) {
                boolean praised = false;
                for (Praise pr : p.praises) {
                    praised |= pr.uid.equals(uid);
                }
                out.add(Json.obj("id", id, "countComment", p.comments.size(), "countPraise", p.praises.size(),
                        "praiseFlag", praised ? 1 : 0));
            }
        }
        r.json(Json.obj("code", 0, "desc", "", "data", Json.obj("statuses", out)));
    }

    /** The pictures of the user's newest post that has pictures. */
    private synchronized void picInfo(HttpStandIn.Request r) {
        String uid = id(r.param("uid"));
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (p.uid.equals(uid) && !p.pictures.isEmpty()) {
                List<Object> pics = new ArrayList<Object>();
                for (String[] pic : p.pictures) {
                    pics.add(Json.obj("originalUrl", pic[1], "thumbnailUrl", pic[1], "picSize", pic[2]));
                }
                r.json(Json.obj("code", 0, "desc", "", "data", Json.obj("statusId", String.valueOf(p.id), "pictures", pics)));
                return;
            }
        }
        r.json(Json.obj("code", 0, "desc", "", "data", Json.obj("pictures", new ArrayList<Object>())));
    }

    private void mentionSystems(HttpStandIn.Request r) {
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<String, String> s : systems.entrySet()) {
            out.add(Json.obj("systemName", s.getKey(), "virtualOrgid", s.getValue()));
        }
        r.json(Json.obj("code", 0, "desc", "", "data", out));
    }

    // ---- praises and comments

    private synchronized void praise(HttpStandIn.Request r) {
        Post p = post(r.param("statusId"));
        String uid = id(r.param("praiseUid"));
        if (p == null) {
            r.json(Json.obj("code", 10002, "desc", "no such post"));
            return;
        }
        for (Praise pr : p.praises) {
            if (pr.uid.equals(uid)) {
                r.json(Json.obj("code", 0, "desc", "", "id", String.valueOf(pr.id)));
                return;
            }
        }
        Praise pr = new Praise(nextId++, uid, nickOf(uid, r.param("praiseNick")));
        p.praises.add(0, pr);
        if (!uid.equals(p.uid)) {
            notice(p.uid, NOTICE_PRAISED, p, null, uid, pr.nick);
        }
        r.json(Json.obj("code", 0, "desc", "", "id", String.valueOf(pr.id)));
    }

    private synchronized void cancelPraise(HttpStandIn.Request r) {
        Post p = post(r.param("statusId"));
        String uid = id(r.param("praiseUid"));
        if (p == null) {
            r.json(Json.obj("code", 10002, "desc", "no such post"));
            return;
        }
        p.praises.removeIf(pr -> pr.uid.equals(uid));
        r.json(Json.obj("code", 0, "desc", ""));
    }

    private synchronized void comment(HttpStandIn.Request r) {
        Post p = post(r.param("statusId"));
        if (p == null) {
            r.json(Json.obj("code", 10002, "desc", "no such post"));
            return;
        }
        String to = id(r.param("uid"));
        String from = id(r.param("replyUid"));
        Comment c = new Comment(nextId++, p.id, to, nickOf(to, r.param("nick")), r.param("replyCMTId", "0"), from,
                nickOf(from, r.param("replyNick")), r.param("comment", ""), now());
        p.comments.add(c);
        if (!from.equals(p.uid)) {
            notice(p.uid, NOTICE_COMMENTED, p, c, from, c.replyNick);
        }
        if (!"0".equals(c.replyCmtId) && !to.equals(from) && !to.equals(p.uid)) {
            notice(to, NOTICE_COMMENTED, p, c, from, c.replyNick);
        }
        r.json(Json.obj("code", 0, "desc", "", "createTime", c.createTime, "cmtId", c.id));
    }

    /** The post's publisher or the comment's writer may delete it. */
    private synchronized void deleteComment(HttpStandIn.Request r) {
        Post p = post(r.param("statusId"));
        String uid = id(r.param("uid"));
        if (p == null) {
            r.json(Json.obj("code", 10002, "desc", "no such post"));
            return;
        }
        for (Comment c : p.comments) {
            if (String.valueOf(c.id).equals(r.param("cmtId"))) {
                if (uid.equals(p.uid) || uid.equals(c.replyUid)) {
                    p.comments.remove(c);
                    r.json(Json.obj("code", 0, "desc", ""));
                } else {
                    r.json(Json.obj("code", 490, "desc", "not your comment"));
                }
                return;
            }
        }
        r.json(Json.obj("code", 1, "desc", "no such comment"));
    }

    // ---- notices

    private void notice(String owner, int type, Post p, Comment c, String fromUid, String fromNick) {
        String picture = p.pictures.isEmpty() ? "" : p.pictures.get(0)[1];
        long id = nextId++;
        notices.add(new Notice(id, owner, Json.obj("id", String.valueOf(id), "statusId", String.valueOf(p.id),
                "cmtId", c == null ? "" : String.valueOf(c.id), "type", String.valueOf(type), "uid", owner,
                "nick", nickOf(owner, null), "uidFrom", fromUid, "nickFrom", fromNick, "content", p.content,
                "comment", c == null ? "" : c.text, "originalUrl", picture,
                "createTime", String.valueOf(System.currentTimeMillis()))));
        pushCount(owner);
    }

    /** Pushes the owner's unread notice count to their sessions (IQ jabber:iq:dynamic, the engine's DynamicCountNotifyIQ). */
    private void pushCount(String owner) {
        LoginPart.Account a = standIn.login.account(owner);
        if (a != null) {
            standIn.xmpp.push(a.jid(), new Xml("query", "jabber:iq:dynamic").add(new Xml("dynamic").text(String.valueOf(unread(owner)))));
        }
    }

    private int unread(String uid) {
        int unread = 0;
        for (Notice n : notices) {
            if (n.owner.equals(uid) && !n.read) {
                unread++;
            }
        }
        return unread;
    }

    /** The user's notices, newest first; listing them marks them read. */
    private synchronized void noticeList(HttpStandIn.Request r) {
        String uid = id(r.param("uid"));
        List<Notice> mine = new ArrayList<Notice>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).owner.equals(uid)) {
                mine.add(notices.get(i));
            }
        }
        int count = r.intParam("count", 20);
        int page = Math.max(1, r.intParam("page", 1));
        List<Object> out = new ArrayList<Object>();
        for (int i = (page - 1) * count; i < mine.size() && i < page * count; i++) {
            mine.get(i).read = true;
            out.add(mine.get(i).json);
        }
        r.json(Json.obj("code", 0, "desc", "", "data", Json.obj("notices", out)));
    }

    private synchronized void noticeCount(HttpStandIn.Request r) {
        r.json(Json.obj("code", 0, "desc", "", "countNotice", unread(id(r.param("uid")))));
    }

    private synchronized void clearNotices(HttpStandIn.Request r) {
        String uid = id(r.param("uid"));
        notices.removeIf(n -> n.owner.equals(uid));
        r.json(Json.obj("code", 0, "desc", ""));
    }

    // ---- topics

    private Topic topic(String id) {
        for (Topic t : topics) {
            if (String.valueOf(t.id).equals(id)) {
                return t;
            }
        }
        return null;
    }

    private int partakers(Topic t) {
        List<String> who = new ArrayList<String>();
        for (Post p : posts) {
            if (p.topicId == t.id && !who.contains(p.uid)) {
                who.add(p.uid);
            }
        }
        return who.size();
    }

    private void topicList(HttpStandIn.Request r) {
        List<Object> out = new ArrayList<Object>();
        for (Topic t : topics) {
            out.add(Json.obj("id", t.id, "name", t.name));
        }
        r.json(Json.obj("code", 0, "desc", "", "data", Json.obj("topic", out)));
    }

    private void classifyList(HttpStandIn.Request r) {
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<String, String> c : classifies.entrySet()) {
            out.add(Json.obj("id", c.getKey(), "name", c.getValue()));
        }
        r.json(Json.obj("code", 0, "desc", "", "data", Json.obj("classifyList", out)));
    }

    /** The topics of a classify, or those whose name holds the key word; one page (count, page). */
    private synchronized void topicsOf(HttpStandIn.Request r, String classifyId, String key) {
        List<Topic> found = new ArrayList<Topic>();
        for (Topic t : topics) {
            if ((classifyId != null && classifyId.equals(t.classifyId))
                    || (key != null && t.name.toLowerCase(Locale.ROOT).contains(key.trim().toLowerCase(Locale.ROOT)))) {
                found.add(t);
            }
        }
        int count = r.intParam("count", 20);
        int page = Math.max(1, r.intParam("page", 1));
        List<Object> out = new ArrayList<Object>();
        for (int i = (page - 1) * count; i < found.size() && i < page * count; i++) {
            Topic t = found.get(i);
            out.add(Json.obj("id", String.valueOf(t.id), "name", t.name, "topicPic", "", "avatar", "",
                    "partakeNum", String.valueOf(partakers(t))));
        }
        // a search answers with the count of this page, which its reader walks
        int total = key != null ? out.size() : found.size();
        r.json(Json.obj("code", 0, "desc", "", "data", Json.obj("topicCount", total, "topics", out)));
    }
}
