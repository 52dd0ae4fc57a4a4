package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One request as a handler sees it: the JSON body (for a multipart upload: its text fields, with
 * the file parts in files()), the logged-in user and the server's state.
 *
 * The app sends its session token in the "Verify-Token" header (http/BaseOkHttpClient.kt adds it
 * to every request while UserCache holds a token), never in the body.
 */
public final class Call {
    public static final String TOKEN_HEADER = "Verify-Token";

    /** A file part of a multipart upload. */
    public record Part(String name, String filename, String contentType, byte[] data) {
    }

    private final StandInServer server;
    private final String path;
    private final Headers headers;
    private final JsonObject body;
    private final List<Part> files;

    private Call(StandInServer server, String path, Headers headers, JsonObject body, List<Part> files) {
        this.server = server;
        this.path = path;
        this.headers = headers;
        this.body = body;
        this.files = files;
    }

    static Call parse(StandInServer server, String path, Headers headers, byte[] raw) {
        String type = headers.getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            JsonObject fields = new JsonObject();
            List<Part> files = new ArrayList<>();
            parseMultipart(type, raw, fields, files);
            return new Call(server, path, headers, fields, Collections.unmodifiableList(files));
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        JsonObject body = new JsonObject();
        if (!text.isEmpty()) {
            try {
                JsonElement parsed = JsonParser.parseString(text);
                if (!parsed.isJsonObject()) throw ApiError.fail("请求体不是JSON对象");
                body = parsed.getAsJsonObject();
            } catch (JsonParseException e) {
                throw ApiError.fail("请求体不是有效的JSON");
            }
        }
        return new Call(server, path, headers, body, List.of());
    }

    public StandInServer server() {
        return server;
    }

    public State state() {
        return server.state();
    }

    /** The route, without the leading "/", e.g. "appapi/login/userLoginOrForgot". */
    public String path() {
        return path;
    }

    public JsonObject body() {
        return body;
    }

    public List<Part> files() {
        return files;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The session token the app sent, or null. */
    public String token() {
        String t = header(TOKEN_HEADER);
        return t == null || t.isBlank() ? null : t.trim();
    }

    /** The logged-in user (the state's own object), or code 2001 when there is none. */
    public JsonObject user() {
        String token = token();
        if (token == null) throw new ApiError(ApiError.NOT_LOGGED_IN, "请先登录");
        JsonObject user = state().userForToken(token);
        if (user == null) throw new ApiError(ApiError.NOT_LOGGED_IN, "登录已失效，请重新登录");
        return user;
    }

    /** The logged-in user, or null where an endpoint serves guests too. */
    public JsonObject userOrNull() {
        String token = token();
        return token == null ? null : state().userForToken(token);
    }

    public boolean has(String key) {
        return body.has(key) && !body.get(key).isJsonNull();
    }

    /** The first of the keys present in the body, as a string (numbers too), or null. */
    public String str(String... keys) {
        for (String k : keys) {
            if (has(k) && body.get(k).isJsonPrimitive()) return body.get(k).getAsString();
        }
        return null;
    }

    /** The first of the keys present in the body as a whole number (sent as number or string). */
    public int integer(int fallback, String... keys) {
        for (String k : keys) {
            if (has(k)) {
                Integer v = intOf(body.get(k));
                if (v != null) return v;
            }
        }
        return fallback;
    }

    /**
     * One page of a list when the body sends "page" (1-based) and/or "limit" (10 when only page
     * is sent); the whole list when it sends neither.
     */
    public JsonArray page(JsonArray all) {
        if (!has("page") && !has("limit")) return all;
        int page = Math.max(1, integer(1, "page"));
        int limit = Math.max(1, integer(10, "limit"));
        JsonArray out = new JsonArray();
        long from = (long) (page - 1) * limit;
        for (long i = from; i < Math.min(all.size(), from + limit); i++) out.add(all.get((int) i));
        return out;
    }

    /** A JSON number or numeric string as an int; null otherwise. */
    public static Integer intOf(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return null;
        try {
            return (int) Double.parseDouble(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static void parseMultipart(String contentType, byte[] raw, JsonObject fields, List<Part> files) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) throw ApiError.fail("multipart 缺少 boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break; // closing delimiter
            start = skipCrlf(raw, start);
            int next = indexOf(raw, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && raw[end - 2] == '\r' && raw[end - 1] == '\n') end -= 2;
            byte[] crlf2 = {'\r', '\n', '\r', '\n'};
            int headEnd = indexOf(raw, crlf2, start);
            if (headEnd < 0 || headEnd > end) break;
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(raw, headEnd + 4, end);
            String name = null, filename = null, type = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = param(line, "name");
                    filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                if (filename != null) files.add(new Part(name, filename, type, content));
                else fields.addProperty(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String param(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int skipCrlf(byte[] b, int i) {
        if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') return i + 2;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
