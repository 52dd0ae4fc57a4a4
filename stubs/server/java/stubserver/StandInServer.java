// The stand-in for the app's backend, which can't be had: a small HTTP server on this machine's
// loopback that answers the app's API (common/api/ApiService.kt) in the app's envelope, computing
// each answer from the seed data in stubs/server/seed and what earlier calls stored. It is that
// and nothing more: not the real service, not part of the app, and never used by a release build.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {

    /** The areas of the app whose endpoints the stand-in serves: one line each. */
    private static List<Endpoints> areas() {
        return List.of(
                new StartEndpoints(),
                new HomeEndpoints(),
                new BookEndpoints(),
                new PersonEndpoints(),
                new ExamEndpoints(),
                new ExerciseEndpoints(),
                new ClassesEndpoints(),
                new FoundEndpoints(),
                new InformationEndpoints(),
                new DistributionEndpoints(),
                new StudyEndpoints(),
                new OnlineEndpoints()
        );
    }

    /**
     * Answers one route: returns the envelope's data (null, a Gson JsonElement or any object Gson
     * can write) or throws ApiError for a non-200 code.
     */
    @FunctionalInterface
    public interface Handler {
        Object handle(Call call);
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Map<String, Handler> routes = new HashMap<>();
    private final State state;
    private HttpServer http;
    private ExecutorService pool;
    private volatile boolean log = Boolean.getBoolean("stubserver.log");
    private final AtomicInteger open = new AtomicInteger();

    private StandInServer(State state) {
        this.state = state;
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with the default seed directory. */
    public static StandInServer start(int port) {
        return start(port, State.defaultSeedDir());
    }

    /** Starts a server on 127.0.0.1 with the seed files of the given directory. */
    public static StandInServer start(int port, Path seedDir) {
        StandInServer s = new StandInServer(new State(seedDir));
        for (Endpoints area : areas()) area.register(s);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        s.http.createContext("/", s::exchange);
        ChatStandIn chat = new ChatStandIn(s.state);
        s.http.createContext("/socket.io/", chat::exchange);
        s.http.createContext("/chat/", chat::exchange);
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL for the app's Retrofit service, with the trailing "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The calls being answered now (the chat's long polls aside). */
    public int openCalls() {
        return open.get();
    }

    public State state() {
        return state;
    }

    /** Prints each call (path and answered code) to stderr. */
    public void setLog(boolean on) {
        log = on;
    }

    /** Prints a line to stderr when logging is on (e.g. the SMS a gateway would have sent). */
    public void log(String line) {
        if (log) System.err.println("stand-in: " + line);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Adds a route, e.g. route("appapi/login/userLoginOrForgot", handler); each path once. */
    public void route(String path, Handler handler) {
        String key = normalize(path);
        if (routes.putIfAbsent(key, handler) != null) {
            throw new IllegalStateException("route registered twice: " + key);
        }
    }

    /** The handler of a route (for an area that answers with another area's data), or null. */
    public Handler handler(String path) {
        return routes.get(normalize(path));
    }

    private static String normalize(String path) {
        String p = path.trim();
        while (p.startsWith("/")) p = p.substring(1);
        return p;
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private void exchange(HttpExchange ex) throws IOException {
        open.incrementAndGet();
        try {
            String get = normalize(ex.getRequestURI().getPath());
            if ("GET".equalsIgnoreCase(ex.getRequestMethod()) && get.startsWith("download/")) {
                // A file the app downloads (papers, mock files): a small stand-in document named after it.
                byte[] out = ("%PDF-1.4\n% stand-in file " + get.substring("download/".length()) + "\n%%EOF\n")
                        .getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                log(get + " -> 200 (file)");
                return;
            }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                byte[] out = "the stand-in answers POST only, and GET of download/\n".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(405, out.length);
                ex.getResponseBody().write(out);
                return;
            }
            String path = normalize(ex.getRequestURI().getPath());
            byte[] raw = ex.getRequestBody().readAllBytes();
            String answer = answer(path, ex, raw);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
            open.decrementAndGet();
        }
    }

    private String answer(String path, HttpExchange ex, byte[] raw) {
        Handler handler = routes.get(path);
        JsonObject env;
        if (handler == null) {
            env = envelope(404, "the stand-in does not serve " + path, null);
        } else {
            synchronized (state) {
                try {
                    Call call = Call.parse(this, path, ex.getRequestHeaders(), raw);
                    Object data = handler.handle(call);
                    JsonElement json = data == null ? null
                            : data instanceof JsonElement je ? je : GSON.toJsonTree(data);
                    env = envelope(200, "ok", json);
                } catch (ApiError e) {
                    env = envelope(e.code(), e.getMessage(), e.data());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    env = envelope(500, "stand-in error: " + e, null);
                }
                // Written while the lock is held, so the answer is the state as of this call.
                String text = GSON.toJson(env);
                log(path + " -> " + env.get("code"));
                return text;
            }
        }
        log(path + " -> 404 (not served)");
        return GSON.toJson(env);
    }

    /** Runs the stand-in on the given port (default 8080) until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = start(port);
        s.setLog(true);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stand-in backend at " + s.baseUrl());
        Thread.currentThread().join();
    }
}
