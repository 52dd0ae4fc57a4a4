/*
 * Runs the distribution flows: the entry from the person tab, applying as a normal user or an
 * employee, the centre's figures, and withdrawals to a card or by QR code. login() posts to the
 * StandIn server with OkHttp as the app does, stores the result in UserCache, and keeps the token
 * in a field, so later direct post() calls reach the logged-in routes. Screens are started with
 * Robolectric and read through views, toasts and started intents. click() resets the app's static
 * tap time through reflection before each tap. @After settles outstanding calls, clears the
 * application and withdrawal tables, and sets user 2's is_share back to 1, so tests do not leak
 * state into each other.
 */
package solleto.com.shenzhi.solleto.fenxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.content.MainActivity;
import solleto.com.shenzhi.solleto.content.fenxiao.CheckStateAty;
import solleto.com.shenzhi.solleto.content.fenxiao.DistributionApplyAty;
import solleto.com.shenzhi.solleto.content.fenxiao.DistributionCenterAty;
import solleto.com.shenzhi.solleto.content.fenxiao.WithdrawAty;
import solleto.com.shenzhi.solleto.response.CheckStatusRsp;
import solleto.com.shenzhi.solleto.response.CityRsp;
import solleto.com.shenzhi.solleto.response.LoginRsp;
import solleto.com.shenzhi.solleto.response.UserInfo;

/**
 * Applying to join, the distribution centre and withdrawing. Seed: 13800000001 was
 * refused once (with a reason); 13900000002 is a normal distributor with 201.98 to withdraw.
 */
@RunWith(RobolectricTestRunner.class)
public class DistributionJobsTest {

    /**
     * Null means no login yet. post() then calls appapi/<route> with no header; otherwise it calls
     * appapi/shopshare/<route> with a Verify-Token header.
     */
    private String token;

    /**
     * Runs before every test, unlike the class-level setup of the exercise tests.
     */
    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void restore() {
        // Outstanding calls are let finish first, so none of them writes into the tables after
        // they are cleared.
        StandIn.settle();
        StandIn.server().state().table("share_applications").clear();
        StandIn.server().state().table("share_withdrawals").clear();
        // centreNormalAndEmployee sets user 2 to 2; this puts the flag back to 1 for the next
        // test.
        StandIn.server().state().userById(2).addProperty("is_share", 1);
    }

    /** From the app's start: the person tab's entry opens the status page or, for a distributor, the centre. */
    @Test
    public void entryFromPersonTab() throws Exception {
        // The last city is set before entry() starts MainActivity.
        UserCache.Companion.setLastCity(new CityRsp.Area(1, "北京"));
        login("13800000001", "study123");
        assertEquals(CheckStateAty.class.getName(), entry().getComponent().getClassName());
        // The second login replaces the token and the cached user, so entry() now follows the
        // distributor path.
        login("13900000002", "exam2024");
        assertEquals(DistributionCenterAty.class.getName(), entry().getComponent().getClassName());
    }

