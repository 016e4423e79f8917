// Stand-in for the vendor's HTTP server (api on port 16321, crm over HTTPS on 16888), run on 127.0.0.1.
// The crm's certificate is made with the JDK's keytool into the keystore at standin.keystore
// (target/standin-tls.p12 by default) when it is missing; the tests' JVM trusts that keystore.
// Run alone by java standin.VendorServer (see the README), and in-process by the tests and the
// README's start command (VendorServer.start()); the app's host names reach it through
// -Djdk.net.hosts.file=stubs/standin/hosts, which points them at 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class VendorServer {

    public static final int API_PORT = 16321;
    public static final int CRM_PORT = 16888;
    /** System property holding a Runnable that stops the running servers (shared by all class loaders). */
    public static final String RUNNING_KEY = "standin.VendorServer";
    public static final String DATA_PROPERTY = "standin.data";
    public static final String DEFAULT_DATA = "stubs/standin/vendor-data.json";
    public static final String KEYSTORE_PROPERTY = "standin.keystore";
    public static final String DEFAULT_KEYSTORE = "target/standin-tls.p12";
    private static final String KEYSTORE_PASSWORD = "standin";

    /** DeviceId -> ClientId of the clients registered through POST /api/Client. */
    private static final Map<String, String> CLIENTS = new ConcurrentHashMap<>();

    private VendorServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[standin] listening on 127.0.0.1:" + API_PORT + " (api)");
        System.out.println("[standin] listening on 127.0.0.1:" + CRM_PORT + " (crm, https)");
        new CountDownLatch(1).await();
    }

    public static synchronized void start() {
        if (System.getProperties().get(RUNNING_KEY) != null) {
            return;
        }
        final ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-vendor-server");
            t.setDaemon(true);
            return t;
        });
        final HttpServer api = create(API_PORT, executor, null);
        final HttpServer crm;
        try {
            crm = create(CRM_PORT, executor, tls());
        } catch (RuntimeException e) {
            api.stop(0);
            executor.shutdownNow();
            throw e;
        }
        // The dispatcher threads inherit daemon status from the thread that starts them.
        Thread starter = new Thread(() -> {
            api.start();
            crm.start();
        }, "standin-vendor-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Runnable stopper = () -> {
            api.stop(0);
            crm.stop(0);
            executor.shutdownNow();
        };
        System.getProperties().put(RUNNING_KEY, stopper);
    }

    public static synchronized void stop() {
        Object stopper = System.getProperties().remove(RUNNING_KEY);
        if (stopper instanceof Runnable) {
            ((Runnable) stopper).run();
        }
    }

    public static boolean isRunning() {
        return System.getProperties().get(RUNNING_KEY) != null;
    }

    /**
     * The keystore of the crm's key and certificate, made by keytool when missing. The tests' JVM
     * trusts it, so it must exist before the app builds its HTTP client.
     */
    public static synchronized File keystore() {
        File store = new File(System.getProperty(KEYSTORE_PROPERTY, DEFAULT_KEYSTORE));
        try {
            if (!store.exists()) {
                store.getAbsoluteFile().getParentFile().mkdirs();
                Process keytool = new ProcessBuilder(
                        Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                        "-storepass", KEYSTORE_PASSWORD, "-alias", "crm", "-keyalg", "RSA", "-keysize", "2048",
                        "-validity", "3650", "-dname", "CN=crm.beta-service.example",
                        "-ext", "SAN=dns:crm.beta-service.example,dns:crm.alpha-service.example,dns:webapi.sms.mob.example")
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool could not make " + store);
                }
            }
            return store;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while making " + store, e);
        }
    }

    /** The crm's TLS context: its key from the keystore. */
    private static SSLContext tls() {
        File store = keystore();
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, KEYSTORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("no TLS key for the crm stand-in", e);
        }
    }

    private static HttpServer create(int port, ExecutorService executor, SSLContext tls) {
        try {
            InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
            HttpServer server;
            if (tls == null) {
                server = HttpServer.create(address, 0);
            } else {
                HttpsServer https = HttpsServer.create(address, 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                server = https;
            }
            server.createContext("/", exchange -> handle(exchange, port));
            server.setExecutor(executor);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    private static void handle(HttpExchange exchange, int port) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] raw = "POST".equals(method) ? readBytes(exchange.getRequestBody()) : new byte[0];
            String body = new String(raw, StandardCharsets.UTF_8);
            System.out.println("[standin] " + method + " :" + port + " " + path
                    + (query == null ? "" : "?" + query)
                    + ("POST".equals(method) ? " body: " + body : ""));
            String route = path.toLowerCase();
            while (route.length() > 1 && route.endsWith("/")) {
                route = route.substring(0, route.length() - 1);
            }
            Map<String, String> params = decodeForm(query);
            Map<String, Object> crm = port == CRM_PORT ? CrmService.handle(method, route, decodeForm(body), section("tariffs")) : null;
            if (port == API_PORT && "GET".equals(method) && route.equals("/api/productgroupmanager")) {
                List<Object> rows = new ArrayList<>();
                for (Object kit : kits()) {
                    Map<String, Object> row = new LinkedHashMap<>(asMap(kit));
                    row.remove("Specifications");
                    rows.add(row);
                }
                send(exchange, 200, table(rows));
            } else if (port == API_PORT && "GET".equals(method) && route.equals("/api/productbranchmanager")) {
                List<Object> rows = new ArrayList<>();
                String id = params.get("productgroupid");
                for (Object kit : kits()) {
                    Map<String, Object> k = asMap(kit);
                    if (id != null && id.equalsIgnoreCase(String.valueOf(k.get("ProductGroupId")))
                            && k.get("Specifications") instanceof List) {
                        rows.addAll(asList(k.get("Specifications")));
                    }
                }
                send(exchange, 200, table(rows));
            } else if (port == API_PORT && "POST".equals(method) && route.equals("/api/client")) {
                String deviceId = decodeForm(body).get("DeviceId");
                Map<String, Object> result = new LinkedHashMap<>();
                if (deviceId == null || deviceId.isEmpty()) {
                    result.put("success", false);
                    result.put("errcode", 1001);
                } else {
                    String clientId = UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8)).toString();
                    CLIENTS.put(deviceId, clientId);
                    result.put("success", true);
                    result.put("entity", clientId);
                }
                send(exchange, 200, result);
            } else if (port == API_PORT && "POST".equals(method)
                    && (route.equals("/api/ai/detectface") || route.equals("/api/ai/detectfaceattributes"))) {
                FaceAnalysis face = FaceAnalysis.of(raw, exchange.getRequestHeaders().getFirst("Content-Type"), "FileBody");
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("success", face != null);
                if (face == null) {
                    result.put("errcode", 1002);
                } else {
                    result.put("entity", route.endsWith("attributes") ? face.attributes() : face.face());
                }
                send(exchange, 200, result);
            } else if (crm != null) {
                send(exchange, 200, crm);
            } else if (port == API_PORT && "GET".equals(method) && route.equals("/api/applicationmanager")) {
                // The newest version of the app, from the data file.
                List<Object> rows = new ArrayList<>();
                rows.add(section("application").isEmpty() ? new LinkedHashMap<>() : section("application").get(0));
                send(exchange, 200, table(rows));
            } else if (port == CRM_PORT && "POST".equals(method) && route.equals("/api/appshortcut/getbykey")) {
                Object shortcutPath = section("shortcuts").isEmpty() ? null : asMap(section("shortcuts").get(0)).get(decodeForm(body).get("key"));
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("success", shortcutPath != null);
                if (shortcutPath == null) {
                    result.put("errcode", 5001);
                } else {
                    Map<String, Object> entity = new LinkedHashMap<>();
                    entity.put("Path", shortcutPath);
                    result.put("entity", entity);
                }
                send(exchange, 200, result);
            } else if (port == API_PORT && "GET".equals(method) && route.equals("/article/details")) {
                List<Object> rows = new ArrayList<>();
                for (Object article : section("articles")) {
                    Map<String, Object> row = new LinkedHashMap<>(asMap(article));
                    if (String.valueOf(row.get("Type")).equals(params.get("type"))) {
                        row.remove("Html");
                        rows.add(row);
                    }
                }
                int offset = Math.min(rows.size(), Integer.parseInt(params.getOrDefault("offset", "0")));
                int limit = Integer.parseInt(params.getOrDefault("limit", "20"));
                Map<String, Object> result = table(new ArrayList<>(rows.subList(offset, Math.min(rows.size(), offset + limit))));
                result.put("total", rows.size());
                send(exchange, 200, result);
            } else if (port == API_PORT && "GET".equals(method) && route.equals("/article/detail")) {
                // The article's HTML as a JSON string, for a registered client only.
                Object html = null;
                for (Object article : section("articles")) {
                    if (String.valueOf(asMap(article).get("ArticleId")).equals(params.get("articleid"))) {
                        html = asMap(article).get("Html");
                    }
                }
                if (html == null || !CLIENTS.containsValue(params.getOrDefault("clientid", ""))) {
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("success", false);
                    result.put("errcode", html == null ? 404 : 403);
                    send(exchange, html == null ? 404 : 403, result);
                } else {
                    send(exchange, 200, html);
                }
            } else if (port == API_PORT && "GET".equals(method) && route.startsWith("/program/")
                    && !section("programs").isEmpty() && asMap(section("programs").get(0)).get(path.substring("/program/".length())) != null) {
                // A model's default block program, as the XML text its ScratchUrl names.
                byte[] bytes = String.valueOf(asMap(section("programs").get(0)).get(path.substring("/program/".length()))).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } else if (port == API_PORT && "GET".equals(method) && route.startsWith("/manual/") && route.endsWith(".zip")) {
                // A form's build manual: "-2d" gives a zip of page images, "-3d" a zip of a model.
                byte[] zip = Manuals.zip(route.endsWith("-3d.zip"));
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
                exchange.sendResponseHeaders(200, zip.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(zip);
                }
            } else if (port == API_PORT && "GET".equals(method) && route.startsWith("/control/")) {
                // A model's control layout, named by the ControlUrl of its form in the data file.
                Object control = section("controls").isEmpty() ? null : asMap(section("controls").get(0)).get(path.substring("/control/".length()));
                if (control == null) {
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("success", false);
                    result.put("errcode", 404);
                    send(exchange, 404, result);
                } else {
                    send(exchange, 200, control);
                }
            } else {
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("success", false);
                result.put("errcode", 404);
                send(exchange, 404, result);
            }
        } catch (RuntimeException | IOException e) {
            System.out.println("[standin] error: " + e);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("success", false);
            result.put("errcode", 500);
            result.put("message", String.valueOf(e));
            send(exchange, 500, result);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, Object> table(List<Object> rows) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", rows.size());
        result.put("rows", rows);
        return result;
    }

    /** The kits of the data file, read on every request so edits show up without a restart. */
    private static List<Object> kits() throws IOException {
        return section("kits");
    }

    /** A top-level array of the data file; an object stands as a list of one. */
    private static List<Object> section(String name) throws IOException {
        String file = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        Object value = asMap(Json.parse(text)).get(name);
        if (value instanceof Map) {
            List<Object> one = new ArrayList<>();
            one.add(value);
            return one;
        }
        return value instanceof List ? asList(value) : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) {
        return (List<Object>) o;
    }

    private static void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Decodes application/x-www-form-urlencoded text (UTF-8); names are matched case-insensitively. */
    static Map<String, String> decodeForm(String text) {
        Map<String, String> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (text == null || text.isEmpty()) {
            return result;
        }
        try {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!result.containsKey(name)) {
                    result.put(name, value);
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * Minimal JSON reader/writer: objects (LinkedHashMap, order kept), arrays (ArrayList), strings,
     * numbers (BigDecimal when read), true/false (Boolean) and null.
     */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            p.ws();
            if (p.i != p.s.length()) {
                throw p.error("trailing text");
            }
            return value;
        }

        private Object value() {
            ws();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                ws();
                if (peek('}')) {
                    return map;
                }
                do {
                    ws();
                    if (i >= s.length() || s.charAt(i) != '"') {
                        throw error("expected member name");
                    }
                    String name = string();
                    ws();
                    expect(':');
                    map.put(name, value());
                    ws();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                ws();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    ws();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            try {
                return new BigDecimal(s.substring(start, i));
            } catch (NumberFormatException e) {
                i = start;
                throw error("unexpected character");
            }
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            i++; // opening quote
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        if (i + 4 > s.length()) {
                            throw error("bad \\u escape");
                        }
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: sb.append(e); // \" \\ \/
                }
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at offset " + i);
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb) {
            if (v == null || v instanceof Boolean) {
                sb.append(v);
            } else if (v instanceof Number) {
                sb.append(v);
            } else if (v instanceof Map) {
                sb.append('{');
                Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<?, ?> e = it.next();
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                    if (it.hasNext()) {
                        sb.append(',');
                    }
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                List<?> list = (List<?>) v;
                for (int k = 0; k < list.size(); k++) {
                    if (k > 0) {
                        sb.append(',');
                    }
                    write(list.get(k), sb);
                }
                sb.append(']');
            } else {
                quote(v.toString(), sb);
            }
        }

        private static void quote(String str, StringBuilder sb) {
            sb.append('"');
            for (int k = 0; k < str.length(); k++) {
                char c = str.charAt(k);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
