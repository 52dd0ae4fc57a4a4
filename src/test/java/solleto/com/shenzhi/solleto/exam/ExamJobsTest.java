/*
 * Robolectric tests that drive the app's exam screens (current-affairs sets, past papers, results,
 * gauges, mocks and records) against a local server that StandIn starts once for the class. Before
 * each test the SPUtils preferences are cleared and the VIP account logs in. Each screen is
 * started with start(), which sets it up and lays it out so its lists bind rows, and is tapped
 * through click(), which runs the queued main-thread work. Answers from the server are waited for
 * with StandIn.await, which polls a condition, and some tests prepare server data first by posting
 * submissions with post. After each test StandIn.settle lets outstanding calls come back.
 */
package solleto.com.shenzhi.solleto.exam;

import static solleto.com.shenzhi.solleto.StandIn.login;
import static solleto.com.shenzhi.solleto.StandIn.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import com.blankj.utilcode.util.SPUtils;
import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.content.exam.currentaffairs.CurAffairsListAty;
import solleto.com.shenzhi.solleto.content.exam.gauge.GaugeGuideActivity;
import solleto.com.shenzhi.solleto.content.exam.gauge.GaugeListActivity;
import solleto.com.shenzhi.solleto.content.exam.gauge.GaugeRankActivity;
import solleto.com.shenzhi.solleto.content.exam.lastpaper.ExamPaperListAty;
import solleto.com.shenzhi.solleto.content.exam.lastpaper.GaugeMockExamActivity;
import solleto.com.shenzhi.solleto.content.exam.lastpaper.PaperExamActivity;
import solleto.com.shenzhi.solleto.content.exam.lastpaper.PaperExamResultAty;
import solleto.com.shenzhi.solleto.content.exam.lastpaper.RecordListActivity;
import solleto.com.shenzhi.solleto.content.exam.mock.GaugeMockResultAty;
import solleto.com.shenzhi.solleto.content.exam.mock.MockDetailActivity;
import solleto.com.shenzhi.solleto.content.exam.mock.MockListActivity;
import solleto.com.shenzhi.solleto.content.exam.mock.MockRankActivity;
import solleto.com.shenzhi.solleto.content.newexam.ExamAdapter;
import solleto.com.shenzhi.solleto.content.newexam.ExamBean;
import solleto.com.shenzhi.solleto.content.newexam.ExerciseActivity;
import solleto.com.shenzhi.solleto.content.newexercise.ExerciseAdapter;

