package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Exams: current-affairs sets, past papers, gauges (估分), mocks, and what they share with the
 * practice screens: submitting answers (scored here against the question bank), results,
 * analysis, records, rankings, reset, collect, notes and corrections. Seed: seed/exam.json.
 *
 * Shared with other areas: the question bank is the table "questions" (another area may add its
 * own rows in its register()); results are the table "exam_results" (type 3 paper, 6 gauge,
 * 7 mock, 9 current affairs, other types as the practice screens send them); collects, notes and
 * corrections are the tables "collects" {user_id,type,list_id,sub_id}, "notes"
 * {id,user_id,list_id,type,sub_id,content,nickname} and "corrections" {user_id,list_id,content}.
 * Times in the seed ("starts_in", "ends_in") are seconds from the server's start.
 */
public final class ExamEndpoints implements Endpoints {
    private final long start = System.currentTimeMillis() / 1000;

    @Override
    public void register(StandInServer s) {
        JsonObject seed = s.state().seed("exam");
        ExerciseEndpoints.setExamView(this::examView);
        for (JsonElement q : seed.getAsJsonArray("questions")) s.state().table("questions").add(q.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("others")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("id", s.state().nextId("exam_results"));
            r.addProperty("user_id", 0);
            r.addProperty("create_time", start);
            r.add("answers", new JsonArray());
            s.state().table("exam_results").add(r);
        }
        s.route("appapi/other/getAffairsCate", this::affairsCates);
        s.route("appapi/other/getAffairsList", this::affairsPapers);
        s.route("appapi/practice/getAppSpecialExam", this::specialExam);
        s.route("appapi/practice/submitAnswer", this::submit);
        s.route("appapi/practice/getAppAnswerResult", this::result);
        s.route("appapi/practice/getAppAnswerAnalysis", this::analysis);
        s.route("appapi/practice/resetAppAnswer", this::reset);
        s.route("appapi/practice/setCorrectionOrNote", this::correction);
        s.route("appapi/user/setUserCollect", this::collect);
        s.route("appapi/user/addUserNote", this::addNote);
        s.route("appapi/linian/newgetLinianList", this::paperList);
        s.route("appapi/linian/quesPointNew", this::paperExam);
        s.route("appapi/linian/getLinianLog", this::records);
        s.route("appapi/gauge/getAppGaugeList", call -> gaugeList(call, false));
        s.route("appapi/gauge/getAppGaugeRecord", call -> gaugeList(call, true));
        s.route("appapi/gauge/getGaugeInfo", this::gaugeInfo);
        s.route("appapi/gauge/signGauge", this::signGauge);
        s.route("appapi/gauge/getExamRanking", this::ranking);
        s.route("appapi/mock/getMockList", this::mockList);
        s.route("appapi/mock/mockInfoNew", this::mockDetail);
        s.route("appapi/mock/mockSign", this::signMock);
    }

    // ---- current affairs (type 9)

