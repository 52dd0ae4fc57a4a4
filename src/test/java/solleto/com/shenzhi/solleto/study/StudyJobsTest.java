/*
 * Robolectric tests that drive the study tab of MainActivity and then StudyCalendarActivity
 * against the server from StandIn.server(), seeded for user 1. The @Before method caches the
 * first-start choices and logs in over HTTP, so launch() can go from WelcomeActivity to
 * MainActivity. Each test clicks views, forces a 1080x1920 layout and idles the main looper, then
 * polls with StandIn.await for figures that load later. Expected answer counts add the seed
 * figures to rows in the shared exam_results and wrong_questions tables, so they still hold when
 * other test classes submit answers the same day.
 */
package solleto.com.shenzhi.solleto.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.content.MainActivity;
import solleto.com.shenzhi.solleto.content.WelcomeActivity;
import solleto.com.shenzhi.solleto.content.exam.lastpaper.ExamPaperListAty;
import solleto.com.shenzhi.solleto.content.study.StudyCalendarActivity;
import solleto.com.shenzhi.solleto.response.CateRsp;
import solleto.com.shenzhi.solleto.response.CityRsp;
import solleto.com.shenzhi.solleto.response.LoginRsp;
import solleto.com.shenzhi.solleto.response.SubCateRsp;

