package standin;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in server (not the project's code): a small working replacement of the app's backend,
 * which can't be had. An HTTP/HTTPS server (the JDK's) and a small XMPP server on a loopback
 * address of this machine, keeping real state, split by part: login, contacts, chat history,
 * groups, friend circle, files, public accounts, banners and statistics.
 *
 * The app names its servers by host (im.example, passport.example, vcs.example, ...). The one
 * setting that points them here is the JVM's hosts file, -Djdk.net.hosts.file=FILE (set in the
 * pom's surefire argLine and in the README's start command): on start the stand-in writes FILE,
 * mapping every host the app names to its own address. It takes 127.0.0.1, or the next
 * loopback address whose ports (80, 443, 5222) are free when another stand-in (another test
 * JVM on this machine) holds them.
 *
 * Tests call start() in their JVM; main() starts it alone.
 */
public class StandIn {
    /** The XMPP domain: the one the code's friendcircle/Utils.completeJid appends (rooms at conference. + DOMAIN). */
    public static final String DOMAIN = "chat-prd.example";
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    public static final int XMPP_PORT = 5222;
    /** Every server host the app's code names. */
    static final String[] HOSTS = {
        DOMAIN, "im.example", "im-pre.example", "passport.example", "passport-pre.example", "open-pre.example",
        "vcs.example", "vcs-pre.example", "cloud.example", "cloud-sit.example",
        "click.example", "clicksit.example", "apm.example", "apmpre.example",
    };
    /** Key, in the JVM's system properties, of a Runnable that stops the stand-in running in this JVM. */
    private static final String RUNNING = "standin.stop";

    private static StandIn sRunning;

    public InetAddress address;
    public final HttpStandIn http = new HttpStandIn(this);
    public final XmppStandIn xmpp = new XmppStandIn(this, DOMAIN);
    public final LoginPart login;
    public final ContactsPart contacts;
    public final ChatHistoryPart history;
    public final GroupsPart groups;
    public final CirclePart circle;
    public final FilesPart files;
    public final PublicAccountsPart publicAccounts;
    public final StatisticsPart statistics;
    public final LotteryPart lottery;
    public final BannersPart banners;

    private StandIn() {
        login = new LoginPart(this);
        contacts = new ContactsPart(this);
        history = new ChatHistoryPart(this);
        groups = new GroupsPart(this);
        circle = new CirclePart(this);
        files = new FilesPart(this);
        publicAccounts = new PublicAccountsPart(this);
        statistics = new StatisticsPart(this);
        lottery = new LotteryPart(this);
        banners = new BannersPart(this);
    }

    /**
     * Starts the stand-in with fresh state, once per class loader; a later call returns the one
     * running. A stand-in left running in this JVM by another class loader (another Robolectric
     * sandbox) is stopped first.
     */
    public static synchronized StandIn start() throws IOException {
        if (sRunning != null) {
            return sRunning;
        }
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        StandIn s = new StandIn();
        s.listen();
        sRunning = s;
        System.getProperties().put(RUNNING, (Runnable) s::stop);
        return s;
    }

    /** The running stand-in of this class loader, or null. */
    public static synchronized StandIn get() {
        return sRunning;
    }

    public synchronized void stop() {
        http.stop();
        xmpp.stop();
        synchronized (StandIn.class) {
            if (sRunning == this) {
                sRunning = null;
            }
        }
    }

    private void listen() throws IOException {
        // the key files of the HTTPS side, beside the hosts file (target/ in the tests)
        String hosts = System.getProperty("jdk.net.hosts.file");
        File work = new File(hosts != null ? new File(hosts).getAbsoluteFile().getParent()
                : System.getProperty("java.io.tmpdir"), "standin-tls");
        work.getParentFile().mkdirs();
        IOException last = null;
        for (int i = 1; i < 255; i++) {
            InetAddress a = InetAddress.getByAddress(new byte[] {127, 0, 0, (byte) i});
            try {
                xmpp.start(a, XMPP_PORT);
            } catch (BindException e) {
                last = e;
                continue;
            }
            try {
                http.start(a, HTTP_PORT, HTTPS_PORT, work);
            } catch (BindException e) {
                last = e;
                xmpp.stop();
                http.stop();
                continue;
            } catch (Exception e) {
                throw new IOException(e);
            }
            address = a;
            writeHosts();
            return;
        }
        throw last;
    }

    /** Points every host the app names at this stand-in, in the JVM's hosts file. */
    private void writeHosts() throws IOException {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) {
            return;
        }
        StringBuilder b = new StringBuilder("127.0.0.1 localhost\n");
        for (String h : HOSTS) {
            b.append(address.getHostAddress()).append(' ').append(h).append('\n');
        }
        File f = new File(file);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        Files.write(f.toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
    }

    static ThreadFactory daemons(final String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    /** Starts the stand-in alone (run with -Djdk.net.hosts.file=FILE for the app's JVM to share FILE). */
    public static void main(String[] args) throws Exception {
        StandIn s = start();
        System.out.println("stand-in server on " + s.address.getHostAddress() + ": http " + HTTP_PORT
                + ", https " + HTTPS_PORT + ", xmpp " + XMPP_PORT + " (domain " + DOMAIN + ")");
        for (LoginPart.Account a : s.login.accounts()) {
            System.out.println("  user " + a.user + ":" + a.company + " / " + a.password + " -> " + a.jid());
        }
        Thread.currentThread().join();
    }
}
