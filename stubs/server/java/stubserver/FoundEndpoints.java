package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The found tab: its lists (notices, positions, dynamics, past papers, tips), an article's detail
 * with its positions (paged, searchable by unit or major) and the article's share link. Seed:
 * seed/found.json (what its _comment says); city and category names from seed/start.json, the
 * recommended courses from seed/classes.json. An article is collected in the exam area's
 * "collects" table (user/setUserCollect type 11); "is_hot desc" orders by those collects.
 */
public final class FoundEndpoints implements Endpoints {
    private static final int COLLECT_TYPE = 11;
    private static final String[] STATUS_TEXT = {"", "即将报名", "正在报名", "结束报名"};

    @Override
    public void register(StandInServer s) {
        s.route("appapi/find/getAppArticleList", this::list);
        s.route("appapi/find/getAppArticleDetail", this::detail);
        s.route("appapi/find/getGenerateUrllink", this::shareLink);
        s.route("appapi/find/getAppStationDetail", this::stationDetail);
    }

    private static JsonObject seed(Call call) {
        return call.state().seed("found");
    }

    private static JsonObject article(Call call, int id) {
        for (JsonElement e : seed(call).getAsJsonArray("articles")) {
            if (int0(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * {type 1 notices / 2 positions / 3, 4, 5 articles of that category, city_id, main_id (a comma
     * list), page, limit, status?, order?} -> ArticleRsp {list, today, enrolling, over} or
     * PositionRsp {list} (type 2: the positions of the matching notices).
     */
    private Object list(Call call) {
        int type = call.integer(1, "type");
        int city = call.integer(0, "city_id");
        Set<Integer> mains = new HashSet<>();
        String mainIds = call.str("main_id");
        if (mainIds != null) {
            for (String m : mainIds.split(",")) if (!m.isBlank()) mains.add(Integer.parseInt(m.trim()));
        }
        List<JsonObject> matched = new ArrayList<>();
        for (JsonElement e : seed(call).getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (int0(a, "article_cate_id") != (type <= 2 ? 8 : type)) continue;
            if (city != 0 && int0(a, "city") != 0 && int0(a, "city") != city) continue;
            if (!mains.isEmpty() && !overlaps(a.getAsJsonArray("mains"), mains)) continue;
            matched.add(a);
        }
        int today = 0, enrolling = 0, over = 0;
        for (JsonObject a : matched) {
            if (int0(a, "published") == 0) today++;
            if (status(a) == 2) enrolling++;
            if (status(a) == 3) over++;
        }
        int status = call.integer(0, "status");
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject a : matched) if (status == 0 || status(a) == status) shown.add(a);
        String order = call.str("order");
        if ("is_hot desc".equals(order)) {
            shown.sort(Comparator.comparingInt((JsonObject a) -> -collects(call, int0(a, "id"))));
        } else if ("release_time desc".equals(order)) {
            shown.sort(Comparator.comparingInt((JsonObject a) -> int0(a, "published")));
        } else {
            shown.sort(Comparator.comparingInt((JsonObject a) -> -int0(a, "id")));
        }
        JsonArray items = new JsonArray();
        for (JsonObject a : shown) {
            if (type == 2) {
                items.addAll(stations(call, a));
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", int0(a, "id"));
            item.addProperty("title", a.get("title").getAsString());
            item.addProperty("icon", a.get("icon").getAsString());
            item.addProperty("create_time", day(time(a, "published")));
            item.addProperty("update_time", a.has("updated") ? day(time(a, "updated")) : "");
            items.add(item);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("list", call.page(items));
        if (type != 2) {
            rsp.addProperty("today", today);
            rsp.addProperty("enrolling", enrolling);
            rsp.addProperty("over", over);
        }
        return rsp;
    }

    /**
     * {id, page, limit?, search_type 1 unit / 2 major, keyword?} -> ArticleDetailRsp {info, about,
     * disclaimers}: station_num counts the positions matching the keyword (all without one),
     * station_list is the asked page of them, invite_num the people all positions take.
     */
    private Object detail(Call call) {
        JsonObject a = article(call, call.integer(0, "id"));
        if (a == null) throw ApiError.fail("文章不存在");
        String keyword = call.str("keyword");
        String field = call.integer(1, "search_type") == 2 ? "major" : "unit";
        JsonArray hits = new JsonArray();
        int invite = 0;
        for (JsonElement e : seed(call).getAsJsonArray("stations")) {
            JsonObject st = e.getAsJsonObject();
            if (int0(st, "article_id") != int0(a, "id")) continue;
            invite += int0(st, "invite_num");
            if (keyword == null || keyword.isBlank() || st.get(field).getAsString().contains(keyword.trim())) {
                hits.add(station(call, a, st));
            }
        }
        JsonObject info = new JsonObject();
        for (String k : new String[]{"title", "content", "url", "icon", "forward", "cate_text"}) info.add(k, a.get(k));
        info.addProperty("create_time", time(a, "published"));
        info.addProperty("update_time", a.has("updated") ? time(a, "updated") : 0);
        JsonArray times = new JsonArray();
        if (a.has("signup")) {
            JsonArray s = a.getAsJsonArray("signup");
            times.add(timeRow("报名时间", day(now() + s.get(0).getAsLong() * 86400) + " 至 " + day(now() + s.get(1).getAsLong() * 86400)));
        }
        if (a.has("exam")) times.add(timeRow("考试时间", day(now() + a.get("exam").getAsLong() * 86400)));
        info.add("time", times);
        JsonArray annex = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("annex")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            String url = f.get("url").getAsString();
            if (!url.contains("://")) f.addProperty("url", call.server().baseUrl() + url);
            annex.add(f);
        }
        info.add("annex_text", annex);
        JsonArray courses = new JsonArray();
        for (JsonElement id : a.getAsJsonArray("courses")) {
            for (JsonElement c : call.state().seed("classes").getAsJsonArray("courses")) {
                if (int0(c.getAsJsonObject(), "id") != id.getAsInt()) continue;
                JsonObject lesson = new JsonObject();
                for (String k : new String[]{"id", "name", "icon", "price"}) lesson.add(k, c.getAsJsonObject().get(k));
                courses.add(lesson);
            }
        }
        info.add("course_data", courses);
        JsonObject user = call.userOrNull();
        info.addProperty("is_collect", user != null && collected(call, int0(user, "id"), int0(a, "id")) ? 1 : 0);
        info.addProperty("status_num", status(a));
        info.addProperty("invite_num", invite);
        info.addProperty("station_num", hits.size());
        info.add("station_list", call.page(hits));
        JsonArray about = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject();
            if (int0(o, "id") == int0(a, "id") || !overlaps(o.getAsJsonArray("mains"), ids(a.getAsJsonArray("mains")))) continue;
            JsonObject row = new JsonObject();
            row.add("id", o.get("id"));
            row.add("title", o.get("title"));
            row.add("article_cate_id", o.get("article_cate_id"));
            if (about.size() < 5) about.add(row);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("info", info);
        rsp.add("about", about);
        rsp.add("disclaimers", seed(call).get("disclaimers"));
        return rsp;
    }

    /** {id} -> PositionDetailRsp: the position as the lists show it, its notice's title, and what it asks for as content. */
    private Object stationDetail(Call call) {
        int id = call.integer(0, "id");
        for (JsonElement e : seed(call).getAsJsonArray("stations")) {
            JsonObject st = e.getAsJsonObject();
            if (int0(st, "id") != id) continue;
            JsonObject o = station(call, article(call, int0(st, "article_id")), st);
            o.addProperty("content", "<p>专业要求：" + st.get("major").getAsString() + "</p><p>招录人数：" + int0(st, "invite_num") + "人</p>");
            return o;
        }
        throw ApiError.fail("职位不存在");
    }

    /** {type, shop_type, id} -> ShareDetailRsp {data {url_link, re_link, re_param {id, extend}}}. */
    private Object shareLink(Call call) {
        int id = call.integer(0, "id");
        if (article(call, id) == null) throw ApiError.fail("文章不存在");
        return BookEndpoints.shareLink(call, "https://m.find.example/article/detail/id/" + id + ".html", "", id);
    }

    // ---- helpers

    private static JsonArray stations(Call call, JsonObject a) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonArray("stations")) {
            if (int0(e.getAsJsonObject(), "article_id") == int0(a, "id")) out.add(station(call, a, e.getAsJsonObject()));
        }
        return out;
    }

    /** A position as PositionRsp.PositionItem / ArticleDetailRsp.Station read it. */
    private static JsonObject station(Call call, JsonObject a, JsonObject st) {
        String area = "全国";
        for (JsonElement c : call.state().seed("start").getAsJsonArray("cities")) {
            if (int0(c.getAsJsonObject(), "id") == int0(a, "city")) area = c.getAsJsonObject().get("shortname").getAsString();
        }
        String main = "";
        for (JsonElement c : call.state().seed("start").getAsJsonArray("main_cates")) {
            if (int0(c.getAsJsonObject(), "id") == a.getAsJsonArray("mains").get(0).getAsInt()) main = c.getAsJsonObject().get("name").getAsString();
        }
        JsonObject o = new JsonObject();
        o.add("id", st.get("id"));
        o.add("position", st.get("position"));
        o.add("title", a.get("title"));
        o.addProperty("areaname", area);
        o.addProperty("main_name", main);
        o.addProperty("status", status(a));
        o.addProperty("status_num", status(a));
        o.addProperty("status_text", STATUS_TEXT[status(a)]);
        o.add("invite_num", st.get("invite_num"));
        o.addProperty("create_time", time(a, "published"));
        o.addProperty("update_time", a.has("updated") ? time(a, "updated") : 0);
        o.add("institution_name", st.get("unit"));
        JsonObject inst = new JsonObject();
        inst.add("name", st.get("unit"));
        inst.add("article_name", a.get("title"));
        inst.addProperty("main_text", main);
        JsonObject areaInfo = new JsonObject();
        areaInfo.addProperty("area_name", area);
        inst.add("area_info", areaInfo);
        o.add("institution", inst);
        return o;
    }

    /** 1 before the sign-up window, 2 within it, 3 after it (an article without one counts as 2). */
    private static int status(JsonObject a) {
        if (!a.has("signup")) return 2;
        JsonArray s = a.getAsJsonArray("signup");
        return s.get(0).getAsInt() > 0 ? 1 : s.get(1).getAsInt() < 0 ? 3 : 2;
    }

    private static boolean collected(Call call, int uid, int id) {
        for (JsonObject c : call.state().table("collects")) {
            if (int0(c, "user_id") == uid && int0(c, "list_id") == id && int0(c, "type") == COLLECT_TYPE) return true;
        }
        return false;
    }

    private static int collects(Call call, int id) {
        int n = 0;
        for (JsonObject c : call.state().table("collects")) if (int0(c, "list_id") == id && int0(c, "type") == COLLECT_TYPE) n++;
        return n;
    }

    private static JsonObject timeRow(String name, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("time", time);
        return o;
    }

    private static Set<Integer> ids(JsonArray a) {
        Set<Integer> out = new HashSet<>();
        for (JsonElement e : a) out.add(e.getAsInt());
        return out;
    }

    private static boolean overlaps(JsonArray a, Set<Integer> ids) {
        for (JsonElement e : a) if (ids.contains(e.getAsInt())) return true;
        return false;
    }

    /** The seed's "days before today" key as epoch seconds. */
    private static long time(JsonObject a, String key) {
        return now() - a.get(key).getAsLong() * 86400;
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int int0(JsonObject o, String key) {
        Integer v = Call.intOf(o.get(key));
        return v == null ? 0 : v;
    }
}
