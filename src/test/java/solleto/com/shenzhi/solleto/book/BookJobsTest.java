/*
 * Drives the app's book, order, payment, address, PDF, web-page and dialog screens under
 * Robolectric, against the StandInServer that StandIn shares across the run. Each test starts
 * screens with their intent extras, taps views, and waits with StandIn.await, which runs the main
 * looper until the screens' asynchronous calls have come back. Effects are checked in two places:
 * the texts and list sizes on screen, and the rows of the server's own tables read through
 * server.state(). setUp logs the user out before every test, and the @After settle keeps one
 * test's late answers out of the next test.
 */
package solleto.com.shenzhi.solleto.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.content.MyWebActivity;
import solleto.com.shenzhi.solleto.content.PdfLocalActivity;
import solleto.com.shenzhi.solleto.content.PdfNetActivity;
import solleto.com.shenzhi.solleto.content.address.AddOrEditAddressAty;
import solleto.com.shenzhi.solleto.content.address.AddressListActivity;
import solleto.com.shenzhi.solleto.content.book.BookDetailActivity;
import solleto.com.shenzhi.solleto.content.book.BookListActivity;
import solleto.com.shenzhi.solleto.content.book.TeachingBookDetailAty;
import solleto.com.shenzhi.solleto.content.book.TeachingBookListAty;
import solleto.com.shenzhi.solleto.content.order.CreateOrderAty;
import solleto.com.shenzhi.solleto.content.order.EvaluationActivity;
import solleto.com.shenzhi.solleto.content.order.MailDetailActivity;
import solleto.com.shenzhi.solleto.content.order.OrderDetailAty;
import solleto.com.shenzhi.solleto.content.order.OrderListAty;
import solleto.com.shenzhi.solleto.content.order.PayingActivity;
import solleto.com.shenzhi.solleto.content.order.PinOrderListAty;
import solleto.com.shenzhi.solleto.content.order.SoldAfterStep1Activity;
import solleto.com.shenzhi.solleto.content.order.SoldAfterStep2Activity;
import solleto.com.shenzhi.solleto.content.person.LoginActivity;
import solleto.com.shenzhi.solleto.dialog.AddressDialog;
import solleto.com.shenzhi.solleto.dialog.AdvertisementDialog;
import solleto.com.shenzhi.solleto.dialog.ExerciseModeDialog;
import solleto.com.shenzhi.solleto.dialog.NoticeDialog;
import solleto.com.shenzhi.solleto.dialog.ShareFriendDialog;
import solleto.com.shenzhi.solleto.dialog.ShareGaugeDialog;
import solleto.com.shenzhi.solleto.dialog.SignSuccessDialog;
import solleto.com.shenzhi.solleto.pdfviewer.PDFView;
import solleto.com.shenzhi.solleto.response.AddressRsp;
import solleto.com.shenzhi.solleto.response.CateRsp;
import solleto.com.shenzhi.solleto.response.CityRsp;
import solleto.com.shenzhi.solleto.response.HomeRsp;
import solleto.com.shenzhi.solleto.response.LoginRsp;
import solleto.com.shenzhi.solleto.response.OrderRsp;
import solleto.com.shenzhi.solleto.wxapi.WXPayEntryActivity;
import stubserver.StandInServer;

