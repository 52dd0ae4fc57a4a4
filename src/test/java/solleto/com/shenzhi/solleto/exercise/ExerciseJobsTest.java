/*
 * Runs the exercise and exam screens under Robolectric against the StandIn server, as a student
 * logged in through StandIn.login with sub-category 101 set in UserCache before each test. Most
 * tests start an activity from an intent carrying type, level and exam_id, poll with StandIn.await
 * until the Banner's adapter holds the expected number of questions, then reach bound pages
 * through page() and tap with click(). Results are checked on the ExamBean objects the adapter
 * holds, on views, and on the latest toast, dialog or popup. Each click sleeps before tapping, so
 * taps are slow and strictly ordered. Two tests build popups and widgets directly on a started
 * activity instead of going through a question set.
 */
package solleto.com.shenzhi.solleto.exercise;

import static solleto.com.shenzhi.solleto.StandIn.login;
import static solleto.com.shenzhi.solleto.StandIn.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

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
import org.scilab.forge.jlatexmath.core.AjLatexMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.content.newexam.ExamActivity;
import solleto.com.shenzhi.solleto.content.newexam.ExamBean;
import solleto.com.shenzhi.solleto.content.newexam.ExerciseActivity;
import solleto.com.shenzhi.solleto.content.newexercise.MultipleChoiceViewHolder;
import solleto.com.shenzhi.solleto.popupwindow.GapFillWindow;
import solleto.com.shenzhi.solleto.popupwindow.FilterTypeWindow;
import solleto.com.shenzhi.solleto.popupwindow.SpinnerListPopupWindow;
import solleto.com.shenzhi.solleto.response.CateRsp;
import solleto.com.shenzhi.solleto.response.ProvinceOrAreaRsp;
import solleto.com.shenzhi.solleto.response.SubCateRsp;
import solleto.com.shenzhi.solleto.widget.CircleProgressBar;
import solleto.com.shenzhi.solleto.widget.EditNoteView;
import solleto.com.shenzhi.solleto.widget.FillSpanController;
import solleto.com.shenzhi.solleto.widget.adressselectorlib.AddressAreaSelector;

