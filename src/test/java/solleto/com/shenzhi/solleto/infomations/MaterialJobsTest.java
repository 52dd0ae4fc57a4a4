/*
 * Drives the electronic-materials screens under Robolectric against StandIn's server: the filtered
 * list reached from the person tab, and the detail page for free, paid and bought materials. setUp
 * clears the cached user and saves city 2 "广东" and category 1 "公务员", which the list starts from.
 * The login helper posts a mobile number and password straight to the server's login endpoint and
 * saves the returned data in UserCache. detail builds ResourceDetailAty for an id and waits until
 * it has loaded, and row lays out the whole window before taking a row view. Tests assert on
 * started intents, toasts, clipboard text and the server's tables.
 */
package solleto.com.shenzhi.solleto.infomations;

import static solleto.com.shenzhi.solleto.StandIn.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import solleto.com.shenzhi.solleto.content.MainActivity;
import solleto.com.shenzhi.solleto.content.infomations.ElectronicMaterialActivity;
import solleto.com.shenzhi.solleto.content.infomations.ResourceDetailAty;
import solleto.com.shenzhi.solleto.content.order.CreateOrderAty;
import solleto.com.shenzhi.solleto.content.order.PayingActivity;
import solleto.com.shenzhi.solleto.response.CateRsp;
import solleto.com.shenzhi.solleto.response.CityRsp;
import solleto.com.shenzhi.solleto.response.LoginRsp;
import stubserver.StandInServer;

