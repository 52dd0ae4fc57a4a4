/*
 * Drives the home tab's screens under Robolectric against the server from StandIn.server(),
 * seeding that server's state tables and UserCache before it acts. setUp clears the shared
 * preferences file, then saves a city and category 1 with sub-category 101 (chosen, genres 1 to 4)
 * and 102 (not chosen), so each test starts from the same home page. Helpers log a fresh user into
 * both the server and the cache, lay out RecyclerViews to reach row views, find the resumed
 * HomeItemFragment through nested fragment managers, and pop the next started activity Intent from
 * the application shadow. Tests click through rows and assert on intents, toasts, dialogs and view
 * text polled with StandIn.await, and StandIn.settle runs after each test.
 */
package solleto.com.shenzhi.solleto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.blankj.utilcode.util.SPUtils;
import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.content.MainActivity;
import solleto.com.shenzhi.solleto.content.exam.specialexam.BaseExamFrag;
import solleto.com.shenzhi.solleto.content.home.ChooseExamActivity;
import solleto.com.shenzhi.solleto.content.home.ChooseSubCateActivity;
import solleto.com.shenzhi.solleto.content.home.HomeItemFragment;
import solleto.com.shenzhi.solleto.content.home.faceexam.EloquenceActivity;
import solleto.com.shenzhi.solleto.content.home.faceexam.XiyanXiyuActivity;
import solleto.com.shenzhi.solleto.content.home.faceexam.XiyanXiyuDetailActivity;
import solleto.com.shenzhi.solleto.content.home.subject.SubjectDetailActivity;
import solleto.com.shenzhi.solleto.content.newexam.ExerciseActivity;
import solleto.com.shenzhi.solleto.content.person.LoginActivity;
import solleto.com.shenzhi.solleto.content.search.SearchActivity;
import solleto.com.shenzhi.solleto.content.search.ShowOneQuesActivity;
import solleto.com.shenzhi.solleto.response.CateRsp;
import solleto.com.shenzhi.solleto.response.CityRsp;
import solleto.com.shenzhi.solleto.response.LoginRsp;
import solleto.com.shenzhi.solleto.response.SubCateRsp;
import stubserver.StandInServer;

