package solleto.com.shenzhi.solleto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.robolectric.RuntimeEnvironment;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.response.LoginRsp;
import stubserver.StandInServer;

/**
 * Test helper: one stand-in server for the whole test run, with the app's setting
 * solleto.api.url pointed at it (the app's Retrofit service is made once, so the address stays),
 * the check that each activity the app starts is in the manifest,
 * a wait that runs the main looper while the app's background calls come back, one that lets a test's
 * calls come back before the next test, and the calls and
 * taps the job tests share.
 */
public final class StandIn {
    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("solleto.api.url", server.baseUrl());
        }
        // Each test's application is new: it starts only activities that the manifest declares, as a device does
        // (a class's @BeforeClass comes before any application).
        if (RuntimeEnvironment.getApplication() != null) shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        return server;
    }

    /** Runs the main looper until the condition holds; fails after sixty seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until no call to the stand-in has been open and the looper has stayed idle
     * for 300 ms on end, so that a late answer to one test's screens does not run in the next test's
     * set-up; for each class's @After. Fails after sixty seconds.
     */
    public static void settle() {
        if (server == null) return;
        long[] quietSince = {System.currentTimeMillis()};
        await("the stand-in's calls to come back", () -> {
            if (server.openCalls() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] >= 300;
        });
    }

    /** Logs in with a password at the stand-in and keeps the session as the app does. */
    public static void login(String mobile, String password) throws Exception {
        JsonObject data = post("login/userLoginOrForgot", "{\"mobile\":\"" + mobile + "\",\"type\":\"2\",\"password\":\"" + password + "\"}").getAsJsonObject("data");
        UserCache.Companion.saveUserInfo(new Gson().fromJson(data, LoginRsp.class));
    }

    /** A call to the stand-in as the logged-in user, as the app would make it. */
    public static JsonObject post(String path, String json) throws Exception {
        Request.Builder r = new Request.Builder().url(server().baseUrl() + "appapi/" + path)
                .post(RequestBody.create(MediaType.get("application/json"), json));
        if (UserCache.Companion.isLogin()) r.header("Verify-Token", UserCache.Companion.getToken());
        try (okhttp3.Response rsp = new OkHttpClient().newCall(r.build()).execute()) {
            return JsonParser.parseString(rsp.body().string()).getAsJsonObject();
        }
    }

    /** A tap; the app's setOnClick drops taps within 500 ms of the last one, so its clock is reset first. */
    public static void click(View v) {
        try {
            java.lang.reflect.Field last = Class.forName("solleto.com.shenzhi.solleto.utils.ViewClickKt").getDeclaredField("clickLastTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        assertTrue(v.performClick());
    }
}
