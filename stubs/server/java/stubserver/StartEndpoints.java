package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * What the start needs: the update check, cities, main and sub categories, SMS code, login by
 * password or code, user info and logout. Seed: seed/start.json.
 */
public final class StartEndpoints implements Endpoints {
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    @Override
    public void register(StandInServer s) {
        JsonObject seed = s.state().seed("start");
        for (JsonElement u : seed.getAsJsonArray("users")) s.state().addUser(u.getAsJsonObject());

        s.route("appapi/public/getAppUpdateConfig", this::appUpdateConfig);
        s.route("appapi/public/getProvinceData", this::cities);
        s.route("appapi/public/getMainCate", this::mainCates);
        s.route("appapi/public/newgetViceCate", this::viceCates);
        s.route("appapi/login/getMobileCode", this::smsCode);
        s.route("appapi/login/userLoginOrForgot", this::login);
        s.route("appapi/user/getUserInfo", this::userInfo);
        s.route("appapi/login/userLogOut", this::logout);
    }

    /** {sys:1} -> AppUpdateRsp; a relative app_download.apk is made absolute against the stand-in. */
    private Object appUpdateConfig(Call call) {
        JsonObject rsp = call.state().appUpdate().deepCopy();
        JsonObject download = rsp.getAsJsonObject("app_download");
        if (download != null && download.has("apk") && !download.get("apk").getAsString().contains("://")) {
            download.addProperty("apk", call.server().baseUrl() + download.get("apk").getAsString());
        }
        return rsp;
    }

    /** -> CityRsp: the seed's cities sorted by pinyin, grouped by its first letter into a_G, h_J, k_S, t_Z. */
    private Object cities(Call call) {
        List<JsonObject> cities = new ArrayList<>();
        for (JsonElement c : seed(call).getAsJsonArray("cities")) cities.add(c.getAsJsonObject());
        cities.sort(Comparator.comparing(c -> c.get("pinyin").getAsString()));
        JsonObject rsp = new JsonObject();
        String[] groups = {"a_G", "h_J", "k_S", "t_Z"};
        for (String g : groups) rsp.add(g, new JsonArray());
        for (JsonObject c : cities) {
            char first = c.get("pinyin").getAsString().toLowerCase(Locale.ROOT).charAt(0);
            String group = first <= 'g' ? "a_G" : first <= 'j' ? "h_J" : first <= 's' ? "k_S" : "t_Z";
            rsp.getAsJsonArray(group).add(c.deepCopy());
        }
        return rsp;
    }

    /** {city_id} -> CateRsp[] {id,name,type,defult}: the main categories offered in that city. */
    private Object mainCates(Call call) {
        int city = call.integer(0, "city_id", "province_id", "city", "id");
        JsonArray out = new JsonArray();
        for (JsonObject cate : cates(call, city)) {
            JsonObject view = cate.deepCopy();
            view.remove("subs");
            view.remove("cities");
            out.add(view);
        }
        return call.page(out);
    }

    /** {city_id, cate_id} -> SubCateRsp[] {id,name,defult,genre:[{id,name}]} of that main category. */
    private Object viceCates(Call call) {
        int city = call.integer(0, "city_id", "province_id", "city");
        int cateId = call.integer(0, "cate_id", "pid", "id", "main_id");
        JsonArray out = new JsonArray();
        for (JsonObject cate : cates(call, city)) {
            if (cate.get("id").getAsInt() != cateId || !cate.has("subs")) continue;
            for (JsonElement e : cate.getAsJsonArray("subs")) {
                JsonObject sub = e.getAsJsonObject();
                if (!inCity(sub, city)) continue;
                JsonObject view = sub.deepCopy();
                view.remove("cities");
                out.add(view);
            }
        }
        return call.page(out);
    }

    /** {mobile, type, dev_id} -> {mobile, code, type}: the code is also what login and reset then check. */
    private Object smsCode(Call call) {
        String mobile = mobile(call);
        int type = call.integer(0, "type");
        // Type 3 is the reset-password code (ResetPwdActivity): only for a registered phone.
        if (type == 3 && call.state().userByMobile(mobile) == null) throw ApiError.fail("该手机号未注册");
        String code = call.state().issueSmsCode(mobile);
        call.server().log("SMS to " + mobile + ": " + code);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("mobile", mobile);
        rsp.addProperty("code", code);
        rsp.addProperty("type", type);
        return rsp;
    }

