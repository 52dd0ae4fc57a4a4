/*
 * Robolectric tests that drive the app's course screens against the StandIn server: course lists,
 * course and bundle detail, the lesson player, teacher profiles, live and replay rooms, and
 * offline video. The server starts once per class, and each test starts logged in as the owner
 * account. Screens are loaded by class name; if a class cannot be loaded, the test is skipped
 * rather than failed. Helpers lay each window out at 1080 by 1920 so list rows get bound, then
 * wait on polled conditions through StandIn.await. Server state is read back with post(), and
 * tests that change it first switch to a fresh user from newUser().
 */
package solleto.com.shenzhi.solleto.classes;

import static solleto.com.shenzhi.solleto.StandIn.click;
import static solleto.com.shenzhi.solleto.StandIn.login;
import static solleto.com.shenzhi.solleto.StandIn.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import org.junit.After;
import org.junit.Assume;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import solleto.com.shenzhi.solleto.mvvm.delegate.FragmentLifecycle;
import solleto.com.shenzhi.solleto.response.CateRsp;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.baijiayun.live.ui.LiveSDKWithUI;
import com.baijiayun.live.ui.StandInRoomActivity;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.videoplayer.ui.PBRoomUI;

import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.content.JustVideoActivity;
import solleto.com.shenzhi.solleto.content.classes.PlayLessonActivity;
import solleto.com.shenzhi.solleto.content.classes.MyVideoPlayer;
import solleto.com.shenzhi.solleto.response.LoginRsp;