    /** The refusal with its reason, re-apply, the application goes in and the status page says checking. */
    @Test
    public void refusedReapplyAndCheck() throws Exception {
        login("13800000001", "study123");
        // Built from the server's status in the same way the person tab passes it on.
        CheckStateAty failed = start(CheckStateAty.class, statusIntent());
        assertEquals("审核失败", text(failed, R.id.tv_check_result));
        assertEquals("身份证照片不清晰，请重新提交", text(failed, R.id.tv_fail_reason));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.ll_failed_reason).getVisibility());
        click(failed, R.id.tv_re_apply);
        // The intent the re-apply tap started is handed straight to a new screen.
        DistributionApplyAty apply = start(DistributionApplyAty.class, shadowOf(failed).getNextStartedActivity());
        assertEquals("审核失败", text(apply, R.id.tv_check_state));
        ((TextView) apply.findViewById(R.id.tv_real_name)).setText("王小明");
        ((TextView) apply.findViewById(R.id.tv_card_num)).setText("11010519900307123X");
        click(apply, R.id.tv_apply_distribution);
        // The application call does not return at once, so the test waits until the started intent
        // shows up, then consumes it with getNextStartedActivity.
        StandIn.await("status page", () -> shadowOf(apply).peekNextStartedActivity() != null);
        CheckStateAty checking = start(CheckStateAty.class, shadowOf(apply).getNextStartedActivity());
        assertEquals("审核中...", text(checking, R.id.tv_check_result));
        assertTrue(text(checking, R.id.tv_check_result1).startsWith("申请成为星河学苑普通推广人"));
        assertEquals(View.GONE, checking.findViewById(R.id.ll_failed_reason).getVisibility());
        // After a successful application the server status reads 1.
        assertEquals(1, post("getShopShareStatus", "{}").getAsJsonObject("data").get("status").getAsInt());
    }

    /** Employee form: the ERP account must match; a wrong password is refused, the right one goes in. */
    @Test
    public void employeeApplication() throws Exception {
        login("13800000001", "study123");
        DistributionApplyAty apply = start(DistributionApplyAty.class, new Intent());
        TabLayout tabs = apply.findViewById(R.id.tab_distribution);
        // Tab index 1 switches to the employee form and shows its block.
        tabs.selectTab(tabs.getTabAt(1));
        assertEquals(View.VISIBLE, apply.findViewById(R.id.ll_gm_player).getVisibility());
        ((TextView) apply.findViewById(R.id.tv_real_name)).setText("王小明");
        ((TextView) apply.findViewById(R.id.tv_erp_account)).setText("E10086");
        ((TextView) apply.findViewById(R.id.tv_erp_password)).setText("wrong");
        click(apply, R.id.tv_bind_worker);
        // The refusal comes back from the server, so the toast is awaited rather than read at
        // once.
        StandIn.await("refusal", () -> "ERP账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) apply.findViewById(R.id.tv_erp_password)).setText("erp2026");
        click(apply, R.id.tv_bind_worker);
        StandIn.await("status page", () -> shadowOf(apply).peekNextStartedActivity() != null);
        JsonObject status = post("getShopShareStatus", "{}").getAsJsonObject("data");
        assertEquals(1, status.get("status").getAsInt());
        // Type 2 marks the employee application.
        assertEquals(2, status.get("type").getAsInt());
    }

    /** Checked mistake: an empty ID number is refused on the screen and nothing is sent. */
    @Test
    public void emptyFieldsRefused() throws Exception {
        login("13800000001", "study123");
        DistributionApplyAty apply = start(DistributionApplyAty.class, new Intent());
        click(apply, R.id.tv_apply_distribution);
        // Each tap shows only the first missing field, the name before the ID number.
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) apply.findViewById(R.id.tv_real_name)).setText("王小明");
        click(apply, R.id.tv_apply_distribution);
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        // Status still reads 3, which the test takes as nothing having been sent.
        assertEquals(3, post("getShopShareStatus", "{}").getAsJsonObject("data").get("status").getAsInt());
    }

    /** The centre's figures from the server, in the normal layout and, for an employee, the employee one. */
    @Test
    public void centreNormalAndEmployee() throws Exception {
        login("13900000002", "exam2024");
        DistributionCenterAty normal = start(DistributionCenterAty.class, new Intent());
        StandIn.await("figures", () -> text(normal, R.id.tv_type).equals("普通推广人"));
        assertEquals("201.98", text(normal, R.id.tv_dealed_count));
        assertEquals("3.98", text(normal, R.id.tv_no_deal_count));
        assertEquals("2个", text(normal, R.id.tv_link_count));
        assertEquals("3个", text(normal, R.id.tv_person_count));
        assertEquals(View.VISIBLE, normal.findViewById(R.id.ll_for_common).getVisibility());
        // The server now reports user 2 as 2, so a fresh centre screen loads the employee layout.
        StandIn.server().state().userById(2).addProperty("is_share", 2);
        DistributionCenterAty staff = start(DistributionCenterAty.class, new Intent());
        StandIn.await("employee figures", () -> text(staff, R.id.tv_type).equals("内部员工"));
        assertEquals("1980.00", text(staff, R.id.tv_lesson_all));
        assertEquals("79.60", text(staff, R.id.tv_book_all));
        assertEquals(View.VISIBLE, staff.findViewById(R.id.ll_for_gm).getVisibility());
        // The withdraw entry is hidden in the employee layout.
        assertEquals(View.GONE, staff.findViewById(R.id.tv_go_tixian).getVisibility());
    }

    /** A bank-card withdrawal lowers the balance at the stand-in; the next visit shows the rest. */
    @Test
    public void withdrawToBankCard() throws Exception {
        login("13900000002", "exam2024");
        WithdrawAty aty = start(WithdrawAty.class, new Intent());
        // Worked number: 201.98 − 50 = 151.98, the balance the second visit must show.
        StandIn.await("balance", () -> text(aty, R.id.tv_rest_money).equals("￥201.98"));
        fill(aty, R.id.et_user_name, "李四");
        fill(aty, R.id.et_bank_number, "6222020200112233445");
        fill(aty, R.id.et_bank_name, "工商银行");
        fill(aty, R.id.et_bank_money, "50");
        click(aty, R.id.tv_withdraw);
        // On success the screen finishes itself, which is the condition awaited here.
        StandIn.await("withdrawn", aty::isFinishing);
        WithdrawAty again = start(WithdrawAty.class, new Intent());
        StandIn.await("new balance", () -> text(again, R.id.tv_rest_money).equals("￥151.98"));
    }

    /** WeChat: the picked QR code is uploaded first, then the withdrawal is sent with its URL. */
    @Test
    public void withdrawToWechatWithQrCode() throws Exception {
        login("13900000002", "exam2024");
        WithdrawAty aty = start(WithdrawAty.class, new Intent());
        RadioGroup rg = aty.findViewById(R.id.rg_withdraw_type);
        // Selects the second withdrawal type, which needs a QR code image.
        rg.check(rg.getChildAt(1).getId());
        File png = File.createTempFile("wechat-qr", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8-by-8 PNG is enough to give the upload a real file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia picked = new LocalMedia();
        picked.setRealPath(png.getPath());
        // Calls the picker's result callback directly with the file's path, so no picker screen
        // opens.
        new WithdrawAty.ChooseMediaCallback(1, aty).onResult(new ArrayList<>(List.of(picked)));
        fill(aty, R.id.et_wechat_account, "lisi");
        fill(aty, R.id.et_wechat_money, "20");
        click(aty, R.id.tv_withdraw);
        StandIn.await("withdrawn", aty::isFinishing);
        List<JsonObject> rows = StandIn.server().state().table("share_withdrawals");
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).get("type").getAsInt());
        // The single stored withdrawal is type 2, and its QR code field holds an uploaded file
        // URL.
        assertTrue(rows.get(0).get("wechat_qrcode").getAsString().contains("/upload/"));
    }

    /** Checked mistakes: a short card number is refused on the screen, more than the balance by the stand-in. */
    @Test
    public void withdrawRefusals() throws Exception {
        login("13900000002", "exam2024");
        WithdrawAty aty = start(WithdrawAty.class, new Intent());
        fill(aty, R.id.et_user_name, "李四");
        fill(aty, R.id.et_bank_number, "62220202");
        click(aty, R.id.tv_withdraw);
        // An 8-digit card number is refused on the screen, so the toast is there right after the
        // tap.
        assertEquals("请填写正确的银行卡号", ShadowToast.getTextOfLatestToast());
        fill(aty, R.id.et_bank_number, "6222020200112233445");
        fill(aty, R.id.et_bank_name, "工商银行");
        fill(aty, R.id.et_bank_money, "500");
        click(aty, R.id.tv_withdraw);
        // 500 is more than the 201.98 balance. The server refuses it and the screen stays open.
        StandIn.await("refusal", () -> "可提现金额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!aty.isFinishing());
        RadioGroup rg = aty.findViewById(R.id.rg_withdraw_type);
        rg.check(rg.getChildAt(1).getId());
        assertEquals(View.VISIBLE, aty.findViewById(R.id.ll_wechat).getVisibility());
        fill(aty, R.id.et_wechat_account, "lisi");
        fill(aty, R.id.et_wechat_money, "20");
        click(aty, R.id.tv_withdraw);
        // With no QR code uploaded, the screen refuses before sending anything.
        assertEquals("请上传微信收款二维码", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    /** MainActivity, the person tab, a tap on the distribution entry: the screen it starts. */
    private static Intent entry() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_person).performClick();
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The tab switch and the layout post work; idling runs it before any started intents are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes one intent per call, so this empty loop drains every
        // screen the start opened. The peek below then sees only the tap's screen.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the start itself opened
        }
        click(main, R.id.rl_fenxiao_center);
        StandIn.await("the distribution screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent statusIntent() throws Exception {
        // as the person tab routes by the status it reads
        JsonObject data = post("getShopShareStatus", "{}").getAsJsonObject("data");
        // Gson maps the server's data object onto CheckStatusRsp, which travels as the statusData
        // extra.
        return new Intent().putExtra("statusData", new Gson().fromJson(data, CheckStatusRsp.class));
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T aty = Robolectric.buildActivity(cls, intent).setup().get();
        // Unlike the exercise tests' start(), there is no layout step, only an idle of the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        return aty;
    }

    /** Taps a view past the app's guard against double taps (one shared time stamp, utils/ViewClick). */
    private static void click(Activity aty, int id) throws Exception {
        // Reads the static clickLastTime that the app's tap guard compares against.
        Field last = Class.forName("solleto.com.shenzhi.solleto.utils.ViewClickKt").getDeclaredField("clickLastTime");
        last.setAccessible(true);
        // Long.MIN_VALUE / 2 is about −4.6e18, so now minus it is about 4.6e18 and stays under
        // Long.MAX_VALUE. The full Long.MIN_VALUE would overflow to a negative difference.
        last.setLong(null, Long.MIN_VALUE / 2);
        aty.findViewById(id).performClick();
    }

    private static void fill(Activity aty, int id, String s) {
        ((TextView) aty.findViewById(id)).setText(s);
    }

    private static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    private JsonObject post(String route, String json) throws Exception {
        // The route is prefixed with shopshare/ only once a token is held; login goes through the
        // bare route.
        Request.Builder b = new Request.Builder().url(StandIn.server().baseUrl() + "appapi/" + (token == null ? route : "shopshare/" + route))
                .post(RequestBody.create(MediaType.get("application/json"), json));
        if (token != null) b.header("Verify-Token", token);
        // try-with-resources closes the response after its body has been read and parsed as a JSON
        // object.
        try (okhttp3.Response rsp = new OkHttpClient().newCall(b.build()).execute()) {
            return JsonParser.parseString(rsp.body().string()).getAsJsonObject();
        }
    }

    /** Logs in as the app does and keeps the user's distributor flag, as the person tab's user-info refresh does. */
    private void login(String mobile, String password) throws Exception {
        // Cleared so this login goes to the bare route without the previous user's header.
        token = null;
        JsonObject data = post("login/userLoginOrForgot",
                "{\"mobile\":\"" + mobile + "\",\"type\":\"2\",\"password\":\"" + password + "\"}").getAsJsonObject("data");
        LoginRsp rsp = new Gson().fromJson(data, LoginRsp.class);
        UserCache.Companion.saveUserInfo(rsp);
        JsonObject info = new JsonObject();
        // The userInfo part is wrapped under a "user" key to fit the UserInfo shape before it is
        // cached.
        info.add("user", data.get("userInfo"));
        UserCache.Companion.updateUserInfo(new Gson().fromJson(info, UserInfo.class));
        // The token is read back from UserCache, so later posts use what the app itself stored.
        token = UserCache.Companion.getToken();
    }
}
