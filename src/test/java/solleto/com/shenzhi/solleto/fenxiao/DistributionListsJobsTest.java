/*
 * Drives the distributor screens under Robolectric against the StandIn server. Before each test
 * login() stores distributor 13900000002 in UserCache, as the app's own login would, so every
 * screen opens as a logged-in distributor. Each test then starts a screen with start(), passes a
 * condition to StandIn.await until the list or text it needs is filled, and asserts on rows and
 * fields. row() and rowText() lay the window out first so the RecyclerView has bound view holders
 * to return. The server is obtained once for the class, and StandIn.settle runs after every test.
 */
package solleto.com.shenzhi.solleto.fenxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.content.fenxiao.CommissionRecordAty;
import solleto.com.shenzhi.solleto.content.fenxiao.DistributionOrderAty;
import solleto.com.shenzhi.solleto.content.fenxiao.DistributionOrderDetailAty;
import solleto.com.shenzhi.solleto.content.fenxiao.RankAty;
import solleto.com.shenzhi.solleto.content.fenxiao.ShareLinkDetailAty;
import solleto.com.shenzhi.solleto.content.fenxiao.ShareLinkListAty;
import solleto.com.shenzhi.solleto.content.fenxiao.ShareUserListAty;
import solleto.com.shenzhi.solleto.content.person.LoginActivity;
import solleto.com.shenzhi.solleto.response.LoginRsp;
import solleto.com.shenzhi.solleto.response.UserInfo;

/** Links, orders, commission, rankings and users brought in, as distributor 13900000002 of the seed. */
@RunWith(RobolectricTestRunner.class)
public class DistributionListsJobsTest {

    /**
     * Runs once for the class, so all tests here share one server and its state.
     */
    @BeforeClass
    public static void server() {
        StandIn.server();
    }

    /**
     * Runs before every test, including loggedOutOpensLogin, which clears this user again itself.
     */
    @Before
    public void distributor() throws Exception {
        login("13900000002", "exam2024");
    }

    @After
    public void letCallsComeBack() {
        StandIn.settle();
    }

