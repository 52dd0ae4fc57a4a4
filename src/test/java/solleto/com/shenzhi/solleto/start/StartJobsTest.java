/*
 * Checks how the app starts and routes from its launcher, one scenario per test: the main tabs,
 * the first-start city and category path, login from the study tab, the update dialog, pressing
 * back twice to exit, deep links, the city picker's return mode, an unknown session and the
 * pageIndex extra. Each test sets the saved user state through UserCache, most through keepCity,
 * then builds screens with launch and follows the intents they start through next. Results that
 * depend on the server are awaited through StandIn.await. setUp gets the server and clears the
 * preferences before each test, and tearDown puts the server's app version back afterwards.
 */
package solleto.com.shenzhi.solleto.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.tabs.TabLayout;

import java.security.Permission;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.content.MainActivity;
import solleto.com.shenzhi.solleto.content.WelcomeActivity;
import solleto.com.shenzhi.solleto.content.home.ChooseCityActivity;
import solleto.com.shenzhi.solleto.content.home.ChooseExamActivity;
import solleto.com.shenzhi.solleto.content.person.LoginActivity;
import solleto.com.shenzhi.solleto.dialog.AppUpdateDialog;
import solleto.com.shenzhi.solleto.response.CateRsp;
import solleto.com.shenzhi.solleto.response.CityRsp;
import solleto.com.shenzhi.solleto.response.LoginRsp;
import solleto.com.shenzhi.solleto.response.SubCateRsp;
import stubserver.StandInServer;

