/*
 * Answers the distribution routes from the seed data plus two State tables that it appends to:
 * register binds each route to a handler, and each handler resolves the logged-in user through
 * Call before it reads the seed, so a missing or expired token ends in code 2001. An order belongs
 * to a distributor only through the user_id of the link it names. Only orders with status 2
 * (unsettled) or 3 (settled) earn commission, at the seed's commission_rate, rounded to cents.
 * Balance, statistics and info are recomputed on each call, so every stored withdrawal row lowers
 * later balances, while applications and withdrawals are only appended and the seed is never
 * changed.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The distribution programme. Seed: seed/distribution.json (what its _comment says); goods from
 * seed/book.json (books) and seed/classes.json (courses), users from the state. Withdrawals are the
 * "share_withdrawals" table ({user_id, money}); a distributor's balance is settled commission
 * minus them ({@link #balance}).
 */
public final class DistributionEndpoints implements Endpoints {

    @Override
    public void register(StandInServer s) {
        // share links, distribution orders, commission, rankings, users brought in
        s.route("appapi/shopshare/searchShopShareUrl", this::search);
        s.route("appapi/shopshare/getShopShareUrl", this::links);
        s.route("appapi/shopshare/getShopShareUrlDetail", this::linkDetail);
        s.route("appapi/shopshare/getShopShareOrderList", this::linkOrders);
        s.route("appapi/shopshare/getShopShareOrderAll", this::orders);
        s.route("appapi/shopshare/getShopShareOrderDetail", this::orderDetail);
        s.route("appapi/shopshare/getShopShareStatistics", this::statistics);
        s.route("appapi/shopshare/getShopShareRecord", this::records);
        s.route("appapi/shopshare/getShopShareRank", this::rank);
        s.route("appapi/shopshare/getShopShareUserList", this::members);
        // application, centre figures, balance and withdrawal
        s.route("appapi/shopshare/getShopShareStatus", this::status);
        s.route("appapi/shopshare/shopShareApply", this::apply);
        s.route("appapi/shopshare/getShopShareInfo", this::info);
        s.route("appapi/shopshare/getCommission", call -> {
            JsonObject r = new JsonObject();
            r.addProperty("money", money(balance(call.state(), uid(call))));
            return r;
        });
        s.route("appapi/shopshare/shareWithdrawal", this::withdraw);
    }

    private static JsonObject seed(State st) {
        return st.seed("distribution");
    }

    private static int uid(Call call) {
        return call.user().get("id").getAsInt();
    }

