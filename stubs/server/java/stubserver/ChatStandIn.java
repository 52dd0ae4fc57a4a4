// The stand-in for the online-service chat server (53KF), which can't be had: Socket.IO over
// Engine.IO 4 long-polling at /socket.io/ for the app's weblibrary, and a plain chat page at
// /chat/VISITOR. It logs visitors in, keeps the messages they send and gives them back.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class ChatStandIn {
    private static final String EVENT = "com_eiisys_sdk";

    /** One Engine.IO connection: the packets waiting for the next poll, and who logged in. */
    private static final class Session {
        final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
        volatile String visitorId;
    }

    private final State state;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    ChatStandIn(State state) {
        this.state = state;
    }

    void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        if (path.startsWith("/chat/")) {
            String visitor = path.substring("/chat/".length());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                String msg = body.startsWith("msg=") ? URLDecoder.decode(body.substring(4), StandardCharsets.UTF_8) : "";
                synchronized (state) {
                    if (!msg.isBlank()) store(visitor, msg, "", true);
                }
            }
            answer = page(visitor);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        } else {
            answer = poll(ex, query(ex, "sid"), body);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String kv : q.split("&")) {
            if (kv.startsWith(key + "=")) return kv.substring(key.length() + 1);
        }
        return null;
    }

    /** Engine.IO: a GET without sid opens a session, a GET polls, a POST carries packets. */
    private String poll(HttpExchange ex, String sid, String body) {
        if (sid == null) {
            sid = UUID.randomUUID().toString();
            sessions.put(sid, new Session());
            // A standard Engine.IO 4 server lists websocket in upgrades by default. This stub
            // offers no upgrade, so the client stays on long-polling.
            return "0{\"sid\":\"" + sid + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":20000,\"maxPayload\":1000000}";
        }
        Session s = sessions.get(sid);
        // A standard Engine.IO server answers an unknown sid with HTTP 400 and a JSON error. This
        // stub replies 200 with a close packet instead.
        if (s == null) return "1";
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            for (String packet : body.split("\u001e")) received(sid, s, packet);
            return "ok";
        }
        try {
            // A standard server sends a ping every pingInterval and drops a session that misses
            // pingTimeout. Here a ping goes out only when a poll waits 20 s with nothing queued,
            // pongs are ignored, and a session ends only when the client sends a close or
            // disconnect packet.
            String first = s.out.poll(20, TimeUnit.SECONDS);
            if (first == null) return "2";
            StringBuilder all = new StringBuilder(first);
            for (String next; (next = s.out.poll()) != null; ) all.append('\u001e').append(next);
            return all.toString();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "6";
        }
    }

    private void received(String sid, Session s, String packet) {
        if (packet.equals("40")) {
            // A Socket.IO server answers CONNECT with a socket id of its own, separate from the
            // Engine.IO sid. This stub reuses the sid.
            s.out.add("40{\"sid\":\"" + sid + "\"}");
        } else if (packet.equals("1") || packet.equals("41")) {
            sessions.remove(sid);
        } else if (packet.startsWith("42")) {
            // Socket.IO event packets may carry a namespace prefix and an ack id before the array.
            // This stub parses only the bare default-namespace form.
            JsonArray event = JsonParser.parseString(packet.substring(2)).getAsJsonArray();
            if (EVENT.equals(event.get(0).getAsString())) {
                JsonObject answer;
                synchronized (state) {
                    answer = answer(s, event.get(1).getAsJsonObject());
                }
                if (answer != null) {
                    JsonArray out = new JsonArray();
                    out.add(EVENT);
                    out.add(answer);
                    s.out.add("42" + out);
                }
            }
        }
    }

    /** packageType 1 login, 2 a visitor's message, 3 pull, 4 logout, 5 visitor details; answers 1, 3 or 9. */
    private JsonObject answer(Session s, JsonObject packet) {
        int type = packet.get("packageType").getAsInt();
        JsonArray in = packet.has("body") ? packet.getAsJsonArray("body") : new JsonArray();
        JsonObject first = in.size() > 0 ? in.get(0).getAsJsonObject() : new JsonObject();
        if (type == 1) {
            String id = str(first, "visitorId");
            if (id.isEmpty()) {
                id = "visitor" + state.nextId("chat_visitors");
                JsonObject visitor = new JsonObject();
                visitor.addProperty("id", state.nextId("chat_visitors"));
                visitor.addProperty("visitorId", id);
                state.table("chat_visitors").add(visitor);
                store(id, state.seed("online").get("welcome").getAsString(), "", false);
            }
            s.visitorId = id;
            JsonObject done = new JsonObject();
            done.addProperty("visitorId", id);
            return packet(1, done);
        }
        if (s.visitorId == null) return error("请先登录服务");
        if (type == 2) {
            if (str(first, "msg").isBlank() && str(first, "img").isBlank()) return error("消息为空");
            store(s.visitorId, str(first, "msg"), str(first, "img"), true);
            return packet(3, lastMsg(s.visitorId));
        }
        if (type == 3) return packet(3, lastMsg(s.visitorId));
        if (type == 4) s.visitorId = null;
        if (type == 5) {
            for (JsonObject v : state.table("chat_visitors")) {
                if (s.visitorId.equals(str(v, "visitorId"))) for (Map.Entry<String, JsonElement> e : first.entrySet()) v.add(e.getKey(), e.getValue());
            }
        }
        return null;
    }

    private void store(String visitorId, String msg, String img, boolean fromVisitor) {
        JsonObject seed = state.seed("online");
        JsonObject m = new JsonObject();
        m.addProperty("arg", visitorId);
        m.addProperty("msg", msg);
        m.addProperty("img", img);
        m.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        m.addProperty("sendState", "1");
        m.addProperty("workerName", fromVisitor ? "" : seed.get("workerName").getAsString());
        m.addProperty("companyName", seed.get("companyName").getAsString());
        m.addProperty("headUrl", seed.get("headUrl").getAsString());
        m.addProperty("unreadNum", fromVisitor ? 0 : 1);
        state.table("chat_messages").add(m);
    }

    /** The visitor's messages as the app's LastMsg: msgList and the count not read before; they are read now. */
    private JsonObject lastMsg(String visitorId) {
        JsonArray list = new JsonArray();
        int unread = 0;
        for (JsonObject m : messages(visitorId)) {
            unread += m.get("unreadNum").getAsInt();
            list.add(m.deepCopy());
            m.addProperty("unreadNum", 0);
        }
        JsonObject last = new JsonObject();
        last.add("msgList", list);
        last.addProperty("count", unread);
        return last;
    }

    private List<JsonObject> messages(String visitorId) {
        return state.table("chat_messages").stream().filter(m -> visitorId.equals(str(m, "arg"))).toList();
    }

    private String page(String visitorId) {
        StringBuilder html = new StringBuilder("<html><head><meta http-equiv='refresh' content='3'></head><body>");
        synchronized (state) {
            for (JsonObject m : messages(visitorId)) {
                html.append("<p>").append(str(m, "workerName").isEmpty() ? "我" : str(m, "workerName")).append(": ")
                        .append(str(m, "msg").replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
            }
        }
        return html.append("<form method='post'><input name='msg'><button>发送</button></form></body></html>").toString();
    }

    private static JsonObject packet(int type, JsonObject body) {
        JsonObject p = new JsonObject();
        p.addProperty("version", 1);
        p.addProperty("packageType", type);
        p.addProperty("packageId", UUID.randomUUID().toString());
        JsonArray b = new JsonArray();
        b.add(body);
        p.add("body", b);
        return p;
    }

    private static JsonObject error(String msg) {
        JsonObject e = new JsonObject();
        e.addProperty("msg", msg);
        return packet(9, e);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
