/*
 * Runs the personal-centre screens (person tab, settings, password reset, account clearing, WeChat
 * binding, VIP purchase, coupons, wrong questions, notes, collections, lessons, downloads,
 * agreements, update check) as a logged-in student, against the StandInServer. The server is
 * started once per class. Before each test the city is set and STUDENT logs in. Tests that change
 * an account use newUser, which logs a new phone in instead, and tests that change shared server
 * data put it back. Screens are built with start and tapped with click, and started intents are
 * caught with next. Lists are read through count, row, nested and pageList, and the expected
 * figures are often fetched first from the server through data.
 */
package solleto.com.shenzhi.solleto.person;

import static solleto.com.shenzhi.solleto.StandIn.login;
import static solleto.com.shenzhi.solleto.StandIn.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.content.JustVideoActivity;
import solleto.com.shenzhi.solleto.content.MainActivity;
import solleto.com.shenzhi.solleto.content.book.BookListActivity;
import solleto.com.shenzhi.solleto.content.classes.PlayLessonActivity;
import solleto.com.shenzhi.solleto.content.person.AboutUsActivity;
import solleto.com.shenzhi.solleto.content.person.BindOrUnbindWxAty;
import solleto.com.shenzhi.solleto.content.person.CertificateActivity;
import solleto.com.shenzhi.solleto.content.person.ClearAccountStep1Activity;
import solleto.com.shenzhi.solleto.content.person.ClearAccountStep2Activity;
import solleto.com.shenzhi.solleto.content.person.LoginActivity;
import solleto.com.shenzhi.solleto.content.person.ResetPwdActivity;
import solleto.com.shenzhi.solleto.content.person.SettingActivity;
import solleto.com.shenzhi.solleto.content.person.ShareAwardActivity;
import solleto.com.shenzhi.solleto.content.person.UseCodeActivity;
import solleto.com.shenzhi.solleto.content.person.VipCenterActivity;
import solleto.com.shenzhi.solleto.content.person.VipLessonActivity;
import solleto.com.shenzhi.solleto.content.person.coupon.CanUseCouponAty;
import solleto.com.shenzhi.solleto.content.person.coupon.UnableUseCouponAty;
import solleto.com.shenzhi.solleto.content.person.examrecord.MyExamRecordAty;
import solleto.com.shenzhi.solleto.content.person.examrecord.WrongQuestionListAty;
import solleto.com.shenzhi.solleto.content.person.examrecord.WrongRecordExamActivity;
import solleto.com.shenzhi.solleto.content.person.mycollect.MyCollectActivity;
import solleto.com.shenzhi.solleto.content.person.mydownload.AllPdfActivity;
import solleto.com.shenzhi.solleto.content.person.mylesson.LessonWatchRecordAty;
import solleto.com.shenzhi.solleto.content.person.mylesson.MyLessonActivity;
import solleto.com.shenzhi.solleto.content.person.mynote.MyNoteActivity;
import solleto.com.shenzhi.solleto.content.person.mynote.ShowQuestionsActivity;
import solleto.com.shenzhi.solleto.content.person.myresource.MyResourceAty;
import solleto.com.shenzhi.solleto.content.person.signagreement.AgreementDetailActivity;
import solleto.com.shenzhi.solleto.content.person.signagreement.AgreementListActivity;
import solleto.com.shenzhi.solleto.popupwindow.SignAgreementWindow;
import solleto.com.shenzhi.solleto.response.CityRsp;
import solleto.com.shenzhi.solleto.response.LoginRsp;
import stubserver.StandInServer;