    /** {} -> CurAffairsCateRsp[] {id,name,count,number,user_num,ques:[]}; the papers come with getAffairsList. */
    private Object affairsCates(Call call) {
        JsonObject user = call.userOrNull();
        JsonArray out = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonArray("affairs")) {
            JsonObject cate = e.getAsJsonObject();
            int number = 0, done = 0;
            for (JsonElement p : cate.getAsJsonArray("papers")) {
                number += p.getAsJsonObject().getAsJsonArray("ques").size();
                done += doneCount(call, user, p.getAsJsonObject());
            }
            JsonObject v = obj("id", cate.get("id"), "name", cate.get("name"));
            v.addProperty("count", cate.getAsJsonArray("papers").size());
            v.addProperty("number", number);
            v.addProperty("user_num", done);
            v.add("ques", new JsonArray());
            out.add(v);
        }
        return out;
    }

    /** {type: category id, page, limit} -> CurAffairsPaperRsp[] {id,name,number,user_num}. */
    private Object affairsPapers(Call call) {
        JsonObject user = call.userOrNull();
        int cateId = call.integer(0, "type");
        JsonArray out = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonArray("affairs")) {
            if (e.getAsJsonObject().get("id").getAsInt() != cateId) continue;
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("papers")) {
                JsonObject paper = p.getAsJsonObject();
                JsonObject v = obj("id", paper.get("id"), "name", paper.get("name"));
                v.addProperty("number", paper.getAsJsonArray("ques").size());
                v.addProperty("user_num", doneCount(call, user, paper));
                out.add(v);
            }
        }
        return call.page(out);
    }

    /** Questions of an affairs paper the user answered (right or wrong) since its last reset. */
    private int doneCount(Call call, JsonObject user, JsonObject paper) {
        if (user == null) return 0;
        java.util.Set<Integer> done = new java.util.HashSet<>();
        for (JsonObject r : results(call)) {
            if (int0(r, "user_id") != uid(user) || int0(r, "type") != 9 || int0(r, "ques_id") != int0(paper, "id")
                    || r.has("reset")) continue;
            for (JsonElement a : r.getAsJsonArray("answers")) {
                if (int0(a.getAsJsonObject(), "is_right") != 3) done.add(int0(a.getAsJsonObject(), "list_id"));
            }
        }
        return done.size();
    }

    /** {type:9, ques_id} -> ExamingRsp {sub_id, data:[Exam]}: the questions of a current-affairs paper. */
    private Object specialExam(Call call) {
        int type = call.integer(0, "type");
        if (type != 9) return ExerciseEndpoints.specialExam(call);
        JsonObject user = call.user();
        JsonObject paper = affairsPaper(call, call.integer(0, "ques_id"));
        JsonArray data = new JsonArray();
        int key = 1;
        for (JsonElement id : paper.getAsJsonArray("ques")) data.add(examView(call, user, id.getAsInt(), 9, key++));
        JsonObject rsp = new JsonObject();
        rsp.addProperty("sub_id", int0(paper, "id"));
        rsp.add("data", data);
        return rsp;
    }

    private JsonObject affairsPaper(Call call, int id) {
        for (JsonElement e : seed(call).getAsJsonArray("affairs")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("papers")) {
                if (int0(p.getAsJsonObject(), "id") == id) return p.getAsJsonObject();
            }
        }
        throw ApiError.fail("试卷不存在");
    }

    /** {type:9, ques_id} marks the user's answers to that paper as reset, so it counts as not done. */
    private Object reset(Call call) {
        JsonObject user = call.user();
        int type = call.integer(0, "type");
        if (type == 1) return HomeEndpoints.resetPractice(call);
        int quesId = call.integer(0, "ques_id");
        for (JsonObject r : results(call)) {
            if (int0(r, "user_id") == uid(user) && int0(r, "type") == type && (quesId == 0 || int0(r, "ques_id") == quesId)) {
                r.addProperty("reset", true);
            }
        }
        return null;
    }

    // ---- submit, result, analysis

    /**
     * {type, ques_id, sub_id (6: the gauge), mock_id (7), time, data:[SpecialExamAnswerReq]} ->
     * SubmitExamRsp {result_id}. Each answer is scored against the bank: 1 right, 2 wrong, 3 not
     * answered; the score is the sum of the right ones' scores.
     */
    private Object submit(Call call) {
        JsonObject user = call.user();
        int type = call.integer(0, "type");
        int quesId = call.integer(0, "ques_id");
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("ques_id", quesId);
        if (type == 6) {
            JsonObject gauge = byId(call, "gauges", call.integer(0, "sub_id", "gauge_id"), "估分不存在");
            if (now() < start + int0(gauge, "starts_in")) throw ApiError.fail("估分尚未开始");
            JsonObject[] post = position(gauge, quesId);
            if (post == null) throw ApiError.fail("该试卷不属于此估分");
            r.addProperty("gauge_id", int0(gauge, "id"));
            r.addProperty("sub_id", int0(post[2], "id"));
        } else if (type == 7) {
            JsonObject mock = byId(call, "mocks", call.integer(0, "mock_id"), "模考不存在");
            if (mockStatus(call, user, mock) < 3) throw ApiError.fail("模考尚未开始");
            r.addProperty("mock_id", int0(mock, "id"));
            r.addProperty("sub_id", int0(mock, "id"));
        } else {
            r.addProperty("sub_id", call.integer(0, "sub_id"));
            for (String k : new String[]{"piece_id", "chapter_id"}) if (call.has(k)) r.addProperty(k, call.integer(0, k));
        }
        JsonArray answers = new JsonArray();
        double score = 0;
        boolean any = false;
        JsonElement data = call.body().get("data");
        if (data != null && data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                JsonObject q = question(call, int0(a, "list_id"));
                String given = a.has("user_answer") && !a.get("user_answer").isJsonNull() ? a.get("user_answer").getAsString().trim() : "";
                int right = given.isEmpty() ? 3 : given.equals(q.get("answer").getAsString()) ? 1 : 2;
                if (right == 1) score += q.get("score").getAsDouble();
                any |= right != 3;
                JsonObject v = obj("list_id", q.get("id"), "user_answer", new com.google.gson.JsonPrimitive(given));
                v.addProperty("is_right", right);
                v.addProperty("time", a.has("time") ? a.get("time").getAsLong() : 0);
                answers.add(v);
            }
        }
        if (!any) throw ApiError.fail("不能交白卷哦~");
        r.addProperty("id", call.state().nextId("exam_results"));
        r.addProperty("user_id", uid(user));
        r.addProperty("nickname", user.get("nickname").getAsString());
        r.addProperty("score", score);
        r.addProperty("time", Math.max(0, call.integer(0, "time")));
        r.addProperty("create_time", now());
        r.add("answers", answers);
        results(call).add(r);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("result_id", r.get("id").getAsString());
        return rsp;
    }

    /** {type, id: result id} -> ExamResultRsp {main, score, resultData, gauge (6), mock (7)}. */
    private Object result(Call call) {
        JsonObject r = ownResult(call, call.integer(0, "id"));
        int type = int0(r, "type");
        List<JsonObject> peers = peers(call, r, false);
        JsonObject score = new JsonObject();
        int right = 0, wrong = 0, none = 0;
        for (JsonElement a : r.getAsJsonArray("answers")) {
            int ir = int0(a.getAsJsonObject(), "is_right");
            if (ir == 1) right++; else if (ir == 2) wrong++; else none++;
        }
        int total = right + wrong + none;
        double max = 0, sum = 0;
        int lower = 0;
        for (JsonObject p : peers) {
            double sc = p.get("score").getAsDouble();
            max = Math.max(max, sc);
            sum += sc;
            if (sc < r.get("score").getAsDouble()) lower++;
        }
        score.addProperty("score", num(r.get("score").getAsDouble()));
        score.addProperty("exam_time", int0(r, "time"));
        score.addProperty("correct", total == 0 ? 0 : right * 100 / total);
        score.addProperty("max_score", num(max));
        score.addProperty("avg_score", peers.isEmpty() ? 0 : sum / peers.size());
        score.addProperty("defeats", peers.size() <= 1 ? 0 : lower * 100 / (peers.size() - 1));
        score.addProperty("right_num", right);
        score.addProperty("wrong_num", wrong);
        score.addProperty("weida_num", none);
        score.addProperty("avg_time", total == 0 ? 0 : int0(r, "time") / total);
        score.addProperty("exam_num", type == 9 || ExerciseEndpoints.isPractice(type) ? total : peers.size());
        JsonObject rsp = new JsonObject();
        rsp.add("main", obj("name", new com.google.gson.JsonPrimitive(paperName(call, r))));
        rsp.add("score", score);
        JsonArray groups = new JsonArray();
        Map<Integer, JsonObject> answers = answerMap(r);
        if (type == 9 || ExerciseEndpoints.isPractice(type)) {
            for (JsonObject a : answers.values()) {
                JsonObject g = obj("genre", question(call, int0(a, "list_id")).get("genre_name"), "user_answer", a.get("user_answer"));
                g.addProperty("is_right", int0(a, "is_right"));
                g.addProperty("count", 1);
                g.addProperty("rightCount", int0(a, "is_right") == 1 ? 1 : 0);
                g.add("list", new JsonArray());
                groups.add(g);
            }
        } else {
            int key = 1;
            for (Map.Entry<String, List<Integer>> sec : sections(call, r).entrySet()) {
                JsonArray list = new JsonArray();
                int rc = 0;
                for (int id : sec.getValue()) {
                    JsonObject a = answers.get(id);
                    JsonObject item = new JsonObject();
                    item.addProperty("tkey", key++);
                    item.addProperty("user_answer", a == null ? "" : a.get("user_answer").getAsString());
                    item.addProperty("is_right", a == null ? 3 : int0(a, "is_right"));
                    if (int0(item, "is_right") == 1) rc++;
                    list.add(item);
                }
                JsonObject g = new JsonObject();
                g.addProperty("genre", sec.getKey());
                g.addProperty("count", list.size());
                g.addProperty("rightCount", rc);
                g.add("list", list);
                groups.add(g);
            }
        }
        rsp.add("resultData", groups);
        if (type == 6) {
            JsonObject gauge = byId(call, "gauges", int0(r, "gauge_id"), "估分不存在");
            JsonObject[] post = position(gauge, int0(r, "ques_id"));
            JsonObject tg = rank(r, peers(call, r, true));
            tg.add("data", obj("area", post[0].get("text"), "company", post[1].get("text"), "name", post[2].get("text")));
            rsp.add("gauge", obj("total", rank(r, peers), "tg", tg));
        } else if (type == 7) {
            rsp.add("mock", rank(r, peers));
        }
        return rsp;
    }

    /** {id: result id, exam_type} -> ExamAnalysisRsp {ques:{ques_id,sub_id}, info:[Exam with result]}, in answer-card order. */
    private Object analysis(Call call) {
        JsonObject user = call.user();
        JsonObject r = ownResult(call, call.integer(0, "id"));
        int type = int0(r, "type");
        Map<Integer, JsonObject> answers = answerMap(r);
        List<Integer> ids = new ArrayList<>();
        if (type == 9 || ExerciseEndpoints.isPractice(type)) ids.addAll(answers.keySet());
        else for (List<Integer> sec : sections(call, r).values()) ids.addAll(sec);
        JsonArray info = new JsonArray();
        int key = 1;
        for (int id : ids) {
            JsonObject q = examView(call, user, id, type, key++);
            JsonObject a = answers.get(id);
            JsonObject res = obj("answer", q.get("answer"), "list_id", q.get("id"));
            res.addProperty("is_right", a == null ? 3 : int0(a, "is_right"));
            res.addProperty("user_answer", a == null ? "" : a.get("user_answer").getAsString());
            q.add("result", res);
            info.add(q);
        }
        JsonObject ques = new JsonObject();
        ques.addProperty("ques_id", int0(r, "ques_id"));
        ques.addProperty("sub_id", int0(r, "sub_id"));
        JsonObject rsp = new JsonObject();
        rsp.add("ques", ques);
        rsp.add("info", info);
        return rsp;
    }

    // ---- collect, notes, corrections

    /** {list_id, type, sub_id?} toggles the question in the user's collection. */
    private Object collect(Call call) {
        JsonObject user = call.user();
        int listId = call.integer(0, "list_id");
        if (listId == 0) throw ApiError.fail("参数错误");
        int type = call.integer(0, "type");
        List<JsonObject> rows = call.state().table("collects");
        if (!rows.removeIf(c -> int0(c, "user_id") == uid(user) && int0(c, "list_id") == listId && int0(c, "type") == type)) {
            JsonObject c = new JsonObject();
            c.addProperty("user_id", uid(user));
            c.addProperty("list_id", listId);
            c.addProperty("type", type);
            c.addProperty("sub_id", call.integer(0, "sub_id"));
            rows.add(c);
        }
        return null;
    }

    /**
     * {content, list_id, type, sub_id|chapter_id?} -> AddNoteRsp {data: Note}. A lesson's notes (type 4) are a list that
     * each note joins (the player appends each); any other note is one per user, type, list_id and sub or chapter, replaced.
     */
    private Object addNote(Call call) {
        JsonObject user = call.user();
        String content = call.str("content");
        if (content == null || content.isBlank()) throw ApiError.fail("请输入笔记内容");
        int listId = call.integer(0, "list_id");
        int type = call.integer(0, "type"), sub = call.integer(0, "sub_id", "chapter_id");
        JsonObject note = null;
        for (JsonObject n : call.state().table("notes")) {
            if (type != 4 && int0(n, "user_id") == uid(user) && int0(n, "list_id") == listId && int0(n, "type") == type && int0(n, "sub_id") == sub) note = n;
        }
        if (note == null) {
            note = new JsonObject();
            note.addProperty("id", call.state().nextId("notes"));
            call.state().table("notes").add(note);
        }
        note.addProperty("user_id", uid(user));
        note.addProperty("list_id", listId);
        note.addProperty("type", type);
        note.addProperty("sub_id", sub);
        note.addProperty("content", content.trim());
        note.addProperty("nickname", user.get("nickname").getAsString());
        note.addProperty("image", user.has("image") ? user.get("image").getAsString() : "");
        note.addProperty("create_time", date(now()));
        JsonObject rsp = new JsonObject();
        rsp.add("data", note.deepCopy());
        return rsp;
    }

    /** {list_id, content} stores a correction of a question. */
    private Object correction(Call call) {
        JsonObject user = call.user();
        String content = call.str("content");
        if (content == null || content.isBlank()) throw ApiError.fail("请输入纠错内容");
        question(call, call.integer(0, "list_id"));
        JsonObject c = new JsonObject();
        c.addProperty("user_id", uid(user));
        c.addProperty("list_id", call.integer(0, "list_id"));
        c.addProperty("content", content.trim());
        call.state().table("corrections").add(c);
        return null;
    }

    // ---- past papers (type 3)

    /** {name?, city_id, main_id, cate_id, page, limit} -> LastPaperRsp {data:[LastPaper], count}. */
    private Object paperList(Call call) {
        String name = call.str("name");
        int city = call.integer(0, "city_id"), main = call.integer(0, "main_id"), cate = call.integer(0, "cate_id");
        JsonArray all = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonArray("papers")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("kind") || !inCity(p, city) || (main != 0 && int0(p, "main_id") != main)
                    || (cate != 0 && int0(p, "cate_id") != cate) || (name != null && !p.get("name").getAsString().contains(name.trim()))) continue;
            JsonObject v = obj("id", p.get("id"), "name", p.get("name"));
            v.addProperty("number", questionIds(p).size());
            JsonArray urls = new JsonArray();
            for (JsonElement u : p.getAsJsonArray("text_url")) {
                JsonObject url = u.getAsJsonObject().deepCopy();
                url.addProperty("url", absolute(call, url.get("url").getAsString()));
                urls.add(url);
            }
            v.add("text_url", urls);
            all.add(v);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("data", call.page(all));
        rsp.addProperty("count", all.size());
        return rsp;
    }

    /** {ques_id, type, gauge_id (6) | mock_id (7)} -> LastPaperExamRsp {exam:[Content{title,content,molecular,denominator,answer:[Exam]}]}. */
    private Object paperExam(Call call) {
        JsonObject user = call.user();
        int type = call.integer(0, "type");
        JsonObject paper = byId(call, "papers", call.integer(0, "ques_id"), "试卷不存在");
        if (type == 6) {
            JsonObject gauge = byId(call, "gauges", call.integer(0, "gauge_id"), "估分不存在");
            if (now() < start + int0(gauge, "starts_in")) throw ApiError.fail("估分尚未开始");
        } else if (type == 7) {
            JsonObject mock = byId(call, "mocks", call.integer(0, "mock_id"), "模考不存在");
            if (mockStatus(call, user, mock) < 3) throw ApiError.fail("模考尚未开始");
        }
        JsonArray exam = new JsonArray();
        JsonArray secs = paper.getAsJsonArray("sections");
        int key = 1;
        for (int i = 0; i < secs.size(); i++) {
            JsonObject sec = secs.get(i).getAsJsonObject();
            JsonObject c = obj("title", sec.get("title"), "content", sec.get("content"));
            c.addProperty("molecular", i + 1);
            c.addProperty("denominator", secs.size());
            JsonArray qs = new JsonArray();
            for (JsonElement id : sec.getAsJsonArray("ques")) qs.add(examView(call, user, id.getAsInt(), type, key++));
            c.add("answer", qs);
            exam.add(c);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("exam", exam);
        return rsp;
    }

    /** {ques_id (not for 9), mock_id (7), type, page, limit} -> LastPaperExamRecordRsp {list:[ExamRecord]}, newest first. */
    private Object records(Call call) {
        JsonObject user = call.user();
        int type = call.integer(0, "type");
        int quesId = call.integer(0, "ques_id"), mockId = call.integer(0, "mock_id");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject r : results(call)) {
            if (int0(r, "user_id") != uid(user) || int0(r, "type") != type) continue;
            if (type != 9 && int0(r, "ques_id") != quesId) continue;
            if (type == 7 && int0(r, "mock_id") != mockId) continue;
            mine.add(r);
        }
        mine.sort(Comparator.comparingInt((JsonObject r) -> int0(r, "id")).reversed());
        JsonArray all = new JsonArray();
        for (JsonObject r : mine) {
            JsonObject v = new JsonObject();
            v.addProperty("id", int0(r, "id"));
            v.addProperty("result_id", r.get("id").getAsString());
            v.addProperty("name", paperName(call, r));
            v.addProperty("score", num(r.get("score").getAsDouble()));
            v.addProperty("time", int0(r, "time"));
            v.addProperty("create_time", date(r.get("create_time").getAsLong()));
            all.add(v);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("list", call.page(all));
        return rsp;
    }

    // ---- gauges (type 6)

    /**
     * List {city_id, main_id, page, limit} or the user's history {page, limit} -> GaugeRsp
     * {list:[{id,name,user_status,user_result,join_num,start_time,end_time}]}. user_status: 1 open,
     * 2 signed up, 3 done (user_result holds the latest result), 4 not started yet.
     */
    private Object gaugeList(Call call, boolean history) {
        JsonObject user = history ? call.user() : call.userOrNull();
        int city = call.integer(0, "city_id"), main = call.integer(0, "main_id");
        JsonArray all = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonArray("gauges")) {
            JsonObject g = e.getAsJsonObject();
            if (!history && (!inCity(g, city) || (main != 0 && int0(g, "main_id") != main))) continue;
            JsonObject last = null;
            int joined = 0;
            for (JsonObject r : results(call)) {
                if (int0(r, "type") != 6 || int0(r, "gauge_id") != int0(g, "id")) continue;
                joined++;
                if (user != null && int0(r, "user_id") == uid(user)) last = r;
            }
            if (history && last == null) continue;
            int status = now() < start + int0(g, "starts_in") ? 4 : last != null ? 3 : signed(call, user, "gauge_signs", g) ? 2 : 1;
            JsonObject v = obj("id", g.get("id"), "name", g.get("name"));
            v.addProperty("user_status", status);
            JsonObject ur = new JsonObject();
            ur.addProperty("id", last == null ? 0 : int0(last, "id"));
            ur.addProperty("score", last == null ? "" : num(last.get("score").getAsDouble()));
            v.add("user_result", ur);
            v.addProperty("join_num", joined);
            v.addProperty("start_time", date(start + int0(g, "starts_in")));
            v.addProperty("end_time", date(start + int0(g, "ends_in")));
            all.add(v);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("list", call.page(all));
        return rsp;
    }

    /** {id} -> GaugeDetailRsp {id,name,post:[CityArea{text,list:[Company{text,list:[Position{text,id,ques_id}]}]}]}. */
    private Object gaugeInfo(Call call) {
        JsonObject g = byId(call, "gauges", call.integer(0, "id"), "估分不存在");
        JsonObject v = obj("id", g.get("id"), "name", g.get("name"));
        v.add("post", now() < start + int0(g, "starts_in") ? new JsonArray() : g.get("post").deepCopy());
        return v;
    }

    /** {id} -> SignMockRsp {enroll_num}. */
    private Object signGauge(Call call) {
        JsonObject user = call.user();
        JsonObject g = byId(call, "gauges", call.integer(0, "id"), "估分不存在");
        return sign(call, user, "gauge_signs", g);
    }

    /**
     * {id: result id, sub_id?, type, page, limit} -> RankingRsp[] {user_data:{id,nickname,image,score,rank}}:
     * the results of the same gauge (with sub_id: of the same position) or mock, best first.
     */
    private Object ranking(Call call) {
        call.user();
        JsonObject r = byIdIn(results(call), call.integer(0, "id"), "成绩不存在");
        List<JsonObject> peers = peers(call, r, call.has("sub_id"));
        JsonArray all = new JsonArray();
        for (int i = 0; i < peers.size(); i++) {
            JsonObject p = peers.get(i);
            JsonObject u = new JsonObject();
            u.addProperty("id", int0(p, "user_id"));
            u.addProperty("nickname", p.get("nickname").getAsString());
            u.addProperty("image", "");
            u.addProperty("score", num(p.get("score").getAsDouble()));
            u.addProperty("rank", i + 1);
            all.add(obj("user_data", u));
        }
        return call.page(all);
    }

    // ---- mocks (type 7)

    /** {city_id, main_id, page, limit} -> MockRsp[] {id,name,ques_id,mockfile,start_time,use_time,enroll_num,price,enroll_status}. */
    private Object mockList(Call call) {
        JsonObject user = call.userOrNull();
        int city = call.integer(0, "city_id"), main = call.integer(0, "main_id");
        JsonArray all = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonArray("mocks")) {
            JsonObject m = e.getAsJsonObject();
            if (!inCity(m, city) || (main != 0 && int0(m, "main_id") != main)) continue;
            JsonObject v = mockView(call, user, m);
            v.remove("mock_cate");
            v.remove("spent_time");
            v.addProperty("start_time", date(start + int0(m, "starts_in")));
            String file = m.get("mockfile").getAsString();
            v.addProperty("mockfile", file.isEmpty() ? "" : absolute(call, file));
            all.add(v);
        }
        return call.page(all);
    }

    /** {id} -> MockDetailRsp {id,name,ques_id,spent_time (start, s),use_time (min),enroll_status 1..5,enroll_num,order,price,mock_cate}. */
    private Object mockDetail(Call call) {
        return mockView(call, call.userOrNull(), byId(call, "mocks", call.integer(0, "id"), "模考不存在"));
    }

    /** {id} signs the user up for a mock that has not started. */
    private Object signMock(Call call) {
        JsonObject user = call.user();
        JsonObject m = byId(call, "mocks", call.integer(0, "id"), "模考不存在");
        int status = mockStatus(call, user, m);
        if (status == 2) throw ApiError.fail("您已报名");
        if (status != 1) throw ApiError.fail("报名已截止");
        return sign(call, user, "mock_signs", m);
    }

    private JsonObject mockView(Call call, JsonObject user, JsonObject m) {
        JsonObject v = obj("id", m.get("id"), "name", m.get("name"), "ques_id", m.get("ques_id"));
        v.addProperty("spent_time", start + int0(m, "starts_in"));
        v.addProperty("use_time", int0(m, "use_time"));
        v.addProperty("enroll_status", mockStatus(call, user, m));
        v.addProperty("enroll_num", signs(call, "mock_signs", m));
        v.addProperty("order", m.get("price").getAsDouble() == 0 ? 1 : 0);
        v.add("price", m.get("price"));
        v.add("mock_cate", m.get("mock_cate").deepCopy());
        return v;
    }

    /** 1 open for sign-up, 2 signed up, 3 running, 4 over and taken, 5 over. */
    private int mockStatus(Call call, JsonObject user, JsonObject m) {
        long begin = start + int0(m, "starts_in");
        if (now() < begin) return signed(call, user, "mock_signs", m) ? 2 : 1;
        if (now() < begin + 60L * int0(m, "use_time")) return 3;
        for (JsonObject r : results(call)) {
            if (user != null && int0(r, "user_id") == uid(user) && int0(r, "mock_id") == int0(m, "id")) return 4;
        }
        return 5;
    }

    // ---- helpers

    private boolean signed(Call call, JsonObject user, String table, JsonObject item) {
        if (user == null) return false;
        for (JsonObject s : call.state().table(table)) {
            if (int0(s, "user_id") == uid(user) && int0(s, "id") == int0(item, "id")) return true;
        }
        return false;
    }

    private int signs(Call call, String table, JsonObject item) {
        int n = 0;
        for (JsonObject s : call.state().table(table)) if (int0(s, "id") == int0(item, "id")) n++;
        return n;
    }

    private JsonObject sign(Call call, JsonObject user, String table, JsonObject item) {
        if (!signed(call, user, table, item)) {
            JsonObject s = new JsonObject();
            s.addProperty("user_id", uid(user));
            s.addProperty("id", int0(item, "id"));
            call.state().table(table).add(s);
        }
        JsonObject rsp = new JsonObject();
        rsp.addProperty("enroll_num", signs(call, table, item));
        return rsp;
    }

    /** The question as the app reads ExamingRsp.Exam, with the user's collect flag and the notes on it. */
    private JsonObject examView(Call call, JsonObject user, int id, int type, int key) {
        JsonObject q = question(call, id).deepCopy();
        JsonObject opts = new JsonObject();
        JsonArray options = q.has("options") ? q.remove("options").getAsJsonArray() : new JsonArray();
        for (int i = 0; i < options.size(); i++) opts.add(String.valueOf((char) ('a' + i)), options.get(i));
        q.add("new_option", opts);
        q.add("new_title", q.get("title"));
        if (!q.has("text")) q.addProperty("text", "");
        q.add("new_text", q.get("text"));
        if (!q.has("video")) q.addProperty("video", "");
        q.addProperty("key", key);
        q.addProperty("user_answer", "");
        boolean collected = false;
        for (JsonObject c : call.state().table("collects")) {
            collected |= user != null && int0(c, "user_id") == uid(user) && int0(c, "list_id") == id && int0(c, "type") == type;
        }
        q.addProperty("collect", collected ? 1 : 0);
        JsonArray notes = new JsonArray();
        for (JsonObject n : call.state().table("notes")) if (int0(n, "list_id") == id) notes.add(n.deepCopy());
        q.add("note", notes);
        return q;
    }

    private JsonObject question(Call call, int id) {
        for (JsonObject q : call.state().table("questions")) if (int0(q, "id") == id) return q;
        throw ApiError.fail("试题不存在");
    }

    private List<JsonObject> results(Call call) {
        return call.state().table("exam_results");
    }

    private JsonObject ownResult(Call call, int id) {
        JsonObject user = call.user();
        JsonObject r = byIdIn(results(call), id, "成绩不存在");
        if (int0(r, "user_id") != uid(user)) throw ApiError.fail("成绩不存在");
        return r;
    }

    /** Results of the same paper (type 3), gauge (6; with samePosition: and position) or mock (7), best first. */
    private List<JsonObject> peers(Call call, JsonObject r, boolean samePosition) {
        int type = int0(r, "type");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : results(call)) {
            if (int0(p, "type") != type) continue;
            boolean same = type == 6 ? int0(p, "gauge_id") == int0(r, "gauge_id") && (!samePosition || int0(p, "ques_id") == int0(r, "ques_id"))
                    : type == 7 ? int0(p, "mock_id") == int0(r, "mock_id") : int0(p, "ques_id") == int0(r, "ques_id");
            if (same) out.add(p);
        }
        out.sort(Comparator.comparingDouble((JsonObject p) -> -p.get("score").getAsDouble()).thenComparingInt(p -> int0(p, "time")));
        return out;
    }

    /** {my_rank, rank_count} of the result among its peers. */
    private static JsonObject rank(JsonObject r, List<JsonObject> peers) {
        JsonObject v = new JsonObject();
        v.addProperty("my_rank", peers.indexOf(r) + 1);
        v.addProperty("rank_count", peers.size());
        return v;
    }

    /** The position (area, company, position) of the gauge whose paper is quesId, or null. */
    private static JsonObject[] position(JsonObject gauge, int quesId) {
        for (JsonElement a : gauge.getAsJsonArray("post")) {
            for (JsonElement c : a.getAsJsonObject().getAsJsonArray("list")) {
                for (JsonElement p : c.getAsJsonObject().getAsJsonArray("list")) {
                    if (int0(p.getAsJsonObject(), "ques_id") == quesId) {
                        return new JsonObject[]{a.getAsJsonObject(), c.getAsJsonObject(), p.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    /** The answer card's groups of a result: section title -> question ids, in paper order. */
    private Map<String, List<Integer>> sections(Call call, JsonObject r) {
        Map<String, List<Integer>> out = new LinkedHashMap<>();
        for (JsonElement s : byId(call, "papers", int0(r, "ques_id"), "试卷不存在").getAsJsonArray("sections")) {
            List<Integer> ids = out.computeIfAbsent(s.getAsJsonObject().get("title").getAsString(), k -> new ArrayList<>());
            for (JsonElement id : s.getAsJsonObject().getAsJsonArray("ques")) ids.add(id.getAsInt());
        }
        return out;
    }

    private static Map<Integer, JsonObject> answerMap(JsonObject r) {
        Map<Integer, JsonObject> out = new LinkedHashMap<>();
        for (JsonElement a : r.getAsJsonArray("answers")) out.put(int0(a.getAsJsonObject(), "list_id"), a.getAsJsonObject());
        return out;
    }

    private String paperName(Call call, JsonObject r) {
        if (ExerciseEndpoints.isPractice(int0(r, "type"))) return ExerciseEndpoints.name(int0(r, "type"));
        if (int0(r, "type") == 9) return affairsPaper(call, int0(r, "ques_id")).get("name").getAsString();
        if (int0(r, "type") == 7) return byId(call, "mocks", int0(r, "mock_id"), "模考不存在").get("name").getAsString();
        return byId(call, "papers", int0(r, "ques_id"), "试卷不存在").get("name").getAsString();
    }

    private static List<Integer> questionIds(JsonObject paper) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement s : paper.getAsJsonArray("sections")) {
            for (JsonElement id : s.getAsJsonObject().getAsJsonArray("ques")) ids.add(id.getAsInt());
        }
        return ids;
    }

    private static JsonObject seed(Call call) {
        return call.state().seed("exam");
    }

    private static JsonObject byId(Call call, String list, int id, String missing) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : seed(call).getAsJsonArray(list)) rows.add(e.getAsJsonObject());
        return byIdIn(rows, id, missing);
    }

    private static JsonObject byIdIn(List<JsonObject> rows, int id, String missing) {
        for (JsonObject o : rows) if (int0(o, "id") == id) return o;
        throw ApiError.fail(missing);
    }

    private static boolean inCity(JsonObject entry, int city) {
        JsonArray cities = entry.getAsJsonArray("cities");
        if (city == 0 || cities == null || cities.isEmpty()) return true;
        for (JsonElement c : cities) if (c.getAsInt() == city) return true;
        return false;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], ((JsonElement) kv[i + 1]).deepCopy());
        return o;
    }

    private static int int0(JsonObject o, String key) {
        Integer v = Call.intOf(o.get(key));
        return v == null ? 0 : v;
    }

    private static int uid(JsonObject user) {
        return int0(user, "id");
    }

    /** A score as the app shows it: "7" or "7.5". */
    private static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String absolute(Call call, String url) {
        return url.contains("://") ? url : call.server().baseUrl() + url;
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
