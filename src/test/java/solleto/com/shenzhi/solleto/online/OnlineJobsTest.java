/*
 * Drives the app's online chat, push taps, WeChat sharing and WeChat login through
 * Robolectric-built activities, against the StandInServer that StandIn.server() returns. Views are
 * tapped through click, which waits out the app's tap debounce and then drains the main looper.
 * Answers from the server arrive later, so tests poll server tables or UserCache with
 * StandIn.await. setUp clears the chat visitor id and sets a last city so MainActivity can start,
 * and the @After hook lets in-flight calls finish before the next test. Chat checks refetch the
 * page that SdkConfig.webView last loaded, so they see what the chat server holds now.
 */
package solleto.com.shenzhi.solleto.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.example.weblibrary.ChatExchange.JSAndroid;
import config.SdkConfig;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.content.MainActivity;
import solleto.com.shenzhi.solleto.content.WelcomeActivity;
import solleto.com.shenzhi.solleto.content.home.subject.SubjectDetailActivity;
import solleto.com.shenzhi.solleto.content.online.OnlineServiceAty;
import solleto.com.shenzhi.solleto.content.person.BindPhoneActivity;
import solleto.com.shenzhi.solleto.content.person.LoginActivity;
import solleto.com.shenzhi.solleto.pushpage.MfrMessageActivity;
import solleto.com.shenzhi.solleto.response.CityRsp;
import solleto.com.shenzhi.solleto.response.LoginRsp;
import solleto.com.shenzhi.solleto.wxapi.WXEntryActivity;
import stubserver.StandInServer;