/** Electronic materials with category, city and name filters, and a material's detail (seed/infomations.json). */
@RunWith(RobolectricTestRunner.class)
public class MaterialJobsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
        // Drops any user left by an earlier test, so addFreeMaterial starts as a guest.
        UserCache.Companion.clearUserInfo();
        UserCache.Companion.setLastCity(new CityRsp.Area(2, "广东"));
        UserCache.Companion.setLastCate(new CateRsp(1, "公务员", 1, 0, false));
    }

    @After
    public void letCallsComeBack() {
        StandIn.settle();
    }

    /** From the person tab: the list of the saved city and category, then another category, a name and another city; a row opens its detail. */
    @Test
    public void materialsFiltered() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // The person tab's resource entry gets its listener only once the tab has loaded, which is
        // awaited before clicking.
        main.findViewById(R.id.rb_person).performClick();
        StandIn.await("person tab", () -> main.findViewById(R.id.ll_resource) != null && main.findViewById(R.id.ll_resource).hasOnClickListeners());
        click(main.findViewById(R.id.ll_resource));
        // The materials screen starts asynchronously after the tap, so the start is peeked until
        // present and then popped.
        StandIn.await("materials screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals(ElectronicMaterialActivity.class.getName(), route.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(ElectronicMaterialActivity.class, route).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_infos);
        // The saved city and category match four materials, and the show-all control is visible.
        StandIn.await("materials", () -> count(rv) == 4);
        assertEquals("公务员", text(a, R.id.tv_cate));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_show_all).getVisibility());

        // The category picker is started with isFromOther true; its result is handed back by hand
        // as category 2 "事业单位", which matches two materials.
        click(a.findViewById(R.id.tv_cate));
        Intent cate = shadowOf(a).getNextStartedActivity();
        assertTrue(cate.getBooleanExtra("isFromOther", false));
        shadowOf(a).receiveResult(cate, Activity.RESULT_OK, new Intent().putExtra("cate", new CateRsp(2, "事业单位", 1, 0, false)));
        StandIn.await("category 2", () -> count(rv) == 2);

        click(a.findViewById(R.id.tv_search_infos));
        // The name search opens a PopupWindow; entering "公基" and confirming leaves one match,
        // whose row opens ResourceDetailAty with id "5".
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) w.getContentView().findViewById(R.id.et_gap_fill)).setText("公基");
        click(w.getContentView().findViewById(R.id.tv_sure_fill));
        StandIn.await("name", () -> count(rv) == 1);
        assertEquals("公基", text(a, R.id.tv_filter_name));
        click(row(a, rv, 0));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ResourceDetailAty.class.getName(), open.getComponent().getClassName());
        assertEquals("5", open.getStringExtra("id"));

        // The city picker is started with justChangeCity true; area 3 "河南" matches nothing, so the
        // empty view shows and the list has 0 rows.
        click(a.findViewById(R.id.tv_city));
        Intent city = shadowOf(a).getNextStartedActivity();
        assertTrue(city.getBooleanExtra("justChangeCity", false));
        shadowOf(a).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("area", new CityRsp.Area(3, "河南")));
        StandIn.await("no match", () -> a.findViewById(R.id.ll_data_empty).getVisibility() == View.VISIBLE);
        assertEquals("河南", text(a, R.id.tv_city));
        assertEquals(0, count(rv));
    }

    /** A free material: a guest is sent to log in; logged in, adding it makes it the user's ("已添加"). */
    @Test
    public void addFreeMaterial() {
        // Material 4 is free; as a guest its add button starts LoginActivity.
        Activity guest = detail("4");
        assertEquals("免费", text(guest, R.id.tv_resource_price));
        click(guest.findViewById(R.id.tv_info_add));
        StandIn.await("login asked", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().endsWith("LoginActivity");
        });
        login();
        // The id of the seeded user 13800000001, used below to find the user's my_electrons row.
        int uid = server.state().userByMobile("13800000001").get("id").getAsInt();
        Activity a = detail("4");
        // Material 4 is opened again after login, so the page is built with the user's token.
        assertEquals("添加资料", text(a, R.id.tv_info_add));
        click(a.findViewById(R.id.tv_info_add));
        // Adding turns the button into "已添加" and disables it, and the server holds a my_electrons
        // row for this user and id 4.
        StandIn.await("added", () -> "已添加".equals(text(a, R.id.tv_info_add)));
        assertFalse(a.findViewById(R.id.tv_info_add).isEnabled());
        boolean mine = false;
        for (JsonObject r : server.state().table("my_electrons")) mine |= r.get("user_id").getAsInt() == uid && r.get("id").getAsInt() == 4;
        assertTrue(mine);
    }

    /** A paid material not bought: no download, buy opens the order for goods type 11, share copies its link; a bought one shows "已购买"; another is ordered, unpaid. */
    @Test
    public void paidMaterialBuyShareAndOwned() {
        login();
        // Material 3 is paid and not bought: the buy bar shows 19.90 and two files, and tapping a
        // file toasts "请先购买此系统课" instead of downloading.
        Activity a = detail("3");
        assertEquals(View.VISIBLE, a.findViewById(R.id.cl_go_buy).getVisibility());
        assertEquals("19.90", text(a, R.id.tv_price));
        RecyclerView files = a.findViewById(R.id.rv_msgs);
        assertEquals(2, count(files));
        click(row(a, files, 0));
        assertEquals("请先购买此系统课", ShadowToast.getTextOfLatestToast());
        // Buy starts CreateOrderAty with goodsType 11 and goodsId 3.
        click(a.findViewById(R.id.cl_go_buy));
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertTrue(buy.getComponent().getClassName().endsWith("CreateOrderAty"));
        assertEquals(11, buy.getIntExtra("goodsType", 0));
        assertEquals(3, buy.getIntExtra("goodsId", 0));
        click(a.findViewById(R.id.iv_title_setting));
        // The share dialog is awaited before copying; the copied link must start with the type-11,
        // id-3 detail URL.
        StandIn.await("share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy_link) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy_link));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://m.shop.example/shop/detail/type/11/id/3.html"));

        // Material 2 is already bought: its button reads "已购买" and the buy bar is INVISIBLE.
        Activity owned = detail("2");
        assertEquals("已购买", text(owned, R.id.tv_info_add));
        assertEquals(View.INVISIBLE, owned.findViewById(R.id.cl_go_buy).getVisibility());

        // Another paid material is ordered as goods type 11 too; Alipay's stand-in leaves the order unpaid.
        Activity other = detail("6");
        click(other.findViewById(R.id.cl_go_buy));
        CreateOrderAty order = Robolectric.buildActivity(CreateOrderAty.class, shadowOf(other).getNextStartedActivity()).setup().get();
        StandIn.await("the goods", () -> "北京市考申论热点".equals(text(order, R.id.tv_goods_name)));
        // Paying material 6 with ll_alipay selected leads to PayingActivity showing "支付失败", and
        // the order row with the intent's orderId keeps status 1.
        click(order.findViewById(R.id.ll_alipay));
        click(order.findViewById(R.id.tv_sure_pay));
        StandIn.await("pay screen", () -> shadowOf(order).peekNextStartedActivity() != null);
        Intent pay = shadowOf(order).getNextStartedActivity();
        Activity paying = Robolectric.buildActivity(PayingActivity.class, pay).setup().get();
        StandIn.await("unpaid", () -> "支付失败".equals(text(paying, R.id.tv_paying)));
        assertEquals(1, server.state().table("orders").stream().filter(o -> o.get("id").getAsInt() == pay.getIntExtra("orderId", 0))
                .findFirst().get().get("status").getAsInt());
    }

    // ---- helpers

    private static Activity detail(String id) {
        Activity a = Robolectric.buildActivity(ResourceDetailAty.class, new Intent().putExtra("id", id)).setup().get();
        // An empty name means the detail has not loaded yet.
        StandIn.await("material " + id, () -> !text(a, R.id.tv_resource_name).isEmpty());
        return a;
    }

    private JsonObject login() {
        try {
            // POSTs a JSON body with mobile 13800000001, type "2" and a password, then reads the
            // response's data object as a LoginRsp; any failure becomes an AssertionError.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "appapi/login/userLoginOrForgot").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write("{\"mobile\":\"13800000001\",\"type\":\"2\",\"password\":\"study123\"}".getBytes(StandardCharsets.UTF_8));
            JsonObject data = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data");
            UserCache.Companion.saveUserInfo(new Gson().fromJson(data, LoginRsp.class));
            return data;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int count(RecyclerView rv) {
        // No adapter yet counts as 0, so polling can begin before the list is filled.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static View row(Activity a, RecyclerView rv, int position) {
        View root = a.getWindow().getDecorView();
        // The whole window is laid out at 1080 by 1920 so the list binds its rows; a position
        // outside the laid-out rows has no holder.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