/** The exam jobs through the app's own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {
    /**
     * Phone number of the account every test logs in with; pastPapers sits a paper with it, while
     * pastPaperNeedsVip logs in as another account and is refused.
     */
    private static final String VIP = "13900000002";

    @BeforeClass
    public static void server() {
        StandIn.server();
    }

    /**
     * The preferences are cleared before the login, so each test begins from the same account
     * whatever an earlier test left behind.
     */
    @Before
    public void vipUser() throws Exception {
        // SPUtils keeps its preferences in a static map, which outlives Robolectric's reset: no city or category of earlier tests.
        SPUtils.getInstance("shenzhi_education").clear(true);
        login(VIP, "exam2024");
    }

    /**
     * Settling after each test keeps replies to this test's calls from arriving while the next
     * test runs.
     */
    @After
    public void letCallsComeBack() {
        StandIn.settle();
    }

    /** Categories expand to papers, a paper opens exercise type 9 (its result counts all its questions), a finished one offers a reset, records. */
    @Test
    public void currentAffairsSets() throws Exception {
        // The intent carries no extras, so the list opens with its defaults.
        CurAffairsListAty aty = start(CurAffairsListAty.class, new Intent());
        RecyclerView cates = aty.findViewById(R.id.rv_affairs);
        // count gives -1 until an adapter is attached, so this waits both for the adapter and for
        // exactly two categories.
        StandIn.await("categories", () -> count(cates) == 2);
        click(row(aty, cates, 0));
        // Tapping a category expands it, and nested() then finds its visible inner paper list;
        // while nothing is expanded nested() returns null and count gives -1.
        StandIn.await("papers of the first category", () -> count(nested(aty, cates)) == 2);
        click(row(aty, nested(aty, cates), 0));
        // Robolectric only records the intent rather than opening the screen, so the test starts
        // ExerciseActivity itself from that intent.
        Intent exercise = shadowOf(aty).getNextStartedActivity();
        // The regex strips everything up to the last dot, so a relative
        // ".content.newexam.ExerciseActivity" and a full name both reduce to "ExerciseActivity".
        assertEquals("ExerciseActivity", exercise.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals(9, exercise.getIntExtra("type", 0));
        assertEquals(901, exercise.getIntExtra("exam_id", 0));
        // The paper sat with one answer of its three: the result shows the total of three.
        ExerciseActivity sit = start(ExerciseActivity.class, exercise);
        Banner<?, ?> set = sit.findViewById(R.id.banner_exam);
        // getRealCount is the banner's count of data items, not of any extra pages it adds for
        // looping.
        StandIn.await("the paper's questions", () -> set.getAdapter() != null && set.getAdapter().getRealCount() == 3);
        answer(((ExerciseAdapter) set.getAdapter()).getList(), 0, "A");
        layout(sit);
        submitBySheet(sit);
        StandIn.await("the result", () -> sit.findViewById(R.id.ll_show_result).getVisibility() == View.VISIBLE);
        assertEquals("3", text(sit, R.id.tv_all_count));

        // The second paper, done in full, offers a reset instead.
        post("practice/submitAnswer", "{\"type\":9,\"ques_id\":902,\"data\":[{\"list_id\":1004,\"user_answer\":\"C\"},{\"list_id\":1005,\"user_answer\":\"A\"}]}");
        CurAffairsListAty done = start(CurAffairsListAty.class, new Intent());
        RecyclerView again = done.findViewById(R.id.rv_affairs);
        StandIn.await("categories", () -> count(again) == 2);
        click(row(done, again, 0));
        StandIn.await("papers", () -> count(nested(done, again)) == 2);
        // Tapping the finished second paper opens a confirm dialog instead of an exercise, and
        // confirming it asks the server for the reset.
        click(row(done, nested(done, again), 1));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_confirm));
        StandIn.await("reset", () -> "重置成功~".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the list back from the server to check that the second entry's user_num is 0 after
        // the reset.
        assertEquals(0, post("other/getAffairsList", "{\"type\":1}").getAsJsonArray("data").get(1).getAsJsonObject().get("user_num").getAsInt());

        // On this screen the title's right-hand button opens the record list for the same exercise
        // type 9.
        click(done.findViewById(R.id.tv_title_setting));
        Intent records = shadowOf(done).getNextStartedActivity();
        assertEquals(RecordListActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(9, records.getIntExtra("type", 0));
    }

    /** The list with a name search; a paper sat, left and resumed from the cache, then submitted. */
    @Test
    public void pastPapers() throws Exception {
        ExamPaperListAty list = start(ExamPaperListAty.class, new Intent());
        TextView count = list.findViewById(R.id.tv_paper_count);
        // The count text reads 3 before the search and 1 after the name search.
        StandIn.await("papers", () -> "3".equals(count.getText().toString()));
        click(list.findViewById(R.id.tv_title_setting));
        // The latest popup of the application is the search box the title button just opened.
        PopupWindow search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) search.getContentView().findViewById(R.id.et_gap_fill)).setText("北京");
        click(search.getContentView().findViewById(R.id.tv_sure_fill));
        StandIn.await("searched", () -> "1".equals(count.getText().toString()));
        RecyclerView papers = list.findViewById(R.id.rv_last_papers);
        click(row(list, papers, 0));
        Intent sit = shadowOf(list).getNextStartedActivity();
        // The only paper matching the search is 302, opened as type 3.
        assertEquals(302, sit.getIntExtra("paper_id", 0));
        assertEquals(3, sit.getIntExtra("type", 0));

        // Built by hand rather than through start() so the test keeps the controller and can
        // pause, stop and destroy this instance.
        ActivityController<PaperExamActivity> first = Robolectric.buildActivity(PaperExamActivity.class, sit).setup();
        PaperExamActivity exam = first.get();
        StandIn.await("the paper", () -> exam.getExamList().size() == 6);
        answer(exam.getExamList(), 1, "C");
        first.pause();
        settle(); // the pause writes the paper to the cache in the background
        // The first instance is destroyed before a second one starts from the same intent, so the
        // second can only get the earlier answer from the cache.
        first.stop().destroy();

        PaperExamActivity resumed = start(PaperExamActivity.class, sit);
        StandIn.await("the paper from the cache", () -> resumed.getExamList().size() == 6);
        // The answer C given before the pause is restored on question index 1.
        assertEquals("C", resumed.getExamList().get(1).getAnswerData().getUser_answer());
        answer(resumed.getExamList(), 2, "A");
        submitBySheet(resumed);
        // The result screen opens only after the submit call returns, so this waits for the next
        // started activity.
        Intent result = awaitStarted(resumed);
        assertEquals(PaperExamResultAty.class.getName(), result.getComponent().getClassName());
        assertNotNull(result.getStringExtra("result_id"));
    }

    /** The score card, the answer card and the all / wrong analysis pages of a result. */
    @Test
    public void paperResultAndAnalysis() throws Exception {
        // The submission answers paper 302's four questions as C, A, blank and A. The result shows
        // score 2, 50% right, two answer-card items, four pages in the full analysis and two in
        // the wrong analysis.
        String id = submitPaper302();
        PaperExamResultAty aty = start(PaperExamResultAty.class, new Intent().putExtra("type", 3).putExtra("result_id", id));
        TextView score = aty.findViewById(R.id.tv_score);
        StandIn.await("the score", () -> "2".equals(score.getText().toString()));
        assertEquals("50%", text(aty, R.id.tv_right_percent));
        RecyclerView card = aty.findViewById(R.id.rv_items);
        assertEquals(2, count(card));
        Banner<?, ?> all = aty.findViewById(R.id.banner_all_ques);
        StandIn.await("the analysis", () -> all.getAdapter() != null && all.getAdapter().getItemCount() == 4);
        // The two analysis tabs switch which banner is visible; both directions are checked.
        click(aty.findViewById(R.id.tv_wrong_analysis));
        Banner<?, ?> wrong = aty.findViewById(R.id.banner_wrong_ques);
        assertEquals(View.VISIBLE, wrong.getVisibility());
        assertEquals(2, wrong.getAdapter().getItemCount());
        click(aty.findViewById(R.id.tv_all_analysis));
        assertEquals(View.VISIBLE, all.getVisibility());

        // Paper 303, one result right (1 point) and one wrong: the stand-in's average of one decimal place shows as it is.
        post("practice/submitAnswer", "{\"type\":3,\"ques_id\":303,\"data\":[{\"list_id\":1020,\"user_answer\":\"B\"}]}");
        String other = post("practice/submitAnswer", "{\"type\":3,\"ques_id\":303,\"data\":[{\"list_id\":1020,\"user_answer\":\"A\"}]}")
                .getAsJsonObject("data").get("result_id").getAsString();
        double avg = post("practice/getAppAnswerResult", "{\"type\":3,\"id\":\"" + other + "\"}").getAsJsonObject("data").getAsJsonObject("score").get("avg_score").getAsDouble();
        PaperExamResultAty second = start(PaperExamResultAty.class, new Intent().putExtra("type", 3).putExtra("result_id", other));
        StandIn.await("the second score", () -> "0".equals(text(second, R.id.tv_score)));
        // Compared through String.valueOf, so an average of 0.5 must appear as "0.5" and not be
        // rounded or padded.
        assertEquals(String.valueOf(avg), text(second, R.id.tv_average_score));
    }

    /** List, guide with its pickers, the gauge exam, the report with ranks, the rankings. */
    @Test
    public void gauge() throws Exception {
        GaugeListActivity list = start(GaugeListActivity.class, new Intent());
        RecyclerView gauges = list.findViewById(R.id.rv_gauge_list);
        StandIn.await("gauges", () -> count(gauges) == 2);
        click(row(list, gauges, 0));
        Intent guideIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(GaugeGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        GaugeGuideActivity guide = start(GaugeGuideActivity.class, guideIntent);
        // The guide screen has loaded once its area picker shows the gauge's area.
        StandIn.await("the gauge", () -> "北京".equals(text(guide, R.id.tv_area)));
        assertEquals("一级行政执法员（一）", text(guide, R.id.tv_position));
        click(guide.findViewById(R.id.tv_gauge_now));
        Intent examIntent = shadowOf(guide).getNextStartedActivity();
        // The exam intent carries the gauge id 51 and its paper 311.
        assertEquals(51, examIntent.getIntExtra("gufen_id", 0));
        assertEquals(311, examIntent.getIntExtra("paper_id", 0));

        // One letter per question page; sitAndSubmit skips the guide pages.
        Intent report = sitAndSubmit(examIntent, "B", "A", "A,B", "C");
        assertEquals(GaugeMockResultAty.class.getName(), report.getComponent().getClassName());
        GaugeMockResultAty result = start(GaugeMockResultAty.class, report);
        // The rank text has the form "2/<total>", so only its start is checked.
        StandIn.await("the report", () -> text(result, R.id.tv_rank).startsWith("2/"));
        assertEquals("一级行政执法员（一）", text(result, R.id.tv_gauge_tv3));
        // The analysis header ends with the question count, 4.
        StandIn.await("the analysis", () -> text(result, R.id.tv_current_num).endsWith("4题"));
        click(result.findViewById(R.id.tv_go_rank));
        Intent rankIntent = shadowOf(result).getNextStartedActivity();
        assertEquals(GaugeRankActivity.class.getName(), rankIntent.getComponent().getClassName());
        GaugeRankActivity rank = start(GaugeRankActivity.class, rankIntent);
        RecyclerView position = rank.findViewById(R.id.rv_position_rank);
        // The position ranking lists three rows, and the user's score shows as 3.
        StandIn.await("the position ranking", () -> count(position) == 3);
        assertEquals("3", text(rank, R.id.tv_score));
    }

    /** List, sign-up of a coming mock, the running mock's exam, its report and ranking. */
    @Test
    public void mock() throws Exception {
        MockListActivity list = start(MockListActivity.class, new Intent());
        RecyclerView mocks = list.findViewById(R.id.rv_mocks);
        StandIn.await("mocks", () -> count(mocks) == 3);

        // Mock 62 is opened straight from an intent rather than from a tap on the list.
        MockDetailActivity coming = start(MockDetailActivity.class, new Intent().putExtra("mock_id", 62));
        StandIn.await("the coming mock", () -> "我要报名".equals(text(coming, R.id.tv_join_mock)));
        click(coming.findViewById(R.id.tv_join_mock));
        // After sign-up the button text changes in place, and a dialog whose class is named
        // SignSuccessDialog is shown; it is matched by simple name, so the class is not imported.
        StandIn.await("signed up", () -> "已报名，等待考试开始".equals(text(coming, R.id.tv_join_mock)));
        assertEquals("SignSuccessDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());

        // Mock 61 is the running one, and it shows the running section instead of sign-up.
        MockDetailActivity running = start(MockDetailActivity.class, new Intent().putExtra("mock_id", 61));
        StandIn.await("the running mock", () -> running.findViewById(R.id.ll_running_mock).getVisibility() == View.VISIBLE);
        click(running.findViewById(R.id.tv_join_mock));
        Intent examIntent = shadowOf(running).getNextStartedActivity();
        // A running mock opens the exam as type 7 with paper 321.
        assertEquals(7, examIntent.getIntExtra("type", 0));
        assertEquals(321, examIntent.getIntExtra("paper_id", 0));

        Intent report = sitAndSubmit(examIntent, "B", "A,B,D", "C", "B");
        GaugeMockResultAty result = start(GaugeMockResultAty.class, report);
        StandIn.await("the report", () -> text(result, R.id.tv_score).equals("5"));
        click(result.findViewById(R.id.tv_go_rank));
        Intent rankIntent = shadowOf(result).getNextStartedActivity();
        assertEquals(MockRankActivity.class.getName(), rankIntent.getComponent().getClassName());
        MockRankActivity rank = start(MockRankActivity.class, rankIntent);
        // Waits for at least three ranking rows rather than an exact count.
        StandIn.await("the ranking", () -> count(rank.findViewById(R.id.rv_mock_rank)) >= 3);
    }

    /** The records of a paper open their results. */
    @Test
    public void records() throws Exception {
        // Submitting first guarantees the list has at least one record, and the first row must
        // open exactly this result id.
        String id = submitPaper302();
        RecordListActivity aty = start(RecordListActivity.class, new Intent().putExtra("paper_id", 302).putExtra("type", 3));
        RecyclerView records = aty.findViewById(R.id.rv_exam_records);
        StandIn.await("records", () -> count(records) >= 1);
        click(row(aty, records, 0));
        Intent result = shadowOf(aty).getNextStartedActivity();
        assertEquals(PaperExamResultAty.class.getName(), result.getComponent().getClassName());
        assertEquals(id, result.getStringExtra("result_id"));
    }

    /** A paper with nothing answered is not submitted. */
    @Test
    public void blankPaperIsRefused() throws Exception {
        // Paper 303 loads four pages; none is answered before the submit.
        PaperExamActivity exam = start(PaperExamActivity.class, new Intent().putExtra("paper_id", 303).putExtra("type", 3));
        StandIn.await("the paper", () -> exam.getExamList().size() == 4);
        click(exam.findViewById(R.id.tv_exam_card));
        // With nothing answered the toast appears straight after the card's submit, and no confirm
        // dialog is tapped.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_submit));
        assertEquals("不能交白卷哦~", ShadowToast.getTextOfLatestToast());
    }

    /** Without login a current-affairs paper sends the user to log in. */
    @Test
    public void affairsPaperAsksForLogin() throws Exception {
        // Clears the user that the @Before method logged in.
        UserCache.Companion.clearUserInfo();
        CurAffairsListAty aty = start(CurAffairsListAty.class, new Intent());
        RecyclerView cates = aty.findViewById(R.id.rv_affairs);
        StandIn.await("categories", () -> count(cates) == 2);
        // The second category holds a single paper.
        click(row(aty, cates, 1));
        StandIn.await("papers", () -> count(nested(aty, cates)) == 1);
        click(row(aty, nested(aty, cates), 0));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(aty).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
    }

    /** A user who is not VIP cannot sit a past paper. */
    @Test
    public void pastPaperNeedsVip() throws Exception {
        // Replaces the VIP login from the @Before method with an account that the toast below
        // shows is not a member.
        login("13800000001", "study123");
        ExamPaperListAty list = start(ExamPaperListAty.class, new Intent());
        RecyclerView papers = list.findViewById(R.id.rv_last_papers);
        StandIn.await("papers", () -> count(papers) == 3);
        click(row(list, papers, 0));
        assertEquals("您还不是会员，请充值会员后使用该功能", ShadowToast.getTextOfLatestToast());
        // Nothing is started, so the refusal happens before any navigation.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    /** Scoring: a multiple choice counts only when all its letters are given; blanks count as not answered. */
    @Test
    public void scoringRules() throws Exception {
        // Three answers to paper 301: two letter sets for two questions and an empty answer for a
        // third. One letter set scores right and one wrong, and the empty answer is counted in
        // weida_num.
        String id = post("practice/submitAnswer", "{\"type\":3,\"ques_id\":301,\"data\":[{\"list_id\":1014,\"user_answer\":\"A,B\"},"
                + "{\"list_id\":1015,\"user_answer\":\"A,B,D\"},{\"list_id\":1009,\"user_answer\":\"\"}]}").getAsJsonObject("data").get("result_id").getAsString();
        JsonObject score = post("practice/getAppAnswerResult", "{\"type\":3,\"id\":\"" + id + "\"}").getAsJsonObject("data").getAsJsonObject("score");
        assertEquals("2", score.get("score").getAsString());
        assertEquals(1, score.get("right_num").getAsInt());
        assertEquals(1, score.get("wrong_num").getAsInt());
        assertEquals(1, score.get("weida_num").getAsInt());
    }

    // ---- helpers

    /** Answers the question at index of an exam page list as a tap would. */
    private static void answer(List<ExamBean> pages, int index, String letters) {
        // Sets what a tap would set: the user's letters, and is_right as 1 when they equal the
        // question's answer string exactly, otherwise 2. The comparison is a plain string match,
        // so "B,A" against "A,B" counts as wrong.
        ExamBean bean = pages.get(index);
        bean.getAnswerData().setUser_answer(letters);
        bean.getAnswerData().set_right(letters.equals(bean.getExamData().getAnswer()) ? 1 : 2);
    }

    /** The answer card's submit, then the confirm of the dialog it opens. */
    private static void submitBySheet(Activity aty) throws Exception {
        // The order matters: open the answer card popup, tap its submit, then confirm the dialog
        // that submit opens.
        click(aty.findViewById(R.id.tv_exam_card));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_submit));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.tv_tip_confirm));
    }

    /** Sits a gauge or mock exam with the given answers, one per question, and returns the report it opens. */
    @SuppressWarnings("unchecked")
    private static Intent sitAndSubmit(Intent examIntent, String... letters) throws Exception {
        // Pages counted must exceed the letters, since the list holds guide pages as well as
        // questions.
        GaugeMockExamActivity exam = start(GaugeMockExamActivity.class, examIntent);
        Banner<ExamBean, ExamAdapter> banner = exam.findViewById(R.id.banner_paper_exam);
        StandIn.await("the exam", () -> banner.getAdapter() != null && banner.getAdapter().getItemCount() > letters.length);
        List<ExamBean> pages = ((ExamAdapter) banner.getAdapter()).getList();
        int q = 0;
        // q advances only on question pages. For pages [guide, q, q, q, q] and four letters, pages
        // 1 to 4 get letters 0 to 3; more question pages than letters would run past the array.
        for (int i = 0; i < pages.size(); i++) if (!pages.get(i).isGuide()) answer(pages, i, letters[q++]);
        submitBySheet(exam);
        return awaitStarted(exam);
    }

    /**
     * Submits paper 302 with a time of 100 and returns the new result id; the third answer is left
     * empty.
     */
    private static String submitPaper302() throws Exception {
        return post("practice/submitAnswer", "{\"type\":3,\"ques_id\":302,\"time\":100,\"data\":[{\"list_id\":1016,\"user_answer\":\"C\"},"
                + "{\"list_id\":1017,\"user_answer\":\"A\"},{\"list_id\":1018,\"user_answer\":\"\"},{\"list_id\":1019,\"user_answer\":\"A\"}]}")
                .getAsJsonObject("data").get("result_id").getAsString();
    }

    /**
     * setup takes the screen through create, start and resume; the layout that follows lets its
     * lists create rows.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T aty = Robolectric.buildActivity(cls, intent).setup().get();
        layout(aty);
        return aty;
    }

    /**
     * peek does not consume the intent while polling; the final get consumes it, so a later
     * getNextStartedActivity will not see it again.
     */
    private static Intent awaitStarted(Activity aty) {
        StandIn.await("the next screen", () -> shadowOf(aty).peekNextStartedActivity() != null);
        return shadowOf(aty).getNextStartedActivity();
    }

    /** Lays the screen out at phone size, so lists create their rows. */
    private static void layout(Activity aty) {
        View root = aty.getWindow().getDecorView();
        // Measured at an exact 1080 by 1920 so the RecyclerViews have a size and bind the rows on
        // screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static int count(RecyclerView rv) {
        // -1 for a missing list or adapter keeps a wait for any real count, including 0, from
        // passing too early.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static View row(Activity aty, RecyclerView rv, int position) {
        // Lays out first because findViewHolderForAdapterPosition finds only rows that are
        // currently bound on screen.
        layout(aty);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The paper list inside the first expanded category row. */
    private static RecyclerView nested(Activity aty, RecyclerView cates) {
        // Lays out first so the expanded row's inner list reflects the latest tap.
        layout(aty);
        for (int i = 0; i < cates.getChildCount(); i++) {
            RecyclerView sub = cates.getChildAt(i).findViewById(R.id.rv_chapter);
            // Returns the first child whose inner list is visible; if none is, it returns null.
            if (sub.getVisibility() == View.VISIBLE) return sub;
        }
        return null;
    }

    /** Lets background work of the screen finish for a second. */
    private static void settle() {
        // Waits by wall-clock time because the cache write runs off the main looper, where idling
        // cannot reach it.
        long end = System.currentTimeMillis() + 1000;
        StandIn.await("a second", () -> System.currentTimeMillis() > end);
    }

    private static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    /** A tap; the app ignores taps within 500 ms of the one before. */
    private static void click(View v) throws InterruptedException {
        // Sleeping 520 ms puts each tap past the 500 ms window; performClick returns true only
        // when a click listener handled the tap, and idling afterwards runs the dialogs, popups
        // and toasts it posted.
        Thread.sleep(520);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

}