/** The jobs of the start, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Kept so that tests can change the server's state, as higherVersionShowsTheUpdateDialog does
     * with the app version.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
        // SPUtils keeps its preferences in a static map, which outlives Robolectric's reset.
        SPUtils.getInstance("shenzhi_education").clear(true);
    }

    @After
    public void tearDown() {
        StandIn.settle();
        // higherVersionShowsTheUpdateDialog raises the version on this server, so it is set back
        // to 3010 after every test; sameVersionShowsNoUpdateDialog depends on that value.
        server.state().setAppVersion(3010, "3.0.10");
    }

    /** The launcher opens MainActivity; its five tabs switch the pages. */
    @Test
    public void startsOnMainWithFiveTabsThatSwitch() {
        keepCity();
        MainActivity main = launch();
        RadioGroup tabs = main.findViewById(R.id.rg_main);
        ViewPager2 pages = main.findViewById(R.id.vp_main);
        assertEquals(5, tabs.getChildCount());
        assertEquals(0, pages.getCurrentItem());
        // Tab id paired with the page it selects, e.g. rb_circle selects page 3. rb_book is not
        // here because it asks for a login; studyTabLogsInAndComesBack shows it reaching page 2.
        int[][] tabToPage = {{R.id.rb_classes, 1}, {R.id.rb_circle, 3}, {R.id.rb_person, 4}, {R.id.rb_home, 0}};
        // rb_home comes last, so the loop proves a switch back to page 0 from page 4 and not just
        // the starting page.
        for (int[] t : tabToPage) {
            main.findViewById(t[0]).performClick();
            assertEquals(t[1], pages.getCurrentItem());
        }
    }

    /** First start asks for a city, then the category; the home tab shows its chosen sub-categories. */
    @Test
    public void firstStartKeepsTheCityAndShowsTheSubCategories() {
        // Only the privacy agreement is kept and no city, so MainActivity finishes at once and
        // starts the city picker.
        UserCache.Companion.setHasAgreePrivacy(true);
        MainActivity first = launch();
        assertTrue(first.isFinishing());
        ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class, next(first)).setup().get();
        // All four city lists are searched, so the test does not depend on which list holds the
        // row.
        clickItem(city, "河南", R.id.rv_city_a_g, R.id.rv_city_h_j, R.id.rv_city_k_s, R.id.rv_city_t_z);
        // Picking on a first start saves the area; the row clicked here has id 3, and
        // cityPickedForAnotherScreenIsOnlyReturned expects the same id.
        assertEquals(3, UserCache.Companion.getLastCity().getId());
        Intent toExam = next(city);
        assertEquals(ChooseExamActivity.class.getName(), toExam.getComponent().getClassName());
        ChooseExamActivity exam = Robolectric.buildActivity(ChooseExamActivity.class, toExam).setup().get();
        clickItem(exam, "公务员", R.id.rv_writing);
        // The exam screen starts the main screen only after the sub-categories load, so the test
        // waits for a started intent.
        StandIn.await("the sub-categories", () -> shadowOf(exam).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(exam)).setup().get();
        StandIn.await("the home tab's sub-category tabs", () -> {
            TabLayout t = main.findViewById(R.id.tab_sub_cate);
            return t != null && t.getTabCount() > 0;
        });
        TabLayout subTabs = main.findViewById(R.id.tab_sub_cate);
        // The home tab shows exactly one sub-category tab, and the saved current sub-category has
        // id 101.
        assertEquals(1, subTabs.getTabCount());
        assertEquals("行测", subTabs.getTabAt(0).getText().toString());
        assertEquals(101, UserCache.Companion.getCurSubCate().getId());
    }

    /** The study tab asks for login; a wrong password shows the server's message; logging in returns to the tab. */
    @Test
    public void studyTabLogsInAndComesBack() {
        keepCity();
        MainActivity main = launch();
        main.findViewById(R.id.rb_book).performClick();
        // Without a login the tab shows a toast and starts LoginActivity for a result, not a page
        // switch.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        // The same IntentForResult is used to deliver the login result back, so its request code
        // is checked here.
        assertEquals(123, forLogin.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("wrong");
        login.findViewById(R.id.bt_login).performClick();
        // A wrong password keeps the user logged out and the screen open; the test waits for the
        // toast the server's answer produces.
        StandIn.await("the server's message", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserCache.Companion.isLogin());

        ((EditText) login.findViewById(R.id.et_pwd)).setText("study123");
        login.findViewById(R.id.bt_login).performClick();
        // A successful login finishes the screen with RESULT_OK.
        StandIn.await("the login", login::isFinishing);
        assertTrue(UserCache.Companion.isLogin());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The two activities were built separately, so the result is handed to main by hand; main
        // then switches to page 2, the study tab.
        shadowOf(main).receiveResult(forLogin.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals(2, ((ViewPager2) main.findViewById(R.id.vp_main)).getCurrentItem());
    }

    /** A higher version on the server shows the update dialog. */
    @Test
    public void higherVersionShowsTheUpdateDialog() {
        server.state().setAppVersion(3011, "3.0.11");
        keepCity();
        launch();
        // The dialog appears only after the version check answers, so it is awaited rather than
        // checked right after launch.
        StandIn.await("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("V3.0.11", ((TextView) dialog.findViewById(R.id.tv_update_version)).getText().toString());
    }

    /** The same version shows nothing. */
    @Test
    public void sameVersionShowsNoUpdateDialog() {
        keepCity();
        MainActivity main = launch();
        // Waits until the update check has produced a value, so the missing dialog is judged after
        // the check and not before it.
        StandIn.await("the update check", () -> main.getCModel().getUpdateData().getValue() != null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
    }

    /** Back once warns; back again within two seconds exits the app. */
    @Test
    public void backTwiceExits() {
        keepCity();
        MainActivity main = launch();
        // The manager turns System.exit into a SecurityException so the test JVM keeps running;
        // the earlier manager is restored in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission check lets the rest of the test run normally under
            // this manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so the test can check the exit code.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The first press only warns and keeps the activity; a second press within two seconds
            // exits with status 0.
            main.onBackPressed();
            assertEquals("再按一次将退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            try {
                main.onBackPressed();
                fail("the second back did not exit");
            } catch (SecurityException exit) {
                assertEquals("exit 0", exit.getMessage());
            }
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** A deep link in the launch intent opens the screen that it names. */
    @Test
    public void deepLinksOpenArticleBookAndCourse() {
        keepCity();
        // The path picks the screen, and one of its segments becomes the extra: an article path's
        // last segment gives id 42. For shop paths, the third segment from the end is the id, and
        // the final segment picks book (1) or course (2).
        assertEquals("42", openedBy("lkk://abc://https://m.edu-site.example/wzxq/42", "ArticleDetailActivity", "id"));
        assertEquals("77", openedBy("lkk://abc://https://m.edu-site.example/shop/a/b/77/c/1", "BookDetailActivity", "bookId"));
        assertEquals("88", openedBy("lkk://abc://https://m.edu-site.example/shop/a/b/88/c/2", "ClassesDetailAty", "classId"));
        assertEquals("9", openedBy("lkk://abc://https://school.edu-site.example/mobile/course/a/b/9", "ClassesDetailAty", "classId"));
    }

    /** A city picked for another screen only goes back to it; the kept city stays. */
    @Test
    public void cityPickedForAnotherScreenIsOnlyReturned() {
        keepCity();
        // justChangeCity puts the picker in return mode: the picked area goes back in the result
        // under area, and the kept city, id 1 from keepCity, is not replaced.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseCityActivity.class)
                .putExtra("justChangeCity", true);
        ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class, intent).setup().get();
        clickItem(city, "河南", R.id.rv_city_h_j);
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        assertEquals(3, ((CityRsp.Area) shadowOf(city).getResultIntent().getSerializableExtra("area")).getId());
        assertEquals(1, UserCache.Companion.getLastCity().getId());
    }

    /** A session the server no longer knows (2001) sends the user to the login screen. */
    @Test
    public void unknownSessionOpensLogin() {
        keepCity();
        // A saved token the server no longer accepts; the app should answer by starting
        // LoginActivity.
        UserCache.Companion.saveUserInfo(new LoginRsp(null, new LoginRsp.Token("expired")));
        launch();
        StandIn.await("the login screen", () -> {
            // The started activity is peeked, not consumed, until it turns out to be
            // LoginActivity.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** Another screen can bring MainActivity to a tab with the extra pageIndex. */
    @Test
    public void pageIndexExtraSelectsTheTab() {
        keepCity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent delivers the extra to a MainActivity that is already running, as happens when
        // another screen brings it back; page 1 is the rb_classes tab.
        main.newIntent(new Intent().putExtra("pageIndex", 1));
        assertEquals(1, ((ViewPager2) main.get().findViewById(R.id.vp_main)).getCurrentItem());
    }

    // ---- helpers

    /** A user who chose city, category and sub-categories before and agreed to the privacy terms. */
    private static void keepCity() {
        // These values match what the other tests assert: city id 1 stays kept in
        // cityPickedForAnotherScreenIsOnlyReturned, and 101 is the only sub-category.
        UserCache.Companion.setHasAgreePrivacy(true);
        UserCache.Companion.setLastCity(new CityRsp.Area(1, "北京"));
        UserCache.Companion.setLastCate(new CateRsp(1, "公务员", 1, 1, false));
        ArrayList<SubCateRsp> subs = new ArrayList<>();
        subs.add(new SubCateRsp(101, "行测", 1, new ArrayList<>()));
        UserCache.Companion.setLastSubCates(subs);
    }

    /** Starts the launcher and the screen it opens. */
    private static MainActivity launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent toMain = next(welcome);
        // Fails here if the welcome screen started any screen other than MainActivity.
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives the starting screen's name in the failure message when nothing was started,
        // instead of a later null pointer.
        assertNotNull("nothing started from " + activity.getClass().getSimpleName(), intent);
        return intent;
    }

    private static String openedBy(String link, String screen, String extra) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        Intent opened = next(main);
        // Only the simple class name is compared, so the screen's package need not be spelled out.
        assertTrue(opened.getComponent().getClassName().endsWith("." + screen));
        return opened.getStringExtra(extra);
    }

    /** Waits for a list item showing the text and clicks it. */
    private static void clickItem(Activity activity, String text, int... lists) {
        // A one-slot array lets the lambda pass the row out, because it can only capture
        // effectively final locals.
        View[] found = new View[1];
        StandIn.await("the item " + text, () -> {
            for (int id : lists) {
                RecyclerView rv = activity.findViewById(id);
                for (int i = 0; i < rv.getChildCount(); i++) {
                    View item = rv.getChildAt(i);
                    TextView label = item.findViewById(R.id.cb_content);
                    // Rows without a cb_content view give a null label and are skipped; with
                    // several matches across the lists, the last one seen wins.
                    if (label != null && text.contentEquals(label.getText())) found[0] = item;
                }
            }
            return found[0] != null;
        });
        // The click happens after the wait ends, so it runs exactly once.
        found[0].performClick();
    }
}
