package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The study tab: a user's study by day. Seed: seed/study.json, "watch_logs"
 * {user_id, days_ago, name, times (seconds)} and "answer_logs" {user_id, days_ago, type, num, right}
 * (days_ago counted back from the server's today). The answers the user submitted (table
 * "exam_results", create_time) count on their day too; the user's collects, notes and wrong
 * questions (the person area's tables) and submitted results give the totals.
 */
public final class StudyEndpoints implements Endpoints {
    private static final long DAY = 24L * 3600;

    @Override
    public void register(StandInServer s) {
        s.route("appapi/user/getLearnDateStatistics", this::dates);
        s.route("appapi/user/getLearnDateStatisticsByCourse", this::dayTime);
        s.route("appapi/user/getLearnDateStatisticsByAnswer", this::dayAnswers);
        s.route("appapi/user/getUserPracticeQuestionStatistics", this::totals);
    }

    /** {start_date, end_date} -> StudyDateRsp[] {formatted_date, sum_res}: every day of the span. */
    private Object dates(Call call) {
        JsonObject user = call.user();
        Calendar c = Calendar.getInstance();
        c.setTime(parse(call.str("start_date")));
        Date end = parse(call.str("end_date"));
        if (c.getTime().after(end)) throw ApiError.fail("日期范围有误");
        JsonArray out = new JsonArray();
        for (int i = 0; !c.getTime().after(end) && i < 400; i++, c.add(Calendar.DATE, 1)) {
            String day = fmt(c.getTime());
            int sum = 0;
            for (JsonObject a : answers(call, user, day)) sum += a.get("num").getAsInt();
            JsonObject d = new JsonObject();
            d.addProperty("formatted_date", day);
            d.addProperty("sum_res", sum);
            out.add(d);
        }
        return out;
    }

    /** {study_date} -> DayTimeRsp {date_sum_times, watch_logs:[{name, times}]} (seconds). */
    private Object dayTime(Call call) {
        JsonObject user = call.user();
        String day = fmt(parse(call.str("study_date")));
        JsonArray logs = new JsonArray();
        int sum = 0;
        for (JsonElement e : seed(call).getAsJsonArray("watch_logs")) {
            JsonObject w = e.getAsJsonObject();
            if (!mine(w, user) || !day.equals(daysAgo(w))) continue;
            JsonObject v = new JsonObject();
            v.add("name", w.get("name"));
            v.add("times", w.get("times"));
            logs.add(v);
            sum += w.get("times").getAsInt();
        }
        JsonObject rsp = new JsonObject();
        rsp.addProperty("date_sum_times", sum);
        rsp.add("watch_logs", logs);
        return rsp;
    }

    /** {study_date} -> MyTestRsp {sum_res, correct (ratio right), answer_res:[{name, num}] per kind}. */
    private Object dayAnswers(Call call) {
        JsonObject user = call.user();
        String day = fmt(parse(call.str("study_date")));
        Map<String, Integer> byKind = new LinkedHashMap<>();
        int sum = 0, right = 0;
        for (JsonObject a : answers(call, user, day)) {
            byKind.merge(kind(a.get("type").getAsInt()), a.get("num").getAsInt(), Integer::sum);
            sum += a.get("num").getAsInt();
            right += a.get("right").getAsInt();
        }
        JsonArray res = new JsonArray();
        byKind.forEach((name, num) -> {
            JsonObject v = new JsonObject();
            v.addProperty("name", name);
            v.addProperty("num", num);
            res.add(v);
        });
        JsonObject rsp = new JsonObject();
        rsp.addProperty("sum_res", sum);
        rsp.addProperty("correct", sum == 0 ? 0 : Math.floor(1000.0 * right / sum) / 1000);
        rsp.add("answer_res", res);
        return rsp;
    }

    /** {} -> MyAllTestRsp: the user's collects, wrong questions, notes, and what they did per kind. */
    private Object totals(Call call) {
        JsonObject user = call.user();
        JsonObject rsp = new JsonObject();
        rsp.addProperty("collect_num", own(call.state().table("collects"), user).size());
        rsp.addProperty("wrong_num", own(call.state().table("wrong_questions"), user).size());
        rsp.addProperty("note_num", own(call.state().table("notes"), user).size());
        int special = 0;
        List<String> papers = new ArrayList<>();
        int[] sets = new int[10];
        for (JsonObject a : answers(call, user, null)) {
            int type = a.get("type").getAsInt();
            if (type == 1) special += a.get("num").getAsInt();
            else if (type < sets.length && !papers.contains(type + ":" + a.get("paper"))) {
                papers.add(type + ":" + a.get("paper"));
                sets[type]++;
            }
        }
        rsp.addProperty("specialized_exercises", special);
        rsp.addProperty("historical_true_questions", sets[3]);
        rsp.addProperty("current_affairs_quizzes", sets[9]);
        rsp.addProperty("model_exam_competition", sets[7]);
        rsp.addProperty("exam_score_estimation", sets[6]);
        return rsp;
    }

    /** The user's answer records of a day (all days for null): {type, num, right, paper}, seed first, then submitted results. */
    private static List<JsonObject> answers(Call call, JsonObject user, String day) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed(call).getAsJsonArray("answer_logs")) {
            JsonObject a = e.getAsJsonObject();
            if (mine(a, user) && (day == null || day.equals(daysAgo(a)))) out.add(a);
        }
        for (JsonObject r : own(call.state().table("exam_results"), user)) {
            if (day != null && !day.equals(fmt(new Date(r.get("create_time").getAsLong() * 1000)))) continue;
            int num = 0, right = 0;
            for (JsonElement e : r.getAsJsonArray("answers")) {
                int is = e.getAsJsonObject().get("is_right").getAsInt();
                if (is != 3) num++;
                if (is == 1) right++;
            }
            JsonObject a = new JsonObject();
            a.add("type", r.get("type"));
            a.addProperty("num", num);
            a.addProperty("right", right);
            a.addProperty("paper", r.has("mock_id") ? r.get("mock_id").getAsInt() : r.has("gauge_id") ? r.get("gauge_id").getAsInt() : r.get("ques_id").getAsInt());
            out.add(a);
        }
        return out;
    }

    private static String kind(int type) {
        switch (type) {
            case 3: return "历年真题";
            case 6: return "估分";
            case 7: return "模考大赛";
            case 9: return "时政测试";
            default: return ExerciseEndpoints.name(type);
        }
    }

    private static JsonObject seed(Call call) {
        return call.state().seed("study");
    }

    private static List<JsonObject> own(List<JsonObject> rows, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) if (mine(r, user)) out.add(r);
        return out;
    }

    private static boolean mine(JsonObject row, JsonObject user) {
        return row.has("user_id") && row.get("user_id").getAsInt() == user.get("id").getAsInt();
    }

    private static String daysAgo(JsonObject row) {
        return fmt(new Date(System.currentTimeMillis() - row.get("days_ago").getAsLong() * DAY * 1000));
    }

    private static String fmt(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(d);
    }

    private static Date parse(String s) {
        if (s == null) throw ApiError.fail("请选择日期");
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(s);
        } catch (ParseException e) {
            throw ApiError.fail("日期格式有误");
        }
    }
}
