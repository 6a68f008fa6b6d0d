// Stand-in for the app's backend server, which can't be had: answers every HTTP action and the websocket on this machine (see BackendServer).
package backend;

import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend server, which can't be had: HTTP at the app's string new_url (AES-encrypted
 * "para=" bodies and replies, as the app's utils.AES does them) and a websocket at socket_new_url2 (plain JSON).
 * Every reply is computed from the request and the in-memory state of {@link Store}, seeded from seed.json.
 */
public final class BackendServer {
    public static final String DEFAULT_STRINGS = "src/main/res/values/strings.xml";
    static final String SEED_FILE = "stubs/backend/seed.json", APK_FILE = "target/update.apk";

    private final String key, iv;
    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-http");
        t.setDaemon(true);
        return t;
    });
    private final Ws ws;

    public static BackendServer start() { return start(DEFAULT_STRINGS); }

    /** Reads the URLs, key and iv from the given strings.xml, loads seed.json fresh and starts both servers. */
    public static BackendServer start(String stringsXml) {
        try {
            return new BackendServer(readStrings(new String(Files.readAllBytes(new File(stringsXml).toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException | InterruptedException e) {
            throw new IllegalStateException("backend stand-in failed to start: " + e, e);
        }
    }

    private BackendServer(Map<String, String> s) throws IOException, JSONException, InterruptedException {
        key = s.get("key"); iv = s.get("iv");
        if (key == null || iv == null || key.length() != 16 || iv.length() != 16) throw new IOException("strings key/iv missing or not 16 chars");
        URI api = URI.create(s.get("new_url")), socket = URI.create(s.get("socket_new_url2"));
        store = new Store(new JSONObject(readSeed()));
        store.app.put("download_url", "http://" + api.getHost() + ":" + api.getPort() + "/update.apk");
        http = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 0);
        http.createContext(api.getPath().isEmpty() ? "/" : api.getPath(), this::api);
        http.createContext("/update.apk", this::apk);
        http.setExecutor(pool);
        http.start();
        ws = new Ws(new InetSocketAddress(socket.getHost(), socket.getPort()));
        ws.start();
        if (!ws.started.await(10, TimeUnit.SECONDS) || ws.failure != null) {
            stop();
            throw new IOException("websocket did not start: " + ws.failure);
        }
    }

    /**
     * Stops both servers and frees their ports. A client's connectBlocking returns as soon as it has the handshake
     * reply, which can be before the server has opened that connection on its side. Java-WebSocket 1.3.4, stopped
     * meanwhile, closes the connection without having registered it, and its assertion in removeConnection (tests run
     * with -ea) then ends the selector thread, closing the selector under stop()'s closing of the other connections:
     * ClosedSelectorException. So the handshakes being answered are let open first.
     */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            for (long end = System.currentTimeMillis() + 2000; ws.opening.get() > 0 && System.currentTimeMillis() < end; ) Thread.sleep(5);
            ws.stop(2000);
        } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** Entitlement is a paid service: only a test's own call marks a member as paid. */
    public synchronized void setAuthority(String memberIdOrPhone, boolean paid) {
        Store.Member m = store.find(memberIdOrPhone);
        if (m == null) throw new IllegalArgumentException("no member " + memberIdOrPhone);
        if (paid) store.paid.add(m.id); else store.paid.remove(m.id);
    }

    /** What loginLog reports as the latest app version. */
    public synchronized void setLatestVersion(int versionCode, String versionName, int mustVersion) {
        try {
            store.app.put("version_code", versionCode).put("version_name", versionName).put("must_version", mustVersion);
        } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }

    /** A market move: the stock's latest price; every websocket that asked for an account's figures is sent them again. */
    public synchronized void setPrice(String code, double price) {
        try {
            store.stocks.getJSONObject(code).put("price", price);
        } catch (JSONException e) { throw new IllegalArgumentException("no stock " + code); }
        for (Map.Entry<WebSocket, String> e : ws.asked.entrySet()) {
            try {
                e.getKey().send(socketAnswer(e.getValue()));
            } catch (WebsocketNotConnectedException closing) { /* gone meanwhile */ }
        }
    }


    // ---- transport ----
    synchronized JSONObject answer(String cipher) {
        String plain = AES.decrypt(key, iv, cipher);
        if (plain == null) return Store.fail("请求无法解密");
        try {
            return store.handle(new JSONObject(plain));
        } catch (JSONException | RuntimeException e) {
            return Store.fail("请求格式错误: " + e.getMessage());
        }
    }

    synchronized String socketAnswer(String message) {
        try {
            JSONArray a = new JSONArray(message);
            if (!"getWisdomList".equals(a.optString(0))) return Store.fail("未知的请求").toString();
            Store.Account acc = store.accounts.get(a.optString(1));
            return (acc == null ? Store.fail("账户不存在") : Store.ok(store.homeData(acc))).toString();
        } catch (JSONException | RuntimeException e) {
            return Store.fail("请求格式错误").toString();
        }
    }

    private void api(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) { ex.sendResponseHeaders(405, -1); return; }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("para=")) body = body.substring(5);
            String reply;
            try {
                reply = AES.encrypt(key, iv, answer(body).toString());
            } catch (Exception e) {
                throw new IOException(e);
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        } finally {
            ex.close();
        }
    }

    private void apk(HttpExchange ex) throws IOException {
        try {
            File f = new File(APK_FILE);
            if (!f.isFile()) { ex.sendResponseHeaders(404, -1); return; }
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, f.length());
            try (OutputStream out = ex.getResponseBody()) { Files.copy(f.toPath(), out); }
        } finally {
            ex.close();
        }
    }

    private final class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;
        /** each open connection's last request, answered again when prices move */
        final Map<WebSocket, String> asked = new ConcurrentHashMap<>();

        /** connections whose handshake is answered but not yet opened on this side */
        final AtomicInteger opening = new AtomicInteger();

        Ws(InetSocketAddress address) { super(address); }

        @Override public void onStart() { started.countDown(); }
        @Override public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
            ServerHandshakeBuilder reply = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
            opening.incrementAndGet();
            return reply;
        }
        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { opening.decrementAndGet(); }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { asked.remove(conn); }
        @Override public void onMessage(WebSocket conn, String message) {
            synchronized (BackendServer.this) { asked.put(conn, message); conn.send(socketAnswer(message)); }
        }
        @Override public void onError(WebSocket conn, Exception ex) {
            if (conn == null) { failure = ex; started.countDown(); }
        }
    }

    // ---- files ----
    static Map<String, String> readStrings(String xml) {
        Map<String, String> out = new HashMap<>();
        Matcher m = Pattern.compile("<string\\s+name=\"(\\w+)\"[^>]*>(.*?)</string>", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            out.put(m.group(1), m.group(2).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&apos;", "'").replace("&amp;", "&"));
        }
        return out;
    }

    static String readSeed() throws IOException {
        File f = new File(SEED_FILE);
        if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not found at " + f.getAbsolutePath() + " nor on the class path");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