    /**
     * {mobile, type:"1", code} logs in by SMS code (a phone not yet known becomes a new user);
     * {mobile, type, password} by password. -> LoginRsp {userInfo:{..}, token:{token}}.
     */
    private Object login(Call call) {
        String mobile = mobile(call);
        String type = call.str("type");
        JsonObject user = call.state().userByMobile(mobile);
        if ("1".equals(type)) {
            String code = call.str("code");
            if (code == null || code.isBlank()) throw ApiError.fail("请输入验证码");
            if (!call.state().takeSmsCode(mobile, code)) throw ApiError.fail("验证码错误");
            if (user == null) user = call.state().addUser(newUser(call, mobile));
        } else if ("6".equals(type)) {
            throw ApiError.fail("本机号码一键登录暂不可用，请用验证码或密码登录");
        } else {
            String password = call.str("password");
            if (password == null || password.isEmpty()) throw ApiError.fail("请输入密码");
            if (user == null) throw ApiError.fail("该手机号未注册");
            String held = user.has("password") && !user.get("password").isJsonNull()
                    ? user.get("password").getAsString() : "";
            if (held.isEmpty() || !held.equals(password)) throw ApiError.fail("账号或密码错误");
        }
        JsonObject token = new JsonObject();
        token.addProperty("token", call.state().openSession(user));
        JsonObject rsp = new JsonObject();
        rsp.add("userInfo", userView(user));
        rsp.add("token", token);
        return rsp;
    }

    /** (logged in) -> UserInfo {user:{..}, banner:[HomeRsp.Banner]}. */
    private Object userInfo(Call call) {
        JsonObject rsp = new JsonObject();
        rsp.add("user", userView(call.user()));
        rsp.add("banner", seed(call).getAsJsonArray("user_banner").deepCopy());
        return rsp;
    }

    /** Ends the session of the token sent, if any. */
    private Object logout(Call call) {
        call.state().closeSession(call.token());
        return null;
    }

    // ---- helpers

    private static JsonObject seed(Call call) {
        return call.state().seed("start");
    }

    private static String mobile(Call call) {
        String mobile = call.str("mobile");
        if (mobile == null || !MOBILE.matcher(mobile.trim()).matches()) throw ApiError.fail("请输入正确的手机号");
        return mobile.trim();
    }

    /** The main categories offered in a city (city 0: all). */
    private static List<JsonObject> cates(Call call, int city) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed(call).getAsJsonArray("main_cates")) {
            if (inCity(e.getAsJsonObject(), city)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** An entry without "cities" (or with an empty list) is offered everywhere. */
    private static boolean inCity(JsonObject entry, int city) {
        if (city == 0 || !entry.has("cities")) return true;
        JsonArray cities = entry.getAsJsonArray("cities");
        if (cities.isEmpty()) return true;
        for (JsonElement c : cities) if (c.getAsInt() == city) return true;
        return false;
    }

    private static JsonObject newUser(Call call, String mobile) {
        int id = call.state().nextId("users");
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("mobile", mobile);
        u.addProperty("password", "");
        u.addProperty("nickname", "用户" + mobile.substring(mobile.length() - 4));
        u.addProperty("image", "");
        u.addProperty("share_code", String.format("SZ%04d", id));
        u.addProperty("is_share", 0);
        u.addProperty("vip_last_time", 0);
        u.add("wx_info", JsonNull.INSTANCE);
        return u;
    }

    /** The user as the app reads it (LoginRsp.userInfo, UserInfo.user): never the password. */
    static JsonObject userView(JsonObject u) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "image", "nickname", "mobile", "share_code", "is_share", "vip_last_time"}) {
            v.add(k, u.has(k) ? u.get(k).deepCopy() : JsonNull.INSTANCE);
        }
        v.add("wx_info", u.has("wx_info") ? u.get("wx_info").deepCopy() : JsonNull.INSTANCE);
        return v;
    }
}
