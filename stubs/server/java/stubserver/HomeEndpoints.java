package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The home tab: the page of a sub-category (banner, icons, mocks, gauges, subjects), the
 * special-practice tree with the user's progress and its reset, subject pages, search and the
 * face-exam materials. Seed: seed/home.json. The page's mocks and gauges are those the exam area
 * serves (its routes answer the same body). Progress in the tree: the seed's table
 * "practice_progress" {user_id, level 1 piece / 2 chapter / 3 sub, id, done} plus the questions
 * answered in the exam area's "exam_results" of type 1 (piece_id / chapter_id / sub_id); a reset
 * (practice/resetAppAnswer type 1, which the exam area hands to {@link #resetPractice}) clears both.
 */
public final class HomeEndpoints implements Endpoints {
    private static final String PROGRESS = "practice_progress";
    private static final String[] LEVEL_KEYS = {"piece_id", "chapter_id", "sub_id"};
    private static final String[] SECTIONS = {"", "course", "book", "answer", "article", "station"};

    @Override
    public void register(StandInServer s) {
        JsonObject seed = s.state().seed("home");
        for (JsonElement e : seed.getAsJsonArray("progress")) s.state().table(PROGRESS).add(e.getAsJsonObject().deepCopy());
        s.route("appapi/practice/getPracticeCateBannerModel", this::homePage);
        s.route("appapi/practice/getPieceDataNew", this::pieces);
        s.route("appapi/subject/getSubject", this::subject);
        s.route("appapi/public/searchApp", this::search);
        s.route("appapi/course/getSearchDetail", this::question);
        s.route("appapi/face/getAppMaterialList", this::materials);
        s.route("appapi/face/getAppMaterialDetail", this::material);
    }

    private static JsonObject seed(Call call) {
        return call.state().seed("home");
    }

    /** True when the entry names no main categories or names this one. */
    private static boolean forMain(JsonObject entry, int main) {
        if (!entry.has("mains")) return true;
        for (JsonElement m : entry.getAsJsonArray("mains")) if (m.getAsInt() == main) return true;
        return false;
    }

    /** The seed list's entries for this main category, without the filter key, links made absolute. */
    private static JsonArray forMain(Call call, String list, int main) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (!forMain(o, main)) continue;
            JsonObject view = o.deepCopy();
            view.remove("mains");
            for (String k : new String[]{"icon", "file"}) {
                if (view.has(k) && !view.get(k).getAsString().contains("://")) {
                    view.addProperty(k, call.server().baseUrl() + view.get(k).getAsString());
                }
            }
            out.add(view);
        }
        return out;
    }

    /** {city_id, main_id, cate_id} -> HomeRsp {banner, model, mock_list, gauge_list{data}, subject}. */
    private Object homePage(Call call) {
        int main = call.integer(0, "main_id");
        JsonObject rsp = new JsonObject();
        rsp.add("banner", forMain(call, "banners", main));
        rsp.add("model", forMain(call, "models", main));
        rsp.add("mock_list", other(call, "appapi/mock/getMockList"));
        JsonElement gauges = other(call, "appapi/gauge/getAppGaugeList");
        JsonObject gaugeList = new JsonObject();
        gaugeList.add("data", gauges.isJsonObject() ? gauges.getAsJsonObject().get("list") : new JsonArray());
        rsp.add("gauge_list", gaugeList);
        JsonArray subjects = new JsonArray();
        for (JsonElement e : forMain(call, "subjects", main)) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new String[]{"banner", "course_info", "book_info", "ques_info"}) o.remove(k);
            subjects.add(o);
        }
        rsp.add("subject", subjects);
        return rsp;
    }

    /** What another area's route answers to this call's body; an empty list when it is not served. */
    private static JsonElement other(Call call, String path) {
        StandInServer.Handler h = call.server().handler(path);
        return h == null ? new JsonArray() : StandInServer.GSON.toJsonTree(h.handle(call));
    }

    /** {cate_id, genre?} -> PieceRsp[] with chapters and subs; user_num from the user's progress. */
    private Object pieces(Call call) {
        int sub = call.integer(0, "cate_id");
        Integer genre = call.has("genre") ? call.integer(0, "genre") : null;
        JsonObject user = call.userOrNull();
        int uid = user == null ? 0 : user.get("id").getAsInt();
        JsonArray out = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonArray("pieces")) {
            JsonObject piece = e.getAsJsonObject();
            if (piece.get("cate_id").getAsInt() != sub) continue;
            if (genre != null && (!piece.has("genre") || piece.get("genre").getAsInt() != genre)) continue;
            JsonObject view = piece.deepCopy();
            view.remove("cate_id");
            view.remove("genre");
            count(call, uid, view, 1);
            out.add(view);
        }
        return out;
    }

    /** Fills exam_num and user_num of a node: summed over its children, or its own when it has none. */
    private static void count(Call call, int uid, JsonObject node, int level) {
        String childKey = level == 1 ? "chapter" : "sub";
        JsonArray children = level < 3 && node.has(childKey) ? node.getAsJsonArray(childKey) : new JsonArray();
        if (children.isEmpty()) {
            int id = node.get("id").getAsInt(), done = 0;
            for (JsonObject r : call.state().table(PROGRESS)) {
                if (r.get("user_id").getAsInt() == uid && r.get("level").getAsInt() == level
                        && r.get("id").getAsInt() == id) done += r.get("done").getAsInt();
            }
            Set<Integer> answered = new HashSet<>();
            for (JsonObject r : results(call, uid, level, id)) {
                for (JsonElement a : r.getAsJsonArray("answers")) {
                    JsonObject ans = a.getAsJsonObject();
                    if (ans.get("is_right").getAsInt() != 3) answered.add(ans.get("list_id").getAsInt());
                }
            }
            node.addProperty("user_num", Math.min(done + answered.size(), node.get("exam_num").getAsInt()));
            return;
        }
        int exam = 0, user = 0;
        for (JsonElement c : children) {
            count(call, uid, c.getAsJsonObject(), level + 1);
            exam += c.getAsJsonObject().get("exam_num").getAsInt();
            user += c.getAsJsonObject().get("user_num").getAsInt();
        }
        node.addProperty("exam_num", exam);
        node.addProperty("user_num", user);
    }

    /** The user's type-1 exam results (not reset) of a tree node: level 1 piece_id, 2 chapter_id, 3 sub_id alone. */
    private static List<JsonObject> results(Call call, int uid, int level, int id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : call.state().table("exam_results")) {
            if (Call.intOf(r.get("user_id")) != uid || Call.intOf(r.get("type")) != 1 || r.has("reset")) continue;
            String key = r.has("piece_id") ? "piece_id" : r.has("chapter_id") ? "chapter_id" : "sub_id";
            if (key.equals(LEVEL_KEYS[level - 1]) && id == Call.intOf(r.get(key))) out.add(r);
        }
        return out;
    }

    /** {type:1, piece_id | chapter_id | sub_id} -> null: clears the user's progress of that node and below. */
    static Object resetPractice(Call call) {
        JsonObject user = call.user();
        int level = 0, id = 0;
        for (int i = 0; i < 3; i++) if (call.has(LEVEL_KEYS[i])) { level = i + 1; id = call.integer(0, LEVEL_KEYS[i]); }
        if (level == 0) throw ApiError.fail("缺少练习id");
        JsonObject node = null;
        for (JsonElement e : seed(call).getAsJsonArray("pieces")) {
            node = find(e.getAsJsonObject(), 1, level, id);
            if (node != null) break;
        }
        if (node == null) throw ApiError.fail("练习不存在");
        clear(call, user.get("id").getAsInt(), node, level);
        return null;
    }

    private static JsonObject find(JsonObject node, int level, int wantLevel, int id) {
        if (level == wantLevel) return node.get("id").getAsInt() == id ? node : null;
        String childKey = level == 1 ? "chapter" : "sub";
        if (!node.has(childKey)) return null;
        for (JsonElement c : node.getAsJsonArray(childKey)) {
            JsonObject f = find(c.getAsJsonObject(), level + 1, wantLevel, id);
            if (f != null) return f;
        }
        return null;
    }

    private static void clear(Call call, int uid, JsonObject node, int level) {
        int id = node.get("id").getAsInt();
        call.state().table(PROGRESS).removeIf(r -> r.get("user_id").getAsInt() == uid
                && r.get("level").getAsInt() == level && r.get("id").getAsInt() == id);
        for (JsonObject r : results(call, uid, level, id)) r.addProperty("reset", true);
        String childKey = level == 1 ? "chapter" : "sub";
        if (level < 3 && node.has(childKey)) {
            for (JsonElement c : node.getAsJsonArray(childKey)) clear(call, uid, c.getAsJsonObject(), level + 1);
        }
    }

    /** {id} -> SubjectDetailRsp {name, banner[{banner}], course_info, book_info, ques_info}. */
    private Object subject(Call call) {
        int id = call.integer(0, "id");
        for (JsonElement e : seed(call).getAsJsonArray("subjects")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsInt() != id) continue;
            JsonObject rsp = new JsonObject();
            rsp.add("name", o.get("name"));
            for (String k : new String[]{"banner", "course_info", "book_info", "ques_info"}) {
                JsonArray list = new JsonArray();
                for (JsonElement x : o.has(k) ? o.getAsJsonArray(k) : new JsonArray()) {
                    JsonObject item = x.getAsJsonObject().deepCopy();
                    for (String img : new String[]{"banner", "icon"}) {
                        if (item.has(img)) item.addProperty(img, call.server().baseUrl() + item.get(img).getAsString());
                    }
                    list.add(item);
                }
                rsp.add(k, list);
            }
            return rsp;
        }
        throw ApiError.fail("专题不存在");
    }

    /**
     * {keyword, type 0 all / 1 course / 2 book / 3 question / 4 article / 5 station, page, limit}
     * -> SearchRsp: each section {list, total} of the entries whose name, title or position holds the keyword;
     * type 0 fills every section with its first page, another type only its own.
     */
    private Object search(Call call) {
        String keyword = call.str("keyword", "key_word", "name");
        if (keyword == null || keyword.isBlank()) throw ApiError.fail("请输入搜索内容");
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        int type = call.integer(0, "type");
        JsonObject corpus = seed(call).getAsJsonObject("search");
        JsonObject rsp = new JsonObject();
        for (int t = 1; t < SECTIONS.length; t++) {
            JsonArray hits = new JsonArray();
            if (type == 0 || type == t) {
                for (JsonElement e : corpus.getAsJsonArray(SECTIONS[t])) {
                    JsonObject o = e.getAsJsonObject();
                    StringBuilder text = new StringBuilder();
                    for (String k : new String[]{"name", "title", "position"}) if (o.has(k)) text.append(o.get(k).getAsString()).append('\n');
                    if (text.toString().toLowerCase(Locale.ROOT).contains(key)) hits.add(o.deepCopy());
                }
            }
            JsonObject section = new JsonObject();
            section.add("list", call.page(hits));
            section.addProperty("total", hits.size());
            rsp.add(SECTIONS[t], section);
        }
        return rsp;
    }

    /** {ques_id} -> Exam[]: the one question of the search corpus, its title and options also as new_title and new_option (what the question pages show). */
    private Object question(Call call) {
        int id = call.integer(0, "ques_id", "id");
        JsonArray out = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonObject("search").getAsJsonArray("answer")) {
            if (e.getAsJsonObject().get("id").getAsInt() != id) continue;
            JsonObject q = e.getAsJsonObject().deepCopy();
            q.add("new_title", q.get("title"));
            JsonObject opts = new JsonObject();
            for (JsonElement o : q.getAsJsonArray("option")) {
                for (String k : o.getAsJsonObject().keySet()) if (!k.equals("option_name")) opts.add(k, o.getAsJsonObject().get(k));
            }
            q.add("new_option", opts);
            out.add(q);
        }
        if (out.isEmpty()) throw ApiError.fail("题目不存在");
        return out;
    }

    /**
     * {cate, vice_id?, type?, page, limit} -> {data: [...]}: the materials of a kind (2 guide
     * images, 3/4 xiyan xiyu / hot topics, 5 accumulate, 7 high-score show, 8 prepare, 9
     * eloquence and lesson models); each item's "type" is its cate, except for cate 7 where the
     * request's type picks the vice list.
     */
    private Object materials(Call call) {
        int cate = call.integer(0, "cate");
        if (cate == 0) throw ApiError.fail("缺少资料分类");
        int vice = call.integer(cate == 7 ? call.integer(0, "type") : 0, "vice_id");
        int type = cate == 7 ? 0 : call.integer(0, "type");
        JsonArray hits = new JsonArray();
        for (JsonElement e : forMain(call, "materials", 0)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("cate").getAsInt() != cate) continue;
            if (vice != 0 && (!o.has("vice_id") || o.get("vice_id").getAsInt() != vice)) continue;
            if (type != 0 && o.has("type") && o.get("type").getAsInt() != type) continue;
            o.addProperty("type", cate);
            o.remove("content2");
            hits.add(o);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("data", call.page(hits));
        return rsp;
    }

    /** {cate, id} -> XiyanXiyuDetailRsp {title, create_time_text, content2}. */
    private Object material(Call call) {
        int id = call.integer(0, "id");
        for (JsonElement e : seed(call).getAsJsonArray("materials")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsInt() == id && o.has("content2")) {
                JsonObject rsp = new JsonObject();
                for (String k : List.of("id", "title", "create_time_text", "content2")) rsp.add(k, o.get(k));
                return rsp;
            }
        }
        throw ApiError.fail("资料不存在");
    }
}