    /** The link list, a tap opens the link's detail with its figures and its orders. */
    @Test
    public void linksAndLinkDetail() throws Exception {
        ShareLinkListAty list = start(ShareLinkListAty.class, new Intent());
        RecyclerView rv = list.findViewById(R.id.rv_share_link);
        // count() gives -1 while no adapter is set, so this condition holds only once an adapter
        // with exactly two rows exists.
        StandIn.await("links", () -> count(rv) == 2);
        assertEquals("公务员笔试全程班", rowText(list, rv, 1));
        // row() lays the window out again here, because rows bound after the last layout have no
        // view holder yet.
        row(list, rv, 1).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ShareLinkDetailAty.class.getName(), next.getComponent().getClassName());
        ShareLinkDetailAty detail = start(ShareLinkDetailAty.class, next);
        RecyclerView orders = detail.findViewById(R.id.rv_order);
        StandIn.await("link orders", () -> count(orders) == 2);
        // The goods name is awaited before the commission and conversion fields are read, so those
        // asserts never run against views that are still empty.
        StandIn.await("link figures", () -> text(detail, R.id.tv_goods_name).equals("公务员笔试全程班"));
        assertEquals("￥198.00", text(detail, R.id.tv_commission));
        assertEquals("198.00", text(detail, R.id.tv_select_commission));
        assertEquals("总转换率：12.5%", text(detail, R.id.tv_change_all));
    }

    /** Checked mistake: another distributor's link is refused and nothing is shown. */
    @Test
    public void otherDistributorsLinkIsRefused() {
        // Link 3 is opened from a bare intent rather than from the list, so the refusal comes from
        // the detail screen itself; the empty goods name confirms nothing was bound.
        ShareLinkDetailAty detail = start(ShareLinkDetailAty.class, new Intent().putExtra("id", "3"));
        StandIn.await("refusal", () -> "链接不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(detail, R.id.tv_goods_name));
    }

    /** The orders, newest first; a tap opens the order's detail with the commission earned. */
    @Test
    public void ordersAndOrderDetail() throws Exception {
        DistributionOrderAty list = start(DistributionOrderAty.class, new Intent());
        RecyclerView rv = list.findViewById(R.id.rv_order);
        StandIn.await("orders", () -> count(rv) == 5);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_show_all).getVisibility());
        row(list, rv, 2).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // With five orders newest first, position 2 is expected to carry order id "3" (for example
        // ids 5, 4, 3, 2, 1).
        assertEquals("3", next.getStringExtra("order_id"));
        DistributionOrderDetailAty detail = start(DistributionOrderDetailAty.class, next);
        // The status text is the signal that the detail has loaded; the other fields are read
        // directly after it.
        StandIn.await("order detail", () -> text(detail, R.id.tv_status_text).equals("已确定"));
        assertEquals("李同学", text(detail, R.id.tv_user_account));
        assertEquals("￥198.00", text(detail, R.id.tv_get_money));
        assertEquals("FX2026112000003", text(detail, R.id.tv_order_no));
    }

    /** Commission figures and records, filtered to the unsettled ones. */
    @Test
    public void commissionRecords() {
        CommissionRecordAty aty = start(CommissionRecordAty.class, new Intent());
        RecyclerView rv = aty.findViewById(R.id.rv_commission_record);
        StandIn.await("records", () -> count(rv) == 3);
        // The totals fit together: 201.98 withdrawable plus 3.98 not yet received gives the 205.96
        // total awaited here.
        StandIn.await("figures", () -> text(aty, R.id.tv_all_commission).equals("205.96"));
        assertEquals("201.98", text(aty, R.id.tv_can_withdraw));
        assertEquals("3.98", text(aty, R.id.tv_not_get));
        RadioGroup rg = aty.findViewById(R.id.rg_distribution_record);
        // Child 2 is the group's third button, the unsettled filter; the same RecyclerView shrinks
        // from three records to one.
        rg.getChildAt(2).performClick();
        StandIn.await("unsettled records", () -> count(rv) == 1);
    }

    /** The rankings by people brought in and, on the second tab, by money. */
    @Test
    public void rankings() {
        RankAty aty = start(RankAty.class, new Intent());
        RecyclerView people = aty.findViewById(R.id.rv_rank_person);
        StandIn.await("people ranking", () -> count(people) == 3);
        // The value cell of row 0 is read directly because rowText() only reads tv_row_name.
        assertEquals("3人", ((TextView) row(aty, people, 0).findViewById(R.id.tv_row_value)).getText().toString());
        TabLayout tabs = aty.findViewById(R.id.tab_rank);
        tabs.selectTab(tabs.getTabAt(1));
        // The money list is looked up after the tab switch and has to fill to three rows on its
        // own.
        RecyclerView money = aty.findViewById(R.id.rv_rank_money);
        StandIn.await("money ranking", () -> count(money) == 3);
        assertEquals("考试小助手", rowText(aty, money, 1));
    }

    /** The money tab opened before the people ranking comes back: each ranking still fills its own list. */
    @Test
    public void rankingsKeepTheirTabWhenSwitchedEarly() {
        // Only create() runs here, so the money tab is selected before start and resume, ahead of
        // the first ranking response.
        ActivityController<RankAty> screen = Robolectric.buildActivity(RankAty.class, new Intent()).create();
        TabLayout tabs = screen.get().findViewById(R.id.tab_rank);
        tabs.selectTab(tabs.getTabAt(1));
        RankAty aty = screen.start().resume().visible().get();
        layout(aty);
        RecyclerView money = aty.findViewById(R.id.rv_rank_money);
        // Both the count and a row's name are awaited, so a money list that held the people
        // ranking would not pass.
        StandIn.await("money ranking", () -> count(money) == 3 && "考试小助手".equals(rowText(aty, money, 1)));
        RecyclerView people = aty.findViewById(R.id.rv_rank_person);
        tabs.selectTab(tabs.getTabAt(0));
        // Switching back needs no wait: the people list must already hold its three rows and must
        // not have been replaced by the money results.
        assertEquals(3, count(people));
    }

    /** The users brought in; a user who brought in nobody sees the empty view. */
    @Test
    public void usersBroughtIn() throws Exception {
        ShareUserListAty aty = start(ShareUserListAty.class, new Intent());
        RecyclerView rv = aty.findViewById(R.id.rv_share_user);
        StandIn.await("users", () -> count(rv) == 3);
        assertEquals("学员小王", rowText(aty, rv, 0));
        // Re-logging in as a user who brought nobody in changes only what the next screen reads;
        // the first screen stays as it was.
        login("13800000001", "study123");
        ShareUserListAty none = start(ShareUserListAty.class, new Intent());
        StandIn.await("empty view", () -> none.findViewById(R.id.ll_data_empty).getVisibility() == View.VISIBLE);
    }

    /** Rule: logged out, a distribution list opens the login screen. */
    @Test
    public void loggedOutOpensLogin() {
        // Removes the distributor stored by the @Before login so the screen starts logged out.
        UserCache.Companion.clearUserInfo();
        ShareLinkListAty aty = start(ShareLinkListAty.class, new Intent());
        StandIn.await("login screen", () -> {
            // Peeking at the application's queue does not consume the intent, so the check can
            // repeat until it appears, and it also sees starts made from a context other than the
            // activity.
            Intent i = shadowOf(aty.getApplication()).peekNextStartedActivity();
            return i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
        });
    }

    // ---- helpers

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before the first
        // layout.
        T aty = Robolectric.buildActivity(cls, intent).setup().get();
        layout(aty);
        return aty;
    }

    private static void layout(Activity aty) {
        View root = aty.getWindow().getDecorView();
        // Measures the decor view at exactly 1080 by 1920 so the RecyclerViews get a real size and
        // bind rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Idling the main looper runs any posted work, such as adapter updates and layout passes,
        // before the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(RecyclerView rv) {
        // Returns -1 rather than 0 without an adapter, so an await on 0 rows can't pass before the
        // list is set.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static View row(Activity aty, RecyclerView rv, int position) {
        layout(aty);
        // findViewHolderForAdapterPosition returns null for a position without a bound holder, so
        // a row outside the laid-out area makes this throw.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Activity aty, RecyclerView rv, int position) {
        return ((TextView) row(aty, rv, position).findViewById(R.id.tv_row_name)).getText().toString();
    }

    private static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    /** Logs in as the app does and keeps the user's distributor flag, as the person tab's user-info refresh does. */
    private static void login(String mobile, String password) throws Exception {
        // The JSON body is built by string concatenation, so mobile and password must contain no
        // quote characters; type "2" is sent with the password.
        Request r = new Request.Builder().url(StandIn.server().baseUrl() + "appapi/login/userLoginOrForgot")
                .post(RequestBody.create(MediaType.get("application/json"),
                        "{\"mobile\":\"" + mobile + "\",\"type\":\"2\",\"password\":\"" + password + "\"}")).build();
        // try-with-resources closes the OkHttp response and its body once the data is read.
        try (okhttp3.Response rsp = new OkHttpClient().newCall(r).execute()) {
            JsonObject data = JsonParser.parseString(rsp.body().string()).getAsJsonObject().getAsJsonObject("data");
            UserCache.Companion.saveUserInfo(new Gson().fromJson(data, LoginRsp.class));
            JsonObject info = new JsonObject();
            // The userInfo object is wrapped under "user" to match the shape that UserInfo is read
            // from, so the cached user info includes the distributor flag.
            info.add("user", data.get("userInfo"));
            UserCache.Companion.updateUserInfo(new Gson().fromJson(info, UserInfo.class));
        }
    }
}