/** The online service chat from the person tab (against the chat stand-in), a tapped push, sharing to WeChat, WeChat login. */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {
    /**
     * Fetched again in setUp before each test. The helpers welcomeRead and messages read its chat
     * tables.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
        // An empty visitor id makes the chat screen log in a new visitor. Tests wait until
        // UserCache holds a non-empty id.
        UserCache.Companion.setVp53VisitorId("");
        // The same city that PersonJobsTest sets before starting MainActivity.
        UserCache.Companion.setLastCity(new CityRsp.Area(1, "北京"));
    }

    /** The person tab's 在线客服 opens the chat screen (the launcher's MainActivity inits the chat SDK). */
    private OnlineServiceAty openChatScreen() throws Exception {
        // setup() takes the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Measured before the tab tap so the bottom bar's views have real sizes.
        layout(main);
        ((RadioButton) main.findViewById(R.id.rb_person)).setChecked(true);
        // Drains work the tab switch posted, then lays out again so the person page's views exist
        // and are sized before tv_online_service is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        layout(main);
        click(main.findViewById(R.id.tv_online_service));
        // getNextStartedActivity consumes the intent. Building the chat screen from that same
        // intent keeps whatever extras the person tab put on it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OnlineServiceAty.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OnlineServiceAty.class, next).setup().get();
    }

    /** The chat page the screen shows, as the chat server gives it now. */
    private static String page() throws Exception {
        // The WebView is not read directly. Its last loaded URL is opened again, so the text
        // returned includes messages sent after the page first loaded.
        String url = shadowOf(SdkConfig.webView).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * True once some chat_messages row for this visitor has unreadNum 0 and a non-empty
     * workerName.
     */
    private boolean welcomeRead(String visitor) {
        return server.state().table("chat_messages").stream()
                .anyMatch(m -> visitor.equals(m.get("arg").getAsString()) && m.get("unreadNum").getAsInt() == 0 && !m.get("workerName").getAsString().isEmpty());
    }

    /**
     * Counts rows for this visitor whose msg equals the text exactly, so the test can assert one
     * stored copy, or none for an empty message.
     */
    private int messages(String visitor, String text) {
        return (int) server.state().table("chat_messages").stream()
                .filter(m -> visitor.equals(m.get("arg").getAsString()) && text.equals(m.get("msg").getAsString())).count();
    }

    /** What the chat page sends for the visitor (JSAndroid.emitMsg). */
    private static void send(String msg) {
        // The text is pasted raw into the JSON, so it must contain no quote or backslash.
        new JSAndroid().emitMsg("{\"version\":1,\"packageType\":2,\"packageId\":\"p\",\"clientId\":\"c\",\"body\":[{\"msg\":\"" + msg + "\",\"type\":\"1\"}]}");
    }

    @After
    public void letCallsComeBack() {
        StandIn.settle();
    }

    @Test
    public void visitorChatsAndComesBack() throws Exception {
        UserCache.Companion.clearUserInfo();
        OnlineServiceAty chat = openChatScreen();
        StandIn.await("the visitor logged in", () -> !UserCache.Companion.getVp53VisitorId().isEmpty());
        String visitor = UserCache.Companion.getVp53VisitorId();
        StandIn.await("earlier messages pulled", () -> welcomeRead(visitor));

        click(chat.findViewById(R.id.rl_service_msg));
        assertNotNull(ShadowDialog.getLatestDialog());
        // The empty message goes first. By the time the second is found stored, the first has had
        // the same chance, so the zero count below is meaningful.
        send("");
        send("请问课程怎么退款");
        StandIn.await("the message kept", () -> messages(visitor, "请问课程怎么退款") == 1);
        assertEquals("an empty message is refused", 0, messages(visitor, ""));
        // The refetched page renders the visitor's own line with this prefix.
        assertTrue(page().contains("我: 请问课程怎么退款"));

        chat.onBackPressed();
        // onBackPressed only starts the exit, so the test waits for isFinishing.
        StandIn.await("back leaves the chat", chat::isFinishing);

        // UserCache is not cleared, so the reopened chat is expected to reuse the same visitor id
        // and show the earlier message.
        OnlineServiceAty again = openChatScreen();
        // page() reads SdkConfig.webView, so the new screen must have set it first.
        StandIn.await("the chat page ready again", () -> SdkConfig.webView != null);
        click(again.findViewById(R.id.rl_service_msg));
        assertEquals(visitor, UserCache.Companion.getVp53VisitorId());
        assertTrue(page().contains("请问课程怎么退款"));
        again.onBackPressed();
        StandIn.await("back leaves the chat", again::isFinishing);
    }

    @Test
    public void loggedInUserIsNamedToTheService() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("mobile", "13700009901");
        user.addProperty("nickname", "咨询同学");
        server.state().addUser(user);
        // Adds the user to the server and saves its session token, so the app opens the chat as a
        // logged-in user instead of an anonymous visitor.
        UserCache.Companion.saveUserInfo(new LoginRsp(null, new LoginRsp.Token(server.state().openSession(user))));
        OnlineServiceAty chat = openChatScreen();
        StandIn.await("the visitor logged in", () -> !UserCache.Companion.getVp53VisitorId().isEmpty());
        String visitor = UserCache.Companion.getVp53VisitorId();
        click(chat.findViewById(R.id.rl_service_msg));
        // The server records notes on the visitor row. The test waits for the notes that name this
        // user's membership.
        StandIn.await("the visitor named", () -> server.state().table("chat_visitors").stream()
                .anyMatch(v -> v.has("notes") && visitor.equals(v.get("visitorId").getAsString()) && "会员信息：非会员".equals(v.get("notes").getAsString())));
        chat.onBackPressed();
        StandIn.await("back leaves the chat", chat::isFinishing);
    }

    /**
     * Measures and lays out the decor view at an exact 1080×1920, so findViewById results have
     * sizes and can take clicks. Unlike PersonJobsTest's layout, it does not drain the looper.
     */
    private static void layout(Activity aty) {
        View root = aty.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A tapped push names a page; it opens through the launcher and the main screen. */
    @Test
    public void pushTapOpensTheNamedPage() {
        UserCache.Companion.setHasAgreePrivacy(true);
        // The push body names OnlineServiceAty as extra.activity and carries id "7". Both should
        // reappear on the intent MainActivity starts.
        Intent push = new Intent().putExtra("body", "{\"extra\":{\"activity\":\"" + OnlineServiceAty.class.getName() + "\",\"id\":\"7\"}}");
        MfrMessageActivity tap = Robolectric.buildActivity(MfrMessageActivity.class, push).setup().get();
        // Drains the tap activity's posted work; it then finishes and starts WelcomeActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tap.isFinishing());
        Intent welcome = shadowOf(tap).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        WelcomeActivity launcher = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // The launcher's next intent builds MainActivity, which in turn starts the page the push
        // named.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(OnlineServiceAty.class.getName(), page.getComponent().getClassName());
        assertEquals("7", page.getStringExtra("id"));
        // The push-entry flag is expected to be cleared once the page has opened.
        assertFalse(UserCache.Companion.isPushEnter());

        // A blank activity name must start nothing; the tap screen only finishes.
        MfrMessageActivity blank = Robolectric.buildActivity(MfrMessageActivity.class,
                new Intent().putExtra("body", "{\"extra\":{\"activity\":\" \"}}")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(blank.isFinishing());
        assertNull(shadowOf(blank).getNextStartedActivity());
    }

    /** WeChat's login code reaches the login screen, which logs in at the stand-in; an unbound WeChat goes to bind a phone. */
    @Test
    public void weChatLogin() {
        UserCache.Companion.clearUserInfo();
        JsonObject user = new JsonObject();
        user.addProperty("mobile", "13700009942");
        user.addProperty("nickname", "微信学员");
        server.state().addUser(user);
        JsonObject wx = new JsonObject();
        // The first account carries WeChat info, so code W42 is expected to log it in. The later
        // code W43 is expected to find no bound account.
        wx.addProperty("openid", "oid-W42");
        user.add("wx_info", wx);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        weChatAnswers("W42");
        StandIn.await("logged in by WeChat", () -> UserCache.Companion.isLogin());
        assertEquals("13700009942", UserCache.Companion.getUserPhone());
        assertTrue(login.isFinishing());

        UserCache.Companion.clearUserInfo();
        // A fresh login screen for the unbound case. The bind screen is then looked for on the
        // application, not on an activity reference.
        Robolectric.buildActivity(LoginActivity.class).setup();
        weChatAnswers("W43");
        StandIn.await("asked to bind a phone", () -> {
            // peekNextStartedActivity leaves the intent in place, so polling inside await does not
            // consume it.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && BindPhoneActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertFalse(UserCache.Companion.isLogin());
    }

    /** A detail page's share to WeChat hands its link and title to the share service. */
    @Test
    public void shareToWeChat() throws Exception {
        // Two ids show that the shared link follows the page's id.
        for (String id : new String[]{"1", "2"}) {
            // Cleared each round, so a ShareAction left from the previous id cannot satisfy the
            // checks.
            ShareAction.last = null;
            SubjectDetailActivity page = Robolectric.buildActivity(SubjectDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
            click(page.findViewById(R.id.iv_title_setting));
            Dialog share = ShadowDialog.getLatestDialog();
            click(share.findViewById(R.id.ll_wechat_share));
            // Picking WeChat dismisses the share dialog before the share is handed over.
            assertFalse(share.isShowing());
            assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.getPlatform());
            assertEquals("https://m.portal.example/activity/subject/index/id/" + id + ".html", ShareAction.last.getMedia().toUrl());
            assertEquals("明远专题", ShareAction.last.getMedia().getTitle());
        }
    }

    /** WeChat returns a successful auth to the app's entry activity. */
    private static void weChatAnswers(String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 is the WeChat SDK's success code, and the code field carries the auth code the
        // app then logs in with.
        resp.errCode = 0;
        resp.code = code;
        entry.onResp(resp);
        // The entry activity finishes itself after passing the response on.
        assertTrue(entry.isFinishing());
    }

    /** A tap; the app ignores taps within 500 ms of the one before. */
    private static void click(View v) throws InterruptedException {
        // 520 ms clears the 500 ms window. performClick returns true only if a click listener
        // handled the tap, and the final idle runs whatever the tap posted.
        Thread.sleep(520);
        assertNotNull(v);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
