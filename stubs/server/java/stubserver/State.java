package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All the stand-in holds, in memory, for one server: the seed of each area (read once from
 * seed/AREA.json, then changed by the calls), users, sessions, SMS codes, and named tables that
 * later areas store their records in (notes, addresses, orders, ...). A new server starts from
 * the seed files again.
 *
 * The server runs each call with this object's lock held; the public methods take it too, so a
 * test may call them while the server runs.
 */
public final class State {
    private final Path seedDir;
    private final Map<String, JsonObject> seeds = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    State(Path seedDir) {
        this.seedDir = seedDir;
    }

    /**
     * The seed directory: the system property stubserver.seed, else stubs/server/seed found from
     * the working directory or one of its parents; null if neither (then seeds come from the
     * class path, stubserver/seed/AREA.json).
     */
    static Path defaultSeedDir() {
        String prop = System.getProperty("stubserver.seed");
        if (prop != null && !prop.isBlank()) return Paths.get(prop).toAbsolutePath();
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path dir = p.resolve("stubs/server/seed");
            if (Files.isDirectory(dir)) return dir;
        }
        return null;
    }

    /** The seed of an area (seed/AREA.json), loaded on first use; the returned object is live state. */
    public synchronized JsonObject seed(String area) {
        return seeds.computeIfAbsent(area, this::readSeed);
    }

    private JsonObject readSeed(String area) {
        String file = area + ".json";
        try {
            if (seedDir != null && Files.isRegularFile(seedDir.resolve(file))) {
                return JsonParser.parseString(Files.readString(seedDir.resolve(file), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            }
            try (InputStream in = State.class.getResourceAsStream("/stubserver/seed/" + file)) {
                if (in != null) {
                    return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                            .getAsJsonObject();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalStateException("no seed file " + file + " in " + seedDir
                + " nor on the class path (set -Dstubserver.seed=DIR)");
    }

    /** A named, stored list of records; created empty on first use. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** One more than the highest "id" in the table (1 for an empty table). */
    public synchronized int nextId(String table) {
        int max = 0;
        for (JsonObject row : table(table)) {
            Integer id = Call.intOf(row.get("id"));
            if (id != null) max = Math.max(max, id);
        }
        return max + 1;
    }

    // ---- users and sessions

    public synchronized List<JsonObject> users() {
        return table("users");
    }

    /** Stores a user (given an id when it has none) and returns it. */
    public synchronized JsonObject addUser(JsonObject user) {
        if (Call.intOf(user.get("id")) == null) user.addProperty("id", nextId("users"));
        users().add(user);
        return user;
    }

    public synchronized JsonObject userById(int id) {
        for (JsonObject u : users()) {
            Integer uid = Call.intOf(u.get("id"));
            if (uid != null && uid == id) return u;
        }
        return null;
    }

    public synchronized JsonObject userByMobile(String mobile) {
        for (JsonObject u : users()) {
            JsonElement m = u.get("mobile");
            if (m != null && !m.isJsonNull() && m.getAsString().equals(mobile)) return u;
        }
        return null;
    }

    /** Issues a new session token for the user. */
    public synchronized String openSession(JsonObject user) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        String token = sb.toString();
        sessions.put(token, Call.intOf(user.get("id")));
        return token;
    }

    /** The user a token belongs to, or null for an unknown or ended session. */
    public synchronized JsonObject userForToken(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : userById(id);
    }

    public synchronized void closeSession(String token) {
        if (token != null) sessions.remove(token);
    }

    // ---- SMS codes (what a stand-in's SMS gateway would have sent)

    /** Issues a new 6-digit code for the phone, replacing any earlier one. */
    public synchronized String issueSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** The code last issued to the phone and not yet used, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** True, and the code is used up, when it is the one issued to the phone. */
    public synchronized boolean takeSmsCode(String mobile, String code) {
        String issued = smsCodes.get(mobile);
        if (issued == null || code == null || !issued.equals(code.trim())) return false;
        smsCodes.remove(mobile);
        return true;
    }

    // ---- app update config (seed/start.json "app_update")

    /** The update config getAppUpdateConfig answers with (live: changes show in the next answer). */
    public synchronized JsonObject appUpdate() {
        return seed("start").getAsJsonObject("app_update");
    }

    /** Makes getAppUpdateConfig offer this version (the app offers an update above its own code, 3010). */
    public synchronized void setAppVersion(int versionCode, String versionName) {
        appUpdate().addProperty("app_android_version_code", versionCode);
        appUpdate().addProperty("app_android_version", versionName);
    }
}
