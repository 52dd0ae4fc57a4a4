package solleto.com.shenzhi.solleto.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.content.JustVideoActivity;
import solleto.com.shenzhi.solleto.content.classes.MyVideoPlayer;
import solleto.com.shenzhi.solleto.response.LoginRsp;

/** The course jobs of issue 6 through the app's own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClassesJobsTest {
    private static final String OWNER = "13800000001";

    @BeforeClass
    public static void server() {
        StandIn.server();
    }

    @Before
    public void owner() throws Exception {
        login(OWNER, "study123");
    }

    /** Job 7: a downloaded video plays offline from its file, with the speed menu. */
    @Test
    public void offlineVideo() {
        Intent intent = new Intent().putExtra("video_uri", "file:///sdcard/szDownload/a.mp4").putExtra("video_name", "a.mp4");
        JustVideoActivity aty = start(JustVideoActivity.class, intent);
        MyVideoPlayer player = aty.findViewById(R.id.sgp_player);
        StandIn.await("playing", () -> player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
        click(player.getSpeedSettingTv());
        PopupWindow speeds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(row(speeds.getContentView(), speeds.getContentView().findViewById(R.id.rv_simple), 3));
        assertEquals(1.5f, player.getSpeed(), 0f);
        assertEquals("1.5X", player.getSpeedSettingTv().getText().toString());
    }

    // ---- helpers

    private static void login(String mobile, String password) throws Exception {
        JsonObject data = post("login/userLoginOrForgot", "{\"mobile\":\"" + mobile + "\",\"type\":\"2\",\"password\":\"" + password + "\"}").getAsJsonObject("data");
        UserCache.Companion.saveUserInfo(new Gson().fromJson(data, LoginRsp.class));
    }

    /** A call to the stand-in as the logged-in user, as the app would make it. */
    private static JsonObject post(String path, String json) throws Exception {
        Request.Builder r = new Request.Builder().url(StandIn.server().baseUrl() + "appapi/" + path)
                .post(RequestBody.create(MediaType.get("application/json"), json));
        if (UserCache.Companion.isLogin()) r.header("Verify-Token", UserCache.Companion.getToken());
        try (okhttp3.Response rsp = new OkHttpClient().newCall(r.build()).execute()) {
            return JsonParser.parseString(rsp.body().string()).getAsJsonObject();
        }
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T aty = Robolectric.buildActivity(cls, intent).setup().get();
        layout(aty.getWindow().getDecorView());
        return aty;
    }

    /** Lays the view out at phone size, so lists create their rows. */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, Math.max(1, root.getMeasuredHeight()));
    }

    private static View row(View root, RecyclerView rv, int position) {
        layout(root);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap; the app's setOnClick drops taps within 500 ms of the last one, so its clock is reset first. */
    private static void click(View v) {
        try {
            java.lang.reflect.Field last = Class.forName("solleto.com.shenzhi.solleto.utils.ViewClickKt").getDeclaredField("clickLastTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        assertTrue(v.performClick());
    }

    private static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }
}
