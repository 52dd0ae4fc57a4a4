package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Exercises: the question sets of special practice (type 1, a piece / chapter / sub of the practice
 * tree), random practice (type 2, a subject) and the easy-wrong bank (type 8). Seed:
 * seed/exercise.json, whose questions join the exam area's bank (table "questions"), so that
 * area's submitAnswer scores them and its result, analysis, reset, collect, note and correction
 * routes serve them. practice/getAppSpecialExam is the exam area's route; it hands every type but
 * 9 to {@link #specialExam}.
 */
public final class ExerciseEndpoints implements Endpoints {
    /** How the exam area turns a bank row into ExamingRsp.Exam for a user. */
    public interface ExamView {
        JsonObject view(Call call, JsonObject user, int id, int type, int key);
    }

    private static ExamView examView;

    /** The practice types whose sets this area makes (the exam area scores and reports them per question). */
    public static boolean isPractice(int type) {
        return type == 1 || type == 2 || type == 8;
    }

    /** The name a practice result shows. */
    public static String name(int type) {
        return type == 1 ? "专项练习" : type == 2 ? "随机练习" : "易错题";
    }

    /** Called by the exam area when it registers. */
    public static void setExamView(ExamView view) {
        examView = view;
    }

    @Override
    public void register(StandInServer s) {
        for (JsonElement q : s.state().seed("exercise").getAsJsonArray("questions")) {
            s.state().table("questions").add(q.getAsJsonObject());
        }
        s.route("appapi/practice/getAppEsayExam", ExerciseEndpoints::easyWrong);
    }

    /**
     * {type:1, piece_id | chapter_id | sub_id, number} -> ExamingRsp {sub_id, data}: the node's
     * questions the user has not answered yet (in type-1 results not reset); when none is left,
     * code 1006 with the latest result's id (the app then shows that result and its analysis).
     * {type:2, cate_id, number} -> that subject's questions in random order.
     */
    public static Object specialExam(Call call) {
        JsonObject user = call.user();
        int type = call.integer(0, "type");
        int number = Math.max(1, call.integer(10, "number"));
        List<JsonObject> picked = new ArrayList<>();
        int subId = 0;
        if (type == 1) {
            String key = call.has("piece_id") ? "piece_id" : call.has("chapter_id") ? "chapter_id" : "sub_id";
            int node = call.integer(0, key);
            if (node == 0) throw ApiError.fail("请选择练习的章节");
            if (key.equals("sub_id")) subId = node;
            String field = key.substring(0, key.indexOf('_'));
            List<Integer> done = answered(call, user, 1);
            JsonObject latest = null;
            for (JsonObject r : call.state().table("exam_results")) {
                if (own(r, user, 1) && r.has(key) && r.get(key).getAsInt() == node) latest = r;
            }
            boolean any = false;
            for (JsonObject q : bank(call)) {
                if (int0(q, field) != node) continue;
                any = true;
                if (!done.contains(int0(q, "id"))) picked.add(q);
            }
            if (!any) throw ApiError.fail("暂无题目");
            if (picked.isEmpty() && latest != null) {
                JsonObject data = new JsonObject();
                data.addProperty("result_id", latest.get("id").getAsString());
                data.addProperty("sub_id", subId);
                throw new ApiError(1006, "本节已练习完成", data);
            }
        } else if (type == 2) {
            int cate = call.integer(0, "cate_id");
            for (JsonObject q : bank(call)) if (int0(q, "cate_id") == cate) picked.add(q);
            if (picked.isEmpty()) throw ApiError.fail("该科目暂无题目");
            Collections.shuffle(picked, new Random());
        } else {
            throw ApiError.fail("暂无该类型的题目");
        }
        return set(call, user, picked.subList(0, Math.min(number, picked.size())), type, subId);
    }

    /**
     * {cate_id, number} -> ExamingRsp: the subject's questions most often answered wrong (right
     * rate under 60%), hardest first, less those the user answered in type-8 results not reset;
     * code 4001 once all are done (the app offers a reset: practice/resetAppAnswer type 8).
     */
    private static Object easyWrong(Call call) {
        JsonObject user = call.user();
        int cate = call.integer(0, "cate_id");
        int number = Math.max(1, call.integer(10, "number"));
        List<Integer> done = answered(call, user, 8);
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject q : bank(call)) {
            if (int0(q, "cate_id") == cate && q.get("right_rate").getAsDouble() < 60 && !done.contains(int0(q, "id"))) picked.add(q);
        }
        if (picked.isEmpty()) throw new ApiError(4001, "易错题已做完", null);
        picked.sort(Comparator.comparingDouble(q -> q.get("right_rate").getAsDouble()));
        return set(call, user, picked.subList(0, Math.min(number, picked.size())), 8, 0);
    }

    private static JsonObject set(Call call, JsonObject user, List<JsonObject> qs, int type, int subId) {
        JsonArray data = new JsonArray();
        int key = 1;
        for (JsonObject q : qs) data.add(examView.view(call, user, int0(q, "id"), type, key++));
        JsonObject rsp = new JsonObject();
        rsp.addProperty("sub_id", subId);
        rsp.add("data", data);
        return rsp;
    }

    /** This area's rows of the shared bank (the ones with a cate_id). */
    private static List<JsonObject> bank(Call call) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : call.state().table("questions")) if (q.has("cate_id")) out.add(q);
        return out;
    }

    private static List<Integer> answered(Call call, JsonObject user, int type) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject r : call.state().table("exam_results")) {
            if (!own(r, user, type)) continue;
            for (JsonElement a : r.getAsJsonArray("answers")) {
                JsonObject o = a.getAsJsonObject();
                if (int0(o, "is_right") != 3) ids.add(int0(o, "list_id"));
            }
        }
        return ids;
    }

    private static boolean own(JsonObject r, JsonObject user, int type) {
        return int0(r, "type") == type && int0(r, "user_id") == int0(user, "id")
                && !(r.has("reset") && r.get("reset").getAsBoolean());
    }

    private static int int0(JsonObject o, String key) {
        Integer v = o.has(key) ? Call.intOf(o.get(key)) : null;
        return v == null ? 0 : v;
    }
}
