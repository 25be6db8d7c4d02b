// Stand-in for the app's own backend at https://admin.service.example/ (which cannot be had): HTTPS on
// 127.0.0.1:443 with a self-signed certificate made at start, the routes that net/Api.kt calls (Routes),
// state in memory seeded from stubs/server/seed.json (Store), and plain PNGs for every image URL.
// SMS codes are printed to this log (it stands in for the SMS gateway). Start it as the README says, or
// from a test with StubServer.ensureStarted().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts once per JVM through channel(), which runs start() and then keeps a BiFunction in the
 * system properties, so every class loader's copy of this class reaches the same Store, failNext
 * pattern and SMS log. Each request goes to serve(), which answers static/ paths from uploaded
 * files or drawn PNGs, and otherwise tries ROUTES in registration order for the first method and
 * regex match. Under LOCK it parses the request into a Ctx, uses up a matching failNext pattern
 * once, and runs the handler. It then wraps the result or ApiError in a JSON envelope that is sent
 * with HTTP status 200 even for error codes.
 */
public final class StubServer {
    static final String HOST = "admin.service.example";
    static final Object LOCK = new Object();
    static Store store;
    private static Pattern failNext;
    private static java.security.cert.Certificate certificate;
    private static final List<Object[]> ROUTES = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : null);
        System.out.println("[stub-server] https://" + HOST + "/ on 127.0.0.1:443 (point " + HOST + " at this machine, e.g. -Djdk.net.hosts.file=src/test/resources/hosts)");
    }

    /** Starts the server once per JVM; safe to call from every test (also across Robolectric sandboxes). */
    public static void ensureStarted() {
        channel();
    }

    /** The last SMS code sent to this phone (null if none). */
    public static String lastSmsCode(String phone) {
        return channel().apply("sms", phone);
    }

    /** Adds seed data as a JSON object in the shape of seed.json: rows with the same id replace, others are added. */
    public static void addSeed(String json) {
        channel().apply("seed", json);
    }

    /** The next request whose path and page ("api/x/list?pageNum=2&", no leading slash; the page from its query or body) contain a match of this regex answers code 500. */
    public static void failNext(String pathRegex) {
        channel().apply("fail", pathRegex);
    }

    // Each Robolectric sandbox loads this class anew, so the running server is reached through a
    // function kept in the JVM-wide system properties; its types come from the JDK.
    private static final String CHANNEL = "stubserver.channel";

    @SuppressWarnings("unchecked")
    private static BiFunction<String, String, String> channel() {
        synchronized (CHANNEL.intern()) {
            Object ch = System.getProperties().get(CHANNEL);
            if (ch == null) {
                try {
                    start(null);
                } catch (Exception e) {
                    throw new IllegalStateException("stub server did not start (is 127.0.0.1:443 taken by another one?)", e);
                }
                BiFunction<String, String, String> f = (op, arg) -> {
                    synchronized (LOCK) {
                        if (op.equals("sms")) return store.smsLog.get(arg);
                        if (op.equals("fail")) return (failNext = Pattern.compile(arg)).pattern();
                        store.merge(arg);
                        return "ok";
                    }
                };
                System.getProperties().put(CHANNEL, f);
                trustInThisJvm();
                ch = f;
            }
            return (BiFunction<String, String, String>) ch;
        }
    }

    static void start(String seedPath) throws Exception {
        Path seed = Paths.get(seedPath != null ? seedPath : System.getProperty("stubserver.seed", "stubs/server/seed.json"));
        if (!Files.exists(seed) && seedPath == null) seed = Paths.get("seed.json");
        store = new Store(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        Routes.register();
        HttpsServer s = HttpsServer.create(new InetSocketAddress(address(), 443), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(tls()));
        s.createContext("/", StubServer::serve);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
    }

    /** The JVM that runs the app trusts this server as a device trusts the real one (plain HttpURLConnection, e.g. a download). */
    private static void trustInThisJvm() {
        if (System.getProperty("javax.net.ssl.trustStore") != null) return;
        try {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stub", certificate);
            File ts = File.createTempFile("stub-server-trust", ".p12");
            ts.deleteOnExit();
            try (OutputStream out = new java.io.FileOutputStream(ts)) {
                trust.store(out, "stubpass".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", ts.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where the host name points (the JVM's hosts file), else the loopback address. */
    private static InetAddress address() {
        try {
            return InetAddress.getByName(HOST);
        } catch (IOException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    /** A self-signed key for the host name, made by the JDK's keytool in a temp dir. TLS without a named provider (Robolectric: Conscrypt). */
    private static SSLContext tls() throws Exception {
        File dir = Files.createTempDirectory("stub-server").toFile();
        File ks = new File(dir, "stub.p12");
        char[] pass = "stubpass".toCharArray();
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-keystore", ks.getPath(), "-storetype", "PKCS12",
                "-storepass", "stubpass", "-keypass", "stubpass").redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool: " + out);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, pass);
        }
        certificate = store.getCertificate("stub");
        ks.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- routing

    interface H {
        Object handle(Ctx c);
    }

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A route such as "api/common/zlArticle/detail/{}"; each {} is a path variable. */
    static void route(String method, String template, H h) {
        ROUTES.add(new Object[]{method, Pattern.compile(template.replace("{}", "([^/]+)")), h});
    }

    private static void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            if (path.startsWith("static/")) {
                staticFile(ex, path);
                return;
            }
            for (Object[] r : ROUTES) {
                Matcher m = ((Pattern) r[1]).matcher(path);
                if (!r[0].equals(ex.getRequestMethod()) || !m.matches()) continue;
                Map<String, Object> body = new LinkedHashMap<>();
                synchronized (LOCK) {
                    Ctx c = new Ctx(ex, m);
                    try {
                        if (failNext != null && failNext.matcher(path + "?pageNum=" + c.pageNum() + "&").find()) {
                            failNext = null;
                            throw new ApiError(500, "服务器繁忙，请稍后再试");
                        }
                        Object data = ((H) r[2]).handle(c);
                        body.put("code", 200);
                        body.put("message", "成功");
                        body.put("data", data);
                    } catch (ApiError e) {
                        body.put("code", e.code);
                        body.put("message", e.getMessage());
                    }
                    body.put("thisTimePoints", 0);
                    body.putAll(c.extra);
                }
                send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 404, "text/plain; charset=utf-8", ("no route: " + ex.getRequestMethod() + " /" + path).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The request: query, urlencoded form and multipart fields in one view, path variables, the user's token, envelope extras. */
    static final class Ctx {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Object> extra = new LinkedHashMap<>();
        final List<String> vars = new ArrayList<>();
        String token = "", fileName;
        byte[] file;

        Ctx(HttpExchange ex, Matcher m) throws IOException {
            for (int i = 1; i <= m.groupCount(); i++) vars.add(URLDecoder.decode(m.group(i), "UTF-8"));
            form(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = readAll(ex.getRequestBody());
            if (type.contains("multipart/form-data")) multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"));
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8));
            List<String> auth = ex.getRequestHeaders().get("Authorization");
            if (auth != null) for (String a : auth) if (a.startsWith("Bearer ") && !a.substring(7).trim().isEmpty()) token = a.substring(7).trim();
        }

        private void form(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head);
                String content = part.substring(head + 4).replaceFirst("\r\n$", "");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) continue;
                if (file.find()) {
                    fileName = file.group(1);
                    this.file = content.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        /** Numbers leniently: "5" and "5.0". */
        int i(String k, int def) {
            try {
                return (int) Double.parseDouble(p.get(k).trim());
            } catch (Exception e) {
                return def;
            }
        }

        String var(int n) {
            return vars.get(n);
        }

        int id(int n) {
            try {
                return Integer.parseInt(vars.get(n));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "内容不存在");
            }
        }

        int pageNum() {
            return i("pageNum", 1);
        }

        int pageSize() {
            return i("pageSize", 10);
        }

        Map<String, Object> optUser() {
            Integer id = store.tokens.get(token);
            return id == null ? null : store.find("users", id);
        }

        Map<String, Object> user() {
            Map<String, Object> u = optUser();
            if (u == null) throw new ApiError(700, "请先登录");
            return u;
        }
    }

    // ---- static files: uploads, the app package, and a plain PNG (one solid shape) for every image URL

    private static void staticFile(HttpExchange ex, String path) throws IOException {
        byte[] uploaded;
        synchronized (LOCK) {
            uploaded = store.files.get(path);
        }
        if (uploaded != null) {
            send(ex, 200, "image/jpeg", uploaded);
        } else if (path.endsWith(".apk")) {
            send(ex, 200, "application/vnd.android.package-archive", ("stand-in package for " + path + "\n").getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".png")) {
            boolean round = path.contains("/avatar/") || path.contains("/level/") || path.contains("logo");
            int[] size = round ? new int[]{96, 96} : path.contains("/qr/") ? new int[]{160, 160} : path.contains("/card/") ? new int[]{540, 860}
                    : path.contains("/chart/") ? new int[]{480, 270} : new int[]{640, 360};
            int[] palette = {0xD9534F, 0x337AB7, 0x5CB85C, 0xF0AD4E, 0x8E44AD, 0x16A085};
            send(ex, 200, "image/png", png(size[0], size[1], palette[Math.abs(path.hashCode() % palette.length)], round));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static byte[] png(int w, int h, int rgb, boolean circle) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                double dx = x - w / 2.0 + 0.5, dy = y - h / 2.0 + 0.5;
                int c = !circle || dx * dx + dy * dy <= (w / 2.0) * (w / 2.0) ? rgb : 0xFFFFFF;
                raw.write(c >> 16);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