/** The personal-centre jobs through the app's own screens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonJobsTest {
    /**
     * The seeded student account. personTab and settings expect its nickname and invite code, and
     * vipCentre checks its VIP time.
     */
    private static final String STUDENT = "13800000001";

    @BeforeClass
    public static void server() {
        StandIn.server();
    }

    @Before
    public void student() throws Exception {
        // The city chosen at first start; without it MainActivity goes to ChooseCityActivity and finishes.
        UserCache.Companion.setLastCity(new CityRsp.Area(1, "北京"));
        // Every test begins logged in as STUDENT. Tests that need a logged-out state call
        // clearUserInfo themselves.
        login(STUDENT, "study123");
    }

    @After
    public void letCallsComeBack() {
        StandIn.settle();
    }

    /** The person tab, logged out (entries go to login) and logged in (figures, entries). */
    @Test
    public void personTab() throws Exception {
        // Logged out first to see the person tab's logged-out labels and login redirect.
        UserCache.Companion.clearUserInfo();
        MainActivity main = start(MainActivity.class, new Intent());
        tab(main, R.id.rb_person);
        assertEquals("登录/注册", text(main, R.id.tv_user_name));
        click(main.findViewById(R.id.tv_my_notes));
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

        login(STUDENT, "study123");
        // A new MainActivity after logging in, so the person tab is built with the session
        // present.
        MainActivity in = start(MainActivity.class, new Intent());
        tab(in, R.id.rb_person);
        // The last-lesson row appears only after the server answers, so the test waits for it
        // before reading names.
        StandIn.await("the last lesson", () -> in.findViewById(R.id.rl_watch_history).getVisibility() == View.VISIBLE);
        assertEquals("学员小王", text(in, R.id.tv_user_name));
        assertTrue(text(in, R.id.tv_piece_name).startsWith("网课："));
        click(in.findViewById(R.id.tv_my_collect));
        assertEquals(MyCollectActivity.class.getName(), next(in).getComponent().getClassName());
        click(in.findViewById(R.id.tv_my_downloads));
        assertEquals(AllPdfActivity.class.getName(), next(in).getComponent().getClassName());
    }

    /** Settings shows the account; the nickname is edited; logging out clears the session. */
    @Test
    public void settings() throws Exception {
        SettingActivity aty = start(SettingActivity.class, new Intent());
        StandIn.await("the account", () -> STUDENT.equals(text(aty, R.id.tv_phone)));
        assertEquals("SZ0001", text(aty, R.id.tv_invite_code));
        click(aty.findViewById(R.id.rl_edit_nick));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("王同学");
        click(input.findViewById(R.id.tv_sure));
        // The toast is the sign that the server answered, so it is awaited before the stored
        // nickname is checked.
        StandIn.await("the nickname saved", () -> "修改成功，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("王同学", user(STUDENT).get("nickname").getAsString());
        // Sets the original nickname back directly on the server, because personTab expects that
        // name on the person tab.
        post("setup/updateNickname", "{\"nickname\":\"学员小王\"}");

        click(aty.findViewById(R.id.rl_about_us));
        assertEquals(AboutUsActivity.class.getName(), next(aty).getComponent().getClassName());
        // Logout is tapped last because it finishes the settings screen.
        click(aty.findViewById(R.id.tv_logout));
        StandIn.await("logged out", () -> !UserCache.Companion.isLogin());
        assertTrue(aty.isFinishing());
    }

    /** Reset the password by SMS code; two different passwords are refused before any call. */
    @Test
    public void resetPassword() throws Exception {
        // A separate account so changing the password leaves STUDENT's login intact.
        String phone = newUser("13700000011");
        ResetPwdActivity aty = start(ResetPwdActivity.class, new Intent());
        type(aty, R.id.et_number, phone);
        click(aty.findViewById(R.id.tv_sms_code));
        // The app's answer must land before the next toast, or its toast comes after that one.
        StandIn.await("the code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code the server issued for this phone, read from its state rather than from any
        // message.
        assertNotNull(StandIn.server().state().smsCode(phone));
        type(aty, R.id.et_sms_code, StandIn.server().state().smsCode(phone));
        type(aty, R.id.et_new_pwd, "secret66");
        type(aty, R.id.et_sure_pwd, "secret67");
        click(aty.findViewById(R.id.bt_confirm));
        // Checked at once without await: the mismatch is caught on the tap, and click has already
        // drained the looper.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(aty, R.id.et_sure_pwd, "secret66");
        click(aty.findViewById(R.id.bt_confirm));
        StandIn.await("reset", () -> "重置密码成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the password as sent, so it can be compared directly.
        assertEquals("secret66", user(phone).get("password").getAsString());
    }

    /** The account is cleared in two steps: the notice, then the phone's code. */
    @Test
    public void clearAccount() throws Exception {
        // A separate account, because clearing deletes it from the server.
        String phone = newUser("13700000012");
        ClearAccountStep1Activity step1 = start(ClearAccountStep1Activity.class, new Intent());
        StandIn.await("the notice", () -> text(step1, R.id.tv_show_agreement).contains("注销"));
        click(step1.findViewById(R.id.tv_sure_clear));
        Intent toStep2 = next(step1);
        assertEquals(ClearAccountStep2Activity.class.getName(), toStep2.getComponent().getClassName());

        ClearAccountStep2Activity step2 = start(ClearAccountStep2Activity.class, toStep2);
        // A seven-digit number is refused with the phone hint as a toast, before any code is
        // requested.
        type(step2, R.id.et_phone, "1370000");
        click(step2.findViewById(R.id.tv_get_code));
        assertEquals(step2.getString(R.string.hint_phone_number), ShadowToast.getTextOfLatestToast());
        type(step2, R.id.et_phone, phone);
        click(step2.findViewById(R.id.tv_get_code));
        StandIn.await("the code sent", () -> StandIn.server().state().smsCode(phone) != null);
        type(step2, R.id.et_code, StandIn.server().state().smsCode(phone));
        click(step2.findViewById(R.id.bt_confirm));
        StandIn.await("cleared", () -> "账号注销完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserCache.Companion.isLogin());
        // Clearing removes the user, so a lookup by phone returns null.
        assertEquals(null, StandIn.server().state().userByMobile(phone));
    }

    /** WeChat is bound by the auth code WeChat returns, then unbound. */
    @Test
    public void bindWeChat() throws Exception {
        // A separate account so binding and unbinding do not touch STUDENT.
        newUser("13700000013");
        BindOrUnbindWxAty aty = start(BindOrUnbindWxAty.class, new Intent());
        assertEquals("绑定微信", text(aty, R.id.tv_bind_wx));
        // Posting to this LiveEventBus key delivers the auth code C13 the screen listens for. The
        // bound state then shows a name built from that code.
        com.jeremyliao.liveeventbus.LiveEventBus.get("wechat_login_code", String.class).post("C13");
        StandIn.await("bound", () -> text(aty, R.id.tv_wx_state).contains("微信用户C13"));
        click(aty.findViewById(R.id.tv_bind_wx));
        // Unbinding asks for confirmation first.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_confirm));
        StandIn.await("unbound", () -> "绑定微信".equals(text(aty, R.id.tv_bind_wx)));
    }

    /** Plans from the server; buying goes to Alipay, which answers unpaid, so no VIP time. */
    @Test
    public void vipCentre() throws Exception {
        VipCenterActivity aty = start(VipCenterActivity.class, new Intent());
        StandIn.await("the plans", () -> "季度会员".equals(text(aty, R.id.tv_buy_name2)));
        assertEquals("未开通", text(aty, R.id.tv_time2));
        // Choose the second plan, then buy. The payment popup offers the method and the confirm
        // button.
        click(aty.findViewById(R.id.cl_buy_type2));
        click(aty.findViewById(R.id.tv_begin_buy));
        View pay = latestPopup().getContentView();
        click(pay.findViewById(R.id.ll_alipay));
        click(pay.findViewById(R.id.tv_sure_pay));
        StandIn.await("Alipay's answer", () -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        // The newest vip_orders row is the order just made: plan 12, status 0 (unpaid). The
        // student's vip_last_time stays 0.
        JsonObject order = last(StandIn.server().state().table("vip_orders"));
        assertEquals(12, order.get("plan_id").getAsInt());
        assertEquals(0, order.get("status").getAsInt());
        assertEquals(0, user(STUDENT).get("vip_last_time").getAsLong());

        click(aty.findViewById(R.id.rl_vip_lessons));
        assertEquals(VipLessonActivity.class.getName(), next(aty).getComponent().getClassName());
    }

    /** Usable coupons by type, a coupon used (to the books), the unusable list, a redeem code. */
    @Test
    public void coupons() throws Exception {
        // The expected usable and unusable coupons come from the server, so list sizes are
        // compared with live data rather than fixed counts.
        JsonArray usable = data("coupons/getCouponsList", "{\"status\":1,\"type\":0,\"page\":1,\"limit\":10}").getAsJsonObject().getAsJsonArray("list");
        int unusable = data("coupons/getCouponsList", "{\"status\":3,\"type\":0,\"page\":1,\"limit\":10}").getAsJsonObject().getAsJsonArray("list").size();
        int book = 0;
        while (usable.get(book).getAsJsonObject().getAsJsonObject("coupons_text").get("type").getAsInt() != 1) book++;
        CanUseCouponAty aty = start(CanUseCouponAty.class, new Intent());
        // Page 0 of vp_coupon1 holds every usable coupon.
        RecyclerView all = pageList(aty, R.id.vp_coupon1, R.id.rv_order, 0);
        StandIn.await("usable coupons", () -> count(all) == usable.size());
        // Using that type-1 coupon opens the book list.
        click(row(aty, all, book));
        assertEquals(BookListActivity.class.getName(), next(aty).getComponent().getClassName());
        // The title's right-hand button leads to the unusable list.
        click(aty.findViewById(R.id.tv_title_setting));
        assertEquals(UnableUseCouponAty.class.getName(), next(aty).getComponent().getClassName());

        UnableUseCouponAty unable = start(UnableUseCouponAty.class, new Intent());
        RecyclerView gone = pageList(unable, R.id.vp_coupon2, R.id.rv_order, 0);
        StandIn.await("used and expired coupons", () -> count(gone) == unusable);

        UseCodeActivity code = start(UseCodeActivity.class, new Intent());
        // An empty code is refused with a toast before any call.
        click(code.findViewById(R.id.tv_use_code));
        assertEquals("请输入兑换码~", ShadowToast.getTextOfLatestToast());
        type(code, R.id.et_code, "SZBOOK20");
        click(code.findViewById(R.id.tv_use_code));
        StandIn.await("redeemed", () -> "兑换成功~".equals(ShadowToast.getTextOfLatestToast()));
        // The same code a second time is refused, because a code can be redeemed only once.
        click(code.findViewById(R.id.tv_use_code));
        StandIn.await("refused", () -> "兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Records by type, a group's wrong questions, redone from the list, one removed. */
    @Test
    public void wrongQuestions() throws Exception {
        MyExamRecordAty aty = start(MyExamRecordAty.class, new Intent());
        RecyclerView records = aty.findViewById(R.id.rv_record);
        // Four record kinds come from the server. The first row's name is checked next.
        StandIn.await("record kinds", () -> count(records) == 4);
        assertEquals("公务员", text(aty, R.id.tv_type_name));
        // Tapping a row expands it. nested returns the inner list only once it is visible and
        // filled, hence the await.
        click(row(aty, records, 0));
        StandIn.await("special practice groups", () -> nested(aty, records, R.id.rv_sub) != null);
        RecyclerView groups = nested(aty, records, R.id.rv_sub);
        assertEquals(2, count(groups));
        // The second group expands in turn. The tap on ll_wgg in its first sub-row opens that
        // group's wrong questions with result_id 7002.
        click(row(aty, groups, 1));
        RecyclerView subs = nested(aty, groups, R.id.rv_sub);
        click(row(aty, subs, 0).findViewById(R.id.ll_wgg));
        Intent list = next(aty);
        assertEquals(WrongQuestionListAty.class.getName(), list.getComponent().getClassName());
        assertEquals(7002, list.getIntExtra("result_id", 0));

        WrongQuestionListAty wrongs = start(WrongQuestionListAty.class, list);
        RecyclerView rv = wrongs.findViewById(R.id.rv_wrong_list);
        StandIn.await("the wrong question", () -> count(rv) == 1);
        click(row(wrongs, rv, 0));
        Intent redo = next(wrongs);
        assertEquals(WrongRecordExamActivity.class.getName(), redo.getComponent().getClassName());
        // type 1 comes from the list row and is passed on to the redo screen.
        assertEquals(1, redo.getIntExtra("type", 0));

        WrongRecordExamActivity exam = start(WrongRecordExamActivity.class, redo);
        assertEquals("1/1", text(exam, R.id.tv_exam_current));
        click(exam.findViewById(R.id.tv_delete_gg));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_confirm));
        // Confirming the removal finishes the exam screen.
        StandIn.await("removed", exam::isFinishing);
        // The same query the wrong list uses (is_recall 1, type 1, result 7002, sub 1002) now
        // returns an empty array.
        assertEquals(0, data("user/getWrongInfo", "{\"is_recall\":1,\"type\":1,\"result_id\":7002,\"sub_id\":1002}").getAsJsonArray().size());
    }

    /** My notes by group; a group's questions open with the notes. */
    @Test
    public void notes() throws Exception {
        MyNoteActivity aty = start(MyNoteActivity.class, new Intent());
        RecyclerView groups = aty.findViewById(R.id.rv_question_note);
        // At least two groups, since the server may hold more notes than the test relies on.
        StandIn.await("note groups", () -> count(groups) >= 2);
        RecyclerView lessons = aty.findViewById(R.id.rv_lesson_note);
        assertTrue(count(lessons) >= 2);
        click(row(aty, groups, 0));
        RecyclerView subs = nested(aty, groups, R.id.rv_sub);
        click(row(aty, subs, 1));
        Intent show = next(aty);
        assertEquals(ShowQuestionsActivity.class.getName(), show.getComponent().getClassName());
        // The sub id travels as a String extra, not an int.
        assertEquals("1002", show.getStringExtra("sub_id"));

        ShowQuestionsActivity questions = start(ShowQuestionsActivity.class, show);
        StandIn.await("the noted questions", () -> "1/2".equals(text(questions, R.id.tv_exam_current)));
    }

    /** Collections of each kind; collected questions open by group. */
    @Test
    public void collections() throws Exception {
        // The book count comes from the server's type-4 collection, so the first page's size must
        // match it exactly.
        int books = data("user/getUserCollect", "{\"type\":4}").getAsJsonArray().size();
        MyCollectActivity aty = start(MyCollectActivity.class, new Intent());
        RecyclerView bookList = pageList(aty, R.id.vp_my_collect, R.id.rv_simple, 0);
        StandIn.await("collected books", () -> count(bookList) == books);
        RecyclerView lessonList = pageList(aty, R.id.vp_my_collect, R.id.rv_simple, 1);
        StandIn.await("collected courses", () -> count(lessonList) >= 1);
        RecyclerView quesList = pageList(aty, R.id.vp_my_collect, R.id.rv_simple, 2);
        StandIn.await("collected question groups", () -> count(quesList) >= 2);
        RecyclerView articleList = pageList(aty, R.id.vp_my_collect, R.id.rv_simple, 3);
        StandIn.await("collected articles", () -> count(articleList) >= 1);

        // The collected-question screen is opened with a hand-built intent: isFrom 2, type 1,
        // group 1001.
        Intent show = new Intent(aty, ShowQuestionsActivity.class).putExtra("isFrom", 2).putExtra("type", 1).putExtra("sub_id", "1001");
        ShowQuestionsActivity questions = start(ShowQuestionsActivity.class, show);
        StandIn.await("the collected question", () -> "1/1".equals(text(questions, R.id.tv_exam_current)));
    }

    /** My courses studying and expired; the watch history continues a lesson. */
    @Test
    public void lessons() throws Exception {
        MyLessonActivity aty = start(MyLessonActivity.class, new Intent());
        RecyclerView studying = pageList(aty, R.id.vp_my_lesson, R.id.rv_simple, 0);
        StandIn.await("courses being studied", () -> count(studying) == 2);
        RecyclerView expired = pageList(aty, R.id.vp_my_lesson, R.id.rv_simple, 1);
        StandIn.await("expired courses", () -> count(expired) == 1);

        LessonWatchRecordAty history = start(LessonWatchRecordAty.class, new Intent());
        RecyclerView rv = history.findViewById(R.id.rv_watch_record);
        StandIn.await("the history", () -> count(rv) >= 3);
        click(row(history, rv, 0));
        Intent play = next(history);
        assertEquals(PlayLessonActivity.class.getName(), play.getComponent().getClassName());
        // The first history row resumes lesson 301 at level 2.
        assertEquals(2, play.getIntExtra("level", 0));
        assertEquals(301, play.getIntExtra("classId", 0));
    }

    /** Downloaded files open (a video in the player, a PDF) and are deleted. */
    @Test
    public void downloads() throws Exception {
        // A bare activity, used only to find the app's external cache directory, where the
        // downloads screen looks for szDownload.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(host.getExternalCacheDir(), "szDownload");
        // mkdirs returns false when the folder already exists, so isDirectory accepts one left by
        // an earlier run.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        write(new File(dir, "行测讲义.pdf"));
        // The file extension decides the list: .mp4 goes to rv_mp4s and .pdf to rv_pdfs.
        write(new File(dir, "第一讲.mp4"));
        AllPdfActivity aty = start(AllPdfActivity.class, new Intent());
        RecyclerView videos = aty.findViewById(R.id.rv_mp4s);
        RecyclerView pdfs = aty.findViewById(R.id.rv_pdfs);
        StandIn.await("the files", () -> count(videos) == 1 && count(pdfs) == 1);
        // Advances the main looper's clock by 200 ms so delayed posts run before the video list is
        // checked for visibility.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        StandIn.await("the video tab", () -> videos.getVisibility() == View.VISIBLE);
        click(row(aty, videos, 0));
        Intent video = next(aty);
        assertEquals(JustVideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("video_uri").endsWith("第一讲.mp4"));

        // The delete icon asks for confirmation. Both the file removal and the emptied list are
        // checked without waiting.
        click(row(aty, videos, 0).findViewById(R.id.iv_delete_file));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_confirm));
        assertFalse(new File(dir, "第一讲.mp4").exists());
        assertEquals(0, count(videos));
    }

    /** Agreements listed, one read and signed with an uploaded signature; share link; certificate. */
    @Test
    public void agreementsAndMore() throws Exception {
        AgreementListActivity list = start(AgreementListActivity.class, new Intent());
        RecyclerView rv = list.findViewById(R.id.rv_agreement);
        StandIn.await("agreements", () -> count(rv) >= 2);
        click(row(list, rv, 0));
        Intent detail = next(list);
        assertEquals(AgreementDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The agreement's id, kept to query its server status after signing.
        int id = detail.getIntExtra("agreeId", 0);

        AgreementDetailActivity aty = start(AgreementDetailActivity.class, detail);
        // The checkbox row appears once the agreement has loaded.
        StandIn.await("the agreement", () -> aty.findViewById(R.id.ll_cb).getVisibility() == View.VISIBLE);
        click(aty.findViewById(R.id.tv_go_sign));
        // Signing before ticking the agreement is refused with a toast. The tap on tv_agreement
        // ticks it, and the next sign tap opens the signature popup.
        assertEquals(aty.getString(R.string.check_agreement), ShadowToast.getTextOfLatestToast());
        click(aty.findViewById(R.id.tv_agreement));
        click(aty.findViewById(R.id.tv_go_sign));
        // A 20×20 PNG written to the cache serves as the signature file.
        File sign = new File(aty.getCacheDir(), "sign.png");
        try (FileOutputStream out = new FileOutputStream(sign)) {
            android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The uploads count before the save. The await below waits for it to grow.
        int uploads = StandIn.server().state().table("uploads").size();
        ((SignAgreementWindow) latestPopup()).getSaveClick().invoke(sign);
        StandIn.await("the signature uploaded", () -> StandIn.server().state().table("uploads").size() > uploads);
        // Blocks for a full second before the final sign tap.
        settle();
        click(aty.findViewById(R.id.tv_go_sign));
        StandIn.await("signed", aty::isFinishing);
        // A successful sign finishes the screen with RESULT_OK, and the server then reports status
        // 5 for this agreement.
        assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());
        assertEquals(5, data("user/getAppEsignInfo", "{\"id\":" + id + "}").getAsJsonObject().get("status").getAsInt());

        ShareAwardActivity share = start(ShareAwardActivity.class, new Intent());
        // The share link shown ends with id=ON.
        assertTrue(text(share, R.id.tv_show_net).endsWith("id=ON"));
        AboutUsActivity about = start(AboutUsActivity.class, new Intent());
        click(about.findViewById(R.id.rl_company_certificate));
        assertEquals(CertificateActivity.class.getName(), next(about).getComponent().getClassName());
        MyResourceAty mine = start(MyResourceAty.class, new Intent());
        // Passes on either outcome: the empty view shown, or at least one material listed.
        StandIn.await("my materials answered", () -> mine.findViewById(R.id.ll_data_empty).getVisibility() == View.VISIBLE
                || count(mine.findViewById(R.id.rv_my_resource)) > 0);
    }

    /** Rule: the about page offers an update only when the server's version code is above 3010. */
    @Test
    public void updateCheck() throws Exception {
        StandInServer s = StandIn.server();
        AboutUsActivity same = start(AboutUsActivity.class, new Intent());
        // Waits a second so the version check has answered; otherwise GONE could mean only that no
        // answer had arrived yet.
        settle();
        assertEquals(View.GONE, same.findViewById(R.id.tv_new_version).getVisibility());
        // 3011 is above 3010, so the update badge must appear.
        s.state().setAppVersion(3011, "3.0.11");
        try {
            AboutUsActivity newer = start(AboutUsActivity.class, new Intent());
            StandIn.await("the update offered", () -> newer.findViewById(R.id.tv_new_version).getVisibility() == View.VISIBLE);
        } finally {
            // Reset in finally so a failure here cannot leave later tests seeing an update.
            s.state().setAppVersion(3010, "3.0.10");
        }
    }

    /** Rule: a logged-out tap on a login-gated entry toasts and opens the login screen. */
    @Test
    public void settingsNeedLogin() throws Exception {
        // Logged out, so the settings icon should toast and redirect instead of opening settings.
        UserCache.Companion.clearUserInfo();
        MainActivity main = start(MainActivity.class, new Intent());
        tab(main, R.id.rb_person);
        click(main.findViewById(R.id.iv_setting));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    // ---- helpers

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Built through resume, then laid out and drained so views can be found and clicked.
        T aty = Robolectric.buildActivity(cls, intent).setup().get();
        layout(aty);
        return aty;
    }

    private static Intent next(Activity aty) {
        // Polls with peek, which leaves the intent in place, and consumes it with get only once it
        // exists.
        StandIn.await("the next screen", () -> shadowOf(aty).peekNextStartedActivity() != null);
        return shadowOf(aty).getNextStartedActivity();
    }

    /**
     * Unlike OnlineJobsTest's layout, this one also drains the looper, so work posted by the
     * layout pass runs too.
     */
    private static void layout(Activity aty) {
        View root = aty.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(RecyclerView rv) {
        // Returns -1 while there is no list or adapter, so an await for a count of 0 (e.g. no
        // unusable coupons) keeps waiting until the adapter is set.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static View row(Activity aty, RecyclerView rv, int position) {
        // Lays out first, since findViewHolderForAdapterPosition finds only bound, laid-out rows;
        // otherwise it returns null and itemView throws.
        layout(aty);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list inside the first expanded row of a list. */
    private static RecyclerView nested(Activity aty, RecyclerView outer, int id) {
        layout(aty);
        // Scans only the rows currently attached, and returns the first inner list that is visible
        // and has items.
        for (int i = 0; i < outer.getChildCount(); i++) {
            RecyclerView sub = outer.getChildAt(i).findViewById(id);
            if (sub != null && sub.getVisibility() == View.VISIBLE && count(sub) > 0) return sub;
        }
        return null;
    }

    /** The list of the pager's page at [index], shown, once the pager made its fragment. */
    private static RecyclerView pageList(FragmentActivity aty, int pager, int id, int index) {
        ((androidx.viewpager2.widget.ViewPager2) aty.findViewById(pager)).setCurrentItem(index, false);
        StandIn.await("page " + index, () -> {
            // Layout runs on each poll so the pager gets the chance to create the page's fragment.
            layout(aty);
            return aty.getSupportFragmentManager().findFragmentByTag("f" + index) != null;
        });
        Fragment f = aty.getSupportFragmentManager().findFragmentByTag("f" + index);
        // requireView throws if the fragment has no view yet, so this runs only after the await.
        return f.requireView().findViewById(id);
    }

    private static PopupWindow latestPopup() {
        // The newest popup shown anywhere in the app, taken from the application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void settle() {
        // Waits at least one second of wall-clock time, relying on await to keep polling until the
        // deadline passes.
        long end = System.currentTimeMillis() + 1000;
        StandIn.await("a second", () -> System.currentTimeMillis() > end);
    }

    private static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    private static void type(Activity aty, int id, String s) {
        ((EditText) aty.findViewById(id)).setText(s);
    }

    /** A tap on a tab of MainActivity's bottom bar: a radio button, checked by the tap (it has no click listener). */
    private static void tab(Activity main, int id) {
        View rb = main.findViewById(id);
        // The tap itself checks the radio button. The assert proves the tab switched, and layout
        // then builds the tab's views.
        rb.performClick();
        assertTrue(((android.widget.RadioButton) rb).isChecked());
        layout(main);
    }

    /** A tap; the app ignores taps within 500 ms of the one before. */
    private static void click(View v) throws InterruptedException {
        // 520 ms clears the app's 500 ms tap window. performClick returns true only when a
        // listener handled the tap, and idle runs whatever it posted.
        Thread.sleep(520);
        assertNotNull(v);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Four arbitrary bytes; the downloads screen sorts files by name, not content.
            out.write(new byte[]{1, 2, 3, 4});
        }
    }

    private static JsonObject last(java.util.List<JsonObject> rows) {
        // Throws if the list is empty, so callers use it only after a row is sure to exist.
        return rows.get(rows.size() - 1);
    }

    private static JsonObject user(String mobile) {
        return StandIn.server().state().userByMobile(mobile);
    }

    /** A phone logged in by SMS code (the stand-in makes a new user of a new phone). */
    private static String newUser(String mobile) throws Exception {
        // Requests a login code for the phone, then logs in with that code taken from server
        // state.
        post("login/getMobileCode", "{\"mobile\":\"" + mobile + "\",\"type\":1}");
        JsonObject d = post("login/userLoginOrForgot", "{\"mobile\":\"" + mobile + "\",\"type\":\"1\",\"code\":\""
                + StandIn.server().state().smsCode(mobile) + "\"}").getAsJsonObject("data");
        // Saving the returned LoginRsp makes this phone the app's session, replacing STUDENT for
        // the rest of the test.
        UserCache.Companion.saveUserInfo(new Gson().fromJson(d, LoginRsp.class));
        return mobile;
    }

    private static com.google.gson.JsonElement data(String path, String json) throws Exception {
        // Returns only the response's data member, which is an object for some paths and an array
        // for others.
        return post(path, json).get("data");
    }

}
