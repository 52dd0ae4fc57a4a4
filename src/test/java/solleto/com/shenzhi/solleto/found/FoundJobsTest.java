/*
 * Checks the found tab's notice list, the article detail and its actions under Robolectric against
 * the StandIn server. Each test starts as a guest with the same cached city and category. detail()
 * starts ArticleDetailActivity for an id, waits until its main title is filled and lays the window
 * out so list rows can be fetched. Tests that need a user call login(), which posts to the login
 * endpoint over HttpURLConnection and stores the result in UserCache; the collect test then reads
 * the server's collects table through server.state(). StandIn.settle runs after every test.
 */
package solleto.com.shenzhi.solleto.found;

import static solleto.com.shenzhi.solleto.StandIn.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.content.found.ArticleDetailActivity;
import solleto.com.shenzhi.solleto.content.found.FoundItemFragment;
import solleto.com.shenzhi.solleto.dialog.ShareFriendDialog;
import solleto.com.shenzhi.solleto.mvvm.delegate.FragmentLifecycle;
import solleto.com.shenzhi.solleto.response.CateRsp;
import solleto.com.shenzhi.solleto.response.CityRsp;
import solleto.com.shenzhi.solleto.response.LoginRsp;
import stubserver.StandInServer;

/** The article detail (ArticleDetailActivity) against the stand-in (seed/found.json). */
@RunWith(RobolectricTestRunner.class)
public class FoundJobsTest {
    /**
     * Package prefix for comparing started class names, used for screens this test does not
     * import.
     */
    private static final String PKG = "solleto.com.shenzhi.solleto.content.found.";
    private StandInServer server;

    @Before
    public void setUp() {
        // Kept in a field because tests need its base URL and its state tables.
        server = StandIn.server();
        // Clearing the user makes every test begin as a guest; collect() logs in only partway
        // through.
        UserCache.Companion.clearUserInfo();
        // City and category are fixed so every test starts from the same cached values.
        UserCache.Companion.setLastCity(new CityRsp.Area(2, "广东"));
        UserCache.Companion.setLastCate(new CateRsp(1, "公务员", 1, 0, false));
    }

    @After
    public void letCallsComeBack() {
        StandIn.settle();
    }