/** The exercise jobs through the app's own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseJobsTest {

    /**
     * Runs once before all tests of the class, so every test shares whatever StandIn.server() sets
     * up.
     */
    @BeforeClass
    public static void server() {
        StandIn.server();
    }

    /**
     * Runs before every test, so each test starts with a fresh login and sub-category 101; noLogin
     * clears the user afterwards and randomAndEasyWrongSets swaps in 201.
     */
    @Before
    public void student() throws Exception {
        login("13900000002", "exam2024");
        SubCateRsp subject = new SubCateRsp();
        subject.setId(101);
        UserCache.Companion.setCurSubCate(subject);
    }

    @After
    public void letCallsComeBack() {
        StandIn.settle();
    }

    /** Practice mode on a sub of the tree: instant check, analysis, collect, note, correction, size, sheet. */
    @Test
    public void practiceMode() throws Exception {
        // Type 1, level 3, exam_id 111. start() also lays the screen out, which the pager needs
        // before it creates any page.
        ExerciseActivity aty = start(ExerciseActivity.class, intent(ExerciseActivity.class, 1, 3, 111));
        Banner<?, ?> banner = aty.findViewById(R.id.banner_exam);
        // count() returns -1 while the adapter is still null, so this waits until the set has
        // arrived and holds exactly 5 questions.
        StandIn.await("the set", () -> count(banner) == 5);
        // These are the beans the adapter returns, and later assertions read answer state from
        // them after taps. So the checks rely on the screen updating these same objects.
        List<ExamBean> pages = pages(banner);
        // A right single choice shows its analysis and moves on by itself.
        click(page(aty, banner, 0).itemView.findViewById(R.id.ll_single_B));
        // is_right is 1 for a right answer here and 2 for the wrong one below.
        assertEquals(1, pages.get(0).getAnswerData().is_right());
        assertTrue(pages.get(0).getShowAnalysis());
        assertTrue(banner.getCurrentItem() > 0);
        // A wrong multiple choice: tick A and C, then 确定; the page stays.
        MultipleChoiceViewHolder multiple = (MultipleChoiceViewHolder) page(aty, banner, 1);
        click(multiple.getLlA());
        click(multiple.getLlC());
        click(multiple.getTvExamNext());
        assertEquals("A,C", pages.get(1).getAnswerData().getUser_answer());
        assertEquals(2, pages.get(1).getAnswerData().is_right());
        // The pager stays on index 1: a wrong multiple choice does not advance, unlike the right
        // single choice above.
        assertEquals(1, banner.getCurrentItem());

        // The top-bar collect button acts on the page now shown, index 1. The wait covers the
        // server round trip before the bean's collect flag reads 1.
        click(aty.findViewById(R.id.iv_exam_collect));
        StandIn.await("collected", () -> pages.get(1).getExamData().getCollect() == 1);

        click(multiple.getTvAddNote());
        // latestPopup() reads the application-wide latest popup, so this must be the window the
        // note tap just opened.
        PopupWindow note = latestPopup();
        ((EditText) note.getContentView().findViewById(R.id.et_note)).setText("意识不能决定物质");
        click(note.getContentView().findViewById(R.id.tv_save_note));
        // The success toast is the only sign that the server saved the note; the bean's note list
        // is checked only after it appears.
        StandIn.await("the note", () -> "做笔记成功~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("意识不能决定物质", pages.get(1).getExamData().getNote().get(0).getContent());

        click(multiple.getTvErrorCorrection());
        PopupWindow correction = latestPopup();
        ((EditText) correction.getContentView().findViewById(R.id.et_correction)).setText("选项D表述不清");
        click(correction.getContentView().findViewById(R.id.tv_submit_correction));
        StandIn.await("the correction", () -> "提交成功，感谢支持".equals(ShadowToast.getTextOfLatestToast()));

        click(aty.findViewById(R.id.iv_exam_setting));
        RadioGroup sizes = latestPopup().getContentView().findViewById(R.id.rg_text_size);
        // Checking the third radio button changes the size on every page. Each bean must read
        // exactly 18f, since the delta is 0.
        sizes.check(sizes.getChildAt(2).getId());
        for (ExamBean p : pages) assertEquals(18f, p.getTxtSize(), 0f);

        // The sheet: 2 of 5 answered, so 交卷 asks first; the result panel follows.
        click(multiple.getTvExamCard());
        click(latestPopup().getContentView().findViewById(R.id.tv_submit));
        // Worked number: 5 questions with 2 answered leaves 5 − 2 = 3 unanswered, which the
        // confirm dialog names before submitting.
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_content)).contains("3道题"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_confirm));
        StandIn.await("the result", () -> aty.findViewById(R.id.ll_show_result).getVisibility() == View.VISIBLE);
        // Only the single choice was right. The multiple choice was wrong and three were
        // unanswered, so 1 of 5.
        assertEquals("1", text(aty.findViewById(R.id.tv_right_count)));
        assertEquals("5", text(aty.findViewById(R.id.tv_all_count)));
    }

    /** Exam mode: answers hidden until 交卷, the result, the wrong review; an unfinished paper resumes from the cache. */
    @Test
    public void examMode() throws Exception {
        // Type 1, level 3, exam_id 112; this paper has two questions.
        ExamActivity aty = start(ExamActivity.class, intent(ExamActivity.class, 1, 3, 112));
        Banner<?, ?> banner = aty.findViewById(R.id.banner_exam);
        StandIn.await("the paper", () -> count(banner) == 2);
        List<ExamBean> pages = pages(banner);
        click(aty.findViewById(R.id.tv_exam_card));
        click(latestPopup().getContentView().findViewById(R.id.tv_submit));
        // Submitting with nothing answered gives a toast and no confirm dialog.
        assertEquals("不能交白卷哦~", ShadowToast.getTextOfLatestToast());
        click(page(aty, banner, 0).itemView.findViewById(R.id.ll_single_C));
        assertEquals(1, pages.get(0).getAnswerData().is_right());
        // In exam mode a right answer still keeps the analysis hidden, but the pager moves on to
        // index 1.
        assertFalse(pages.get(0).getShowAnalysis());
        assertEquals(1, banner.getCurrentItem());
        // The last answer opens the sheet; all answered, so 交卷 submits at once.
        click(page(aty, banner, 1).itemView.findViewById(R.id.ll_single_B));
        // No card tap is needed here. Answering the last question opened the sheet, so the latest
        // popup is that sheet and it submits without asking.
        click(latestPopup().getContentView().findViewById(R.id.tv_submit));
        StandIn.await("the result", () -> aty.findViewById(R.id.ll_show_result).getVisibility() == View.VISIBLE);
        assertEquals("1", text(aty.findViewById(R.id.tv_right_count)));
        assertTrue(pages.get(1).getShowAnalysis());
        click(aty.findViewById(R.id.tv_wrong_analysis));
        Banner<?, ?> wrong = aty.findViewById(R.id.banner_wrong);
        assertEquals(View.VISIBLE, wrong.getVisibility());
        // The wrong-review banner holds the single missed question: 2 answered, 1 right.
        assertEquals(1, count(wrong));

        // Piece 2 (three questions): one answer, then the screen goes to the background.
        Intent piece = intent(ExamActivity.class, 1, 1, 2);
        // This uses a controller rather than start(), so the test can drive pause, stop and
        // destroy itself. It must then lay the screen out by hand.
        ActivityController<ExamActivity> first = Robolectric.buildActivity(ExamActivity.class, piece).setup();
        Banner<?, ?> b1 = first.get().findViewById(R.id.banner_exam);
        StandIn.await("the piece", () -> count(b1) == 3);
        layout(first.get());
        click(page(first.get(), b1, 0).itemView.findViewById(R.id.ll_single_C));
        // Pausing with an answer given writes the cache. hasExercise turns true and speExamId
        // becomes 2, matching the intent's exam_id.
        first.pause();
        assertTrue(UserCache.Companion.getHasExercise());
        assertEquals(2, UserCache.Companion.getSpeExamId());
        // The local one-second settle() lets background work of the screen finish between
        // lifecycle steps; it is not StandIn.settle().
        settle();
        first.stop().destroy();
        settle();
        ExamActivity resumed = start(ExamActivity.class, piece);
        Banner<?, ?> b2 = resumed.findViewById(R.id.banner_exam);
        // Reopening the same intent restores from the cache. All 3 questions are back, the pager
        // sits after the answered one, and the first bean keeps answer C.
        StandIn.await("the piece from the cache", () -> count(b2) == 3 && b2.getCurrentItem() == 1);
        assertEquals("C", pages(b2).get(0).getAnswerData().getUser_answer());
    }

    /** Random practice of the subject and the easy-wrong set, which offers a reset when done. */
    @Test
    public void randomAndEasyWrongSets() throws Exception {
        // Replaces sub-category 101 from @Before. The direct submit below posts cate_id 201 to
        // match.
        SubCateRsp subject = new SubCateRsp();
        subject.setId(201);
        UserCache.Companion.setCurSubCate(subject);
        // Type 2 with no level or exam_id; the title then reads the random-practice text.
        ActivityController<ExerciseActivity> random = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent().setClass(ctx(), ExerciseActivity.class).putExtra("type", 2)).setup();
        Banner<?, ?> rb = random.get().findViewById(R.id.banner_exam);
        StandIn.await("the random set", () -> count(rb) == 2);
        assertEquals("随机练习", text(random.get().findViewById(R.id.tv_title)));
        // The screen is fully torn down before the next one starts.
        random.pause().stop().destroy();

        // The same type-8 intent serves both the first visit and the one after the direct submit.
        Intent easy = new Intent().setClass(ctx(), ExerciseActivity.class).putExtra("type", 8);
        ActivityController<ExerciseActivity> first = Robolectric.buildActivity(ExerciseActivity.class, easy).setup();
        Banner<?, ?> eb = first.get().findViewById(R.id.banner_exam);
        StandIn.await("the easy-wrong set", () -> count(eb) == 1);
        // Question 2052 is the one the direct submit below answers, which completes the
        // one-question set.
        assertEquals(2052, pages(eb).get(0).getExamData().getId());
        first.pause().stop().destroy();
        // Posting straight to the server leaves the set fully answered without going through the
        // screen, so the next start finds nothing left.
        post("practice/submitAnswer", "{\"type\":8,\"cate_id\":201,\"data\":[{\"list_id\":2052,\"user_answer\":\"B\"}]}");

        ExerciseActivity done = start(ExerciseActivity.class, easy);
        // getLatestDialog() is null until a dialog has been shown, so the null check comes before
        // the text read.
        StandIn.await("the reset offer", () -> ShadowDialog.getLatestDialog() != null
                && "已做完，是否重置？".equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_content))));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_confirm));
        Banner<?, ?> again = done.findViewById(R.id.banner_exam);
        // After confirming, the set holds its one question again and the toast reports the reset.
        StandIn.await("the set after the reset", () -> count(again) == 1);
        assertEquals("重置成功~", ShadowToast.getTextOfLatestToast());
    }

    /** The pop-ups: gap-fill input refuses a blank, the type filter hands the checked ones, the spinner its item (sheet, size, note, correction above). */
    @Test
    public void popUps() throws Exception {
        // Any started activity serves as the context for the popups built below.
        ExerciseActivity aty = start(ExerciseActivity.class, new Intent().setClass(ctx(), ExerciseActivity.class).putExtra("type", 2));
        AtomicReference<String> filled = new AtomicReference<>();
        // The Kotlin callback type requires a return value, so the Java lambda returns
        // Unit.INSTANCE. The first tap has empty input and must be refused with a toast.
        GapFillWindow gap = new GapFillWindow(aty, "", 0, s -> { filled.set(s); return kotlin.Unit.INSTANCE; });
        click(gap.getContentView().findViewById(R.id.tv_sure_fill));
        assertEquals("请输入有效的答案~", ShadowToast.getTextOfLatestToast());
        ((EditText) gap.getContentView().findViewById(R.id.et_gap_fill)).setText(" 辩证法 ");
        // " 辩证法 " has spaces on both sides; the callback gets the trimmed word.
        click(gap.getContentView().findViewById(R.id.tv_sure_fill));
        assertEquals("辩证法", filled.get());

        List<CateRsp> types = new ArrayList<>();
        for (String name : Arrays.asList("国考", "省考", "事业单位")) {
            CateRsp t = new CateRsp();
            t.setName(name);
            types.add(t);
        }
        List<String> chosen = new ArrayList<>();
        // The callback gets the checked rows as a list, and their names are collected in the order
        // given.
        FilterTypeWindow filter = new FilterTypeWindow(aty, types, l -> {
            for (CateRsp t : l) chosen.add(t.getName());
            return kotlin.Unit.INSTANCE;
        });
        RecyclerView typeRows = filter.getContentView().findViewById(R.id.rv_types);
        // A RecyclerView creates view holders only after measure and layout; without this,
        // findViewHolderForAdapterPosition returns null.
        typeRows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        typeRows.layout(0, 0, 1080, 800);
        typeRows.findViewHolderForAdapterPosition(0).itemView.performClick();
        typeRows.findViewHolderForAdapterPosition(2).itemView.performClick();
        filter.getContentView().findViewById(R.id.bt_sure).performClick();
        // Rows 0 and 2 were tapped and row 1 was not, so the first and third names come back in
        // that order.
        assertEquals(Arrays.asList("国考", "事业单位"), chosen);

        AtomicReference<String> picked = new AtomicReference<>();
        SpinnerListPopupWindow<String> spinner = new SpinnerListPopupWindow<>(aty, Arrays.asList("单位", "专业"), 300,
                s -> { picked.set(s); return kotlin.Unit.INSTANCE; });
        RecyclerView rows = spinner.getContentView().findViewById(R.id.rv_simple);
        rows.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 300, 800);
        // Row 1 of the two-item list hands back its item, the second string.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("专业", picked.get());
    }

    /** The widgets: scratch pad undo/redo/clear, progress ring, gap-fill spans, address picker. */
    @Test
    public void widgets() throws Exception {
        // Type 1, level 2, exam_id 21; the test uses only the scratch-pad button of this screen.
        ExerciseActivity aty = start(ExerciseActivity.class, intent(ExerciseActivity.class, 1, 2, 21));
        click(aty.findViewById(R.id.iv_exam_note));
        PopupWindow pad = latestPopup();
        EditNoteView edit = pad.getContentView().findViewById(R.id.view_edit);
        // Two separate strokes at different heights give two paths. Undo leaves 1, redo gives 2
        // again, and clear leaves 0.
        stroke(edit, 10);
        stroke(edit, 200);
        assertEquals(2, edit.getPathSize());
        click(pad.getContentView().findViewById(R.id.iv_back_last));
        assertEquals(1, edit.getPathSize());
        click(pad.getContentView().findViewById(R.id.iv_recover_last));
        assertEquals(2, edit.getPathSize());
        click(pad.getContentView().findViewById(R.id.iv_clear_all));
        assertEquals(0, edit.getPathSize());

        // The ring is built on an activity context with an empty attribute set.
        CircleProgressBar ring = new CircleProgressBar(aty, Robolectric.buildAttributeSet().build());
        ring.setProgress(150f);
        // The AssertionError is thrown inside the try but only IllegalArgumentException is caught.
        // So the test fails if setProgress(-1f) returns normally.
        try {
            ring.setProgress(-1f);
            throw new AssertionError("a negative progress is refused");
        } catch (IllegalArgumentException expected) {
            // the ring keeps 100 of 100
        }

        TextView stem = new TextView(aty);
        FillSpanController spans = new FillSpanController(aty);
        // The stem has two blanks and the answer list has two entries, "1982" and an empty one.
        spans.makeData(stem, "我国现行宪法于_____年通过，_____修正。", new ArrayList<>(Arrays.asList("1982", "")));
        assertEquals("我国现行宪法于_____年通过，_____修正。", stem.getText().toString());
        // The shown text keeps its underscores; each blank carries its own FillReplaceSpan, 2 in
        // all.
        assertEquals(2, ((android.text.Spanned) stem.getText()).getSpans(0, stem.length(), solleto.com.shenzhi.solleto.widget.FillReplaceSpan.class).length);

        AddressAreaSelector selector = new AddressAreaSelector(aty, null);
        List<String> clicked = new ArrayList<>();
        // The listener records each tap as area name @ tab index.
        selector.setOnItemClickListener((tabs, view, line, area, tab, pos) -> clicked.add(area.getAreaname() + "@" + tab));
        selector.setCities(Arrays.asList(new ProvinceOrAreaRsp(1, "北京", 1), new ProvinceOrAreaRsp(2, "河北", 1)));
        selector.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        selector.layout(0, 0, 1080, 1200);
        // This depends on the selector's child order, with the list as its third child.
        RecyclerView list = (RecyclerView) selector.getChildAt(2);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping row 1 on tab 0 gives the second area with tab 0, and only that one.
        assertEquals(Arrays.asList("河北@0"), clicked);
    }

    /** A question whose title holds a formula: the page draws it with jlatexmath (fonts from the libraries' assets) amid the text. */
    @Test
    public void formulaInTitle() throws Exception {
        // Initialised before the activity starts, so the page can draw the formula when it binds.
        AjLatexMath.init(ctx()); // as MainActivity does at the app's start
        ExerciseActivity aty = start(ExerciseActivity.class, intent(ExerciseActivity.class, 1, 1, 4));
        Banner<?, ?> banner = aty.findViewById(R.id.banner_exam);
        StandIn.await("the piece", () -> count(banner) == 2);
        // The second question's title renders into a FlexibleRichTextView whose first child is the
        // TextView holding the text.
        FlexibleRichTextView title = page(aty, banner, 1).itemView.findViewById(R.id.frt_single_title);
        TextView shown = (TextView) title.getChildAt(0);
        assertEquals("问号处图形的线条数满足$x^2=9$，线条数为：", shown.getText().toString());
        // The $x^2=9$ source stays in the text, with exactly one ImageSpan over it for the drawn
        // formula.
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
    }

    /** Without login the server refuses the set: the login screen opens and no page is shown. */
    @Test
    public void noLogin() throws Exception {
        // Clears the login made in @Before, so the screen's request goes out with no user.
        UserCache.Companion.clearUserInfo();
        ExerciseActivity aty = start(ExerciseActivity.class, intent(ExerciseActivity.class, 1, 3, 111));
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still finds it.
        StandIn.await("the login screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
        // 0 rather than -1: the banner did get an adapter, but it holds no questions.
        assertEquals(0, count(aty.findViewById(R.id.banner_exam)));
    }

    // ---- helpers

    private static android.content.Context ctx() {
        // Every helper builds intents and reads shadows against this application context.
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Extras read by the exercise and exam screens: type, level and exam_id.
     */
    private static Intent intent(Class<?> cls, int type, int level, int examId) {
        return new Intent().setClass(ctx(), cls).putExtra("type", type).putExtra("level", level).putExtra("exam_id", examId);
    }

    /**
     * setup() runs the activity through creation to resume and visible. The layout then lets the
     * pager create pages.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T aty = Robolectric.buildActivity(cls, intent).setup().get();
        layout(aty);
        return aty;
    }

    /** Lays the screen out at phone size, so the pager and lists create their pages. */
    private static void layout(Activity aty) {
        View root = aty.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Measured EXACTLY at 1080 by 1920, so the result does not depend on any default window
        // size.
        root.layout(0, 0, 1080, 1920);
    }

    private static int count(Banner<?, ?> banner) {
        // -1 marks no adapter yet and is kept apart from an empty set (0). getRealCount counts the
        // data, not the pager's positions.
        return banner.getAdapter() == null ? -1 : banner.getAdapter().getRealCount();
    }

    @SuppressWarnings("unchecked")
    private static List<ExamBean> pages(Banner<?, ?> banner) {
        // An unchecked cast: the tests assume every banner here holds ExamBean data.
        BannerAdapter<ExamBean, ?> adapter = (BannerAdapter<ExamBean, ?>) banner.getAdapter();
        List<ExamBean> out = new ArrayList<>();
        // Walks data indices 0 up to the real count, taking each question once.
        for (int i = 0; i < adapter.getRealCount(); i++) out.add(adapter.getRealData(i));
        return out;
    }

    /** The bound page [pos] of the banner (brought on screen first). */
    private static RecyclerView.ViewHolder page(Activity aty, Banner<?, ?> banner, int pos) {
        // No smooth scroll, so the idle looper and the new layout are enough for the inner
        // RecyclerView to bind the page.
        banner.setCurrentItem(pos, false);
        shadowOf(Looper.getMainLooper()).idle();
        layout(aty);
        // ViewPager2's first child is its RecyclerView, where the page holders live.
        RecyclerView rv = (RecyclerView) banner.getViewPager2().getChildAt(0);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(pos);
        // Fails with the position in the message when the page was not bound.
        assertNotNull("page " + pos, holder);
        return holder;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Each stroke is down, move, up at 0, 10 and 20 ms. For y = 10 it runs from (10, 10) to (100,
     * 50).
     */
    private static void stroke(View v, float y) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y + 40, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, y + 40, 0));
    }

    /** Lets background work of the screen finish for a second. */
    private static void settle() {
        // Uses wall-clock time, so the wait lasts at least 1000 ms whatever the looper does.
        long end = System.currentTimeMillis() + 1000;
        StandIn.await("a second", () -> System.currentTimeMillis() > end);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** A tap; the app ignores taps within 500 ms of the one before. */
    private static void click(View v) throws InterruptedException {
        // 520 ms is more than the 500 ms guard. performClick returns true only when the view has a
        // click listener, so a tap on a dead view fails the test.
        Thread.sleep(520);
        assertTrue(v.performClick());
        // Runs the work the tap posted before the test reads any state.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
