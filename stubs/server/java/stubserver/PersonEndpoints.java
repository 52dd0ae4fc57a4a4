package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The personal centre: user figures (watch history, teacher QR), nickname and head image, reset
 * and change of password, binding a phone after WeChat login, binding WeChat, VIP plans and buying
 * (answered unpaid: a WeChat/Alipay order to pay, no balance), coupons and redeem codes,
 * collections, notes, wrong-question records, my lessons, e-sign agreements and clearing the
 * account in two steps. Seed: seed/person.json.
 *
 * Rows live in state tables other areas may share: "collects" {user_id, list_id, sub_id, type}
 * (type 4 book, 5 course, 11 article, else a question's exam type), "notes" {user_id, list_id,
 * type, sub_id, content}, "wrong_questions", "coupons", "esigns", "uploads", "my_electrons" (the
 * user's electronic materials: {user_id} and the material's list fields, as find/addMyElectron
 * would add them).
 */
public final class PersonEndpoints implements Endpoints {

    @Override
    public void register(StandInServer s) {
        JsonObject seed = s.state().seed("person");
        for (String t : new String[]{"collects", "notes", "wrong_questions", "coupons", "esigns", "my_electrons"}) {
            for (JsonElement e : seed.getAsJsonArray(t)) s.state().table(t).add(e.getAsJsonObject().deepCopy());
        }
        s.route("appapi/ucl/getRecord", this::watchHistory);
        s.route("appapi/user/getPreparationTeacher", this::teacherQr);
        s.route("appapi/setup/updateNickname", this::editNick);
        s.route("appapi/setup/updateImg", this::editHead);
        s.route("appapi/public/qiniuImageUpload", this::upload);
        s.route("appapi/setup/updatePasswordNew", this::resetPwd);
        s.route("appapi/setup/updatePassword", this::modifyPwd);
        s.route("appapi/login/wxbindUserPhone", this::wxBindPhone);
        s.route("appapi/public/getWxInfo", c -> wxInfo(c.user()));
        s.route("appapi/coupons/bindWXopenid", this::bindWx);
        s.route("appapi/coupons/unbindWXopenid", this::unbindWx);
        s.route("appapi/about/agreement", this::agreement);
        s.route("appapi/setup/sendTextMessage", this::clearSms);
        s.route("appapi/setup/delUser", this::clearAccount);
        s.route("appapi/user/getUserVip", c -> vipInfo(c, c.user()));
        s.route("appapi/order/userVipBuy", this::buyVip);
        s.route("appapi/coupons/getCouponsList", this::coupons);
        s.route("appapi/code/useCode", this::useCode);
        s.route("appapi/user/getUserCollect", this::collects);
        s.route("appapi/user/getUserCollectList", this::collectQuestions);
        s.route("appapi/user/getAppUserNote", this::notes);
        s.route("appapi/user/getUserExam", this::noteQuestions);
        s.route("appapi/user/getWrongCateMainVice", this::wrongCates);
        s.route("appapi/user/getWrongData", this::wrongData);
        s.route("appapi/user/getWrongInfo", this::wrongInfo);
        s.route("appapi/user/wrongRecall", this::wrongRecall);
        s.route("appapi/user/delWrongExam", this::wrongDelete);
        s.route("appapi/ucl/list", this::myLessons);
        s.route("appapi/user/esignAppList", c -> mine(c, "esigns", c.user()));
        s.route("appapi/find/getMyElectronNew", c -> mine(c, "my_electrons", c.user()));
        s.route("appapi/user/getAppEsignInfo", c -> esign(c, c.integer(0, "id")));
        s.route("appapi/user/submitSign", this::submitSign);
    }

    // ---- user figures

    /** {page, limit} -> WatchHistoryRsp {list:[VideoRecord]}, latest first. */
    private Object watchHistory(Call call) {
        JsonArray rows = rows(seed(call).getAsJsonArray("watch_history"), call.user());
        List<JsonElement> sorted = new ArrayList<>();
        rows.forEach(sorted::add);
        sorted.sort((a, b) -> Long.compare(num(b, "time"), num(a, "time")));
        JsonArray all = new JsonArray();
        sorted.forEach(all::add);
        JsonObject rsp = new JsonObject();
        rsp.add("list", call.page(all));
        return rsp;
    }

    /** -> TeacherQrRsp {data:{wecom_qr}}: the prep teacher assigned to the user. */
    private Object teacherQr(Call call) {
        JsonArray qrs = seed(call).getAsJsonArray("teacher_qr");
        JsonObject data = new JsonObject();
        data.add("wecom_qr", qrs.get(id(call.user()) % qrs.size()));
        JsonObject rsp = new JsonObject();
        rsp.add("data", data);
        return rsp;
    }