/** The home tab's jobs from the app's own screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Fetched again in every setUp; tests seed and inspect the server through state(), which
     * exposes its users, sessions and named tables.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
        // SPUtils keeps its preferences in a static map, which outlives Robolectric's reset: no login or lists of earlier tests.
        SPUtils.getInstance("shenzhi_education").clear(true);
        // These cache values are written after the clear above, so the clear cannot wipe them.
        UserCache.Companion.setLastCity(new CityRsp.Area(1, "北京"));
        UserCache.Companion.setFirstOpen(false);
        UserCache.Companion.setHasAgreePrivacy(true);
        // The genre ids 1 to 4 of sub-category 101 are what the practice test's type row 3 (genre
        // 4) refers to; 102 is passed chosen 0 and no genres.
        keepCate(1, "公务员", sub(101, "行测", 1, 1, 2, 3, 4), sub(102, "申论", 0));
    }

    /**
     * Names each genre "题型" plus its number, so sub(101, "行测", 1, 1, 2) gives genres 1 "题型1" and 2
     * "题型2"; chosen goes in as the third constructor argument, the flag later read back through
     * getDefult.
     */
    private static SubCateRsp sub(int id, String name, int chosen, int... genres) {
        ArrayList<SubCateRsp.Genre> list = new ArrayList<>();
        for (int g : genres) list.add(new SubCateRsp.Genre(g, "题型" + g));
        return new SubCateRsp(id, name, chosen, list);
    }

    /** The category and sub-categories as ChooseExamActivity keeps them. */
    private static void keepCate(int id, String name, SubCateRsp... subs) {
        // The third CateRsp argument is 1 for ids below 4 and 2 otherwise, so setUp's id 1 gets 1
        // and the face-exam test's id 4 gets 2.
        UserCache.Companion.setLastCate(new CateRsp(id, name, id < 4 ? 1 : 2, 0, false));
        UserCache.Companion.setLastSubCates(new ArrayList<>(Arrays.asList(subs)));
    }

    /**
     * Static and never reset, so every login() call in the JVM makes a new mobile number and
     * nickname, even across test methods.
     */
    private static int users;

    /** Logs a new user of the stand-in in (as the login screen keeps its token); returns its id. */
    private int login() {
        // Skips the login screen: the user row goes into the server, a session is opened for it,
        // and only that session's token is saved in UserCache.
        JsonObject user = new JsonObject();
        // The counter is zero-padded to four digits after 1370000, so the first call gives
        // 13700000001 and the second 13700000002.
        user.addProperty("mobile", String.format("1370000%04d", ++users));
        user.addProperty("nickname", "home" + users);
        server.state().addUser(user);
        String token = server.state().openSession(user);
        UserCache.Companion.saveUserInfo(new LoginRsp(null, new LoginRsp.Token(token)));
        // The id is read from the same JsonObject after addUser, since the row is built without
        // one.
        return user.get("id").getAsInt();
    }

    private void progress(int user, int level, int id, int done) {
        // One practice_progress row per call; the practice test passes level 1, id 4 and done 6,
        // which the tree later shows as "6/6".
        JsonObject row = new JsonObject();
        row.addProperty("user_id", user);
        row.addProperty("level", level);
        row.addProperty("id", id);
        row.addProperty("done", done);
        server.state().table("practice_progress").add(row);
    }

    /** The app's clicks drop a second tap within 500 ms. */
    private static void click(View v) {
        try {
            // A real 520 ms sleep, longer than the 500 ms window, so consecutive helper clicks are
            // each taken rather than dropped as double taps.
            Thread.sleep(520);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // performClick returns false when the view has no click listener, so a click on an inert
        // view fails the test.
        assertTrue(v.performClick());
    }

    private static int count(View rv) {
        RecyclerView.Adapter<?> a = ((RecyclerView) rv).getAdapter();
        // A list without an adapter yet counts as 0, so polling conditions can run before the data
        // arrives.
        return a == null ? 0 : a.getItemCount();
    }

    /** The row view of a list position (laid out). */
    private static View row(View rv, int position) {
        RecyclerView r = (RecyclerView) rv;
        // Exactly 1080 wide and unbounded in height, so the list is measured tall enough for its
        // rows to be laid out and bound; findViewHolderForAdapterPosition finds nothing before a
        // layout.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        r.layout(0, 0, 1080, r.getMeasuredHeight());
        RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** The launcher's main screen with the home tab's first page, once that page has loaded. */
    private HomeItemFragment homePage() {
        // setup() takes MainActivity through create, start and resume; the page's data arrives
        // later, so the fragment is polled until it has a view and a non-empty icon grid.
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-slot array so the lambda can hand the found fragment out.
        HomeItemFragment[] page = new HomeItemFragment[1];
        StandIn.await("home page", () -> {
            page[0] = find(main.getSupportFragmentManager().getFragments());
            return page[0] != null && page[0].getView() != null && count(page[0].requireView().findViewById(R.id.rv_icons)) > 0;
        });
        return page[0];
    }

    private static HomeItemFragment find(java.util.List<Fragment> fragments) {
        // Depth-first: returns the first resumed HomeItemFragment, searching the child managers of
        // added fragments; a HomeItemFragment that is not resumed is passed over but still
        // searched inside if added, and null means none was found yet.
        for (Fragment f : fragments) {
            if (f instanceof HomeItemFragment && f.isResumed()) return (HomeItemFragment) f;
            if (f.isAdded()) {
                HomeItemFragment inner = find(f.getChildFragmentManager().getFragments());
                if (inner != null) return inner;
            }
        }
        return null;
    }

    private static Intent next() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call pops one recorded start, so two calls in a row see two different intents, and
        // the result is null if nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    // ---- the home page of a sub-category; pull to refresh reloads it

    @After
    public void letCallsComeBack() {
        // Waits for calls still in flight before the next test's setUp clears the shared
        // preferences.
        StandIn.settle();
    }

    @Test
    public void homePageShowsTheSubCategoryAndRefreshes() {
        // A logged-in user, so the gauge list reflects that user's gauge_signs rows.
        int user = login();
        View v = homePage().requireView();
        // The setUp category gives 5 icons and 3 subjects with the mock and gufen sections shown;
        // gauge row 0 offers "立即估分" before the user has signed up.
        assertEquals(5, count(v.findViewById(R.id.rv_icons)));
        assertEquals(3, count(v.findViewById(R.id.rv_subjects)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_mock).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_gufen).getVisibility());
        View gufen = v.findViewById(R.id.rv_gufen);
        assertEquals("立即估分", ((TextView) row(gufen, 0).findViewById(R.id.tv_gufen_state)).getText().toString());

        // Signing the user up for gauge 51 on the server only shows after a reload, which the pull
        // below triggers, turning row 0 into "继续估分".
        JsonObject sign = new JsonObject();
        sign.addProperty("user_id", user);
        sign.addProperty("id", 51);
        server.state().table("gauge_signs").add(sign);
        // A pull as SmartRefreshLayout animates it (an animation of duration 0 counts as cancelled there); its frames
        // come only as the looper's clock moves on.
        ((SmartRefreshLayout) v.findViewById(R.id.srl_home)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandIn.await("refreshed gauges", () -> "继续估分".contentEquals(
                ((TextView) row(gufen, 0).findViewById(R.id.tv_gufen_state)).getText()));
    }

    // ---- the special-practice tree opens an exercise; a finished item offers a reset

    @Test
    public void practiceTreeOpensExerciseAndResetsAFinishedPiece() {
        // Seeds 6 done for level 1, id 4 for the new user before the page loads, so the tree reads
        // it.
        progress(login(), 1, 4, 6);
        View v = homePage().requireView();
        View tree = v.findViewById(R.id.rv_special_practice);
        // The pieces load after the page itself, so the first genre's two pieces are awaited.
        StandIn.await("pieces", () -> count(tree) == 2);
        // Piece row 1 opens ExerciseActivity with type 1, level 1 and exam_id 2.
        click(row(tree, 1));
        Intent open = next();
        assertEquals(ExerciseActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("type", 0));
        assertEquals(1, open.getIntExtra("level", 0));
        assertEquals(2, open.getIntExtra("exam_id", 0));

        // Type row 3 selects genre 4, the fourth genre in setUp; its tree then has one piece
        // showing the seeded 6/6.
        click(row(v.findViewById(R.id.rv_exercise_types), 3));
        StandIn.await("genre 4", () -> count(tree) == 1 && "6/6".contentEquals(
                ((TextView) row(tree, 0).findViewById(R.id.tv_piece_progress)).getText()));
        // A finished piece opens a confirmation dialog instead of an exercise; confirming resets
        // it on the server and the row then reads 0/6.
        click(row(tree, 0));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        click(tip.findViewById(R.id.tv_tip_confirm));
        StandIn.await("reset", () -> "0/6".contentEquals(
                ((TextView) row(tree, 0).findViewById(R.id.tv_piece_progress)).getText()));
    }

    @Test
    public void practiceTreeAsksAGuestToLogIn() {
        // No login() here and setUp cleared the cache, so tapping a piece starts LoginActivity and
        // toasts "请先登录".
        View v = homePage().requireView();
        View tree = v.findViewById(R.id.rv_special_practice);
        StandIn.await("pieces", () -> count(tree) == 2);
        click(row(tree, 0));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    // ---- choose the exam category and the subjects; the home tabs follow

    @Test
    public void choosingACategoryKeepsItAndItsSubjects() {
        // The categories load from the server: two writing and two interview; picking writing row
        // 1 saves category 2 with its two sub-categories and finishes with RESULT_OK.
        Activity choose = Robolectric.buildActivity(ChooseExamActivity.class).setup().get();
        View writing = choose.findViewById(R.id.rv_writing);
        StandIn.await("categories", () -> count(writing) == 2 && count(choose.findViewById(R.id.rv_interview)) == 2);
        click(row(writing, 1));
        StandIn.await("sub-categories kept", choose::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(2, UserCache.Companion.getLastCate().getId());
        assertEquals(2, UserCache.Companion.getLastSubCates().size());

        Activity subs = Robolectric.buildActivity(ChooseSubCateActivity.class).setup().get();
        View list = subs.findViewById(R.id.rv_sub_cate);
        // Tapping row 0 is refused with the "请至少保留一个科目~" toast because it would leave no subject
        // chosen; row 1 is then chosen as well, and tv_sure saves two sub-categories with
        // getDefult 1.
        click(row(list, 0));
        assertEquals("请至少保留一个科目~", ShadowToast.getTextOfLatestToast());
        click(row(list, 1));
        click(subs.findViewById(R.id.tv_sure));
        assertEquals(Activity.RESULT_OK, shadowOf(subs).getResultCode());
        assertEquals(2, UserCache.Companion.getLastSubCates().stream().filter(s -> s.getDefult() == 1).count());

        // A new MainActivity reads the saved choices; the tab count is polled until it reaches one
        // tab per chosen subject, 2 here.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await("two home tabs", () -> {
            View tabs = main.findViewById(R.id.tab_sub_cate);
            return tabs != null && ((com.google.android.material.tabs.TabLayout) tabs).getTabCount() == 2;
        });
    }

    // ---- a subject page with its tabs, share and copy link

    @Test
    public void subjectPageShowsItsTabsAndCopiesItsLink() {
        View v = homePage().requireView();
        // Subject row 0 opens SubjectDetailActivity with its id as the string extra "1", and that
        // intent is then used to build the page.
        click(row(v.findViewById(R.id.rv_subjects), 0));
        Intent open = next();
        assertEquals(SubjectDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("id"));

        Activity page = Robolectric.buildActivity(SubjectDetailActivity.class, open).setup().get();
        View title = page.findViewById(R.id.base_title);
        // The page's title and its two courses arrive from the server, so both are awaited before
        // the share menu is used.
        StandIn.await("subject", () -> "国考专题".contentEquals(((TextView) title.findViewById(R.id.tv_title)).getText()));
        StandIn.await("courses", () -> {
            View rv = page.findViewById(R.id.rv_simple);
            return rv != null && count(rv) == 2;
        });
        // The title's setting icon opens the share dialog; "copy link" puts a URL ending in
        // /id/1.html on the clipboard.
        click(title.findViewById(R.id.iv_title_setting));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy_link));
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/id/1.html"));
    }

    // ---- face-exam materials through the icon grid's route; a tap opens or downloads

    @Test
    public void faceExamMaterialsOpenFromTheIconGrid() {
        // Category 4 replaces setUp's category before the page is built, giving nine icons instead
        // of five.
        keepCate(4, "公务员面试", sub(401, "结构化面试", 1));
        View v = homePage().requireView();
        assertEquals(9, count(v.findViewById(R.id.rv_icons)));
        // Icon 1 opens XiyanXiyuActivity with cateId 3; its list then loads two items.
        click(row(v.findViewById(R.id.rv_icons), 1));
        Intent open = next();
        assertEquals(XiyanXiyuActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("cateId", 0));

        Activity list = Robolectric.buildActivity(XiyanXiyuActivity.class, open).setup().get();
        View rv = list.findViewById(R.id.rv_xiyan_xiyu);
        StandIn.await("xiyan xiyu", () -> count(rv) == 2);
        // Row 1 opens the detail page, whose name is awaited as "习言习语：关于创新".
        click(row(rv, 1));
        Intent detail = next();
        assertEquals(XiyanXiyuDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(XiyanXiyuDetailActivity.class, detail).setup().get();
        StandIn.await("detail", () -> "习言习语：关于创新".contentEquals(((TextView) page.findViewById(R.id.tv_name)).getText()));

        // Back on the home page, icon 3 needs a logged-in user; with none saved it starts
        // LoginActivity.
        click(row(v.findViewById(R.id.rv_icons), 3));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void eloquenceMaterialDownloads() {
        login();
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted on the application shadow before the screen starts,
        // so they are already held when the row's tap starts a download.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity list = Robolectric.buildActivity(EloquenceActivity.class).setup().get();
        View rv = list.findViewById(R.id.rv_xiyan_xiyu);
        StandIn.await("eloquence", () -> count(rv) == 2);
        // Tapping row 0 downloads its file; the file name joins UserCache's list of loaded files
        // and the row then reads "已下载".
        click(row(rv, 0));
        StandIn.await("downloaded", () -> UserCache.Companion.getLoadFileNames().contains("口才练习·即兴演讲.pdf")
                && "已下载".contentEquals(((TextView) row(rv, 0).findViewById(R.id.tv_material_load)).getText()));
    }

    // ---- search from the home bar; a question result opens the question

    @Test
    public void searchShowsEachKindAndOpensAQuestion() {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // An empty query only toasts "请输入搜索内容"; the result area stays GONE.
        click(search.findViewById(R.id.tv_do_search));
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_result).getVisibility());

        ((EditText) search.findViewById(R.id.et_search)).setText("行测");
        // Query "行测" fills the summary with 2 questions and 2 positions, and shows the lesson
        // section.
        click(search.findViewById(R.id.tv_do_search));
        StandIn.await("all results", () -> {
            TextView n = search.findViewById(R.id.tv_question_count);
            return n != null && "共2个".contentEquals(n.getText());
        });
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_search_lesson).getVisibility());
        assertEquals("共2个", ((TextView) search.findViewById(R.id.tv_position_count)).getText().toString());

        ((androidx.viewpager2.widget.ViewPager2) search.findViewById(R.id.vp_search)).setCurrentItem(3, false);
        View[] rv = new View[1];
        StandIn.await("question results", () -> {
            for (Fragment f : ((FragmentActivity) search).getSupportFragmentManager().getFragments()) {
                if (f instanceof solleto.com.shenzhi.solleto.content.search.SearchQuestionFragment && f.getView() != null) {
                    rv[0] = f.requireView().findViewById(R.id.rv_search_result);
                }
            }
            return rv[0] != null && count(rv[0]) == 2;
        });
        // Result row 0 opens ShowOneQuesActivity with ques_id 1.
        click(row(rv[0], 0));
        Intent open = next();
        assertEquals(ShowOneQuesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("ques_id", 0));
        Activity ques = Robolectric.buildActivity(ShowOneQuesActivity.class, open).setup().get();
        StandIn.await("question", () -> ((androidx.viewpager2.widget.ViewPager2) ques.findViewById(R.id.vp_show_ques)).getAdapter().getItemCount() == 1);
        FlexibleRichTextView[] title = new FlexibleRichTextView[1];
        StandIn.await("question page", () -> {
            View root = ques.getWindow().getDecorView();
            // The decor view is laid out at 1080 by 1920 so the pager's page gets a view and its
            // content view can be found.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return (title[0] = ques.findViewById(R.id.frt_exam_content)) != null;
        });
        assertEquals("下列关于行测常识判断的说法，正确的是", title[0].getText());
        assertEquals("常识判断考查知识面", ((TextView) ques.findViewById(R.id.tv_A)).getText().toString());
        // The search also saved "行测" as the only recent search word.
        assertEquals(Arrays.asList("行测"), UserCache.Companion.getSearchWords());

        // the page counts the seconds it is shown
        BaseExamFrag page = null;
        // The last BaseExamFrag in the manager is the one checked for its shown time.
        for (Fragment f : ((FragmentActivity) ques).getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseExamFrag) page = (BaseExamFrag) f;
        }
        // Three seconds of main-looper clock make the page's time read 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, page.getCurPageTime());
    }
}