    private static int int0(JsonObject o, String key) {
        Integer v = Call.intOf(o.get(key));
        return v == null ? 0 : v;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(seconds * 1000));
    }

    /** A book (shop_type 1) or a course (2) of the other areas' seeds, or null. */
    private static JsonObject goods(State st, int shopType, int id) {
        JsonArray all = shopType == 1 ? st.seed("book").getAsJsonArray("books") : st.seed("classes").getAsJsonArray("courses");
        for (JsonElement e : all) if (int0(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    private static String goodsName(State st, JsonObject link) {
        JsonObject g = goods(st, int0(link, "shop_type"), int0(link, "shop_id"));
        return g == null ? "" : g.get("name").getAsString();
    }

    private static JsonObject link(State st, int id) {
        for (JsonElement e : seed(st).getAsJsonArray("links")) if (int0(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    /** The caller's own link, else 400. */
    private static JsonObject ownLink(Call call, int id) {
        JsonObject l = link(call.state(), id);
        if (l == null || int0(l, "user_id") != uid(call)) throw ApiError.fail("链接不存在");
        return l;
    }

    /** The orders made through the links of a distributor. */
    private static List<JsonObject> ordersOf(State st, int sharer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed(st).getAsJsonArray("orders")) {
            JsonObject l = link(st, int0(e.getAsJsonObject(), "link_id"));
            if (l != null && int0(l, "user_id") == sharer) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** An order's commission: only a bought (2, unsettled) or confirmed (3, settled) order earns one. */
    private static double commission(State st, JsonObject order) {
        int status = int0(order, "status");
        if (status != 2 && status != 3) return 0;
        return Math.round(order.get("order_money").getAsDouble() * seed(st).get("commission_rate").getAsDouble() * 100) / 100.0;
    }

    private static double sum(State st, List<JsonObject> orders, int status) {
        double s = 0;
        for (JsonObject o : orders) if (status == 0 || int0(o, "status") == status) s += commission(st, o);
        return s;
    }

    /** A distributor's withdrawable money: settled commission minus the withdrawals made. */
    public static double balance(State st, int user) {
        double s = sum(st, ordersOf(st, user), 3);
        for (JsonObject w : st.table("share_withdrawals")) if (int0(w, "user_id") == user) s -= w.get("money").getAsDouble();
        return s;
    }

    /** The share counts and conversion rates (percent of shares that became a bought or confirmed order) of a link. */
    private static void linkStats(State st, JsonObject link, JsonObject into) {
        int monthShare = int0(link, "month_share"), sumShare = int0(link, "sum_share");
        LocalDate first = LocalDate.now(ZoneId.systemDefault()).withDayOfMonth(1);
        long monthStart = first.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        int bought = 0, monthBought = 0;
        for (JsonElement e : seed(st).getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (int0(o, "link_id") != int0(link, "id") || commission(st, o) == 0) continue;
            bought++;
            if (o.get("create_time").getAsLong() >= monthStart) monthBought++;
        }
        into.addProperty("month_share", monthShare);
        into.addProperty("sum_share", sumShare);
        into.addProperty("month_zhuanhuan", monthShare == 0 ? 0 : 100.0 * monthBought / monthShare);
        into.addProperty("zhuanhuan", sumShare == 0 ? 0 : 100.0 * bought / sumShare);
    }

    private static JsonObject orderRow(State st, JsonObject o) {
        JsonObject r = new JsonObject();
        r.addProperty("id", int0(o, "id"));
        r.addProperty("name", goodsName(st, link(st, int0(o, "link_id"))));
        r.addProperty("price", o.get("order_money").getAsString());
        r.addProperty("status", int0(o, "status"));
        r.addProperty("create_time", day(o.get("create_time").getAsLong()));
        return r;
    }

    private static JsonObject listOf(JsonArray rows) {
        JsonObject r = new JsonObject();
        r.add("list", rows);
        return r;
    }

    /** {key, type: 1 course, 2 book} -> [CreateLinkRsp {id, name, icon, price}]: the goods whose name holds key. */
    private Object search(Call call) {
        call.user();
        String key = call.str("key");
        JsonArray all = call.integer(2, "type") == 1 ? call.state().seed("classes").getAsJsonArray("courses")
                : call.state().seed("book").getAsJsonArray("books");
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonObject g = e.getAsJsonObject();
            if (key != null && !g.get("name").getAsString().contains(key.trim())) continue;
            JsonObject r = new JsonObject();
            for (String k : new String[]{"id", "name", "icon", "price"}) r.add(k, g.get(k));
            out.add(r);
        }
        return out;
    }

    /** {} -> [ShareUrlRsp {id, name, url}]: the caller's links, each carrying the caller's share code. */
    private Object links(Call call) {
        JsonObject user = call.user();
        JsonArray out = new JsonArray();
        for (JsonElement e : seed(call.state()).getAsJsonArray("links")) {
            JsonObject l = e.getAsJsonObject();
            if (int0(l, "user_id") != int0(user, "id")) continue;
            JsonObject r = new JsonObject();
            r.addProperty("id", int0(l, "id"));
            r.addProperty("name", goodsName(call.state(), l));
            r.addProperty("url", "https://m.shop.example/shop/detail/type/" + int0(l, "shop_type") + "/id/" + int0(l, "shop_id")
                    + ".html?extend=" + (user.has("share_code") ? user.get("share_code").getAsString() : ""));
            out.add(r);
        }
        return out;
    }

    /** {id} -> ShareLinkDetailRsp {shop_data {name, price}, commission (one sale's), money, unsettled, shares and rates}. */
    private Object linkDetail(Call call) {
        State st = call.state();
        JsonObject l = ownLink(call, call.integer(0, "id"));
        JsonObject g = goods(st, int0(l, "shop_type"), int0(l, "shop_id"));
        JsonObject shop = new JsonObject();
        shop.addProperty("name", goodsName(st, l));
        String price = g == null ? "0.00" : g.get("price").getAsString();
        shop.addProperty("price", price);
        JsonObject r = new JsonObject();
        r.add("shop_data", shop);
        r.addProperty("commission", money(Double.parseDouble(price) * seed(st).get("commission_rate").getAsDouble()));
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : seed(st).getAsJsonArray("orders")) if (int0(e.getAsJsonObject(), "link_id") == int0(l, "id")) orders.add(e.getAsJsonObject());
        r.addProperty("money", money(sum(st, orders, 3)));
        r.addProperty("unsettled", money(sum(st, orders, 2)));
        linkStats(st, l, r);
        return r;
    }

    /** {id} -> LinkDetailOrderRsp {list [{id, name, price, status, create_time}]}: the orders made through the caller's link. */
    private Object linkOrders(Call call) {
        State st = call.state();
        JsonObject l = ownLink(call, call.integer(0, "id"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : seed(st).getAsJsonArray("orders")) {
            if (int0(e.getAsJsonObject(), "link_id") == int0(l, "id")) rows.add(orderRow(st, e.getAsJsonObject()));
        }
        return listOf(rows);
    }

    /** {status: 0 all or one state, page} -> OrderListRsp {list}, newest first, 15 a page. */
    private Object orders(Call call) {
        State st = call.state();
        int status = call.integer(0, "status");
        List<JsonObject> mine = ordersOf(st, uid(call));
        mine.sort(Comparator.comparingLong((JsonObject o) -> o.get("create_time").getAsLong()).reversed());
        JsonArray rows = new JsonArray();
        int page = Math.max(1, call.integer(1, "page")), i = 0;
        for (JsonObject o : mine) {
            if (status != 0 && int0(o, "status") != status) continue;
            if (i++ / 15 == page - 1) rows.add(orderRow(st, o));
        }
        return listOf(rows);
    }

    /** {order_id} -> DistributionOrderDetailRsp {list {status, shop {name}, user {nickname} (buyer), order and link figures}}. */
    private Object orderDetail(Call call) {
        State st = call.state();
        int id = call.integer(0, "order_id", "id");
        for (JsonObject o : ordersOf(st, uid(call))) {
            if (int0(o, "id") != id) continue;
            JsonObject l = link(st, int0(o, "link_id"));
            JsonObject d = new JsonObject();
            d.addProperty("status", int0(o, "status"));
            JsonObject shop = new JsonObject();
            shop.addProperty("name", goodsName(st, l));
            d.add("shop", shop);
            JsonObject buyer = new JsonObject();
            buyer.add("nickname", o.get("buyer"));
            d.add("user", buyer);
            linkStats(st, l, d);
            d.add("order_money", o.get("order_money"));
            d.addProperty("money", money(commission(st, o)));
            d.add("order_sn", o.get("order_sn"));
            d.add("create_time", o.get("create_time"));
            d.add("update_time", o.get("update_time"));
            JsonObject r = new JsonObject();
            r.add("list", d);
            return r;
        }
        throw ApiError.fail("订单不存在");
    }

    /** {} -> CommissionTotalRsp {sum_money (all earned), money (withdrawable), unsettled}. */
    private Object statistics(Call call) {
        State st = call.state();
        int user = uid(call);
        List<JsonObject> mine = ordersOf(st, user);
        JsonObject r = new JsonObject();
        r.addProperty("sum_money", money(sum(st, mine, 0)));
        r.addProperty("money", money(balance(st, user)));
        r.addProperty("unsettled", money(sum(st, mine, 2)));
        return r;
    }

    /** {type: 0 all, 1 settled, 2 unsettled, page} -> [CommissionRecordRsp {id, name, money, create_time}], newest first. */
    private Object records(Call call) {
        State st = call.state();
        int type = call.integer(0, "type");
        List<JsonObject> mine = ordersOf(st, uid(call));
        mine.sort(Comparator.comparingLong((JsonObject o) -> o.get("create_time").getAsLong()).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject o : mine) {
            int status = int0(o, "status");
            if (commission(st, o) == 0 || (type == 1 && status != 3) || (type == 2 && status != 2)) continue;
            JsonObject r = new JsonObject();
            r.addProperty("id", int0(o, "id"));
            r.addProperty("name", goodsName(st, link(st, int0(o, "link_id"))));
            r.addProperty("money", money(commission(st, o)));
            r.addProperty("create_time", day(o.get("create_time").getAsLong()));
            rows.add(r);
        }
        return call.page(rows);
    }

    /** {type: 1 by commission earned, 2 by people brought in, page} -> RankListRsp {list [{id, nickname, image, money, num}]}. */
    private Object rank(Call call) {
        State st = call.state();
        call.user();
        int type = call.integer(2, "type");
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> sharers = new ArrayList<>();
        for (JsonObject u : st.users()) if (int0(u, "is_share") == 1) sharers.add(u);
        for (JsonElement e : seed(st).getAsJsonArray("sharers")) sharers.add(e.getAsJsonObject());
        for (JsonObject u : sharers) {
            int id = int0(u, "id"), num = 0;
            for (JsonElement m : seed(st).getAsJsonArray("members")) if (int0(m.getAsJsonObject(), "sharer_id") == id) num++;
            JsonObject r = new JsonObject();
            r.addProperty("id", id);
            r.add("nickname", u.get("nickname"));
            r.add("image", u.get("image"));
            r.addProperty("money", money(sum(st, ordersOf(st, id), 0)));
            r.addProperty("num", num);
            rows.add(r);
        }
        rows.sort(Comparator.comparingDouble((JsonObject r) -> type == 1 ? r.get("money").getAsDouble() : r.get("num").getAsInt()).reversed());
        JsonArray all = new JsonArray();
        rows.forEach(all::add);
        return listOf(call.page(all));
    }

    /** {} -> [ShareUserListItem {id, nickname, image, create_time}]: the users the caller brought in. */
    private Object members(Call call) {
        State st = call.state();
        int user = uid(call);
        JsonArray out = new JsonArray();
        int n = 0;
        for (JsonElement e : seed(st).getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            n++;
            if (int0(m, "sharer_id") != user) continue;
            JsonObject who = m.has("user_id") ? st.userById(int0(m, "user_id")) : m;
            JsonObject r = new JsonObject();
            r.addProperty("id", m.has("user_id") ? int0(m, "user_id") : 1000 + n);
            r.add("nickname", who.get("nickname"));
            r.add("image", who.get("image"));
            r.add("create_time", m.get("create_time"));
            out.add(r);
        }
        return out;
    }

    // ---- application, centre, withdrawal. Applications: the "share_applications" table ({user_id, type 1 normal /
    // 2 employee, name, id_card | erp_account, status 1 checking, notes}) over the seed's "applications" (reviewed ones).

    private static JsonObject application(State st, int user) {
        List<JsonObject> stored = st.table("share_applications");
        for (int i = stored.size() - 1; i >= 0; i--) if (int0(stored.get(i), "user_id") == user) return stored.get(i);
        for (JsonElement e : seed(st).getAsJsonArray("applications")) if (int0(e.getAsJsonObject(), "user_id") == user) return e.getAsJsonObject();
        return null;
    }

    /** {} -> CheckStatusRsp {status: 0 none, 1 checking, 2 a distributor, 3 refused; type; notes (the refusal's reason)}. */
    private Object status(Call call) {
        JsonObject user = call.user();
        JsonObject a = application(call.state(), int0(user, "id"));
        JsonObject r = new JsonObject();
        r.addProperty("status", int0(user, "is_share") > 0 ? 2 : a == null ? 0 : int0(a, "status"));
        r.addProperty("type", int0(user, "is_share") > 0 ? int0(user, "is_share") : a == null ? 1 : int0(a, "type"));
        r.addProperty("notes", a == null || !a.has("notes") ? "" : a.get("notes").getAsString());
        return r;
    }

    private static String required(Call call, String key, String msg) {
        String v = call.str(key);
        if (v == null || v.isBlank()) throw ApiError.fail(msg);
        return v.trim();
    }

    /** {type 1, name, id_card} or {type 2, name, erp_account, erp_password} (checked against the seed's erp_accounts): stored as checking. */
    private Object apply(Call call) {
        State st = call.state();
        JsonObject user = call.user();
        int type = call.integer(1, "type");
        JsonObject a = application(st, int0(user, "id"));
        if (int0(user, "is_share") > 0) throw ApiError.fail("您已是推广人");
        if (a != null && int0(a, "status") == 1) throw ApiError.fail("申请正在审核中");
        JsonObject row = new JsonObject();
        row.addProperty("id", st.nextId("share_applications"));
        row.addProperty("user_id", int0(user, "id"));
        row.addProperty("type", type);
        row.addProperty("name", required(call, "name", "请输入真实姓名"));
        if (type == 2) {
            String account = required(call, "erp_account", "请输入ERP账号"), pwd = required(call, "erp_password", "请输入ERP密码");
            boolean known = false;
            for (JsonElement e : seed(st).getAsJsonArray("erp_accounts")) {
                JsonObject erp = e.getAsJsonObject();
                known |= erp.get("account").getAsString().equals(account) && erp.get("password").getAsString().equals(pwd);
            }
            if (!known) throw ApiError.fail("ERP账号或密码错误");
            row.addProperty("erp_account", account);
        } else {
            String card = required(call, "id_card", "请输入身份证号码");
            if (!card.matches("\\d{17}[\\dXx]")) throw ApiError.fail("身份证号码格式不正确");
            row.addProperty("id_card", card);
        }
        row.addProperty("status", 1);
        row.addProperty("notes", "");
        st.table("share_applications").add(row);
        return null;
    }

    /** {} -> ShareInfoRsp: the distributor's figures (commission, links, people brought in, sales of bought or confirmed orders). */
    private Object info(Call call) {
        State st = call.state();
        JsonObject user = call.user();
        int id = int0(user, "id");
        if (int0(user, "is_share") <= 0) throw ApiError.fail("您还不是推广人");
        List<JsonObject> mine = ordersOf(st, id);
        long monthStart = LocalDate.now(ZoneId.systemDefault()).withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        double[] sell = new double[5]; // all, course, book, month course, month book
        for (JsonObject o : mine) {
            if (commission(st, o) == 0) continue;
            double m = o.get("order_money").getAsDouble();
            int kind = int0(link(st, int0(o, "link_id")), "shop_type") == 2 ? 1 : 2;
            sell[0] += m;
            sell[kind] += m;
            if (o.get("create_time").getAsLong() >= monthStart) sell[kind + 2] += m;
        }
        int links = 0, members = 0;
        for (JsonElement e : seed(st).getAsJsonArray("links")) if (int0(e.getAsJsonObject(), "user_id") == id) links++;
        for (JsonElement e : seed(st).getAsJsonArray("members")) if (int0(e.getAsJsonObject(), "sharer_id") == id) members++;
        JsonObject r = new JsonObject();
        r.add("nickname", user.get("nickname"));
        r.addProperty("is_share", int0(user, "is_share"));
        r.addProperty("money", money(balance(st, id)));
        r.addProperty("unsettled", money(sum(st, mine, 2)));
        r.addProperty("sum_money", money(sum(st, mine, 0)));
        r.addProperty("links", links);
        r.addProperty("members", members);
        r.addProperty("sum_sell", money(sell[0]));
        r.addProperty("course_sell", money(sell[1]));
        r.addProperty("book_sell", money(sell[2]));
        r.addProperty("month_course_sell", money(sell[3]));
        r.addProperty("month_book_sell", money(sell[4]));
        return r;
    }

    /** {type 1 bank (bank_user, bank_no, bank_name), 2 WeChat (wechat_name, wechat_qrcode), 3 Alipay (alipay_name, alipay_qrcode), account_money}. */
    private Object withdraw(Call call) {
        State st = call.state();
        int id = uid(call), type = call.integer(0, "type");
        double amount;
        try {
            amount = Double.parseDouble(required(call, "account_money", "请输入提现金额"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) throw ApiError.fail("请输入正确的提现金额");
        if (amount > balance(st, id) + 1e-9) throw ApiError.fail("可提现金额不足");
        String[] keys = type == 1 ? new String[]{"bank_user", "bank_no", "bank_name"}
                : type == 2 ? new String[]{"wechat_name", "wechat_qrcode"} : type == 3 ? new String[]{"alipay_name", "alipay_qrcode"} : null;
        if (keys == null) throw ApiError.fail("请选择提现方式");
        JsonObject row = new JsonObject();
        row.addProperty("id", st.nextId("share_withdrawals"));
        row.addProperty("user_id", id);
        row.addProperty("money", Math.round(amount * 100) / 100.0);
        row.addProperty("type", type);
        for (String k : keys) row.addProperty(k, required(call, k, "请填写完整的收款信息"));
        st.table("share_withdrawals").add(row);
        return null;
    }
}
