package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server (not the project's code), banners part: the banners the app shows above the
 * session list (ServerInterface QUERY_BANNER_IDS, GET_BANNER_DETAIL). A published banner keeps its
 * picture in the file store (downloaded by object id) and is pushed to the connected users as a
 * headline message whose subject names it, as the app's engine expects.
 */
public class BannersPart {
    private static final String PATH = "/eimserver/banner/";

    /** One banner with one position (picture and link). */
    public static class Banner {
        public final String bannerId;
        public final String title;
        public final long start;
        public final long end;
        public final long ver = 1;
        public final String pic;
        public final String url;

        Banner(String bannerId, String title, long start, long end, String pic, String url) {
            this.bannerId = bannerId;
            this.title = title;
            this.start = start;
            this.end = end;
            this.pic = pic;
            this.url = url;
        }

        Object positions() {
            List<Object> p = new ArrayList<Object>();
            p.add(Json.obj("positionId", bannerId + "1", "name", title, "pic", pic, "url", url,
                    "openMode", 0, "opFlag", 0, "ver", ver));
            return p;
        }
    }

    private final StandIn standIn;
    private final AtomicInteger ids = new AtomicInteger(10);
    private final List<Banner> banners = new CopyOnWriteArrayList<Banner>();

    BannersPart(StandIn standIn) {
        this.standIn = standIn;
        standIn.http.route(PATH + "queryBannerIds.do", this::ids);
        standIn.http.route(PATH + "queryBanners.do", this::details);
    }

    /** Publishes a banner shown from start to end (ms), with its picture and link, and pushes it. */
    public Banner publish(String title, byte[] picture, String url, long start, long end) {
        String id = String.valueOf(ids.incrementAndGet());
        standIn.files.putObject("banner" + id, "banner" + id + ".jpg", picture);
        Banner b = new Banner(id, title, start, end, "banner" + id + ".jpg", url);
        banners.add(b);
        String subject = Json.write(Json.obj("bannerId", b.bannerId, "ver", b.ver, "positions", b.positions()));
        for (LoginPart.Account a : standIn.login.accounts()) {
            if (!standIn.xmpp.sessionsOf(a.jid()).isEmpty()) {
                standIn.xmpp.deliver(new Xml("message").attr("to", a.jid()).attr("from", StandIn.DOMAIN)
                        .attr("type", "headline").attr("id", standIn.xmpp.newId()).add(new Xml("subject").text(subject)));
            }
        }
        return b;
    }

    /** QUERY_BANNER_IDS: the ids and versions of the banners. */
    private void ids(HttpStandIn.Request r) {
        if (standIn.login.requireUser(r) == null) {
            return;
        }
        List<Object> out = new ArrayList<Object>();
        for (Banner b : banners) {
            out.add(Json.obj("bannerId", b.bannerId, "ver", b.ver));
        }
        r.json(Json.obj("code", 0, "banners", out));
    }

    /** GET_BANNER_DETAIL: the banners named in the "banners" JSON's bannerIds. */
    private void details(HttpStandIn.Request r) {
        if (standIn.login.requireUser(r) == null) {
            return;
        }
        Matcher m = Pattern.compile("\"bannerIds\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(r.param("banners", ""));
        List<String> wanted = new ArrayList<String>();
        if (m.find()) {
            for (String id : HttpStandIn.split(m.group(1), ",")) {
                wanted.add(id.replace("\"", ""));
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Banner b : banners) {
            if (wanted.contains(b.bannerId)) {
                out.add(Json.obj("bannerId", b.bannerId, "title", b.title, "stime", b.start, "etime", b.end,
                        "ver", b.ver, "positions", b.positions()));
            }
        }
        r.json(Json.obj("code", 0, "banners", out));
    }
}