/** The book jobs (books, orders, payment, addresses, PDFs, web pages, dialogs) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {
    /**
     * Every test shares this server through StandIn, so its tables carry the changes that earlier
     * tests made.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
        // Every test starts logged out; a test that needs a user logs in itself.
        UserCache.Companion.clearUserInfo();
    }

    // ---- 1. browse books

    @After
    public void letCallsComeBack() {
        StandIn.settle();
    }

    @Test
    public void browsesBooksByCategoryCityAndNameTenAPage() {
        CateRsp cate = new CateRsp();
        cate.setId(1);
        cate.setName("公务员");
        UserCache.Companion.setLastCate(cate);
        UserCache.Companion.setLastCity(area(1, "北京"));
        // setup() takes the screen through create, start and resume, so its first request is sent
        // here.
        BookListActivity a = Robolectric.buildActivity(BookListActivity.class).setup().get();
        RecyclerView books = a.findViewById(R.id.rv_books);
        // The rows come from an asynchronous call, so the count is polled while the main looper
        // runs.
        StandIn.await("first page of ten", () -> books.getAdapter().getItemCount() == 10);
        assertEquals("公务员", text(a, R.id.tv_cate));

        // Another category and city, as their pickers hand them back.
        click(a.findViewById(R.id.tv_cate));
        CateRsp other = new CateRsp();
        other.setId(2);
        other.setName("事业单位");
        // The picker that the tap started for a result is answered directly with another category,
        // as if the user had chosen it there; the list then reloads for it.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("cate", other));
        // The counts 2 and then 3 are the server's books for each category and city pair.
        StandIn.await("事业单位 books of 北京", () -> books.getAdapter().getItemCount() == 2);
        click(a.findViewById(R.id.tv_city));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("area", area(2, "广东")));
        StandIn.await("事业单位 books of 广东", () -> books.getAdapter().getItemCount() == 3);
        assertEquals("广东", text(a, R.id.tv_city));

        // Search by name in the search window.
        click(a.findViewById(R.id.tv_search_books));
        // The search box is a PopupWindow, found as the latest one the application showed.
        View search = latestPopup().getContentView();
        ((EditText) search.findViewById(R.id.et_gap_fill)).setText("综合");
        click(search.findViewById(R.id.tv_sure_fill));
        StandIn.await("the one match", () -> books.getAdapter().getItemCount() == 1);
        assertEquals("综合应用能力", text(row(books, 0), R.id.tv_book_name));
    }

    // ---- 2. book detail

    @Test
    public void bookDetailShowsTheBookAndBuysOnlyWhenLoggedIn() {
        // The detail screen reads bookId as a String.
        BookDetailActivity a = start(BookDetailActivity.class, new Intent().putExtra("bookId", "1"));
        StandIn.await("detail", () -> "行测5000题".equals(text(a, R.id.tv_book_name)));
        assertEquals("￥39.80", text(a, R.id.tv_price));
        assertEquals("3人成团", text(a, R.id.tv_group_persons));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rv_has_pin_orders)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.rv_book_recommend)).getAdapter().getItemCount());

        // No user is logged in yet, so buying leads to the login screen instead of to an order.
        click(a.findViewById(R.id.ll_single_buy));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        login("13800000001", "study123");
        // A new screen is started after login so that it loads the detail again with the user's
        // token.
        BookDetailActivity b = start(BookDetailActivity.class, new Intent().putExtra("bookId", "1"));
        StandIn.await("detail", () -> "行测5000题".equals(text(b, R.id.tv_book_name)));
        // This user's own group buy is open: the pin button invites instead.
        assertEquals("邀请好友", text(b, R.id.tv_pin_buy_or_invited));
        click(b.findViewById(R.id.iv_collect_book));
        // The collect is checked in the server's collects table, not on screen.
        StandIn.await("collected", () -> collected(1, 1));
        click(b.findViewById(R.id.ll_single_buy));
        // getNextStartedActivity takes the intent off the queue, so it is read once and kept.
        Intent order = shadowOf(b).getNextStartedActivity();
        assertEquals(CreateOrderAty.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("goodsType", 0));
        // getIntExtra gives 0 when the extra is absent or is not an Int, so these checks also
        // prove the type of the extras.
        assertEquals(1, order.getIntExtra("goodsId", 0));

        click(b.findViewById(R.id.iv_book_share));
        // The share dialog is polled for, because it is not read right after the tap.
        StandIn.await("share dialog", () -> ShadowDialog.getLatestDialog() instanceof ShareFriendDialog);
    }

    // ---- 3. teaching aids

    @Test
    public void teachingAidsListFilterAndDetail() {
        TeachingBookListAty a = start(TeachingBookListAty.class, new Intent().putExtra("route", "64"));
        RecyclerView list = a.findViewById(R.id.rv_teaching_book);
        StandIn.await("语文 paid aids", () -> list.getAdapter().getItemCount() == 6);
        click(a.findViewById(R.id.rb_grade_1));
        // Each filter reloads from the server. The counts 6, 2 and 1 are its aids for the route,
        // then for the first grade, then for the search word.
        StandIn.await("一年级", () -> list.getAdapter().getItemCount() == 2);
        ((EditText) a.findViewById(R.id.et_search)).setText("北师大");
        click(a.findViewById(R.id.iv_search));
        StandIn.await("one match", () -> list.getAdapter().getItemCount() == 1);

        click(row(list, 0));
        Intent detail = shadowOf(a).getNextStartedActivity();
        // Robolectric records the intent of the row's tap but starts nothing, so the detail screen
        // is started by hand with that same intent.
        TeachingBookDetailAty d = start(TeachingBookDetailAty.class, detail);
        StandIn.await("detail", () -> "一年级语文北师大版上册".equals(text(d, R.id.tv_book_name)));
        assertEquals(3, ((RecyclerView) d.findViewById(R.id.rv_book_content)).getAdapter().getItemCount());
    }

    // ---- 4. confirm an order and pay (unpaid)

    @Test
    public void confirmsAnOrderWithCouponAndPaysUnpaidThroughAlipayAndWeChat() {
        login("13800000001", "study123");
        // The order screen takes goodsType and goodsId as Ints; goods 3 costs 108.00.
        CreateOrderAty a = start(CreateOrderAty.class, new Intent().putExtra("goodsType", 1).putExtra("goodsId", 3));
        StandIn.await("goods", () -> "行测高分模块宝典".equals(text(a, R.id.tv_goods_name)));
        assertEquals("王小明", text(a, R.id.tv_name));
        // The seed's one book coupon, plus any another class's test (a redeemed code) gave this user in the shared stand-in.
        assertEquals("有" + bookCoupons(1, 108) + "张可用", text(a, R.id.tv_coupon_price));
        click(a.findViewById(R.id.ll_alipay));
        // Paying first creates the order on the server and opens the pay screen only when the
        // answer comes, hence the wait.
        click(a.findViewById(R.id.tv_sure_pay));
        StandIn.await("pay screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayingActivity.class.getName(), pay.getComponent().getClassName());
        int orderId = pay.getIntExtra("orderId", 0);
        // Status 1 is the unpaid state; the test checks it again after each failed payment.
        assertEquals(1, order(orderId).get("status").getAsInt());
        // in_price is the amount stored on the server: 108.00, the full price, with no coupon or
        // code taken.
        assertEquals("108.00", order(orderId).get("in_price").getAsString());

        // Alipay's stand-in answers cancelled: the failure layout, the order still unpaid.
        PayingActivity p = start(PayingActivity.class, pay);
        // The pay screen turns to Alipay on start; the failure text appears once that answer comes
        // back.
        StandIn.await("alipay failure", () -> "支付失败".equals(text(p, R.id.tv_paying)));
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll2).getVisibility());
        assertEquals(1, order(orderId).get("status").getAsInt());

        // WeChat Pay: no WeChat app here; WeChat's answer (cancelled) comes back through WXPayEntryActivity.
        PayingActivity w = start(PayingActivity.class, new Intent().putExtra("payType", 1).putExtra("orderId", orderId)
                .putExtra("payInfo", "{\"appid\":\"wx0\",\"partnerid\":\"1\",\"prepayid\":\"p\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":1,\"sign\":\"s\"}"));
        PayResp resp = new PayResp();
        resp.errCode = -2;
        // A WXPayEntryActivity is created and handed WeChat's answer, errCode -2, directly. It
        // posts the code on the event bus, where the running pay screen w listens.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
        StandIn.await("wechat failure", () -> "支付失败".equals(text(w, R.id.tv_paying)));
        // Code -2 is shown as its own toast text.
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
        assertEquals(1, order(orderId).get("status").getAsInt());
    }

    @Test
    public void orderWithoutAnAddressIsRefused() {
        login("13900000002", "exam2024");
        // Counting the orders table before and after shows that the refused order never reached
        // the server.
        int before = server.state().table("orders").size();
        CreateOrderAty a = start(CreateOrderAty.class, new Intent().putExtra("goodsType", 1).putExtra("goodsId", 2));
        StandIn.await("goods", () -> "申论100题".equals(text(a, R.id.tv_goods_name)));
        click(a.findViewById(R.id.tv_sure_pay));
        // The refusal comes without a server call, so the toast is read right after the tap.
        assertEquals("请选择收货地址~", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.state().table("orders").size());
    }

    @Test
    public void recommendCodeTakesTheDistributorsDiscount() {
        login("13800000001", "study123");
        CreateOrderAty a = start(CreateOrderAty.class, new Intent().putExtra("goodsType", 1).putExtra("goodsId", 3));
        StandIn.await("goods", () -> "108.00".equals(text(a, R.id.tv_price)));
        click(a.findViewById(R.id.rl_recommend_code));
        Dialog input = ShadowDialog.getLatestDialog();
        // Confirming an empty code is refused with a toast, without a call.
        click(input.findViewById(R.id.tv_sure));
        assertEquals("请输入推荐码", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_input)).setText("SZ0002");
        click(input.findViewById(R.id.tv_sure));
        // Code SZ0002 takes 5.00 off: 108.00 becomes 103.00, and the code line shows the 5.00 as a
        // minus.
        StandIn.await("discount", () -> "103.00".equals(text(a, R.id.tv_price)));
        assertEquals("-￥5.00", text(a, R.id.tv_code_price));
    }

    // ---- 5. orders

    @Test
    public void orderListDetailReceiptLogisticsAndEvaluation() {
        login("13800000001", "study123");
        OrderListAty list = Robolectric.buildActivity(OrderListAty.class).setup().get();
        // The order list has six status tabs; tab 0 is read as all orders.
        assertEquals(6, ((TabLayout) list.findViewById(R.id.tabs_order)).getTabCount());
        RecyclerView all = orderList(list, 0);
        // The first page holds at most ten orders: a user with 13 orders shows 10 rows, and one
        // with 4 orders shows 4. The count is read from the server's table, so it includes orders
        // that other tests made.
        StandIn.await("all orders", () -> all.getAdapter().getItemCount() == Math.min(10, ordersOf(1)));

        // Order 2 is shipped: logistics and confirm receipt.
        OrderDetailAty d = start(OrderDetailAty.class, new Intent().putExtra("orderId", "2"));
        StandIn.await("detail", () -> "待收货".equals(text(d, R.id.tv_order_state)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_check_mails).getVisibility());
        click(d.findViewById(R.id.tv_check_mails));
        // The logistics screen is started from the intent that the detail screen queued.
        MailDetailActivity mail = start(MailDetailActivity.class, shadowOf(d).getNextStartedActivity());
        assertEquals("运输中", text(mail, R.id.tv_mail_status));
        assertEquals(2, ((RecyclerView) mail.findViewById(R.id.rv_mail_msg)).getAdapter().getItemCount());
        click(d.findViewById(R.id.tv_sure_got));
        // Confirming receipt moves order 2 to status 4, after which the evaluate button appears;
        // evaluating moves the order to 5.
        StandIn.await("received", () -> order(2).get("status").getAsInt() == 4);
        StandIn.await("evaluate offered", () -> d.findViewById(R.id.tv_evaluate).getVisibility() == View.VISIBLE);

        EvaluationActivity e = start(EvaluationActivity.class, new Intent().putExtra("orderId", 2));
        click(e.findViewById(R.id.tv_sure_submit));
        // An empty evaluation is refused with a toast before any call.
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((EditText) e.findViewById(R.id.et_in_content)).setText("印刷清晰，发货快");
        click(e.findViewById(R.id.tv_sure_submit));
        StandIn.await("evaluated", () -> order(2).get("status").getAsInt() == 5);
    }

    @Test
    public void cancelAnUnpaidOrderAndRequestAndWithdrawARefund() throws Exception {
        login("13800000001", "study123");
        // A fresh unpaid order for goods 6 is made through the API, so cancelling it leaves the
        // seeded orders as they were. Its id is read from data.order.id.
        int id = post("appapi/order/userOrderSet", "{\"id\":6,\"shop_type\":1,\"address_id\":1,\"buy_type\":1,\"pay_type\":2}")
                .getAsJsonObject("data").getAsJsonObject("order").get("id").getAsInt();
        OrderDetailAty d = start(OrderDetailAty.class, new Intent().putExtra("orderId", String.valueOf(id)));
        StandIn.await("unpaid", () -> "待支付".equals(text(d, R.id.tv_order_state)));
        click(d.findViewById(R.id.tv_cancel_order));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_confirm));
        // The test expects status 13 for a cancelled order.
        StandIn.await("cancelled", () -> order(id).get("status").getAsInt() == 13);

        // Order 1 waits to be shipped: refund only (step 1, then step 2 with a reason).
        OrderRsp paid = new OrderRsp();
        paid.setId(1);
        // The first refund step needs only the order's id, handed over as a whole OrderRsp under
        // orderModel.
        SoldAfterStep1Activity s1 = start(SoldAfterStep1Activity.class, new Intent().putExtra("orderModel", paid));
        click(s1.findViewById(R.id.rl_only_money));
        Intent step2 = shadowOf(s1).getNextStartedActivity();
        // Refund only is type 1.
        assertEquals(1, step2.getIntExtra("type", 0));
        SoldAfterStep2Activity s2 = start(SoldAfterStep2Activity.class, step2);
        click(s2.findViewById(R.id.tv_sure_submit));
        // Submitting with no reason is refused before anything is sent.
        assertEquals("请选择退款原因~", ShadowToast.getTextOfLatestToast());
        click(s2.findViewById(R.id.tv_refund_reason));
        StandIn.await("reasons", () -> latestPopup() != null && latestPopup().isShowing());
        // The reasons list sits in a PopupWindow; tapping its first row fills the reason field.
        click(row(latestPopup().getContentView().findViewById(R.id.rv_reasons), 0));
        assertEquals("不想要了", text(s2, R.id.tv_refund_reason));
        click(s2.findViewById(R.id.tv_sure_submit));
        // Asking for the refund moves order 1 to status 7; withdrawing it below brings it back to
        // 2.
        StandIn.await("refunding", () -> order(1).get("status").getAsInt() == 7);

        OrderDetailAty r = start(OrderDetailAty.class, new Intent().putExtra("orderId", "1"));
        StandIn.await("refunding", () -> r.findViewById(R.id.tv_cancel_after).getVisibility() == View.VISIBLE);
        click(r.findViewById(R.id.tv_cancel_after));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_confirm));
        StandIn.await("back to be shipped", () -> order(1).get("status").getAsInt() == 2);
    }

    @Test
    public void groupBuyOrdersByState() {
        login("13800000001", "study123");
        PinOrderListAty a = Robolectric.buildActivity(PinOrderListAty.class).setup().get();
        assertEquals(3, ((TabLayout) a.findViewById(R.id.tabs_order)).getTabCount());
        // The fragment whose status argument is 2 holds the open group buys; its one row offers to
        // cancel the group buy.
        RecyclerView open = orderList(a, 2);
        StandIn.await("open group buys", () -> open.getAdapter().getItemCount() == 1);
        assertEquals("行测5000题", text(row(open, 0), R.id.tv_goods_name));
        assertEquals(View.VISIBLE, row(open, 0).findViewById(R.id.tv_cancel_pin).getVisibility());
    }

    // ---- 6. addresses

    @Test
    public void addressesAddEditDeleteAndPickForAnOrder() {
        login("13900000002", "exam2024");
        AddOrEditAddressAty add = Robolectric.buildActivity(AddOrEditAddressAty.class).setup().get();
        // Save checks the fields in order, name and then phone, so each toast names the first
        // empty field.
        click(add.findViewById(R.id.tv_save_address));
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("李同学");
        click(add.findViewById(R.id.tv_save_address));
        assertEquals("请输入收货人电话", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000002");
        ((EditText) add.findViewById(R.id.et_detail_address)).setText("文化路1号");
        // Province, city and area through the area dialog.
        click(add.findViewById(R.id.rl_choose_area));
        StandIn.await("area dialog", () -> ShadowDialog.getLatestDialog() instanceof AddressDialog);
        Dialog areas = ShadowDialog.getLatestDialog();
        // Each level's list loads only after the previous pick, so await retries each name until
        // it shows and has been tapped.
        for (String name : new String[]{"河南省", "郑州市", "金水区"}) {
            StandIn.await(name, () -> pick(areas.findViewById(R.id.dialog_select), name));
        }
        // The three picks are joined into one area text.
        assertEquals("河南省郑州市金水区", text(add, R.id.tv_show_area));
        click(add.findViewById(R.id.tv_save_address));
        // The new address is checked in the server's table for user 2.
        StandIn.await("added", () -> addresses(2).size() == 1);
        assertEquals("河南省郑州市金水区", addresses(2).get(0).get("area_text").getAsString());

        // With fromOrder true, tapping a row returns the address to the caller and closes the
        // list.
        AddressListActivity list = start(AddressListActivity.class, new Intent().putExtra("fromOrder", true));
        RecyclerView rv = list.findViewById(R.id.rv_address);
        StandIn.await("list", () -> rv.getAdapter().getItemCount() == 1);
        click(row(rv, 0).findViewById(R.id.tv_edit));
        AddOrEditAddressAty edit = start(AddOrEditAddressAty.class, shadowOf(list).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.et_name)).setText("李老师");
        click(edit.findViewById(R.id.tv_save_address));
        StandIn.await("edited", () -> "李老师".equals(addresses(2).get(0).get("name").getAsString()));

        // Coming back from the edit reloads the list, so the row is polled until it shows the new
        // name.
        StandIn.await("list reloaded", () -> "李老师".equals(text(row(rv, 0), R.id.tv_name)));
        click(row(rv, 0));
        // The picked address comes back as a Serializable extra named address.
        AddressRsp picked = (AddressRsp) shadowOf(list).getResultIntent().getSerializableExtra("address");
        assertEquals("李老师", picked.getName());
        assertTrue(list.isFinishing());

        // Started without fromOrder, the list is for managing, and a row's delete button removes
        // the address on the server.
        AddressListActivity manage = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        RecyclerView rv2 = manage.findViewById(R.id.rv_address);
        StandIn.await("list", () -> rv2.getAdapter().getItemCount() == 1);
        click(row(rv2, 0).findViewById(R.id.tv_delete));
        StandIn.await("deleted", () -> addresses(2).isEmpty());
    }

    // ---- 7. PDFs

    @Test
    public void opensADownloadedPdfAndTurnsPages() throws Exception {
        // A three-page PDF, written into the cache folder by the pdf helper.
        File pdf = pdf("three.pdf", 3);
        PdfLocalActivity a = start(PdfLocalActivity.class, new Intent()
                .putExtra("pdf_uri", Uri.fromFile(pdf).toString()).putExtra("file_path", pdf.getPath()));
        PDFView view = a.findViewById(R.id.pdf_view);
        StandIn.await("pages", () -> view.getPageCount() == 3);
        // Dragging up a page's height turns to the next page.
        drag(view, 500);
        // The 500-pixel drag moves from page 0 to page 1; jumpTo then goes straight to page 2.
        assertEquals(1, view.getCurrentPage());
        view.jumpTo(2);
        assertEquals(2, view.getCurrentPage());
        click(a.findViewById(R.id.tv_share_pdf));
        // No WeChat app is installed here, so sharing only shows the tip toast.
        assertEquals(a.getString(R.string.wechat_uninstall_tip), ShadowToast.getTextOfLatestToast());

        // This file is not a PDF: the viewer reports a load error and has no pages.
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.pdf");
        try (OutputStream out = new FileOutputStream(bad)) {
            out.write("not a pdf".getBytes(StandardCharsets.UTF_8));
        }
        PdfLocalActivity b = start(PdfLocalActivity.class, new Intent().putExtra("pdf_uri", Uri.fromFile(bad).toString()));
        PDFView badView = b.findViewById(R.id.pdf_view);
        StandIn.await("load error", () -> badView.getLoadError() != null);
        assertEquals(0, badView.getPageCount());
    }

    @Test
    public void opensAPdfFromTheNetInTheViewerPage() {
        // The space in the URL checks that the link is passed on encoded.
        String url = "https://m.example/files/a b.pdf";
        PdfNetActivity a = start(PdfNetActivity.class, new Intent().putExtra("url", url));
        // The file is shown by a page bundled in the app's assets. It gets the URL, encoded by
        // Uri.encode, as its url parameter, and a fixed name of 123.
        assertEquals("file:///android_asset/readPdf/index/index.html?url=" + Uri.encode(url) + "&name=123",
                shadowOf((android.webkit.WebView) a.findViewById(R.id.pdf_web)).getLastLoadedUrl());
    }

    // ---- 8. web page

    @Test
    public void webPageOfAnAgreementOrALink() {
        // The name user selects the user agreement, whose address is the screen's own constant.
        MyWebActivity agreement = start(MyWebActivity.class, new Intent().putExtra("name", "user"));
        assertEquals(MyWebActivity.Companion.getUSER_AGREE_URL(),
                shadowOf((android.webkit.WebView) agreement.findViewById(R.id.my_web)).getLastLoadedUrl());
        // Any other name is loaded as the URL itself.
        MyWebActivity link = start(MyWebActivity.class, new Intent()
                .putExtra("name", "https://m.example/news/1.html").putExtra("title", "备考资讯"));
        assertEquals("https://m.example/news/1.html",
                shadowOf((android.webkit.WebView) link.findViewById(R.id.my_web)).getLastLoadedUrl());
        link.onBackPressed();
        assertTrue(link.isFinishing());
    }

    // ---- 9. dialogs of other screens

    @Test
    public void dialogsOfOtherScreens() {
        // A bare FragmentActivity hosts the dialogs, which are built here directly instead of
        // through their screens.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // HomeItemFragment's practice setting: 45 questions, recite mode, kept on confirm.
        ExerciseModeDialog mode = new ExerciseModeDialog(host);
        mode.show();
        click(mode.findViewById(R.id.tv_45));
        click(mode.findViewById(R.id.rb_beiti));
        click(mode.findViewById(R.id.bt_sure));
        // The choices land in UserCache as 45 questions and mode 1.
        assertEquals(45, UserCache.Companion.getExamQuesNum());
        assertEquals(1, UserCache.Companion.getExamMode());
        assertFalse(mode.isShowing());

        // MockDetailActivity's sign-up, VipCenterActivity's purchase.
        SignSuccessDialog signed = new SignSuccessDialog(host, 12, false);
        signed.show();
        assertTrue(text(signed, R.id.tv_signed_count).contains("12"));
        click(signed.findViewById(R.id.tv_know));
        assertFalse(signed.isShowing());

        // ClassesDetailAty's refund notice.
        NoticeDialog notice = new NoticeDialog(host).setToptitle("退款须知").setContent("<p>开课前可退</p>");
        notice.show();
        assertEquals("退款须知", text(notice, R.id.tv_title));

        // GaugeMockResultAty's score picture: a platform tap reaches the host.
        SHARE_MEDIA[] shared = new SHARE_MEDIA[1];
        ShareGaugeDialog gauge = new ShareGaugeDialog(host, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888),
                (dialog, type) -> shared[0] = type);
        gauge.show();
        click(gauge.findViewById(R.id.ll_circle_share));
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared[0]);

        // MainActivity's advertisement: closed by its close mark.
        HomeRsp.Banner banner = new HomeRsp.Banner();
        banner.setIcon("");
        // The callback is a Kotlin function type, so from Java it has to return Unit.INSTANCE.
        AdvertisementDialog ad = new AdvertisementDialog(host, host, java.util.Collections.singletonList(banner), b -> kotlin.Unit.INSTANCE);
        ad.show();
        click(ad.findViewById(R.id.iv_close_advertise));
        assertFalse(ad.isShowing());
    }

    // ---- helpers

    /** The order list of the fragment of that status in the pager. */
    private static RecyclerView orderList(FragmentActivity a, int status) {
        // A one-element array, so that the lambda can store the fragment it finds.
        Fragment[] found = new Fragment[1];
        // The pager makes its fragments after the screen starts, so the search repeats until a
        // fragment with that status argument has a view. If several match, the last one found is
        // used.
        StandIn.await("fragment " + status, () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f.getArguments() != null && f.getArguments().getInt("status") == status && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return found[0].requireView().findViewById(R.id.rv_order);
    }

    private int ordersOf(int userId) {
        int n = 0;
        // Counts every order of the user in the server's table, including orders made by other
        // tests.
        for (JsonObject o : server.state().table("orders")) if (o.get("user_id").getAsInt() == userId) n++;
        return n;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The time of this class's last tap. It is static, so it carries over from test to test.
     */
    private static long lastClick;

    /** Taps a view; the app drops a tap within 500 ms of the one before (utils/ViewClick.kt). */
    private static void click(View v) {
        // Waits until 520 ms have passed since the last tap, 20 ms more than the app's 500 ms. A
        // tap at 1000 followed by one asked for at 1200 sleeps 320 ms and taps at 1520.
        long wait = lastClick + 520 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        lastClick = System.currentTimeMillis();
        // Unlike StandIn.click, this does not check what performClick returns.
        v.performClick();
    }

    /** Drags the content up by that many pixels, as a finger would. */
    private static void drag(View v, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // The finger starts centred across the view, 10 pixels above its bottom edge.
        float y = v.getHeight() - 10f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth each, 10 ms apart: for dy 500 the finger goes up 50, 100 and so on
        // to 500 pixels, and then lifts at 500 ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    private static String text(Activity a, int id) {
        // String.valueOf turns the CharSequence, spans and all, into a plain String for equals.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private static String text(Dialog d, int id) {
        return String.valueOf(((TextView) d.findViewById(id)).getText());
    }

    private static String text(View v, int id) {
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }

    /** The row at the position, bound by the list's own adapter (no layout pass needed). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(View list, int position) {
        RecyclerView rv = (RecyclerView) list;
        RecyclerView.Adapter adapter = rv.getAdapter();
        // The holder is created and bound directly, so the row exists without a layout pass. It is
        // not attached to the list, but it carries the adapter's own click listeners.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Clicks the area of that name in the area selector's list, once it is shown. */
    private static boolean pick(View selector, String name) {
        RecyclerView list = null;
        // The selector's list is its RecyclerView child; if there are several, the last one is
        // used.
        for (int i = 0; i < ((ViewGroup) selector).getChildCount(); i++) {
            if (((ViewGroup) selector).getChildAt(i) instanceof RecyclerView) list = (RecyclerView) ((ViewGroup) selector).getChildAt(i);
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Each row is taken as a TextView and matched on its whole text.
            if (name.equals(((TextView) row).getText().toString())) {
                click(row);
                return true;
            }
        }
        // false makes await try again, once the level has had time to load.
        return false;
    }

    private static PopupWindow latestPopup() {
        // The latest PopupWindow shown by any screen of the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static CityRsp.Area area(int id, String name) {
        // Builds the area as the city picker hands it back, with an id and a short name.
        CityRsp.Area area = new CityRsp.Area();
        area.setId(id);
        area.setShortname(name);
        return area;
    }

    private void login(String mobile, String password) {
        // Password login is type 2. The path includes appapi/ because post adds the path to the
        // base URL unchanged.
        JsonObject rsp = post("appapi/login/userLoginOrForgot",
                "{\"mobile\":\"" + mobile + "\",\"type\":\"2\",\"password\":\"" + password + "\"}");
        // The session is saved the same way the app saves it, so screens started afterwards send
        // its token.
        UserCache.Companion.saveUserInfo(new Gson().fromJson(rsp.get("data"), LoginRsp.class));
    }

    /** Calls the stand-in as the app would, with the logged-in user's token. */
    private JsonObject post(String path, String body) {
        // Any failure, including an error status that makes getInputStream throw, becomes an
        // AssertionError, so the test stops there.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // The token header is sent only when a user is logged in, as the app does.
            if (UserCache.Companion.isLogin()) c.setRequestProperty("Verify-Token", UserCache.Companion.getToken());
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JsonObject order(int id) {
        // Returns null when no order has that id.
        for (JsonObject o : server.state().table("orders")) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    /** The user's unused, unexpired book coupons whose threshold this price reaches; the seed gives user 1 one. */
    private long bookCoupons(int userId, int price) {
        // Counts coupons that are unused, of book type 1, with a threshold at or under the price
        // and an end time still ahead; term_time is in seconds. At price 108, a coupon that needs
        // 100 counts and one that needs 200 does not.
        return server.state().table("coupons").stream()
                .filter(c -> c.get("user_id").getAsInt() == userId && c.get("used").getAsInt() == 0)
                .map(c -> c.getAsJsonObject("coupons_text"))
                .filter(t -> t.get("type").getAsInt() == 1 && t.get("full_price").getAsInt() <= price
                        && t.get("term_time").getAsLong() > System.currentTimeMillis() / 1000).count();
    }

    private List<JsonObject> addresses(int userId) {
        // Copies the table into a new list first, so removeIf leaves the server's own list alone.
        List<JsonObject> all = new java.util.ArrayList<>(server.state().table("addresses"));
        all.removeIf(a -> a.get("user_id").getAsInt() != userId);
        return all;
    }

    private boolean collected(int userId, int bookId) {
        for (JsonObject c : server.state().table("collects")) {
            // A collect of type 4 is the one that the book's collect button makes.
            if (c.get("user_id").getAsInt() == userId && c.get("list_id").getAsInt() == bookId && c.get("type").getAsInt() == 4) return true;
        }
        return false;
    }

    /** A small PDF with the given number of A4 pages. */
    private static File pdf(String name, int pages) throws Exception {
        // Object 1 is the catalog, 2 is the page tree and 3 onward are the pages; for three pages
        // the tree lists 3 0 R 4 0 R 5 0 R.
        StringBuilder sb = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(3 + i).append(" 0 R ");
        sb.append("2 0 obj << /Type /Pages /Kids [").append(kids).append("] /Count ").append(pages).append(" >> endobj\n");
        for (int i = 0; i < pages; i++) {
            // Each page is 595 by 842 points, the A4 size, with no content.
            sb.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n");
        }
        sb.append("trailer << /Root 1 0 R >>\n%%EOF\n");
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(f)) {
            // ISO-8859-1 writes each character as one byte.
            out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        return f;
    }
}
