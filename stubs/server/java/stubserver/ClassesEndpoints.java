/*
 * Answers the app's course routes from the classes seed and the shared State, keeping only the
 * server start second as its own state. Seeded live times and group-buy end times are offsets from
 * that second. On register, each seeded course not yet among the book seed's shops is added there
 * as a shop of type 2, and the seeded group buys are copied into the pins table with absolute end
 * times. Both getAppCourseDetail and getAppCoursePlayer are served by the same handler.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Courses: the course list of a sub-category, course and bundle detail with its
 * catalogue, free adding, a lesson's video (a URL on the stand-in; nothing plays), watch records,
 * notes and hot courses beside a lesson, live and replay room entry data, teachers. Seed:
 * seed/classes.json.
 *
 * A user owns a course when person.json's my_lessons holds it unexpired, when it was added free
 * (also written to my_lessons), or when a paid order of goods type 2 names it (status 2-5). Watch
 * records are person.json's watch_history rows, which ucl/record writes. Collecting is
 * user/setUserCollect's "collects" table (type 5), notes the "notes" table (type 4, list_id the
 * course); group buys live in the "pins" table and are joined through the order endpoints, which
 * find the courses among the goods of type 2.
 */
public final class ClassesEndpoints implements Endpoints {
    private final long start = System.currentTimeMillis() / 1000;