    /** {nickname} -> {nickname}; 1 to 16 characters. */
    private Object editNick(Call call) {
        JsonObject user = call.user();
        String nick = call.str("nickname", "nick_name", "name");
        if (nick == null || nick.isBlank()) throw ApiError.fail("昵称不能为空");
        if (nick.trim().length() > 16) throw ApiError.fail("昵称不能超过16个字");
        user.addProperty("nickname", nick.trim());
        JsonObject rsp = new JsonObject();
        rsp.addProperty("nickname", nick.trim());
        return rsp;
    }

    /** {image} (an uploaded URL) -> {image}. */
    private Object editHead(Call call) {
        JsonObject user = call.user();
        String url = call.str("image", "img", "url");
        if (url == null || url.isBlank()) throw ApiError.fail("请先上传头像");
        user.addProperty("image", url);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("image", url);
        return rsp;
    }

    /** multipart {file, old_url} -> the stored file's URL (a String). */
    private Object upload(Call call) {
        call.user();
        if (call.files().isEmpty() || call.files().get(0).data().length == 0) throw ApiError.fail("请选择文件");
        Call.Part part = call.files().get(0);
        int id = call.state().nextId("uploads");
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("name", part.filename());
        row.addProperty("size", part.data().length);
        row.addProperty("replaces", call.str("old_url"));
        call.state().table("uploads").add(row);
        return call.server().baseUrl() + "upload/" + id + "/" + part.filename();
    }

    // ---- password and phone

    /** {name (mobile), captcha, password, repassword}: reset by SMS code (type 3). */
    private Object resetPwd(Call call) {
        String mobile = call.str("name", "mobile");
        JsonObject user = mobile == null ? null : call.state().userByMobile(mobile.trim());
        if (user == null) throw ApiError.fail("该手机号未注册");
        String password = newPassword(call);
        if (!call.state().takeSmsCode(mobile.trim(), call.str("captcha", "code"))) throw ApiError.fail("验证码错误");
        user.addProperty("password", password);
        return null;
    }

    /** {old_password, password, repassword} for the logged-in user. */
    private Object modifyPwd(Call call) {
        JsonObject user = call.user();
        String old = call.str("old_password");
        String held = str(user, "password");
        if (old == null || held.isEmpty() || !held.equals(old)) throw ApiError.fail("原密码错误");
        user.addProperty("password", newPassword(call));
        return null;
    }

    private static String newPassword(Call call) {
        String p1 = call.str("password"), p2 = call.str("repassword");
        if (p1 == null || p1.length() < 6) throw ApiError.fail("密码不能低于6位");
        if (!p1.equals(p2)) throw ApiError.fail("两次密码输入不一致");
        return p1;
    }

    /**
     * {mobile, code, openid, unionid, headimgurl, nickname}: binds a WeChat login to a phone (a
     * new phone becomes a new user) and logs in -> WxUserInfo {userInfo, token}.
     */
    private Object wxBindPhone(Call call) {
        String mobile = call.str("mobile");
        if (mobile == null || !mobile.trim().matches("1\\d{10}")) throw ApiError.fail("请输入正确的手机号");
        mobile = mobile.trim();
        String openid = call.str("openid");
        if (openid == null || openid.isBlank()) throw ApiError.fail("微信授权信息缺失");
        if (!call.state().takeSmsCode(mobile, call.str("code"))) throw ApiError.fail("验证码错误");
        JsonObject other = userByOpenid(call, openid);
        JsonObject user = call.state().userByMobile(mobile);
        if (other != null && other != user) throw ApiError.fail("该微信已绑定其他账号");
        if (user == null) {
            user = new JsonObject();
            user.addProperty("mobile", mobile);
            user.addProperty("password", "");
            String nick = call.str("nickname");
            user.addProperty("nickname", nick == null || nick.isBlank() ? "用户" + mobile.substring(7) : nick);
            user.addProperty("image", Objects.toString(call.str("headimgurl"), ""));
            user.addProperty("is_share", 0);
            user.addProperty("vip_last_time", 0);
            call.state().addUser(user);
            user.addProperty("share_code", String.format("SZ%04d", id(user)));
        }
        user.add("wx_info", wxRow(call, openid, call.str("nickname"), call.str("headimgurl")));
        JsonObject rsp = new JsonObject();
        rsp.add("userInfo", StartEndpoints.userView(user));
        rsp.addProperty("token", call.state().openSession(user));
        return rsp;
    }