/** The course jobs through the app's own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClassesJobsTest {
    /**
     * The seed account used by every test unless it calls newUser(). freeAddAndWatch logs back in
     * with it because course 301 is owned by this account.
     */
    private static final String OWNER = "13800000001";

    @BeforeClass
    public static void server() {
        StandIn.server();
    }

    /**
     * Gives every test the owner's session, so tests that only read data need no login of their
     * own.
     */
    @Before
    public void owner() throws Exception {
        login(OWNER, "study123");
    }

    /**
     * Runs after every test, passed or failed, so StandIn.settle always comes before the next
     * test's login.
     */
    @After
    public void letCallsComeBack() {
        StandIn.settle();
    }

    /** J1: the courses of a sub-category, ten a page, then the rest on load-more; an empty one shows its empty view; a row opens the course. */
    @Test
    public void courseList() throws Exception {
        // The last category is set in UserCache before the fragment is built, so it is already in
        // place when the fragment loads its data.
        CateRsp cate = new CateRsp();
        cate.setId(1);
        UserCache.Companion.setLastCate(cate);
        // The fragment's host (MainActivity's course tab) hands its view models in; a bare host does the same.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Registered before the fragment is added, because callbacks only see lifecycle events
        // that come after registration; the true flag also covers child fragments.
        host.getSupportFragmentManager().registerFragmentLifecycleCallbacks(FragmentLifecycle.INSTANCE, true);
        // Sub-category 101 is expected to give 10 rows on the first page and 13 after one
        // load-more, so the second page holds 3.
        Fragment page = fragment("ClassesItemFragment", 101);
        // commitNow runs the transaction at once, so the fragment's views exist when the next line
        // looks them up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView rows = host.findViewById(R.id.rv_classes_content);
        // count() returns -1 until the adapter exists, so this wait also covers the time before
        // the list is set up.
        StandIn.await("first page", () -> count(rows) == 10);
        // The test expects the show-all footer to stay hidden while more pages remain, and to
        // appear once load-more has reached the end (13 rows).
        assertEquals(View.GONE, host.findViewById(R.id.tv_show_all).getVisibility());
        ((SmartRefreshLayout) host.findViewById(R.id.srl_classes_item)).autoLoadMore(0);
        StandIn.await("second page", () -> count(rows) == 13);
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_show_all).getVisibility());
        // Row 0 must open ClassesDetailAty with the id as a String extra. Row 12, the last of the
        // 13, must open the bundle screen instead.
        click(row(host.getWindow().getDecorView(), rows, 0));
        // getNextStartedActivity removes the intent it returns, so the call after the second click
        // sees only that click's intent.
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(PKG + "ClassesDetailAty", detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("classId"));
        click(row(host.getWindow().getDecorView(), rows, 12));
        assertEquals(PKG + "GroupClassDetailAty", shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The replaced fragment's own view is searched from here on, so a lookup cannot land on
        // views from an earlier fragment. Sub-category 102 gives one row and shows the footer,
        // while 402 gives none and shows the empty view.
        Fragment empty = fragment("ClassesItemFragment", 102);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, empty).commitNow();
        StandIn.await("申论 courses", () -> count(empty.getView().findViewById(R.id.rv_classes_content)) == 1);
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.tv_show_all).getVisibility());
        Fragment none = fragment("ClassesItemFragment", 402);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, none).commitNow();
        StandIn.await("empty view", () -> none.getView().findViewById(R.id.ll_data_empty).getVisibility() == View.VISIBLE);
    }

    /** J2: course detail with prices, group buys and catalogue; collect, buy, join a group, share link; no login sends to login. */
    @Test
    public void courseDetail() throws Exception {
        // A fresh user keeps the collect toggle below from changing what the owner account holds
        // on the server.
        newUser();
        Activity aty = start(screen("ClassesDetailAty"), new Intent().putExtra("classId", "1"));
        StandIn.await("detail", () -> text(aty, R.id.tv_class_name).equals("公务员笔试全程班"));
        assertEquals("￥1980.00", text(aty, R.id.tv_price));
        assertEquals(View.VISIBLE, aty.findViewById(R.id.ll_pin_buy).getVisibility());
        assertEquals("发起拼单", text(aty, R.id.tv_pin_buy_or_invited));
        assertEquals(2, count(aty.findViewById(R.id.rv_catalog)));
        RecyclerView pins = aty.findViewById(R.id.rv_has_pin_orders);
        assertEquals(2, count(pins));

        // The short class name can carry a package path; the regex drops everything up to the last
        // dot, so only the bare class name is compared.
        click(aty.findViewById(R.id.ll_single_buy));
        Intent buy = shadowOf(aty).getNextStartedActivity();
        assertEquals("CreateOrderAty", buy.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals(2, buy.getIntExtra("goodsType", 0));
        assertEquals(1, buy.getIntExtra("goodsId", 0));
        // The join button in the first open group order opens a pop-up. Its own join button starts
        // the order with buyType 3 and that group's id, 101.
        click(row(aty.getWindow().getDecorView(), pins, 0).findViewById(R.id.tv_pin_join));
        View joinPin = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(joinPin.findViewById(R.id.tv_pin_join));
        Intent join = shadowOf(aty).getNextStartedActivity();
        assertEquals(3, join.getIntExtra("buyType", 0));
        assertEquals(101, join.getIntExtra("pin_id", 0));

        // The flag is read from the server before the click, and the wait is for any change, so
        // the check passes whether the course starts out collected or not.
        int collected = detail(1).get("collect").getAsInt();
        click(aty.findViewById(R.id.iv_collect_sign));
        StandIn.await("collected", () -> detail(1).get("collect").getAsInt() != collected);

        click(aty.findViewById(R.id.iv_book_share));
        // The wait needs a dialog that contains the copy-link view, so a null result or an earlier
        // dialog does not satisfy it.
        StandIn.await("share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy_link) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy_link));
        ClipboardManager clip = (ClipboardManager) aty.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("/type/2/id/1.html"));

        // Once the cached user is cleared, the buy click is checked right away with no wait, so
        // the toast and the login screen come from the click itself.
        UserCache.Companion.clearUserInfo();
        click(aty.findViewById(R.id.ll_single_buy));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("LoginActivity", shadowOf(aty).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    /** J2: a free course is added, then watched; an owned one resumes where the user left off. */
    @Test
    public void freeAddAndWatch() throws Exception {
        newUser();
        // Course 304 is free and not yet owned by the new user, so its button first offers to add
        // it, then to watch it once added.
        Activity free = start(screen("ClassesDetailAty"), new Intent().putExtra("classId", "304"));
        StandIn.await("free course", () -> text(free, R.id.tv_free_add).equals("添加课程"));
        click(free.findViewById(R.id.tv_free_add));
        StandIn.await("added", () -> text(free, R.id.tv_free_add).equals("立即观看"));
        assertEquals("添加成功~", ShadowToast.getTextOfLatestToast());
        click(free.findViewById(R.id.tv_free_add));
        Intent watch = shadowOf(free).getNextStartedActivity();
        // Watching starts the player at level 1 with the chapter id 3041.
        assertEquals(1, watch.getIntExtra("level", 0));
        assertEquals(3041, watch.getIntExtra("id", 0));

        // The owner's session replaces the new user's. The owner already owns course 301, so its
        // button offers to continue watching instead of adding.
        login(OWNER, "study123");
        Activity owned = start(screen("ClassesDetailAty"), new Intent().putExtra("classId", "301"));
        StandIn.await("owned course", () -> text(owned, R.id.tv_free_add).equals("继续观看"));
        click(owned.findViewById(R.id.tv_free_add));
        Intent resume = shadowOf(owned).getNextStartedActivity();
        assertEquals(PKG + "PlayLessonActivity", resume.getComponent().getClassName());
        assertEquals(2, resume.getIntExtra("level", 0));
        // The resume intent carries level 2 and id 30112, the place the owner reached in course
        // 301 on the server, together with the course id as an int.
        assertEquals(30112, resume.getIntExtra("id", 0));
        assertEquals(301, resume.getIntExtra("classId", 0));
    }

    /** J3: a bundle lists its courses under 选课; a row opens that course. */
    @Test
    public void bundleDetail() {
        // A read-only test: it runs as the owner, and bundle 320 is expected to list two courses.
        Activity aty = start(screen("GroupClassDetailAty"), new Intent().putExtra("classId", "320"));
        RecyclerView lessons = aty.findViewById(R.id.rv_sub_lesson);
        StandIn.await("bundle courses", () -> count(lessons) == 2);
        assertEquals("行测申论套餐", text(aty, R.id.tv_class_name));
        click(row(aty.getWindow().getDecorView(), lessons, 1));
        assertEquals("302", shadowOf(aty).getNextStartedActivity().getStringExtra("classId"));
    }

    /** J4: the player resumes at the second watched, takes notes, posts the watch time on switch and back; speed menu. */
    @Test
    public void watchLesson() throws Exception {
        newUser();
        // These posts give the new user course 304 and a watch record at 300 s in chapter 3041.
        // The player opened with isHad true should then start from there.
        post("course/addAppUserCourse", "{\"course_id\":304}");
        post("ucl/record", "{\"courseId\":304,\"time\":300,\"chapterId\":3041,\"duration\":10}");
        Intent intent = new Intent().putExtra("isHad", true).putExtra("level", 1).putExtra("id", 3041).putExtra("classId", 304);
        Activity aty = start(screen("PlayLessonActivity"), intent);
        MyVideoPlayer player = aty.findViewById(R.id.sgp_player);
        StandIn.await("playing", () -> player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
        // The position is in milliseconds, so dividing by 1000 must give the recorded 300 s. An
        // owned lesson has a watch limit of 0 here, while the trial in trialLimit has 60_000.
        assertEquals(300, player.getCurrentPositionWhenPlaying() / 1000);
        assertEquals(0, player.getCanWatchTime());

        click(player.getSpeedSettingTv());
        PopupWindow speeds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Row 4 of the speed menu sets 2.0x, and offlineVideo shows row 3 setting 1.5x.
        click(row(speeds.getContentView(), speeds.getContentView().findViewById(R.id.rv_simple), 4));
        assertEquals(2.0f, player.getSpeed(), 0f);

        TabLayout tabs = aty.findViewById(R.id.tabs_playing_lesson);
        // Tab 1 holds the notes; the note pop-up opens from its add button.
        tabs.getTabAt(1).select();
        click(aty.findViewById(R.id.tv_add_note));
        View note = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) note.findViewById(R.id.et_note)).setText("主旨题先看转折");
        click(note.findViewById(R.id.tv_save_note));
        StandIn.await("note", () -> count(aty.findViewById(R.id.rv_video_notes)) == 1);
        // The stored note starts with the player's position in seconds, 300 here, followed by the
        // typed text.
        assertEquals("300秒 主旨题先看转折", post("ucl/attached", "{\"courseId\":304,\"chapter_id\":3041}")
                .getAsJsonObject("data").getAsJsonArray("note").get(0).getAsJsonObject().get("content").getAsString());
        // A second note on the same lesson is one more of its notes: both are kept.
        click(aty.findViewById(R.id.tv_add_note));
        View second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) second.findViewById(R.id.et_note)).setText("先找关键词");
        click(second.findViewById(R.id.tv_save_note));
        StandIn.await("second note", () -> count(aty.findViewById(R.id.rv_video_notes)) == 2);
        assertEquals(2, post("ucl/attached", "{\"courseId\":304,\"chapter_id\":3041}").getAsJsonObject("data").getAsJsonArray("note").size());

        // Seeking to 500_000 ms puts the player at 500 s. Switching to the second chapter of the
        // first part should post 500 as watch_to for chapter 3041.
        player.seekTo(500_000);
        tabs.getTabAt(0).select();
        // The chapter list is nested inside the first row of the all-videos list, so that row is
        // bound first and its inner list is searched.
        RecyclerView chapters = row(aty.getWindow().getDecorView(), aty.findViewById(R.id.rv_all_video), 0).findViewById(R.id.rv_chapter);
        click(row(aty.getWindow().getDecorView(), chapters, 1));
        StandIn.await("switch posted", () -> watched(3041, "watch_to") == 500);
        // The next lesson, chapter 3042, must be playing from position 0.
        StandIn.await("next lesson", () -> player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING
                && player.getCurrentPositionWhenPlaying() == 0);
        // The counter starts again once the switch's post is answered: three seconds watched are posted on back.
        StandIn.await("switch answered", () -> ((PlayLessonActivity) aty).getDurationTime() == 0);
        // Moves the paused main looper's clock on by three seconds, running any delayed tasks due
        // in that time, so the watch counter reaches 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        player.seekTo(200_000);
        aty.onBackPressed();
        // Going back posts chapter 3042 with watch_to 200, from the 200_000 ms seek, and watched
        // 3, from the three idled seconds.
        StandIn.await("back posted", () -> watched(3042, "watch_to") == 200);
        assertEquals(3, watched(3042, "watched"));
    }

    /** J4: a trial lesson stops at its limit and shows the trial overlay. */
    @Test
    public void trialLimit() {
        // isHad false makes this a trial, run as the owner. The lesson's limit is 60_000 ms, that
        // is 60 s.
        Intent intent = new Intent().putExtra("isHad", false).putExtra("level", 2).putExtra("id", 11021).putExtra("classId", 1);
        Activity aty = start(screen("PlayLessonActivity"), intent);
        MyVideoPlayer player = aty.findViewById(R.id.sgp_player);
        StandIn.await("trial", () -> player.getCanWatchTime() == 60_000);
        // Seeking to 61 s is past the limit. The trial overlay's buy button must then be in the
        // thumb view, and playback must stay under 60 s.
        player.seekTo(61_000);
        assertTrue(player.getThumbImageView().findViewById(R.id.tv_buy_this_lesson) != null);
        assertTrue(player.getCurrentPositionWhenPlaying() < 60_000);
    }

    /** J5: a teacher's profile with rating and courses; an unknown teacher is refused. */
    @Test
    public void teacherProfile() {
        // Teacher 3 is expected to have one course and five ratings, and that course row opens
        // classId "3".
        Activity aty = start(screen("TeacherDetailAty"), new Intent().putExtra("id", 3));
        StandIn.await("teacher", () -> text(aty, R.id.tv_teacher_name).equals("王芳"));
        assertEquals(1, count(aty.findViewById(R.id.rv_teacher_lesson)));
        assertEquals(5, count(aty.findViewById(R.id.rv_rating)));
        click(row(aty.getWindow().getDecorView(), aty.findViewById(R.id.rv_teacher_lesson), 0));
        assertEquals("3", shadowOf(aty).getNextStartedActivity().getStringExtra("classId"));
        Activity other = start(screen("TeacherDetailAty"), new Intent().putExtra("id", 1));
        // Teacher 1 is expected to list ten courses.
        StandIn.await("teacher 1", () -> count(other.findViewById(R.id.rv_teacher_lesson)) == 10);
        // Only the toast is checked for teacher 99, so the screen itself is not kept.
        start(screen("TeacherDetailAty"), new Intent().putExtra("id", 99));
        StandIn.await("refused", () -> "讲师不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A live item enters the live room by its join code, a replay the replay room by id and token (the stand-in room opens); a replay not owned or a live yet to start only says so. */
    @Test
    public void liveAndReplayRooms() {
        Activity live = start(screen("ClassesDetailAty"), new Intent().putExtra("classId", "1"));
        RecyclerView parts = live.findViewById(R.id.rv_catalog);
        StandIn.await("catalogue", () -> count(parts) == 2);
        // The second part is clicked before its chapter list is read. row() lays the window out
        // again, so the nested list's rows are bound.
        click(row(live.getWindow().getDecorView(), parts, 1));
        RecyclerView lives = row(live.getWindow().getDecorView(), parts, 1).findViewById(R.id.rv_chapter);
        click(row(live.getWindow().getDecorView(), lives, 1));
        // Chapter row 1 is a replay the owner does not own, and row 2 a live that has not started.
        // Both only show a toast and are checked right after the click.
        assertEquals("您尚未拥有此课程", ShadowToast.getTextOfLatestToast());
        click(row(live.getWindow().getDecorView(), lives, 2));
        assertEquals("直播暂未开始", ShadowToast.getTextOfLatestToast());
        click(row(live.getWindow().getDecorView(), lives, 0));
        StandIn.await("live room", () -> LiveSDKWithUI.last != null && "stu1201".equals(LiveSDKWithUI.last.joinCode));
        assertEquals("e1", LiveSDK.customEnvironmentPrefix);
        assertEquals(StandInRoomActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());

        Activity replay = start(screen("ClassesDetailAty"), new Intent().putExtra("classId", "302"));
        RecyclerView parts2 = replay.findViewById(R.id.rv_catalog);
        // Course 302 is owned by the owner and has one catalogue part, whose first chapter is a
        // replay.
        StandIn.await("owned catalogue", () -> count(parts2) == 1);
        RecyclerView replays = row(replay.getWindow().getDecorView(), parts2, 0).findViewById(R.id.rv_chapter);
        click(row(replay.getWindow().getDecorView(), replays, 0));
        // The replay room is opened by room id, with the cached user's name in its config.
        StandIn.await("replay room", () -> "24013021".equals(PBRoomUI.lastRoomId));
        assertEquals("学员小王", PBRoomUI.lastConfig.userName);
        assertEquals(StandInRoomActivity.class.getName(), shadowOf(replay).getNextStartedActivity().getComponent().getClassName());
    }

    /** A downloaded video plays offline from its file, with the speed menu. */
    @Test
    public void offlineVideo() {
        Intent intent = new Intent().putExtra("video_uri", "file:///sdcard/szDownload/a.mp4").putExtra("video_name", "a.mp4");
        // JustVideoActivity is started by its class directly rather than through screen().
        JustVideoActivity aty = start(JustVideoActivity.class, intent);
        MyVideoPlayer player = aty.findViewById(R.id.sgp_player);
        StandIn.await("playing", () -> player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
        click(player.getSpeedSettingTv());
        PopupWindow speeds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(row(speeds.getContentView(), speeds.getContentView().findViewById(R.id.rv_simple), 3));
        assertEquals(1.5f, player.getSpeed(), 0f);
        // The speed label must show the chosen rate with an X after it.
        assertEquals("1.5X", player.getSpeedSettingTv().getText().toString());
    }

    // ---- helpers

    private static final String PKG = "solleto.com.shenzhi.solleto.content.classes.";

    /** A course screen by name; the test is skipped while the screen is left out of the build. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screen(String name) {
        // The cast is unchecked: a class that loads but is not an Activity would only fail later,
        // when used.
        try {
            return (Class<? extends Activity>) Class.forName(PKG + name);
        } catch (ClassNotFoundException e) {
            // With a non-null exception, assumeNoException always throws, so the test is skipped.
            // The return below is there only because the compiler needs one.
            Assume.assumeNoException("left out of the build", e);
            return null;
        }
    }

    /**
     * Built through its no-argument constructor. Reflection errors other than a class that cannot
     * be found are passed on to the caller and fail the test.
     */
    private static Fragment fragment(String name, int subCateId) throws Exception {
        Fragment f;
        try {
            f = (Fragment) Class.forName(PKG + name).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException("left out of the build", e);
            return null;
        }
        // The sub-category id goes in as an argument before the fragment is added, because the id
        // chooses which list the server sends back.
        Bundle args = new Bundle();
        args.putInt("subCateId", subCateId);
        f.setArguments(args);
        return f;
    }

    /**
     * Any failure becomes an AssertionError, which is unchecked, so the method declares no
     * exceptions and a thrown one fails the test.
     */
    private static JsonObject detail(int id) {
        try {
            return post("course/getAppCourseDetail", "{\"id\":" + id + "}").getAsJsonObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A field of the user's record of a chapter in the stand-in's watch history: watch_to, the second reached, or watched, the seconds posted (-1 when none). */
    private static int watched(int chapterId, String field) {
        // Only records with section_id 0 for the given chapter count. When none match, it returns
        // -1, which never equals an awaited value such as 500 or 200, so the wait keeps polling.
        try {
            for (JsonElement e : post("ucl/getRecord", "{}").getAsJsonObject("data").getAsJsonArray("list")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("section_id").getAsInt() == 0 && r.get("chapter_id").getAsInt() == chapterId) return r.get(field).getAsInt();
            }
            return -1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns -1 for a missing list or adapter, so "not ready yet" is told apart from an empty
     * list with 0 rows.
     */
    private static int count(RecyclerView rv) {
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /**
     * Static, so each call to newUser in the same JVM gets a new number, across tests as well.
     */
    private static int users;

    /** A new user, logged in by SMS code, so what a test changes at the stand-in touches no seed user. */
    private static void newUser() throws Exception {
        // The cached session is cleared before the code requests, and the new user's session is
        // stored in its place at the end.
        UserCache.Companion.clearUserInfo();
        // The counter is padded to four digits: the first call gives 13700000001. Past 9999 the
        // number grows by one digit.
        String mobile = "1370000" + String.format("%04d", ++users);
        String code = post("login/getMobileCode", "{\"mobile\":\"" + mobile + "\",\"type\":1}").getAsJsonObject("data").get("code").getAsString();
        JsonObject data = post("login/userLoginOrForgot", "{\"mobile\":\"" + mobile + "\",\"type\":\"1\",\"code\":\"" + code + "\"}").getAsJsonObject("data");
        // The login data is turned into a LoginRsp and saved as the current user.
        UserCache.Companion.saveUserInfo(new Gson().fromJson(data, LoginRsp.class));
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The extra layout then
     * binds its lists' rows before the test looks at them.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T aty = Robolectric.buildActivity(cls, intent).setup().get();
        layout(aty.getWindow().getDecorView());
        return aty;
    }

    /** Lays the view out at phone size (a screen fills it, a pop-up's content wraps), so lists create their rows. */
    private static void layout(View root) {
        // A root with no parent, such as a pop-up's content, gets an AT_MOST height and wraps its
        // content up to 1920. An attached decor view is set to exactly 1920. The width is always
        // exactly 1080.
        int mode = root.getParent() == null ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, mode));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }

    /**
     * The root is laid out first so the row at that position is bound. A position with no bound
     * row gives a null holder, and a NullPointerException then fails the test.
     */
    private static View row(View root, RecyclerView rv, int position) {
        layout(root);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The view is cast to TextView, so an id that names any other kind of view throws a
     * ClassCastException.
     */
    private static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }
}