    /** The route: the notices list of the found tab opens the article with its id; the detail shows it. */
    @Test
    public void articleDetail() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Registered before the fragment is added and with recursive set to true, so the fragment
        // and any nested fragments are seen from their first lifecycle step.
        host.getSupportFragmentManager().registerFragmentLifecycleCallbacks(FragmentLifecycle.INSTANCE, true);
        // commitNow attaches the fragment synchronously, so rv_position can be found on the very
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FoundItemFragment.Companion.newInstance(1)).commitNow();
        RecyclerView list = host.findViewById(R.id.rv_position);
        // Here count() returns 0 without an adapter, so this waits for a list holding exactly one
        // notice.
        StandIn.await("notices", () -> count(list) == 1);
        click(row(host, list, 0));
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(PKG + "ArticleDetailActivity", open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("id"));

        // The id taken from the intent is reused, so the detail shown is the one the list actually
        // passed.
        Activity a = detail(open.getStringExtra("id"));
        assertEquals("来源：官网", text(a, R.id.tv_source));
        assertEquals("今日发布", text(a, R.id.tv_time));
        assertEquals("共招31人，16个职位", text(a, R.id.tv_state));
        assertEquals(2, count(a.findViewById(R.id.rv_time)));
        assertEquals(4, count(a.findViewById(R.id.rv_extra)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cv_recommend_lesson).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_about).getVisibility());
        // Ten positions a page; more than 15 offers the full list.
        assertEquals(10, count(a.findViewById(R.id.rv_position)));
        TabLayout tabs = a.findViewById(R.id.tabs_article_detail);
        // Selecting tab 1 swaps which of the two tab containers is visible, as the next two
        // asserts check.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_detail_tab2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_detail_tab1).getVisibility());
        click(a.findViewById(R.id.tv_more_position));
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(PKG + "PositionListActivity", more.getComponent().getClassName());
        assertEquals("1", more.getStringExtra("article_id"));
        // An attachment opens its file in the device's browser; a related notice opens the article screen, a dynamic the dynamic one.
        String file = server.baseUrl() + "download/zhiweibiao.xlsx";
        // Registers a browser activity for the VIEW intent of the attachment URL, so the package
        // manager resolves it when the row is clicked.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.BrowserActivity";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(file)), browser);
        click(row(a, a.findViewById(R.id.rv_extra), 0));
        // The started intent carries the attachment URL as its data, so its data string must equal
        // the built URL.
        assertEquals(file, shadowOf(a).getNextStartedActivity().getDataString());
        click(row(a, a.findViewById(R.id.rv_about), 0));
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(PKG + "ArticleDetailActivity", about.getComponent().getClassName());
        assertEquals("3", about.getStringExtra("id"));
        click(row(a, a.findViewById(R.id.rv_about), 1));
        Intent dynamic = shadowOf(a).getNextStartedActivity();
        assertEquals(PKG + "DynamicDetailActivity", dynamic.getComponent().getClassName());
        assertEquals("3", dynamic.getStringExtra("title"));
    }

    /** A notice with no positions hides the search; an unknown one shows the stand-in's message. */
    @Test
    public void noPositionsAndUnknownArticle() {
        // Article 3 has no positions, so search, position list and attachments are hidden and the
        // empty view shows.
        Activity over = detail("3");
        assertEquals(View.GONE, over.findViewById(R.id.ll_for_search).getVisibility());
        assertEquals(View.VISIBLE, over.findViewById(R.id.ll_data_empty).getVisibility());
        assertEquals(View.GONE, over.findViewById(R.id.cv_extra).getVisibility());
        // Started with no id at all; the refusal toast comes back from the server.
        Robolectric.buildActivity(ArticleDetailActivity.class, new Intent()).setup();
        StandIn.await("refusal", () -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Position search in the article by unit; a blank keyword sends nothing; no match shows the empty view. */
    @Test
    public void positionSearch() {
        Activity a = detail("1");
        EditText et = a.findViewById(R.id.et_search);
        click(a.findViewById(R.id.iv_search));
        // The toast is checked right after the click, without an await, because a blank keyword is
        // rejected before any request.
        assertEquals("请输入搜索关键词！", ShadowToast.getTextOfLatestToast());
        et.setText("财政局");
        // The keyboard's search action runs the same search as the search icon, which the second
        // search uses.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.await("search", () -> a.findViewById(R.id.ll_search_result).getVisibility() == View.VISIBLE);
        // Two positions of article 1 match the unit keyword, and the counter shows the same number
        // as the list.
        assertEquals("2", text(a, R.id.tv_result_num));
        assertEquals(2, count(a.findViewById(R.id.rv_position)));
        et.setText("不存在的单位");
        click(a.findViewById(R.id.iv_search));
        StandIn.await("no match", () -> a.findViewById(R.id.ll_data_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.ll_search_result).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rv_position).getVisibility());
    }

    /** Collect toggles the article in the user's collects (type 11); without login it asks for one. */
    @Test
    public void collect() {
        Activity guest = detail("2");
        click(guest.findViewById(R.id.iv_title_setting2));
        // The regex strips everything up to the last dot, so the check holds whether
        // getShortClassName returns a relative or a full name.
        StandIn.await("login asked", () -> next() != null && "LoginActivity".equals(next().getComponent().getShortClassName().replaceAll(".*\\.", "")));

        login("13800000001", "study123");
        // The user's id is read from the server's own users, so collected() can match collect rows
        // to this user.
        int uid = server.state().userByMobile("13800000001").get("id").getAsInt();
        Activity a = detail("2");
        click(a.findViewById(R.id.iv_title_setting2));
        // Each click toggles: the first adds a type 11 row for article 2, the second removes it.
        StandIn.await("collected", () -> collected(uid, 2));
        click(a.findViewById(R.id.iv_title_setting2));
        StandIn.await("uncollected", () -> !collected(uid, 2));
    }

    /** Share fetches the article's link once and the dialog copies it. */
    @Test
    public void share() {
        Activity a = detail("1");
        click(a.findViewById(R.id.iv_title_setting));
        // The dialog opens only after the link comes back, so the check waits for a
        // ShareFriendDialog to be the latest dialog.
        StandIn.await("share dialog", () -> ShadowDialog.getLatestDialog() instanceof ShareFriendDialog);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy_link));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://m.find.example/article/detail/id/1.html", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The teacher QR join needs a login: a guest is sent to the login screen. */
    @Test
    public void teacherJoinNeedsLogin() {
        Activity a = detail("1");
        // Nothing is queued before the click, so the login start found later must come from the
        // click.
        assertNull(next());
        click(a.findViewById(R.id.tv_jiaqun));
        StandIn.await("login asked", () -> {
            Intent i = next();
            return i != null && i.getComponent().getClassName().endsWith("LoginActivity");
        });
    }

    // ---- helpers

    private static Activity detail(String id) {
        Activity a = Robolectric.buildActivity(ArticleDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        // A non-empty main title marks the article as loaded; without this wait later reads would
        // see empty views.
        StandIn.await("article " + id, () -> !text(a, R.id.tv_main_name).isEmpty());
        // Lays the window out once so the tab, list and row checks see measured views.
        layout(a);
        return a;
    }

    private static Intent next() {
        // Peeks at the application's queue without consuming, so awaits can repeat and later tests
        // still see the intent.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /**
     * Unlike the distributor test's login, only the LoginRsp is cached here; no separate user info
     * is saved.
     */
    private void login(String mobile, String password) {
        JsonObject data = post("appapi/login/userLoginOrForgot",
                "{\"mobile\":\"" + mobile + "\",\"type\":\"2\",\"password\":\"" + password + "\"}").getAsJsonObject("data");
        UserCache.Companion.saveUserInfo(new Gson().fromJson(data, LoginRsp.class));
    }

    /**
     * Any I/O or parse failure is turned into an AssertionError, so callers need no throws clause
     * and the test fails at once.
     */
    private JsonObject post(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            // Reads the whole reply and parses it as a JSON object without checking the HTTP
            // status.
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Scans every row of the server's collects table; a match needs the same user, the same list
     * id and type 11.
     */
    private boolean collected(int uid, int id) {
        for (JsonObject c : server.state().table("collects")) {
            if (c.get("user_id").getAsInt() == uid && c.get("list_id").getAsInt() == id && c.get("type").getAsInt() == 11) return true;
        }
        return false;
    }

    private static int count(RecyclerView rv) {
        // Returns 0 without an adapter, so a count of 0 also holds before any list is set.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static void layout(Activity a) {
        // Unlike the distributor test's layout, this one does not idle the main looper afterwards.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static View row(Activity a, RecyclerView rv, int position) {
        layout(a);
        // Returns the bound holder's view; a position that is not laid out yields null and the
        // call throws.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