    @Override
    public void register(StandInServer s) {
        State st = s.state();
        JsonObject seed = st.seed("classes");
        JsonArray shops = st.seed("book").getAsJsonArray("shops");
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            boolean known = false;
            for (JsonElement sh : shops) {
                JsonObject o = sh.getAsJsonObject();
                known |= o.get("shop_type").getAsInt() == 2 && o.get("id").getAsInt() == id(c);
            }
            if (known) continue;
            JsonObject shop = new JsonObject();
            shop.addProperty("shop_type", 2);
            for (String k : new String[]{"id", "name", "icon", "price", "pin_num"}) if (c.has(k)) shop.add(k, c.get(k));
            shops.add(shop);
        }
        for (JsonElement p : seed.getAsJsonArray("pins")) {
            JsonObject pin = p.getAsJsonObject().deepCopy();
            pin.addProperty("end_time", start + pin.get("end_in").getAsLong());
            st.table("pins").add(pin);
        }
        s.route("appapi/course/getCourse", this::list);
        s.route("appapi/course/getAppCourseDetail", this::detail);
        s.route("appapi/course/getAppCoursePlayer", this::detail);
        s.route("appapi/course/addAppUserCourse", this::freeAdd);
        s.route("appapi/course/getAppCourseChapter", c -> video(c, "chapter"));
        s.route("appapi/course/getAppCourseSub", c -> video(c, "sub"));
        s.route("appapi/ucl/attached", this::attached);
        s.route("appapi/ucl/record", this::record);
        s.route("appapi/course/getRoomUrl", this::room);
        s.route("appapi/course/getTeacherInfo", this::teacher);
    }

    /** {id (sub-category), main_id, province_id, is_vip?, page, limit} -> ClassesRsp {item}. */
    private Object list(Call call) {
        int sub = call.integer(0, "id");
        int main = call.integer(0, "main_id");
        int city = call.integer(0, "province_id");
        boolean vip = call.integer(0, "is_vip") > 0;
        JsonArray all = new JsonArray();
        for (JsonObject c : courses(call)) {
            if (main > 0 && c.get("main_id").getAsInt() != main) continue;
            if (sub > 0 && !contains(c.getAsJsonArray("subs"), sub)) continue;
            if (city > 0 && c.has("cities") && !contains(c.getAsJsonArray("cities"), city)) continue;
            if (vip && money(c, "vip_price").signum() != 0) continue;
            JsonObject i = new JsonObject();
            for (String k : new String[]{"id", "name", "icon", "price", "re_price", "sales", "seo_keyword_text"}) i.add(k, c.get(k));
            i.addProperty("is_ping", int0(c, "is_ping"));
            i.addProperty("type", c.has("type") ? c.get("type").getAsInt() : 1);
            all.add(i);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("item", call.page(all));
        return rsp;
    }

    /** {id} -> ClassesDetailRsp: the course as the user sees it (prices, ownership, catalogue, group buys). */
    private Object detail(Call call) {
        JsonObject c = course(call, call.integer(0, "id"));
        JsonObject user = call.userOrNull();
        int uid = user == null ? 0 : id(user);
        boolean owned = owns(call.state(), user, c);
        JsonObject d = new JsonObject();
        for (String k : new String[]{"id", "name", "icon", "brief", "price", "re_price", "vip_price", "sales", "seo_keyword_text"}) d.add(k, c.get(k));
        d.addProperty("content", str(c, "content").replace("src=\"img/", "src=\"" + call.server().baseUrl() + "img/"));
        d.addProperty("forward", str(c, "brief"));
        d.addProperty("pin_price", str(c, "pin_price"));
        d.addProperty("pin_num", int0(c, "pin_num"));
        d.addProperty("is_ping", int0(c, "is_ping"));
        d.addProperty("refund_treaty", seed(call).get("refund_treaty").getAsString());
        d.addProperty("is_have", owned ? 1 : 0);
        d.addProperty("is_vip", user != null && num(user, "vip_last_time") >= System.currentTimeMillis() / 1000 ? 1 : 0);
        d.addProperty("collect", collected(call.state(), uid, id(c)) ? 1 : 0);
        JsonObject last = lastRecord(call.state(), uid, id(c));
        d.addProperty("last_chapter", last == null || int0(last, "section_id") > 0 ? 0 : int0(last, "chapter_id"));
        d.addProperty("last_sub", last == null ? 0 : int0(last, "section_id"));

        JsonObject own = new JsonObject();
        own.addProperty("pin_id", 0);
        own.addProperty("status", 0);
        JsonArray pins = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject pin : call.state().table("pins")) {
            if (int0(pin, "shop_type") != 2 || int0(pin, "shop_id") != id(c) || num(pin, "end_time") <= now) continue;
            int members = pin.getAsJsonArray("members").size();
            if (members >= Math.max(2, int0(c, "pin_num"))) continue;
            boolean self = contains(pin.getAsJsonArray("members"), uid);
            if (self) {
                own.addProperty("pin_id", id(pin));
                own.addProperty("status", 9);
            }
            JsonObject v = new JsonObject();
            v.addProperty("id", id(pin));
            v.addProperty("is_self", self ? 1 : 0);
            JsonObject owner = call.state().userById(int0(pin, "user_id"));
            JsonObject ut = new JsonObject();
            ut.addProperty("id", int0(pin, "user_id"));
            ut.add("nickname", owner == null ? JsonNull.INSTANCE : owner.get("nickname"));
            ut.add("image", owner == null ? JsonNull.INSTANCE : owner.get("image"));
            v.add("user_text", ut);
            v.addProperty("surplus_num", Math.max(2, int0(c, "pin_num")) - members);
            v.addProperty("end_time", num(pin, "end_time"));
            pins.add(v);
        }
        d.add("order", own);
        d.add("orderPing", pins);

        JsonArray teachers = new JsonArray();
        for (JsonElement t : c.getAsJsonArray("teachers")) {
            JsonObject full = teacher(call, t.getAsInt());
            JsonObject v = new JsonObject();
            for (String k : new String[]{"id", "tname", "icon", "position"}) v.add(k, full.get(k));
            teachers.add(v);
        }
        d.add("teacher_text", teachers);
        JsonArray bundle = new JsonArray();
        if (c.has("courses")) {
            for (JsonElement id : c.getAsJsonArray("courses")) {
                JsonObject sub = course(call, id.getAsInt());
                JsonObject v = new JsonObject();
                v.add("id", sub.get("id"));
                v.add("name", sub.get("name"));
                bundle.add(v);
            }
        }
        d.add("courses_data", bundle);
        JsonArray handout = new JsonArray();
        boolean free = money(c, "price").signum() == 0;
        if (c.has("handout")) {
            for (JsonElement h : c.getAsJsonArray("handout")) {
                JsonObject v = h.getAsJsonObject().deepCopy();
                v.addProperty("url", owned || free ? call.server().baseUrl() + str(v, "url") : "");
                handout.add(v);
            }
        }
        d.add("handout", handout);
        JsonArray child = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("child")) {
            JsonObject part = e.getAsJsonObject();
            JsonObject p = new JsonObject();
            p.add("id", part.get("id"));
            p.add("name", part.get("name"));
            JsonArray chapters = new JsonArray();
            for (JsonElement ch : part.getAsJsonArray("courseChapter")) {
                JsonObject lesson = lessonView(ch.getAsJsonObject());
                JsonArray subs = new JsonArray();
                if (ch.getAsJsonObject().has("courseSub")) {
                    for (JsonElement sb : ch.getAsJsonObject().getAsJsonArray("courseSub")) subs.add(lessonView(sb.getAsJsonObject()));
                }
                lesson.add("courseSub", subs);
                chapters.add(lesson);
            }
            p.add("courseChapter", chapters);
            child.add(p);
        }
        d.add("child", child);
        return d;
    }

    private JsonObject lessonView(JsonObject l) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "name", "is_price", "is_try"}) v.add(k, l.get(k));
        if (l.has("video_id")) {
            v.add("video_id", l.get("video_id"));
            long d = num(l, "duration");
            v.addProperty("count_time_text", String.format("%02d:%02d", d / 60, d % 60));
        } else if (l.has("room")) {
            JsonObject room = new JsonObject();
            room.add("op_status", l.getAsJsonObject("room").get("op_status"));
            if (l.getAsJsonObject("room").has("back_status")) room.add("back_status", l.getAsJsonObject("room").get("back_status"));
            v.add("room_base_data", room);
            v.addProperty("live_start", start + num(l, "live_start_in"));
            v.addProperty("live_end", start + num(l, "live_end_in"));
        }
        return v;
    }

    /** {course_id}: adds a free course to the user's courses (and My lessons). */
    private Object freeAdd(Call call) {
        JsonObject user = call.user();
        JsonObject c = course(call, call.integer(0, "course_id", "id"));
        if (owns(call.state(), user, c)) throw ApiError.fail("您已拥有该课程");
        if (money(c, "price").signum() != 0) throw ApiError.fail("该课程需购买后学习");
        JsonObject mine = new JsonObject();
        mine.addProperty("user_id", id(user));
        mine.add("id", c.get("id"));
        mine.add("name", c.get("name"));
        mine.add("icon", c.get("icon"));
        mine.addProperty("progress", 0);
        mine.addProperty("expire_time", 4102416000L);
        mine.addProperty("class_hour", 0);
        call.state().seed("person").getAsJsonArray("my_lessons").add(mine);
        return null;
    }

    /**
     * {id} of a chapter or sub -> VideoRsp {title, access_url, video_duration, watch_duration,
     * try_duration, is_try}; owners and free lessons watch in full, trial lessons for try_duration
     * seconds (is_try 1), others are refused.
     */
    private Object video(Call call, String level) {
        int id = call.integer(0, "id");
        JsonObject user = call.userOrNull();
        for (JsonObject c : courses(call)) {
            JsonObject l = lesson(c, id, level);
            if (l == null) continue;
            if (!l.has("video_id")) throw ApiError.fail("该课程为直播课，请从目录进入直播间");
            boolean full = owns(call.state(), user, c) || int0(l, "is_price") == 1;
            if (!full && int0(l, "is_try") != 2) throw ApiError.fail(user == null ? "请先登录" : "请先购买该课程");
            JsonObject rec = user == null ? null : record(call.state(), id(user), id(c), level, id);
            JsonObject v = new JsonObject();
            v.add("title", l.get("name"));
            v.addProperty("access_url", call.server().baseUrl() + "video/" + str(l, "video_id") + ".mp4");
            v.add("video_duration", l.get("duration"));
            v.addProperty("watch_duration", rec == null ? 0 : int0(rec, "watch_to"));
            v.addProperty("try_duration", full ? 0 : int0(l, "try_duration"));
            v.addProperty("is_try", full ? 0 : 1);
            return v;
        }
        throw ApiError.fail("课程不存在");
    }

    /** {courseId, chapter_id|sub_id} -> NoteAndHotLessonRsp: the user's notes of the lesson, the best-selling other courses. */
    private Object attached(Call call) {
        JsonObject user = call.userOrNull();
        int course = call.integer(0, "courseId");
        int lesson = call.integer(0, "sub_id", "chapter_id");
        JsonArray notes = new JsonArray();
        for (JsonObject n : call.state().table("notes")) {
            if (user != null && int0(n, "user_id") == id(user) && int0(n, "type") == 4 && int0(n, "list_id") == course
                    && int0(n, "sub_id") == lesson) notes.add(n.deepCopy());
        }
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject c : courses(call)) if (id(c) != course) others.add(c);
        others.sort((a, b) -> int0(b, "sales") - int0(a, "sales"));
        JsonArray hot = new JsonArray();
        for (JsonObject c : others.subList(0, Math.min(5, others.size()))) {
            JsonObject v = new JsonObject();
            for (String k : new String[]{"id", "name", "seo_keyword_text"}) v.add(k, c.get(k));
            v.add("play_num", c.get("sales"));
            hot.add(v);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("note", notes);
        rsp.add("course", hot);
        return rsp;
    }

    /** {courseId, time (the second reached), subId|chapterId, duration (seconds watched)}: the user's watch record. */
    private Object record(Call call) {
        JsonObject user = call.user();
        JsonObject c = course(call, call.integer(0, "courseId"));
        boolean sub = call.has("subId");
        int id = call.integer(0, "subId", "chapterId");
        JsonObject l = lesson(c, id, sub ? "sub" : "chapter");
        if (l == null) throw ApiError.fail("课时不存在");
        JsonObject rec = record(call.state(), id(user), id(c), sub ? "sub" : "chapter", id);
        if (rec == null) {
            rec = new JsonObject();
            rec.addProperty("user_id", id(user));
            rec.addProperty("is_live", 0);
            rec.add("course_id", c.get("id"));
            rec.add("course_name", c.get("name"));
            rec.addProperty("chapter_id", sub ? chapterOf(c, id) : id);
            rec.addProperty("section_id", sub ? id : 0);
            rec.addProperty("is_expires", 0);
            rec.add("count_time", l.get("duration"));
            JsonObject pcs = new JsonObject();
            pcs.addProperty("id", id);
            pcs.addProperty("sub_name", sub ? str(l, "name") : "");
            pcs.addProperty("chapter_name", sub ? str(lesson(c, chapterOf(c, id), "chapter"), "name") : str(l, "name"));
            pcs.addProperty("piece_name", str(partOf(c, rec.get("chapter_id").getAsInt()), "name"));
            pcs.add("room_base_data", JsonNull.INSTANCE);
            rec.add("piece_chapter_sub", pcs);
            call.state().seed("person").getAsJsonArray("watch_history").add(rec);
        }
        rec.addProperty("watch_to", Math.max(0, call.integer(0, "time")));
        rec.addProperty("watched", int0(rec, "watched") + Math.max(0, call.integer(0, "duration")));
        rec.addProperty("time", System.currentTimeMillis() / 1000);
        return null;
    }

    /**
     * {id, level "chapter"|"sub"} -> LivingRsp {data}: a live room's join code, or a replay's room
     * id and token, for a user who owns the course or may try the lesson; else data.code 403.
     */
    private Object room(Call call) {
        JsonObject user = call.user();
        int id = call.integer(0, "id");
        String level = "sub".equals(call.str("level")) ? "sub" : "chapter";
        for (JsonObject c : courses(call)) {
            JsonObject l = lesson(c, id, level);
            if (l == null) continue;
            JsonObject d = new JsonObject();
            JsonObject room = l.getAsJsonObject("room");
            if (room == null) throw ApiError.fail("该课时不是直播课");
            if (!owns(call.state(), user, c) && int0(l, "is_price") != 1 && int0(l, "is_try") != 2) {
                d.addProperty("code", 403);
                d.addProperty("msg", "请先购买该课程");
            } else if (int0(room, "back_status") == 100) {
                d.addProperty("code", 200);
                d.add("room_id", room.get("room_id"));
                d.addProperty("token", "pb-" + room.get("room_id").getAsString() + "-" + id(user));
            } else if ("start".equals(str(room, "op_status"))) {
                d.addProperty("code", 200);
                d.add("room_code", room.get("room_code"));
            } else {
                d.addProperty("code", 400);
                d.addProperty("msg", "直播未开始");
            }
            d.addProperty("prefix", "e" + id(c));
            d.addProperty("user_id", id(user));
            d.add("user_name", user.get("nickname"));
            d.add("user_avatar", user.get("image"));
            JsonObject rsp = new JsonObject();
            rsp.add("data", d);
            return rsp;
        }
        throw ApiError.fail("课程不存在");
    }

    /** {id, page, limit} -> TeacherDetailRsp {info}: the teacher with a page of their courses. */
    private Object teacher(Call call) {
        JsonObject t = teacher(call, call.integer(0, "id"));
        JsonObject info = t.deepCopy();
        JsonArray all = new JsonArray();
        for (JsonObject c : courses(call)) {
            if (!contains(c.getAsJsonArray("teachers"), id(t))) continue;
            JsonObject v = new JsonObject();
            for (String k : new String[]{"id", "name", "seo_keyword_text", "sales"}) v.add(k, c.get(k));
            all.add(v);
        }
        info.add("course", call.page(all));
        JsonObject rsp = new JsonObject();
        rsp.add("info", info);
        return rsp;
    }

    // ---- helpers

    private static JsonObject teacher(Call call, int id) {
        for (JsonElement e : seed(call).getAsJsonArray("teachers")) if (id(e.getAsJsonObject()) == id) return e.getAsJsonObject();
        throw ApiError.fail("讲师不存在");
    }

    private static JsonObject course(Call call, int id) {
        for (JsonObject c : courses(call)) if (id(c) == id) return c;
        throw ApiError.fail("课程不存在");
    }

    private static List<JsonObject> courses(Call call) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed(call).getAsJsonArray("courses")) out.add(e.getAsJsonObject());
        return out;
    }

    /** The chapter (level "chapter") or sub (else) of the course with that id, or null. */
    private static JsonObject lesson(JsonObject course, int id, String level) {
        for (JsonElement p : course.getAsJsonArray("child")) {
            for (JsonElement ch : p.getAsJsonObject().getAsJsonArray("courseChapter")) {
                JsonObject chapter = ch.getAsJsonObject();
                if ("chapter".equals(level) && id(chapter) == id) return chapter;
                if (!chapter.has("courseSub")) continue;
                for (JsonElement sb : chapter.getAsJsonArray("courseSub")) {
                    if (!"chapter".equals(level) && id(sb.getAsJsonObject()) == id) return sb.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static int chapterOf(JsonObject course, int subId) {
        for (JsonElement p : course.getAsJsonArray("child")) {
            for (JsonElement ch : p.getAsJsonObject().getAsJsonArray("courseChapter")) {
                if (!ch.getAsJsonObject().has("courseSub")) continue;
                for (JsonElement sb : ch.getAsJsonObject().getAsJsonArray("courseSub")) {
                    if (id(sb.getAsJsonObject()) == subId) return id(ch.getAsJsonObject());
                }
            }
        }
        return 0;
    }

    private static JsonObject partOf(JsonObject course, int chapterId) {
        for (JsonElement p : course.getAsJsonArray("child")) {
            for (JsonElement ch : p.getAsJsonObject().getAsJsonArray("courseChapter")) {
                if (id(ch.getAsJsonObject()) == chapterId) return p.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    static boolean owns(State st, JsonObject user, JsonObject course) {
        if (user == null) return false;
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : st.seed("person").getAsJsonArray("my_lessons")) {
            JsonObject l = e.getAsJsonObject();
            if (int0(l, "user_id") == id(user) && id(l) == id(course) && num(l, "expire_time") >= now) return true;
        }
        for (JsonObject o : st.table("orders")) {
            if (int0(o, "user_id") == id(user) && int0(o, "type") == 2 && int0(o, "shop_id") == id(course)
                    && int0(o, "status") >= 2 && int0(o, "status") <= 5) return true;
        }
        return false;
    }

    private static boolean collected(State st, int uid, int courseId) {
        for (JsonObject c : st.table("collects")) {
            if (int0(c, "user_id") == uid && int0(c, "type") == 5 && int0(c, "list_id") == courseId) return true;
        }
        return false;
    }

    /** The user's watch record of a lesson (person.json's watch_history), or null. */
    private static JsonObject record(State st, int uid, int courseId, String level, int id) {
        for (JsonElement e : st.seed("person").getAsJsonArray("watch_history")) {
            JsonObject r = e.getAsJsonObject();
            if (int0(r, "user_id") != uid || int0(r, "course_id") != courseId) continue;
            if ("sub".equals(level) ? int0(r, "section_id") == id : int0(r, "section_id") == 0 && int0(r, "chapter_id") == id) return r;
        }
        return null;
    }

    private static JsonObject lastRecord(State st, int uid, int courseId) {
        JsonObject last = null;
        for (JsonElement e : st.seed("person").getAsJsonArray("watch_history")) {
            JsonObject r = e.getAsJsonObject();
            if (int0(r, "user_id") == uid && int0(r, "course_id") == courseId && (last == null || num(r, "time") >= num(last, "time"))) last = r;
        }
        return last;
    }

    private static JsonObject seed(Call call) {
        return call.state().seed("classes");
    }

    private static boolean contains(JsonArray a, int v) {
        for (JsonElement e : a) if (e.getAsInt() == v) return true;
        return false;
    }

    private static BigDecimal money(JsonObject o, String k) {
        return new BigDecimal(o.has(k) ? o.get(k).getAsString() : "0").setScale(2);
    }

    private static int id(JsonObject o) {
        return int0(o, "id");
    }

    private static int int0(JsonObject o, String k) {
        Integer v = o == null ? null : Call.intOf(o.get(k));
        return v == null ? 0 : v;
    }

    private static long num(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? (long) o.get(k).getAsDouble() : 0;
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