/** The study tab and the study calendar, against the stand-in (seed/study.json). */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest {

    @Before
    public void student() throws Exception {
        StandIn.server();
        // a user who chose city, category and sub-categories at first start
        UserCache.Companion.setHasAgreePrivacy(true);
        // These cached choices are what launch() relies on when it asserts that WelcomeActivity's
        // next screen is MainActivity.
        UserCache.Companion.setLastCity(new CityRsp.Area(1, "北京"));
        UserCache.Companion.setLastCate(new CateRsp(1, "公务员", 1, 1, false));
        java.util.ArrayList<SubCateRsp> subs = new java.util.ArrayList<>();
        subs.add(new SubCateRsp(101, "行测", 1, new java.util.ArrayList<>()));
        UserCache.Companion.setLastSubCates(subs);
        // Password login (type "2") for the seeded mobile; the reply's "data" object is mapped to
        // LoginRsp and cached as the logged-in user.
        String body = "{\"mobile\":\"13800000001\",\"type\":\"2\",\"password\":\"study123\"}";
        Request r = new Request.Builder().url(StandIn.server().baseUrl() + "appapi/login/userLoginOrForgot")
                .post(RequestBody.create(MediaType.get("application/json"), body)).build();
        // Try-with-resources closes the response after its body has been read once as a string.
        try (okhttp3.Response rsp = new OkHttpClient().newCall(r).execute()) {
            JsonObject data = JsonParser.parseString(rsp.body().string()).getAsJsonObject().getAsJsonObject("data");
            UserCache.Companion.saveUserInfo(new Gson().fromJson(data, LoginRsp.class));
        }
    }

    @After
    public void letCallsComeBack() {
        // Runs after every test, whether it passed or failed.
        StandIn.settle();
    }

    /** The study tab shows today's time, answers and lessons, another day's on a tap, and opens past papers. */
    @Test
    public void studyTabShowsTheDayAndOpensAShortcut() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.rb_book).performClick();
        // Clicking rb_book selects page index 2 of the main ViewPager2.
        assertEquals(2, ((ViewPager2) main.findViewById(R.id.vp_main)).getCurrentItem());
        layout(main);
        // today: 1500 s + 1260 s watched; 20 special + 10 paper questions, 21 right
        StandIn.await("today's time", () -> "46".contentEquals(text(main, R.id.tv_total_time)));
        assertTrue(text(main, R.id.tv_choosed_date).toString().startsWith(day(0)));
        assertEquals(2, count(main, R.id.rv_study_content));
        StandIn.await("my lessons", () -> count(main, R.id.rv_my_lessons) > 0);
        main.findViewById(R.id.rb_study_numbers).performClick();
        layout(main);
        // Read after the tab has loaded, so it includes any answers the shared server already
        // holds for today.
        int[] today = todayAnswered();
        StandIn.await("today's answers", () -> String.valueOf(today[0]).contentEquals(text(main, R.id.tv_total_number)));
        // The percentage is truncated to whole percent: for the seed's 30 answered and 21 right,
        // 1000*21/30 = 700, /1000 = 0.7, *100 = 70, which gives "70%".
        assertEquals((int) (Math.floor(1000.0 * today[1] / today[0]) / 1000 * 100) + "%", text(main, R.id.tv_right_percent).toString());
        assertTrue(count(main, R.id.rv_test_history) >= 2);
        // Counts user 1's rows in the shared wrong_questions table, so the expected label follows
        // that table rather than a fixed seed number.
        long wrong = StandIn.server().state().table("wrong_questions").stream()
                .filter(w -> w.get("user_id").getAsInt() == 1).count();
        StandIn.await("my tests", () -> String.valueOf(wrong).contentEquals(text(main, R.id.tv_wrong_number)));

        // yesterday (index 29 of the strip, today is 30): 3000 s, 15 random-practice questions
        RecyclerView dates = main.findViewById(R.id.rv_study_dates);
        // 38 cells: 30 past days at indexes 0 to 29, today at 30, and seven days ahead at 31 to
        // 37.
        assertEquals(38, dates.getAdapter().getItemCount());
        tapDate(main, dates, 29);
        StandIn.await("yesterday's answers", () -> "15".contentEquals(text(main, R.id.tv_total_number)));
        // 3000 s / 60 = 50 minutes.
        StandIn.await("yesterday's time", () -> "50".contentEquals(text(main, R.id.tv_total_time)));
        // a day ahead: nothing studied
        tapDate(main, dates, 31);
        // Both labels must read 0 together before the empty test history is checked.
        StandIn.await("an empty day", () -> "0".contentEquals(text(main, R.id.tv_total_time))
                && "0".contentEquals(text(main, R.id.tv_total_number)));
        assertEquals(0, count(main, R.id.rv_test_history));

        // Waits on the real clock before clicking the shortcut; idling the looper does not move
        // the wall clock.
        Thread.sleep(520);
        main.findViewById(R.id.rl_go_last_paper_list).performClick();
        assertEquals(ExamPaperListAty.class.getName(), nextScreen(main));
    }

    /** The calendar shows this month with today checked; a tapped day shows its figures. */
    @Test
    public void calendarShowsTheMonthAndADay() {
        MainActivity main = launch();
        main.findViewById(R.id.rb_book).performClick();
        layout(main);
        main.findViewById(R.id.tv_more_logs).performClick();
        // The calendar is built from the intent that tv_more_logs started, so it gets the same
        // extras.
        Intent toCalendar = shadowOf(main).getNextStartedActivity();
        assertEquals(StudyCalendarActivity.class.getName(), toCalendar.getComponent().getClassName());
        StudyCalendarActivity cal = Robolectric.buildActivity(StudyCalendarActivity.class, toCalendar).setup().get();
        layout(cal);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1, and the month is not zero-padded: March
        // gives "-3", not "-03".
        String month = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1);
        assertEquals("学习日历/" + month, text(cal, R.id.tv_title).toString());
        // This month's page is the third from the end of getMonthList(); for a list of 12 that is
        // index 9.
        int page = cal.getMonthList().size() - 3;
        StandIn.await("this month's days", () -> !cal.getMonthList().get(page).getDates().isEmpty());
        java.util.List<solleto.com.shenzhi.solleto.response.StudyDateRsp> days = cal.getMonthList().get(page).getDates();
        // Cells with an empty formatted date pad the grid before the 1st, so they are counted and
        // skipped.
        int blanks = 0;
        while (days.get(blanks).getFormatted_date().isEmpty()) blanks++;
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), days.size() - blanks);
        // For example, 3 blanks and the 15th give cell index 3 + 15 - 1 = 17.
        int today = blanks + now.get(Calendar.DAY_OF_MONTH) - 1;
        assertTrue(days.get(today).getCheck());
        int answered = todayAnswered()[0];
        assertEquals(answered, days.get(today).getSum_res());
        // The label caps at "99+" from 100 answers upward.
        String count = "练题数(" + (answered < 100 ? String.valueOf(answered) : "99+") + ")";
        StandIn.await("today's count", () -> count.contentEquals(text(cal, R.id.rb_study_numbers_log)));
        StandIn.await("today's time", () -> "46".contentEquals(text(cal, R.id.tv_total_time)));

        // another day of this month with study: the day before today, or after it on the 1st
        int other = now.get(Calendar.DAY_OF_MONTH) > 1 ? today - 1 : today + 1;
        // Child 0 of a ViewPager2 is its internal RecyclerView, whose items are the month pages.
        RecyclerView pager = (RecyclerView) ((ViewPager2) cal.findViewById(R.id.vp_months)).getChildAt(0);
        RecyclerView grid = (RecyclerView) pager.findViewHolderForAdapterPosition(page).itemView;
        // Lays out again so the grid's view holders exist before looking one up by position.
        layout(cal);
        grid.findViewHolderForAdapterPosition(other).itemView.performClick();
        String label = days.get(other).getFormatted_date();
        // A "yyyy-MM-dd" label gives its month at characters 5 to 7 and its day from character 8,
        // so the header starts "MM月dd日".
        assertTrue(text(cal, R.id.tv_show_date).toString().startsWith(label.substring(5, 7) + "月" + label.substring(8) + "日"));
        assertTrue(days.get(other).getCheck());
        assertTrue(!days.get(today).getCheck());
        // The earlier day is yesterday, which the seed gives 15 questions; a later day shows the
        // bare label with no count.
        String expected = other < today ? "练题数(15)" : "练题数";
        StandIn.await("the day's count", () -> expected.contentEquals(text(cal, R.id.rb_study_numbers_log)));
    }

    // ---- helpers

    private static MainActivity launch() {
        // WelcomeActivity's next started intent must target MainActivity, and MainActivity is
        // built from that intent.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent toMain = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
    }

    /**
     * User 1's questions answered today and those right: the seed's 30 (21 right) plus what other test
     * classes submitted today to the shared stand-in.
     */
    private static int[] todayAnswered() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // The seed's answers for today: 30 answered, 21 of them right.
        int[] n = {30, 21};
        for (JsonObject r : StandIn.server().state().table("exam_results")) {
            // create_time is in seconds, so midnight's milliseconds are divided by 1000 before
            // comparing; rows of other users or from before midnight are skipped.
            if (r.get("user_id").getAsInt() != 1 || r.get("create_time").getAsLong() < midnight.getTimeInMillis() / 1000) continue;
            for (com.google.gson.JsonElement a : r.getAsJsonArray("answers")) {
                int is = a.getAsJsonObject().get("is_right").getAsInt();
                // An is_right of 3 is not counted as answered; only 1 counts as right.
                if (is != 3) n[0]++;
                if (is == 1) n[1]++;
            }
        }
        return n;
    }

    private static void tapDate(Activity main, RecyclerView dates, int pos) {
        // Scrolling, then idling, lets the strip bind the cell at pos.
        dates.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        // the window's own size (the strip's cells are a seventh of the screen wide)
        dates.measure(View.MeasureSpec.makeMeasureSpec(dates.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dates.getHeight(), View.MeasureSpec.EXACTLY));
        // Lays out again at the strip's current bounds so the holder at pos is attached.
        dates.layout(dates.getLeft(), dates.getTop(), dates.getRight(), dates.getBottom());
        RecyclerView.ViewHolder h = dates.findViewHolderForAdapterPosition(pos);
        // On failure, the message reports how many cells are shown, the strip's width and the
        // first shown position.
        assertNotNull("date " + pos + ": " + dates.getChildCount() + " shown, width " + dates.getWidth()
                + ", first " + (dates.getChildCount() > 0 ? dates.getChildAdapterPosition(dates.getChildAt(0)) : -9), h);
        h.itemView.performClick();
    }

    private static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    private static CharSequence text(Activity aty, int id) {
        TextView v = aty.findViewById(id);
        // A missing view reads as "", so await conditions simply stay false instead of throwing.
        return v == null ? "" : v.getText();
    }

    private static int count(Activity aty, int id) {
        RecyclerView rv = aty.findViewById(id);
        // -1 marks a missing list or adapter, which keeps it apart from an empty list (0).
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static String day(int offset) {
        // Adds whole days in milliseconds (86,400,000 each); the L suffix keeps the product in
        // long. The date is formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86_400_000L));
    }

    private static void layout(Activity aty) {
        View root = aty.getWindow().getDecorView();
        // A fixed 1080x1920 window, then idling so that work posted to the main looper runs.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