    // ---- WeChat binding (the stand-in's WeChat: an auth code C belongs to openid "oid-C")

    private static JsonObject wxInfo(JsonObject user) {
        JsonElement wx = user.get("wx_info");
        JsonObject rsp = wx != null && wx.isJsonObject() ? wx.getAsJsonObject().deepCopy() : new JsonObject();
        rsp.addProperty("is_bind", wx != null && wx.isJsonObject() ? 1 : 0);
        return rsp;
    }

    /** {code}: binds the WeChat account of that auth code -> WxInfoRsp. */
    private Object bindWx(Call call) {
        JsonObject user = call.user();
        String code = call.str("code");
        if (code == null || code.isBlank()) throw ApiError.fail("微信授权失败");
        String openid = "oid-" + code.trim();
        JsonObject other = userByOpenid(call, openid);
        if (other != null && other != user) throw ApiError.fail("该微信已绑定其他账号");
        user.add("wx_info", wxRow(call, openid, "微信用户" + code.trim(), ""));
        return wxInfo(user);
    }

    private Object unbindWx(Call call) {
        JsonObject user = call.user();
        if (!user.has("wx_info") || !user.get("wx_info").isJsonObject()) throw ApiError.fail("当前账号未绑定微信");
        user.add("wx_info", JsonNull.INSTANCE);
        return null;
    }

    private static JsonObject wxRow(Call call, String openid, String nick, String avatar) {
        JsonObject wx = new JsonObject();
        wx.addProperty("id", call.state().nextId("wx_accounts"));
        call.state().table("wx_accounts").add(wx);
        wx.addProperty("openid", openid);
        wx.addProperty("wx_nickname", nick == null || nick.isBlank() ? "微信用户" : nick);
        wx.addProperty("wx_avatar", avatar == null ? "" : avatar);
        return wx;
    }

    static JsonObject userByOpenid(Call call, String openid) {
        for (JsonObject u : call.state().users()) {
            JsonElement wx = u.get("wx_info");
            if (wx != null && wx.isJsonObject() && openid.equals(str(wx.getAsJsonObject(), "openid"))) return u;
        }
        return null;
    }

    // ---- agreement and clearing the account

    /** {id} -> AgreementRsp {content}. */
    private Object agreement(Call call) {
        int id = call.integer(0, "id");
        for (JsonElement e : seed(call).getAsJsonArray("agreements")) {
            if (num(e, "id") == id) return e.getAsJsonObject().deepCopy();
        }
        throw ApiError.fail("协议不存在");
    }

    /** {mobile}: step 1, a code to the account's own phone -> {mobile, code}. */
    private Object clearSms(Call call) {
        JsonObject user = call.user();
        String mobile = ownMobile(call, user);
        String code = call.state().issueSmsCode(mobile);
        call.server().log("SMS to " + mobile + ": " + code);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("mobile", mobile);
        rsp.addProperty("code", code);
        return rsp;
    }

    /** {mobile, code}: step 2, removes the user and ends the session. */
    private Object clearAccount(Call call) {
        JsonObject user = call.user();
        String mobile = ownMobile(call, user);
        if (!call.state().takeSmsCode(mobile, call.str("code"))) throw ApiError.fail("验证码错误");
        call.state().users().remove(user);
        call.state().closeSession(call.token());
        return null;
    }

    private static String ownMobile(Call call, JsonObject user) {
        String mobile = call.str("mobile");
        if (mobile == null || !mobile.trim().equals(str(user, "mobile"))) throw ApiError.fail("请输入当前账号绑定的手机号");
        return mobile.trim();
    }

    // ---- VIP, coupons, redeem codes

