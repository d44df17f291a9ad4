package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in server (not the project's code): the HTTP side of the app's backend, on the JDK's
 * HTTP server. Plain HTTP on port 80 and HTTPS (the passport) on port 443 of the stand-in's
 * address; every part registers its paths here. Paths of the different hosts do not overlap, so
 * the host is not looked at.
 */
public class HttpStandIn {

    /** One endpoint; it answers through the request's reply methods. */
    public interface Endpoint {
        void handle(Request r) throws Exception;
    }

    private final Map<String, Endpoint> exact = new HashMap<String, Endpoint>();
    private final Map<String, Endpoint> prefixes = new LinkedHashMap<String, Endpoint>();
    private final StandIn standIn;
    private HttpServer http;
    private HttpsServer https;

    HttpStandIn(StandIn standIn) {
        this.standIn = standIn;
    }

    /** Answers requests to exactly this path; returns the endpoint it replaces, or null. */
    public synchronized Endpoint route(String path, Endpoint e) {
        return exact.put(path, e);
    }

    /** Answers requests to any path that starts with this one (a value follows it). */
    public synchronized void routePrefix(String prefix, Endpoint e) {
        prefixes.put(prefix, e);
    }

    synchronized Endpoint find(String path) {
        Endpoint e = exact.get(path);
        if (e == null) {
            for (Map.Entry<String, Endpoint> p : prefixes.entrySet()) {
                if (path.startsWith(p.getKey())) {
                    return p.getValue();
                }
            }
        }
        return e;
    }

    void start(InetAddress address, int httpPort, int httpsPort, File tlsDir) throws Exception {
        http = HttpServer.create(new InetSocketAddress(address, httpPort), 50);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool(StandIn.daemons("standin-http")));
        https = HttpsServer.create(new InetSocketAddress(address, httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(tlsDir)));
        https.createContext("/", this::dispatch);
        https.setExecutor(Executors.newCachedThreadPool(StandIn.daemons("standin-https")));
        http.start();
        https.start();
    }

    void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
        }
    }

    /**
     * A key pair for the passport's host names, made with the JDK's keytool, and the same
     * certificate made the JVM's trust store, so that the app's HTTPS client accepts it. The files
     * are made once, in a folder of this JVM's own, and moved into place whole: a JVM that finds
     * dir reads files that no other JVM is writing.
     */
    private static SSLContext tls(File dir) throws Exception {
        if (!dir.exists()) {
            File own = Files.createTempDirectory(dir.getParentFile().toPath(), dir.getName()).toFile();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            String keys = new File(own, "standin-keys.p12").getPath();
            String cert = new File(own, "standin.cer").getPath();
            run(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-alias", "standin", "-dname", "CN=passport.example",
                    "-ext", "SAN=dns:passport.example,dns:passport-pre.example,dns:im.example,dns:localhost",
                    "-keystore", keys, "-storetype", "PKCS12", "-storepass", "standin");
            run(keytool, "-exportcert", "-alias", "standin", "-keystore", keys, "-storepass", "standin", "-file", cert);
            run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert,
                    "-keystore", new File(own, "standin-trust.p12").getPath(), "-storetype", "PKCS12",
                    "-storepass", "standin");
            try {
                Files.move(own.toPath(), dir.toPath(), StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException anotherJvmWasFirst) {
                for (File f : own.listFiles()) {
                    f.delete();
                }
                own.delete();
            }
        }
        File trust = new File(dir, "standin-trust.p12");
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "standin-keys.p12"))) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + String.join(" ", cmd));
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Request r = new Request(ex, standIn);
            Endpoint e = find(ex.getRequestURI().getPath());
            if (e == null) {
                r.status = 404;
                r.text("text/plain", "no such endpoint");
            } else {
                e.handle(r);
            }
            r.send();
        } catch (Exception e) {
            e.printStackTrace();
            byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }

    /** One HTTP request: its form and query parameters, headers and cookies, and its reply. */
    public static class Request {
        public final HttpExchange exchange;
        public final String path;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        private final StandIn standIn;
        int status = 200;
        private byte[] reply = new byte[0];
        private String type = "application/json;charset=UTF-8";

        Request(HttpExchange ex, StandIn standIn) throws IOException {
            this.exchange = ex;
            this.standIn = standIn;
            this.path = ex.getRequestURI().getPath();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(out);
            body = out.toByteArray();
            parse(ex.getRequestURI().getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String dflt) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? dflt : v;
        }

        public int intParam(String name, int dflt) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return dflt;
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String cookie(String name) {
            List<String> all = exchange.getRequestHeaders().get("Cookie");
            if (all != null) {
                for (String line : all) {
                    for (String c : line.split(";")) {
                        String[] kv = c.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals(name)) {
                            return kv[1];
                        }
                    }
                }
            }
            return null;
        }

        /**
         * The account this request comes from: the im.example session cookie the passport
         * handed out, or else the uid/key headers the app adds to some calls. Null when neither
         * names a logged-in account.
         */
        public LoginPart.Account user() {
            return standIn.login.userOf(this);
        }

        public void setCookie(String cookie) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }

        public void header(String name, String value) {
            exchange.getResponseHeaders().add(name, value);
        }

        public void json(Object value) {
            text("application/json;charset=UTF-8", Json.write(value));
        }

        public void text(String contentType, String text) {
            bytes(contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public void bytes(String contentType, byte[] data) {
            type = contentType;
            reply = data;
        }

        public void redirect(int code, String location) {
            status = code;
            header("Location", location);
        }

        public void status(int code) {
            status = code;
        }

        void send() throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.length));
            }
            exchange.sendResponseHeaders(status, head ? -1 : (reply.length == 0 ? -1 : reply.length));
            if (!head && reply.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
            }
        }
    }

    static List<String> split(String s, String sep) {
        List<String> out = new ArrayList<String>();
        if (s != null) {
            for (String p : s.split(sep)) {
                if (!p.trim().isEmpty()) {
                    out.add(p.trim());
                }
            }
        }
        return out;
    }
}
