package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in server (not the project's code), login part: the accounts, the passport
 * (https://passport.example/ids/login, which hands a ticket to the "service" the app names,
 * http://im.example/eimserver/auth, which sets the session cookie), the image captcha
 * (vcs.example), the member auth that gives the app its XMPP account (IMConstants.JBOSS_URL),
 * the SASL check of the XMPP server, and the version check with its downloads.
 */
public class LoginPart {
    /** Bad passwords in a row after which the passport asks for the image code. */
    public static final int FAILURES_BEFORE_CAPTCHA = 3;
    public static final String SESSION_COOKIE = "IMSESSION";

    /** One user: its passport login (user:company, password) and its IM account (sn + digits). */
    public static class Account {
        public final String id;
        public final String user;
        public final String company;
        public String password;
        public String name;
        /** The IM server password the member auth hands out as "pwd" (and the HTTP "key"). */
        public final String imPassword;
        /** The token the member auth hands out last; XMPP accepts it as the password. */
        public volatile String oftoken;
        /** The session token of the last member auth, for the X-SUNING-TOKEN fast login. */
        public volatile String sessionToken;
        /** The profile (vCard) fields, by the names the HTTP endpoints use: dept, duty, sex, sign... */
        public final Map<String, String> card = new ConcurrentHashMap<String, String>();
        /** When the profile last changed (its version). */
        public volatile long updateTime = System.currentTimeMillis();
        /** The functions the account's company has (FunctionManager's codes: FA_WEIBO, FA_SFILE...). */
        public final List<String> functions = new CopyOnWriteArrayList<String>(
                new String[] {"FA_WEIBO", "FA_SFILE", "FA_YUNPA", "FA_FILEM"});
        int failures;

        Account(String id, String user, String company, String password, String name, String imPassword) {
            this.id = id;
            this.user = user;
            this.company = company;
            this.password = password;
            this.name = name;
            this.imPassword = imPassword;
            for (String field : new String[] {"dept", "duty", "mobile", "extension", "email", "region", "locality",
                    "sign", "photoname", "number", "worklocation"}) {
                card.put(field, "");
            }
            card.put("dept", company);
            card.put("email", user + "@" + company + ".example");
            card.put("sex", "1");
        }

        public String jid() {
            return id + "@" + StandIn.DOMAIN;
        }
    }

    /** A version the update server offers. */
    public static class Release {
        public final int versionNo;
        public final String changelog;
        public final byte[] apk;
        /** Versions below this one must update. */
        public final int minVersionNo;
        /** Patches from an older version: key "old-new". */
        public final Map<String, byte[]> patches = new ConcurrentHashMap<String, byte[]>();

        public Release(int versionNo, String changelog, byte[] apk, int minVersionNo) {
            this.versionNo = versionNo;
            this.changelog = changelog;
            this.apk = apk;
            this.minVersionNo = minVersionNo;
        }
    }

    private final StandIn standIn;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new CopyOnWriteArrayList<Account>();
    private final Map<String, Account> tickets = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
    private volatile Release release = new Release(1, "", new byte[0], 0);
    /** Ids are "sn" + 8 digits, as the code reads them (AtSpannableString takes substring(1, 11) of "@snNNNNNNNN"). */
    private int nextId = 10000001;

    LoginPart(StandIn standIn) {
        this.standIn = standIn;
        addAccount("alice", "mivaro", "alice123", "Alice");
        addAccount("bob", "mivaro", "bob12345", "Bob");
        addAccount("carol", "mivaro", "carol123", "Carol");
        HttpStandIn http = standIn.http;
        http.route("/ids/login", this::passportLogin);
        http.route("/eimserver/auth", this::auth);
        http.route("/vcs/imageCode.htm", this::captcha);
        http.route("/eimserver/passport/getUserLoginInfo.do", this::memberAuth);
        http.route("/eimserver/imdownload/getVersionNum.do", this::versionCheck);
        http.routePrefix("/eimserver/imdownload/apk/", this::download);
        http.route("/eimserver/function/getfunctionlist", this::functions);
    }

    public synchronized Account addAccount(String user, String company, String password, String name) {
        Account a = new Account("sn" + (nextId++), user, company, password, name, token(8));
        accounts.add(a);
        return a;
    }

    public Collection<Account> accounts() {
        return new ArrayList<Account>(accounts);
    }

    /** The account with this login name, id ("sn..."), or JID. */
    public Account account(String key) {
        String node = key.contains("@") ? XmppStandIn.node(key) : key;
        for (Account a : accounts) {
            if (a.id.equals(node) || a.user.equalsIgnoreCase(node)) {
                return a;
            }
        }
        return null;
    }

    /** Ends the passport sessions of this account: its next HTTP call is told the passport expired. */
    public void expirePassport(Account a) {
        sessions.values().removeIf(s -> s == a);
    }

    public void publish(Release r) {
        release = r;
    }

    public Release release() {
        return release;
    }

    /** The code the captcha image with this uuid shows. */
    public String captchaCode(String uuid) {
        return captchas.get(uuid);
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /**
     * The logged-in account a request comes from; without one, the reply tells the app its
     * passport expired (header passport.login.flag) and null is returned.
     */
    public Account requireUser(HttpStandIn.Request r) {
        Account a = r.user();
        if (a == null) {
            r.header("passport.login.flag", "true");
            r.json(Json.obj("code", 1));
        }
        return a;
    }

    Account userOf(HttpStandIn.Request r) {
        String cookie = r.cookie(SESSION_COOKIE);
        Account a = cookie == null ? null : sessions.get(cookie);
        if (a == null && r.header("uid") != null) {
            Account byUid = account(r.header("uid"));
            if (byUid != null && byUid.imPassword.equals(r.header("key")) && sessions.containsValue(byUid)) {
                a = byUid;
            }
        }
        return a;
    }

    private Account byLogin(String username) {
        String user = username;
        String company = null;
        int colon = username.indexOf(':');
        if (colon >= 0) {
            user = username.substring(0, colon);
            company = username.substring(colon + 1);
        }
        for (Account a : accounts) {
            if (a.user.equalsIgnoreCase(user.trim()) && (company == null || a.company.equalsIgnoreCase(company.trim()))) {
                return a;
            }
        }
        return null;
    }

    private void passportLogin(HttpStandIn.Request r) {
        Account a = byLogin(r.param("username", ""));
        if (a == null) {
            r.json(Json.obj("res_message", "failure", "errorCode", "unknownUserid"));
            return;
        }
        synchronized (a) {
            if (a.failures >= FAILURES_BEFORE_CAPTCHA) {
                String uuid = r.param("uuid");
                String expected = uuid == null ? null : captchas.remove(uuid);
                if (r.param("verifyCode") == null) {
                    r.json(Json.obj("res_message", "failure", "errorCode", "needVerifyCode"));
                    return;
                }
                if (expected == null || !expected.equalsIgnoreCase(r.param("verifyCode"))) {
                    r.json(Json.obj("res_message", "failure", "errorCode", "badVerifyCode"));
                    return;
                }
            }
            if (!a.password.equals(r.param("password"))) {
                a.failures++;
                r.json(Json.obj("res_message", "failure", "errorCode",
                        a.failures >= FAILURES_BEFORE_CAPTCHA ? "needVerifyCode" : "badPassword.msg1"));
                return;
            }
            a.failures = 0;
        }
        String service = r.param("service");
        if (service == null || service.isEmpty()) {
            r.json(Json.obj("res_message", "failure", "errorCode", "serviceNotAvailable"));
            return;
        }
        String ticket = "ST-" + token(12);
        tickets.put(ticket, a);
        r.setCookie("TGC=" + token(12) + "; Path=/");
        r.redirect(303, service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket);
    }

    private void auth(HttpStandIn.Request r) {
        String ticket = r.param("ticket");
        Account a = ticket == null ? null : tickets.remove(ticket);
        if (a == null) {
            r.json(Json.obj("res_message", "failure", "errorCode", "uncategorized"));
            return;
        }
        String session = token(16);
        sessions.put(session, a);
        r.setCookie(SESSION_COOKIE + "=" + session + "; Path=/");
        r.json(Json.obj("res_message", "success"));
    }

    private void captcha(HttpStandIn.Request r) throws Exception {
        String uuid = r.param("uuid", "");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(random.nextInt(10));
        }
        captchas.put(uuid, code.toString());
        r.bytes("image/png", digits(code.toString()));
    }

    /** A PNG of the digits, drawn as seven-segment figures (no fonts needed). */
    private static byte[] digits(String code) throws Exception {
        // segments a b c d e f g for 0-9
        int[] seg = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int w = 24, h = 40, pad = 6;
        BufferedImage img = new BufferedImage(pad + code.length() * (w + pad), h + 2 * pad, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, img.getWidth(), img.getHeight(), 0xf2f2e6);
        for (int i = 0; i < code.length(); i++) {
            int s = seg[code.charAt(i) - '0'];
            int x = pad + i * (w + pad), y = pad, t = 4, half = h / 2;
            int c = 0x203080;
            if ((s & 1) != 0) fill(img, x, y, w, t, c);
            if ((s & 2) != 0) fill(img, x + w - t, y, t, half, c);
            if ((s & 4) != 0) fill(img, x + w - t, y + half, t, half, c);
            if ((s & 8) != 0) fill(img, x, y + h - t, w, t, c);
            if ((s & 16) != 0) fill(img, x, y + half, t, half, c);
            if ((s & 32) != 0) fill(img, x, y, t, half, c);
            if ((s & 64) != 0) fill(img, x, y + half - t / 2, w, t, c);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                img.setRGB(i, j, rgb);
            }
        }
    }

    private void memberAuth(HttpStandIn.Request r) {
        Account a = requireUser(r);
        if (a == null) {
            return;
        }
        a.oftoken = token(16);
        a.sessionToken = "st-" + token(8);
        int version = r.intParam("version", 0);
        r.json(Json.obj(
                "code", 0,
                "uid", a.id,
                "pwd", a.imPassword,
                "oftoken", a.oftoken,
                "openfireip", StandIn.DOMAIN,
                "port", StandIn.XMPP_PORT,
                "cmdomain", StandIn.DOMAIN,
                "cmport", StandIn.XMPP_PORT,
                "jid", a.jid(),
                "custNum", a.id,
                "custPwd", a.imPassword,
                "deviceID", "",
                "deviceDes", "",
                "panactive", 1,
                "token", java.util.Base64.getEncoder().encodeToString(a.sessionToken.getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                "rootId", standIn.files.rootFolderOf(a),
                "imFolderId", standIn.files.imFolderOf(a),
                "userId", a.id,
                "isupdate", version < release.minVersionNo ? "Y" : "N"));
    }

    /**
     * The XMPP server's SASL check. PLAIN: "[authzid] NUL uid NUL password"; X-SUNING-TOKEN:
     * "uid password mobile [session token]". The password is the account's IM password or the
     * token of its last member auth.
     */
    Account checkXmppLogin(String mechanism, String decoded) {
        String uid;
        String password;
        if ("PLAIN".equals(mechanism)) {
            String[] parts = decoded.split("\u0000", -1);
            if (parts.length != 3) {
                return null;
            }
            uid = parts[1];
            password = parts[2];
        } else if ("X-SUNING-TOKEN".equals(mechanism)) {
            String[] parts = decoded.split(" ", 4);
            if (parts.length < 3 || !"mobile".equals(parts[2])) {
                return null;
            }
            uid = parts[0];
            password = parts[1];
            // the session token the last member auth handed out (base64) comes decoded after "mobile"
            Account a = account(uid.contains("@") ? XmppStandIn.node(uid) : uid);
            if (a == null || a.sessionToken == null || parts.length < 4 || !a.sessionToken.equals(parts[3])) {
                return null;
            }
        } else {
            return null;
        }
        String node = uid.contains("@") ? XmppStandIn.node(uid) : uid;
        for (Account a : accounts) {
            if (a.id.equals(node)) {
                return password.equals(a.imPassword) || password.equals(a.oftoken) ? a : null;
            }
        }
        return null;
    }

    /** The account's functions, each with all its sub-functions (status "1"). */
    private void functions(HttpStandIn.Request r) {
        Account a = requireUser(r);
        if (a == null) {
            return;
        }
        List<Object> list = new ArrayList<Object>();
        for (String code : a.functions) {
            list.add(Json.obj("functioncode", code, "status", "1", "subFunction", new ArrayList<Object>()));
        }
        r.json(Json.obj("code", 0, "functions", list));
    }

    private void versionCheck(HttpStandIn.Request r) {
        Release rel = release;
        int current = r.intParam("versionno", 0);
        String url = rel.apk.length == 0 ? ""
                : "http://im.example/eimserver/imdownload/apk/snmessenger-" + rel.versionNo + ".apk";
        r.json(Json.obj(
                "code", "0",
                "msg", "",
                "changelog", rel.changelog,
                "isupdate", current < rel.minVersionNo ? "Y" : "N",
                "newestversionno", String.valueOf(rel.versionNo),
                "versionsize", String.valueOf(rel.apk.length),
                "url", url));
    }

    private void download(HttpStandIn.Request r) {
        Release rel = release;
        String file = r.path.substring(r.path.lastIndexOf('/') + 1);
        byte[] data = null;
        if (file.equals("snmessenger-" + rel.versionNo + ".apk")) {
            data = rel.apk;
        } else if (file.endsWith(".apk")) {
            data = rel.patches.get(file.substring(0, file.length() - 4));
        }
        if (data == null) {
            r.status(404);
            return;
        }
        r.bytes("application/vnd.android.package-archive", data);
    }
}