    /** -> UserVipInfo {user:{is_vip, vip_time, vip_last_time}, vipPrice:[{id,name,price,re_price}]}. */
    private static Object vipInfo(Call call, JsonObject user) {
        long last = num(user, "vip_last_time");
        JsonObject u = new JsonObject();
        u.addProperty("is_vip", last * 1000 >= System.currentTimeMillis() ? 1 : 0);
        u.addProperty("vip_time", last > 0 ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(last * 1000)) : "");
        u.addProperty("vip_last_time", last);
        JsonArray plans = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonArray("vip_plans")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.remove("days");
            plans.add(p);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("user", u);
        rsp.add("vipPrice", plans);
        return rsp;
    }

    /**
     * {id (plan), buy_type 1 WeChat / 2 Alipay / 4 balance}: places an unpaid VIP order and
     * answers what the payment channel needs (PayInfo for WeChat, an order string for Alipay).
     * The stand-in holds no balance, so 4 fails. VIP time changes only once an order is paid,
     * which no stand-in channel does.
     */
    private Object buyVip(Call call) {
        JsonObject user = call.user();
        JsonObject plan = null;
        for (JsonElement e : seed(call).getAsJsonArray("vip_plans")) {
            if (num(e, "id") == call.integer(-1, "id")) plan = e.getAsJsonObject();
        }
        if (plan == null) throw ApiError.fail("会员套餐不存在");
        int payType = call.integer(0, "buy_type");
        if (payType == 4) throw ApiError.fail("余额不足");
        if (payType != 1 && payType != 2) throw ApiError.fail("请选择支付方式");
        int id = call.state().nextId("vip_orders");
        String orderNo = String.format("VIP%08d", id);
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("order_no", orderNo);
        order.addProperty("user_id", id(user));
        order.addProperty("plan_id", num(plan, "id"));
        order.addProperty("price", str(plan, "price"));
        order.addProperty("pay_type", payType);
        order.addProperty("status", 0);
        call.state().table("vip_orders").add(order);
        if (payType == 2) {
            // The string has the shape of an Alipay order string, but it carries only app_id and
            // biz_content. A real Alipay APP order string also carries method, charset, sign_type,
            // timestamp and a sign over its parameters, and its values are URL-encoded.
            return "app_id=stand-in&biz_content={\"out_trade_no\":\"" + orderNo + "\",\"total_amount\":\""
                    + str(plan, "price") + "\",\"subject\":\"" + str(plan, "name") + "\"}";
        }
        // The fields follow WeChat Pay's APP payment request (appid, partnerid, prepayid, package,
        // noncestr, timestamp, sign). Here, though, appid, partnerid and sign are fixed strings,
        // and prepayid and noncestr are built from the order number. With WeChat Pay, the prepay
        // id is issued by WeChat's order API and sign is a signature computed over these fields,
        // so these values will not open a real payment in the WeChat SDK.
        JsonObject pay = new JsonObject();
        pay.addProperty("appid", "wx-stand-in");
        pay.addProperty("partnerid", "1900000000");
        pay.addProperty("prepayid", "wx" + orderNo);
        pay.addProperty("package", "Sign=WXPay");
        pay.addProperty("noncestr", orderNo);
        pay.addProperty("timestamp", System.currentTimeMillis() / 1000);
        pay.addProperty("sign", "stand-in");
        return pay;
    }

    /**
     * {status 1 usable / 3 used or expired, type (0 all), page, limit} -> CouponRsp {list:[{id,
     * name, values, full_price, term_time, coupons_text:{..,type}}]}.
     */
    private Object coupons(Call call) {
        JsonObject user = call.user();
        int status = call.integer(1, "status");
        int type = call.integer(0, "type");
        long now = System.currentTimeMillis() / 1000;
        JsonArray out = new JsonArray();
        for (JsonObject c : call.state().table("coupons")) {
            if (num(c, "user_id") != id(user)) continue;
            JsonObject text = c.getAsJsonObject("coupons_text");
            boolean usable = num(c, "used") == 0 && num(text, "term_time") >= now;
            if ((status == 1) != usable) continue;
            if (type != 0 && num(text, "type") != type) continue;
            JsonObject v = text.deepCopy();
            v.addProperty("id", num(c, "id"));
            v.addProperty("status", usable ? 1 : 3);
            v.add("coupons_text", text.deepCopy());
            out.add(v);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("list", call.page(out));
        return rsp;
    }

    /** {code}: a one-time code that adds VIP days or a coupon. */
    private Object useCode(Call call) {
        JsonObject user = call.user();
        String code = call.str("code");
        if (code == null || code.isBlank()) throw ApiError.fail("请输入兑换码");
        JsonObject found = null;
        for (JsonElement e : seed(call).getAsJsonArray("redeem_codes")) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code.trim())) found = e.getAsJsonObject();
        }
        if (found == null) throw ApiError.fail("兑换码无效");
        for (JsonObject used : call.state().table("used_codes")) {
            if (str(used, "code").equals(str(found, "code"))) throw ApiError.fail("兑换码已被使用");
        }
        JsonObject used = new JsonObject();
        used.addProperty("code", str(found, "code"));
        used.addProperty("user_id", id(user));
        call.state().table("used_codes").add(used);
        if ("vip".equals(str(found, "kind"))) {
            long from = Math.max(num(user, "vip_last_time"), System.currentTimeMillis() / 1000);
            user.addProperty("vip_last_time", from + num(found, "days") * 86400L);
        } else {
            JsonObject c = new JsonObject();
            c.addProperty("id", call.state().nextId("coupons"));
            c.addProperty("user_id", id(user));
            c.addProperty("used", 0);
            c.add("coupons_text", found.get("coupon").deepCopy());
            call.state().table("coupons").add(c);
        }
        return null;
    }

    // ---- collections and notes

    /**
     * {type 4 books / 5 courses / 11 articles / 0 questions}: the items collected, newest first;
     * questions grouped by exam type as CollectQuesItemRsp {name, data:[{sub_text, count, type,
     * list_id, sub_id}]}.
     */
    private Object collects(Call call) {
        JsonObject user = call.user();
        int kind = call.integer(0, "type");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : call.state().table("collects")) if (num(c, "user_id") == id(user)) mine.add(0, c);
        JsonArray out = new JsonArray();
        if (isItemKind(kind)) {
            for (JsonObject c : mine) {
                JsonObject item = num(c, "type") == kind ? item(call, kind, num(c, "list_id")) : null;
                if (item != null) out.add(item);
            }
            return call.page(out);
        }
        Map<Long, Map<Long, Integer>> groups = new LinkedHashMap<>();
        for (JsonObject c : mine) {
            if (isItemKind(num(c, "type"))) continue;
            groups.computeIfAbsent(num(c, "type"), k -> new LinkedHashMap<>()).merge(num(c, "sub_id"), 1, Integer::sum);
        }
        groups.forEach((type, subs) -> {
            JsonObject g = new JsonObject();
            g.addProperty("name", typeName(call, type));
            g.addProperty("type", type);
            JsonArray data = new JsonArray();
            subs.forEach((sub, count) -> {
                JsonObject d = new JsonObject();
                d.addProperty("sub_text", subName(call, sub));
                d.addProperty("count", count);
                d.addProperty("type", type);
                d.addProperty("list_id", sub);
                d.addProperty("sub_id", sub);
                data.add(d);
            });
            g.add("data", data);
            out.add(g);
        });
        return out;
    }

    /** {type, sub_id} -> QuestionListRsp {data:[Exam]}: the collected questions of that group. */
    private Object collectQuestions(Call call) {
        JsonObject user = call.user();
        long type = call.integer(0, "type"), sub = call.integer(0, "sub_id");
        JsonArray data = new JsonArray();
        for (JsonObject c : call.state().table("collects")) {
            if (num(c, "user_id") == id(user) && num(c, "type") == type && num(c, "sub_id") == sub) {
                JsonObject q = question(call, user, num(c, "list_id"));
                if (q != null) data.add(q);
            }
        }
        JsonObject rsp = new JsonObject();
        rsp.add("data", data);
        return rsp;
    }

    /**
     * -> MyNoteRsp {answer:[{name, data:[{sub_name, num, type, list_id, sub_id}]}], course:[lesson
     * notes]}: question notes grouped by exam type, then by sub (list_id names the sub).
     */
    private Object notes(Call call) {
        JsonObject user = call.user();
        Map<Long, Map<Long, Integer>> groups = new LinkedHashMap<>();
        JsonArray course = rows(seed(call).getAsJsonArray("lesson_notes"), user);
        for (JsonObject n : call.state().table("notes")) {
            if (num(n, "user_id") != id(user)) continue;
            if (num(n, "type") == 4) {
                JsonObject c = item(call, 5, num(n, "list_id"));
                JsonObject v = new JsonObject();
                v.add("id", n.get("id"));
                v.addProperty("name", c == null ? "课程笔记" : str(c, "name"));
                v.add("content", n.get("content"));
                course.add(v);
                continue;
            }
            groups.computeIfAbsent(num(n, "type"), k -> new LinkedHashMap<>()).merge(num(n, "sub_id"), 1, Integer::sum);
        }
        JsonArray answer = new JsonArray();
        groups.forEach((type, subs) -> {
            JsonObject g = new JsonObject();
            g.addProperty("name", typeName(call, type));
            JsonArray data = new JsonArray();
            subs.forEach((sub, count) -> {
                JsonObject d = new JsonObject();
                d.addProperty("sub_name", subName(call, sub));
                d.addProperty("num", count);
                d.addProperty("type", type);
                d.addProperty("list_id", sub);
                d.addProperty("sub_id", String.valueOf(sub));
                data.add(d);
            });
            g.add("data", data);
            answer.add(g);
        });
        JsonObject rsp = new JsonObject();
        rsp.add("answer", answer);
        rsp.add("course", course);
        return rsp;
    }

    /** {type, list_id, sub_id} -> QuestionListRsp: the noted questions of one sub, with the notes. */
    private Object noteQuestions(Call call) {
        JsonObject user = call.user();
        long type = call.integer(0, "type"), sub = call.integer(call.integer(0, "list_id"), "sub_id");
        List<Long> ids = new ArrayList<>();
        for (JsonObject n : call.state().table("notes")) {
            if (num(n, "user_id") == id(user) && num(n, "type") == type && num(n, "sub_id") == sub
                    && !ids.contains(num(n, "list_id"))) ids.add(num(n, "list_id"));
        }
        JsonArray data = new JsonArray();
        for (long id : ids) {
            JsonObject q = question(call, user, id);
            if (q != null) data.add(q);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("data", data);
        return rsp;
    }

    // ---- wrong-question records

    /** {city_id} -> WrongViceRsp [{name, children:[{name, main_id, vice_id}]}] from the start's categories. */
    private Object wrongCates(Call call) {
        call.user();
        int city = call.integer(0, "city_id", "province_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : call.state().seed("start").getAsJsonArray("main_cates")) {
            JsonObject cate = e.getAsJsonObject();
            if (!inCity(cate, city)) continue;
            JsonArray children = new JsonArray();
            for (JsonElement se : cate.getAsJsonArray("subs")) {
                if (!inCity(se.getAsJsonObject(), city)) continue;
                JsonObject ch = new JsonObject();
                ch.add("name", se.getAsJsonObject().get("name"));
                ch.addProperty("main_id", num(cate, "id"));
                ch.addProperty("vice_id", num(se, "id"));
                children.add(ch);
            }
            JsonObject v = new JsonObject();
            v.add("name", cate.get("name"));
            v.add("children", children);
            out.add(v);
        }
        return out;
    }

    /**
     * {main_id, vice_id, type}: without type (or 0) the record kinds that hold wrong questions
     * (RecordItemRsp {name, type}); with type 1 special (SpecialRecordItemRsp {name, sub:[{name,
     * ygg, wgg, id, sub_id}]}), 2 random / 3,6,7 papers (flat {name, ygg, wgg, type, id,
     * result_id, sub_id}), 9 affairs (AffairsRecordItemRsp {name, ques:[{name, ygg, wgg, id,
     * ques_id}]}). ygg counts consolidated questions, wgg the others.
     */
    private Object wrongData(Call call) {
        JsonObject user = call.user();
        long main = call.integer(0, "main_id"), vice = call.integer(0, "vice_id");
        int type = call.integer(0, "type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : call.state().table("wrong_questions")) {
            if (num(w, "user_id") == id(user) && num(w, "main_id") == main && num(w, "vice_id") == vice
                    && (type == 0 || num(w, "type") == type)) rows.add(w);
        }
        JsonArray out = new JsonArray();
        if (type == 0) {
            List<Long> types = new ArrayList<>();
            for (JsonObject w : rows) if (!types.contains(num(w, "type"))) types.add(num(w, "type"));
            types.sort(Long::compare);
            for (long t : types) {
                JsonObject item = new JsonObject();
                item.addProperty("name", typeName(call, t));
                item.addProperty("type", t);
                out.add(item);
            }
            return out;
        }
        Map<String, Map<Long, JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject w : rows) {
            String group = type == 1 || type == 9 ? str(w, "group") : "";
            JsonObject sub = groups.computeIfAbsent(group, k -> new LinkedHashMap<>())
                    .computeIfAbsent(num(w, "result_id"), k -> {
                        JsonObject v = new JsonObject();
                        v.addProperty("name", str(w, "sub_name"));
                        v.addProperty("id", num(w, "result_id"));
                        v.addProperty("result_id", num(w, "result_id"));
                        v.addProperty("sub_id", num(w, "sub_id"));
                        v.addProperty("ques_id", num(w, "sub_id"));
                        v.addProperty("type", num(w, "type"));
                        v.addProperty("ygg", 0);
                        v.addProperty("wgg", 0);
                        return v;
                    });
            String key = num(w, "is_recall") == 2 ? "ygg" : "wgg";
            sub.addProperty(key, num(sub, key) + 1);
        }
        groups.forEach((group, subs) -> {
            if (type != 1 && type != 9) {
                subs.values().forEach(out::add);
                return;
            }
            JsonObject g = new JsonObject();
            g.addProperty("name", group);
            JsonArray list = new JsonArray();
            subs.values().forEach(list::add);
            g.add(type == 1 ? "sub" : "ques", list);
            out.add(g);
        });
        return out;
    }

    /** {is_recall 1 not / 2 consolidated, type, result_id, sub_id} -> the wrong questions [Exam]. */
    private Object wrongInfo(Call call) {
        JsonObject user = call.user();
        int recall = call.integer(1, "is_recall"), type = call.integer(0, "type");
        int result = call.integer(0, "result_id");
        JsonArray out = new JsonArray();
        for (JsonObject w : call.state().table("wrong_questions")) {
            if (num(w, "user_id") != id(user) || num(w, "type") != type || num(w, "is_recall") != recall) continue;
            if (result > 0 && num(w, "result_id") != result) continue;
            if (call.has("sub_id") && num(w, "sub_id") != call.integer(0, "sub_id")) continue;
            JsonObject q = question(call, user, num(w, "question_id"));
            if (q != null) {
                q.addProperty("ifgg", recall);
                out.add(q);
            }
        }
        return out;
    }

    /** {list_id, result_id}: the question was answered right again, so it counts as consolidated. */
    private Object wrongRecall(Call call) {
        int n = 0;
        for (JsonObject w : wrongRows(call)) {
            w.addProperty("is_recall", 2);
            n++;
        }
        if (n == 0) throw ApiError.fail("错题不存在");
        return null;
    }

    /** {list_id, result_ids}: removes the question from the wrong-question book. */
    private Object wrongDelete(Call call) {
        List<JsonObject> rows = wrongRows(call);
        if (rows.isEmpty()) throw ApiError.fail("错题不存在");
        call.state().table("wrong_questions").removeAll(rows);
        return null;
    }

    private static List<JsonObject> wrongRows(Call call) {
        JsonObject user = call.user();
        int list = call.integer(0, "list_id"), result = call.integer(0, "result_id", "result_ids");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : call.state().table("wrong_questions")) {
            if (num(w, "user_id") == id(user) && num(w, "question_id") == list
                    && (result <= 0 || num(w, "result_id") == result)) out.add(w);
        }
        return out;
    }

    // ---- lessons and agreements

    /** {type 1 studying / 2 expired} -> MyLessonRsp [{id, name, icon, progress, expire_time, is_expires, class_hour}]. */
    private Object myLessons(Call call) {
        JsonObject user = call.user();
        int type = call.integer(1, "type");
        long now = System.currentTimeMillis() / 1000;
        JsonArray out = new JsonArray();
        for (JsonElement e : rows(seed(call).getAsJsonArray("my_lessons"), user)) {
            JsonObject l = e.getAsJsonObject();
            boolean expired = num(l, "expire_time") < now;
            if (expired != (type == 2)) continue;
            l.addProperty("is_expires", expired ? 1 : 0);
            out.add(l);
        }
        return call.page(out);
    }

    /** {id} -> AgreementListRsp {id, name, content, status (5 signed)}. */
    private static Object esign(Call call, int id) {
        JsonObject user = call.user();
        for (JsonObject a : call.state().table("esigns")) {
            if (num(a, "id") == id && num(a, "user_id") == id(user)) return a.deepCopy();
        }
        throw ApiError.fail("协议不存在");
    }

    /** {id, img (the uploaded signature URL)}: signs the agreement once. */
    private Object submitSign(Call call) {
        JsonObject user = call.user();
        String img = call.str("img", "sign_img", "image", "url");
        if (img == null || img.isBlank()) throw ApiError.fail("请先签名");
        for (JsonObject a : call.state().table("esigns")) {
            if (num(a, "id") != call.integer(0, "id") || num(a, "user_id") != id(user)) continue;
            if (num(a, "status") >= 5) throw ApiError.fail("协议已签署");
            a.addProperty("status", 5);
            a.addProperty("sign_img", img);
            a.addProperty("content", str(a, "content") + "<p class=\"right\"><img src=\"" + img + "\"></p>");
            return null;
        }
        throw ApiError.fail("协议不存在");
    }

    // ---- helpers

    private static JsonObject seed(Call call) {
        return call.state().seed("person");
    }

    /**
     * A question of the person seed or of the shared "questions" table (options as a list there,
     * turned into the app's option map; the app reads Exam.option as a list, so none is sent), with the user's collect flag and notes.
     */
    private static JsonObject question(Call call, JsonObject user, long id) {
        List<JsonElement> bank = new ArrayList<>();
        seed(call).getAsJsonArray("questions").forEach(bank::add);
        bank.addAll(call.state().table("questions"));
        for (JsonElement e : bank) {
            if (num(e, "id") != id) continue;
            JsonObject q = e.getAsJsonObject().deepCopy();
            if (!q.has("option") && q.has("options")) {
                JsonObject opt = new JsonObject(), names = new JsonObject();
                JsonArray options = q.getAsJsonArray("options");
                for (int i = 0; i < options.size() && i < 6; i++) {
                    String k = String.valueOf((char) ('a' + i));
                    opt.add(k, options.get(i));
                    names.addProperty(k, k.toUpperCase());
                }
                q.add("new_option", opt.deepCopy());
                q.add("option_name", names);
                if (!q.has("new_title")) q.add("new_title", q.get("title"));
                if (q.has("right_rate")) q.addProperty("right_rate", str(q, "right_rate") + "%");
            }
            int collect = 0;
            for (JsonObject c : call.state().table("collects")) {
                if (num(c, "user_id") == id(user) && num(c, "list_id") == id && !isItemKind(num(c, "type"))) collect = 1;
            }
            JsonArray notes = new JsonArray();
            for (JsonObject n : call.state().table("notes")) {
                if (num(n, "user_id") != id(user) || num(n, "list_id") != id) continue;
                JsonObject note = new JsonObject();
                note.addProperty("user_id", id(user));
                note.add("content", n.get("content"));
                notes.add(note);
            }
            q.addProperty("collect", collect);
            q.add("note", notes);
            q.addProperty("ifgg", 1);
            return q;
        }
        return null;
    }

    /**
     * A collected book (4), course (5) or article (11) as its list shows it: from the book and
     * classes areas' seeds, else this seed's catalog; null when none has it.
     */
    private static JsonObject item(Call call, long kind, long id) {
        List<JsonElement> all = new ArrayList<>();
        try {
            if (kind == 4) call.state().seed("book").getAsJsonArray("books").forEach(all::add);
            if (kind == 5) call.state().seed("classes").getAsJsonArray("courses").forEach(all::add);
        } catch (IllegalStateException noSeed) {
            // that area's seed is not there: the catalog below only
        }
        JsonArray catalog = seed(call).getAsJsonObject("catalog").getAsJsonArray(String.valueOf(kind));
        if (catalog != null) catalog.forEach(all::add);
        for (JsonElement e : all) {
            if (num(e, "id") != id) continue;
            JsonObject v = new JsonObject();
            for (String k : new String[]{"id", "name", "title", "icon", "brief", "price", "re_price", "sales", "is_ping", "is_vip", "create_time", "areaname", "status"}) {
                if (e.getAsJsonObject().has(k)) v.add(k, e.getAsJsonObject().get(k).deepCopy());
            }
            if (!v.has("title")) v.add("title", v.get("name"));
            return v;
        }
        return null;
    }

    private static boolean isItemKind(long type) {
        return type == 4 || type == 5 || type == 11;
    }

    private static String typeName(Call call, long type) {
        JsonElement n = seed(call).getAsJsonObject("record_types").get(String.valueOf(type));
        return n == null ? "其他" : n.getAsString();
    }

    private static String subName(Call call, long sub) {
        JsonElement n = seed(call).getAsJsonObject("subs").get(String.valueOf(sub));
        return n == null ? "综合" : n.getAsString();
    }

    /** The user's rows of a list (copies). */
    private static JsonArray rows(JsonArray all, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) if (num(e, "user_id") == id(user)) out.add(e.deepCopy());
        return out;
    }

    private static JsonArray mine(Call call, String table, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject r : call.state().table(table)) if (num(r, "user_id") == id(user)) out.add(r.deepCopy());
        return out;
    }

    private static boolean inCity(JsonObject entry, int city) {
        if (city == 0 || !entry.has("cities") || entry.getAsJsonArray("cities").isEmpty()) return true;
        for (JsonElement c : entry.getAsJsonArray("cities")) if (c.getAsInt() == city) return true;
        return false;
    }

    private static int id(JsonObject user) {
        return (int) num(user, "id");
    }

    private static long num(JsonElement o, String key) {
        JsonElement v = o.isJsonObject() ? o.getAsJsonObject().get(key) : null;
        Integer i = Call.intOf(v);
        if (i != null) return i;
        try {
            return v == null || v.isJsonNull() ? 0 : v.getAsLong();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
