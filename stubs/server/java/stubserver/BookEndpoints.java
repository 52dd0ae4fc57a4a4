package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Books, teaching aids, addresses, orders and group buys. Seed: seed/book.json.
 *
 * Orders are created unpaid (status 1) and stay so: the stand-in bills nothing, WeChat Pay and
 * Alipay run on the device against stand-ins that answer unpaid, and a balance payment is refused
 * as the seed users hold no balance. Only a test may mark an order paid, with {@link #markPaid}.
 *
 * Order statuses as the app names them (utils.getOrderStatusText): 1 to pay, 2 to ship, 3 shipped,
 * 4 to evaluate, 5 done, 6 returning, 7 refunding, 9 in a group buy, 13 cancelled. Group-buy
 * states (order/getOrderPinList): 2 open, 4 formed, 5 failed.
 */
public final class BookEndpoints implements Endpoints {
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    @Override
    public void register(StandInServer s) {
        State st = s.state();
        JsonObject seed = st.seed("book");
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement p : seed.getAsJsonArray("pins")) {
            JsonObject pin = p.getAsJsonObject();
            pin.addProperty("end_time", now + pin.get("end_in").getAsLong());
            st.table("pins").add(pin);
        }
        for (JsonElement a : seed.getAsJsonArray("addresses")) st.table("addresses").add(a.getAsJsonObject().deepCopy());
        for (JsonElement o : seed.getAsJsonArray("orders")) {
            JsonObject order = o.getAsJsonObject().deepCopy();
            price(st, order, null, null);
            st.table("orders").add(order);
        }

        s.route("appapi/books/getBookList", this::bookList);
        s.route("appapi/books/getBookDetail", this::bookDetail);
        s.route("appapi/textbook/getCateList", c -> textbook(c).get("cates").deepCopy());
        s.route("appapi/textbook/getVersionList", c -> textbook(c).get("versions").deepCopy());
        s.route("appapi/textbook/getBookList", this::teachingList);
        s.route("appapi/textbook/getBookContent", this::teachingDetail);

        s.route("appapi/setup/getAddressList", this::addressList);
        s.route("appapi/setup/addAddress", this::addAddress);
        s.route("appapi/setup/updateAddressInfo", this::updateAddress);
        s.route("appapi/setup/getAreaNew", this::areas);

        s.route("appapi/order/getShopInfoNew", this::shopInfo);
        s.route("appapi/order/userExtendSet", this::recommendCode);
        s.route("appapi/order/userOrderSet", this::submitOrder);
        s.route("appapi/order/queryOrder", this::queryOrder);
        s.route("appapi/order/getUserOrderAll", this::orderList);
        s.route("appapi/order/getOrderPinList", this::pinOrderList);
        s.route("appapi/order/getOrderInfoNew", c -> orderDetail(c.state(), order(c, "order_id", "id")));
        s.route("appapi/order/delOrder", this::cancelOrder);
        s.route("appapi/order/editOrderAddress", this::changeAddress);
        s.route("appapi/order/confirmReceipt", c -> move(order(c, "id", "order_id"), 3, 4, "订单未发货，不能确认收货"));
        s.route("appapi/order/cancellationRefund", this::cancelRefund);
        s.route("appapi/order/setUserEvaluate", this::evaluate);
        s.route("appapi/order/setUserSales", this::afterSale);
        s.route("appapi/public/getConfig", this::config);
        s.route("appapi/chop/generateUrllink", this::shareLink);
    }

    // ---- books

    /** {city, id (main category), name?, page, limit} -> BookListRsp {item, banner}. */
    private Object bookList(Call call) {
        int city = call.integer(0, "city");
        int cate = call.integer(0, "id");
        String name = call.str("name");
        JsonArray items = new JsonArray();
        for (JsonObject b : books(call)) {
            if (cate != 0 && !contains(b.getAsJsonArray("cates"), cate)) continue;
            if (city != 0 && b.has("cities") && !contains(b.getAsJsonArray("cities"), city)) continue;
            if (name != null && !name.isBlank() && !b.get("name").getAsString().contains(name.trim())) continue;
            items.add(bookItem(b));
        }
        JsonObject rsp = new JsonObject();
        rsp.add("item", call.page(items));
        rsp.add("banner", seed(call).get("banner").deepCopy());
        return rsp;
    }

    /** {ids} -> BookDetailRsp: the book, its open group buys, the caller's own and collect state. */
    private Object bookDetail(Call call) {
        JsonObject b = book(call, call.integer(0, "ids", "id"));
        if (b == null) throw ApiError.fail("图书不存在");
        JsonObject user = call.userOrNull();
        JsonObject d = b.deepCopy();
        d.remove("cates");
        d.remove("cities");
        int userId = user == null ? 0 : user.get("id").getAsInt();
        d.addProperty("collect", collected(call.state(), userId, b.get("id").getAsInt()) ? 1 : 0);
        JsonObject own = new JsonObject();
        own.addProperty("pin_id", 0);
        own.addProperty("status", 0);
        JsonArray pins = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject pin : call.state().table("pins")) {
            if (pin.get("shop_type").getAsInt() != 1 || pin.get("shop_id").getAsInt() != b.get("id").getAsInt()) continue;
            if (pin.get("end_time").getAsLong() <= now || pinFull(call.state(), pin)) continue;
            boolean self = contains(pin.getAsJsonArray("members"), userId);
            if (self) {
                own.addProperty("pin_id", pin.get("id").getAsInt());
                own.addProperty("status", 9);
            }
            pins.add(pinView(call.state(), pin, self));
        }
        d.add("order", own);
        d.add("orderPing", pins);
        JsonArray recommend = new JsonArray();
        books(call).stream()
                .filter(o -> o != b && shareCate(o, b))
                .sorted(Comparator.comparingInt((JsonObject o) -> o.get("sales").getAsInt()).reversed())
                .limit(4).forEach(o -> recommend.add(bookItem(o)));
        d.add("recommend", recommend);
        return d;
    }

    private static JsonObject bookItem(JsonObject b) {
        JsonObject i = new JsonObject();
        for (String k : new String[]{"id", "name", "icon", "brief", "price", "sales", "is_ping"}) i.add(k, b.get(k).deepCopy());
        return i;
    }

    /** A group buy as BookDetailRsp.orderPing shows it: owner, people still missing, end time. */
    private static JsonObject pinView(State st, JsonObject pin, boolean self) {
        JsonObject v = new JsonObject();
        v.addProperty("id", pin.get("id").getAsInt());
        v.addProperty("is_self", self ? 1 : 0);
        JsonObject owner = st.userById(pin.get("user_id").getAsInt());
        JsonObject ut = new JsonObject();
        ut.addProperty("id", pin.get("user_id").getAsInt());
        ut.add("nickname", owner == null ? JsonNull.INSTANCE : owner.get("nickname"));
        ut.add("image", owner == null ? JsonNull.INSTANCE : owner.get("image"));
        v.add("user_text", ut);
        v.addProperty("surplus_num", pinNum(st, pin) - pin.getAsJsonArray("members").size());
        v.addProperty("end_time", pin.get("end_time").getAsLong());
        return v;
    }

    // ---- teaching aids

    /** {cate_id, grade_id (0 all), is_fee (0 all), version_id? "1,2", name?, page, limit} -> {list}. */
    private Object teachingList(Call call) {
        int cate = call.integer(0, "cate_id");
        int grade = call.integer(0, "grade_id");
        int fee = call.integer(0, "is_fee");
        String versions = call.str("version_id");
        String name = call.str("name");
        JsonArray list = new JsonArray();
        for (JsonElement e : textbook(call).getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            if (cate != 0 && b.get("cate_id").getAsInt() != cate) continue;
            if (grade != 0 && b.get("grade_id").getAsInt() != grade) continue;
            if (fee != 0 && b.get("is_fee").getAsInt() != fee) continue;
            if (versions != null && !versions.isBlank()
                    && !List.of(versions.split(",")).contains(b.get("version_id").getAsString())) continue;
            if (name != null && !name.isBlank() && !b.get("name").getAsString().contains(name.trim())) continue;
            JsonObject v = b.deepCopy();
            v.remove("content");
            v.add("icon", b.get("image"));
            list.add(v);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("list", call.page(list));
        return rsp;
    }

    private Object teachingDetail(Call call) {
        int id = call.integer(0, "textbook_id");
        for (JsonElement e : textbook(call).getAsJsonArray("books")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.deepCopy();
        }
        throw ApiError.fail("教辅不存在");
    }

    // ---- addresses (stored per user)

    private Object addressList(Call call) {
        int uid = call.user().get("id").getAsInt();
        JsonArray out = new JsonArray();
        call.state().table("addresses").stream()
                .filter(a -> a.get("user_id").getAsInt() == uid)
                .sorted(Comparator.comparingInt((JsonObject a) -> a.get("default").getAsInt()).reversed())
                .forEach(a -> out.add(addressView(a)));
        return out;
    }

    /** {name, mobile, province, city, area, address, region, default} -> a new address. */
    private Object addAddress(Call call) {
        int uid = call.user().get("id").getAsInt();
        JsonObject a = new JsonObject();
        a.addProperty("id", call.state().nextId("addresses"));
        a.addProperty("user_id", uid);
        fillAddress(call, a);
        List<JsonObject> mine = addresses(call.state(), uid);
        if (mine.isEmpty()) a.addProperty("default", 1);
        call.state().table("addresses").add(a);
        if (a.get("default").getAsInt() == 1) makeDefault(call.state(), a);
        return null;
    }

    /** {id, delete_time} deletes, {id, default} sets the default, else {id, ...fields} edits. */
    private Object updateAddress(Call call) {
        int uid = call.user().get("id").getAsInt();
        int id = call.integer(0, "id");
        JsonObject a = addresses(call.state(), uid).stream().filter(x -> x.get("id").getAsInt() == id).findFirst()
                .orElseThrow(() -> ApiError.fail("地址不存在"));
        if (call.has("delete_time")) {
            call.state().table("addresses").remove(a);
            if (a.get("default").getAsInt() == 1) {
                addresses(call.state(), uid).stream().findFirst().ifPresent(x -> x.addProperty("default", 1));
            }
        } else if (!call.has("name") && call.has("default")) {
            a.addProperty("default", call.integer(0, "default") == 1 ? 1 : 0);
            if (a.get("default").getAsInt() == 1) makeDefault(call.state(), a);
        } else {
            fillAddress(call, a);
            if (a.get("default").getAsInt() == 1) makeDefault(call.state(), a);
        }
        return null;
    }

    private static void fillAddress(Call call, JsonObject a) {
        String name = call.str("name");
        String mobile = call.str("mobile");
        if (name == null || name.isBlank()) throw ApiError.fail("请输入收货人姓名");
        if (mobile == null || !MOBILE.matcher(mobile.trim()).matches()) throw ApiError.fail("请输入正确的手机号");
        String province = call.str("province");
        if (province == null || province.isBlank() || "null".equals(province)) throw ApiError.fail("请选择省市区");
        String address = call.str("address");
        if (address == null || address.isBlank()) throw ApiError.fail("请输入详细地址");
        a.addProperty("name", name.trim());
        a.addProperty("mobile", mobile.trim());
        for (String k : new String[]{"province", "city", "area"}) a.addProperty(k, call.str(k));
        a.addProperty("address", address.trim());
        String region = call.str("region");
        if (region == null || region.isBlank()) region = areaText(call.state(), call.str("province"), call.str("city"), call.str("area"));
        a.addProperty("area_text", region);
        a.addProperty("default", call.integer(0, "default") == 1 ? 1 : 0);
    }

    private static String areaText(State st, String... ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            for (JsonElement e : st.seed("book").getAsJsonArray("areas")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) sb.append(e.getAsJsonObject().get("areaname").getAsString());
            }
        }
        return sb.toString();
    }

    private static void makeDefault(State st, JsonObject a) {
        for (JsonObject o : addresses(st, a.get("user_id").getAsInt())) o.addProperty("default", o == a ? 1 : 0);
    }

    private static List<JsonObject> addresses(State st, int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.table("addresses")) if (a.get("user_id").getAsInt() == uid) out.add(a);
        return out;
    }

    private static JsonObject addressView(JsonObject a) {
        JsonObject v = a.deepCopy();
        v.remove("user_id");
        return v;
    }

    /** {parentid} -> ProvinceOrAreaRsp[] {id, areaname, level}: provinces for 0, else the children. */
    private Object areas(Call call) {
        int parent = call.integer(0, "parentid");
        JsonArray out = new JsonArray();
        for (JsonElement e : seed(call).getAsJsonArray("areas")) {
            if (e.getAsJsonObject().get("parentid").getAsInt() == parent) out.add(e.deepCopy());
        }
        return out;
    }

    // ---- goods, recommend codes, orders

    /** {pin_id, order_id, shop_type, id} -> GoodsInfoRsp {shop, address, coupon}. */
    private Object shopInfo(Call call) {
        JsonObject user = call.user();
        int orderId = call.integer(0, "order_id");
        int type = call.integer(0, "shop_type");
        int id = call.integer(0, "id");
        JsonObject address = null;
        if (orderId > 0) {
            JsonObject o = order(call, "order_id");
            type = o.get("type").getAsInt();
            id = o.get("shop_id").getAsInt();
            address = addressOf(call.state(), o);
        }
        JsonObject shop = shop(call.state(), type, id);
        if (shop == null) throw ApiError.fail("商品不存在");
        if (address == null) {
            address = addresses(call.state(), user.get("id").getAsInt()).stream()
                    .filter(a -> a.get("default").getAsInt() == 1).findFirst().orElse(null);
        }
        JsonObject rsp = new JsonObject();
        JsonObject s = new JsonObject();
        for (String k : new String[]{"name", "icon", "price"}) s.add(k, shop.get(k).deepCopy());
        rsp.add("shop", s);
        rsp.add("address", address == null ? JsonNull.INSTANCE : addressView(address));
        JsonArray coupons = new JsonArray();
        BigDecimal price = new BigDecimal(shop.get("price").getAsString());
        for (JsonObject c : call.state().table("coupons")) {
            if (usable(c, user, type, price)) {
                JsonObject v = c.getAsJsonObject("coupons_text").deepCopy();
                v.addProperty("id", c.get("id").getAsInt());
                coupons.add(v);
            }
        }
        rsp.add("coupon", coupons);
        return rsp;
    }

    /** {extend_id, shop_type, id} -> {discount_amount}: a distributor's share code gives the seed's discount. */
    private Object recommendCode(Call call) {
        JsonObject user = call.user();
        BigDecimal discount = recommendDiscount(call.state(), user, call.str("extend_id"));
        JsonObject rsp = new JsonObject();
        rsp.addProperty("discount_amount", discount.toPlainString());
        return rsp;
    }

    private static BigDecimal recommendDiscount(State st, JsonObject user, String code) {
        if (code == null || code.isBlank()) throw ApiError.fail("请输入推荐码");
        for (JsonObject u : st.users()) {
            if (u.has("share_code") && code.trim().equalsIgnoreCase(u.get("share_code").getAsString())) {
                if (u == user) throw ApiError.fail("不能使用自己的推荐码");
                if (Call.intOf(u.get("is_share")) == null || Call.intOf(u.get("is_share")) != 1) break;
                return new BigDecimal(st.seed("book").get("recommend_discount").getAsString());
            }
        }
        throw ApiError.fail("推荐码无效");
    }

    /**
     * {id, shop_type, address_id, buy_type (1 single, 2 open a group, 3 join pin_id), pay_type
     * (1 WeChat, 2 Alipay, 4 balance), coupon?, extend_id?, order_id? (pay an unpaid order again)}
     * -> SubmitOrderRsp {order:{id}, payInfo}: the order is stored unpaid.
     */
    private Object submitOrder(Call call) {
        State st = call.state();
        JsonObject user = call.user();
        int uid = user.get("id").getAsInt();
        int payType = call.integer(0, "pay_type");
        if (payType != 1 && payType != 2 && payType != 4) throw ApiError.fail("请选择支付方式");
        JsonObject order;
        if (call.integer(0, "order_id") > 0) {
            order = order(call, "order_id");
            if (order.get("status").getAsInt() != 1) throw ApiError.fail("订单状态已变更，无需支付");
        } else {
            int type = call.integer(0, "shop_type");
            int id = call.integer(0, "id");
            JsonObject shop = shop(st, type, id);
            if (shop == null) throw ApiError.fail("商品不存在");
            int addressId = call.integer(0, "address_id");
            if (addresses(st, uid).stream().noneMatch(a -> a.get("id").getAsInt() == addressId)) {
                throw ApiError.fail("请选择收货地址");
            }
            int buyType = call.integer(1, "buy_type");
            int pinId = 0;
            if (buyType == 2 || buyType == 3) {
                if (type != 1 || book(call, id).get("is_ping").getAsInt() != 2) throw ApiError.fail("该商品不支持拼团");
            }
            if (buyType == 3) {
                JsonObject pin = pin(st, call.integer(0, "pin_id"));
                if (pin == null || pin.get("end_time").getAsLong() <= System.currentTimeMillis() / 1000 || pinFull(st, pin)) {
                    throw ApiError.fail("该拼单已结束");
                }
                if (contains(pin.getAsJsonArray("members"), uid)) throw ApiError.fail("不能加入自己的拼单哦~");
                pinId = pin.get("id").getAsInt();
            }
            order = new JsonObject();
            order.addProperty("id", st.nextId("orders"));
            order.addProperty("user_id", uid);
            order.addProperty("type", type);
            order.addProperty("shop_id", id);
            order.addProperty("address_id", addressId);
            order.addProperty("status", 1);
            order.addProperty("buy_type", buyType);
            order.addProperty("pin_id", pinId);
            order.addProperty("create_time", System.currentTimeMillis() / 1000);
            price(st, order, call.has("coupon") ? call.integer(0, "coupon") : null,
                    call.has("extend_id") ? recommendDiscount(st, user, call.str("extend_id")) : null);
            st.table("orders").add(order);
        }
        order.addProperty("pay_type", payType);
        JsonObject rsp = new JsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("id", order.get("id").getAsInt());
        rsp.add("order", o);
        rsp.add("payInfo", payInfo(st, order, user));
        return rsp;
    }

    /** What the app hands the pay SDK: WeChat PayReq fields, an Alipay order string, or the balance answer. */
    private static JsonElement payInfo(State st, JsonObject order, JsonObject user) {
        String osn = order.get("pay_osn").getAsString();
        String amount = order.get("in_price").getAsString();
        switch (order.get("pay_type").getAsInt()) {
            case 1: {
                JsonObject p = new JsonObject();
                p.addProperty("appid", st.seed("book").get("wechat_app_id").getAsString());
                p.addProperty("partnerid", "1900000109");
                // A real prepayid is issued by WeChat Pay's order service; this one is only "wx"
                // followed by the order's pay_osn.
                p.addProperty("prepayid", "wx" + osn);
                p.addProperty("package", "Sign=WXPay");
                p.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                p.addProperty("timestamp", System.currentTimeMillis() / 1000);
                // WeChat Pay expects the merchant's signature over these fields; this sign is
                // instead the upper-case hex of String.hashCode() over pay_osn and in_price, so it
                // carries no signature.
                p.addProperty("sign", Integer.toHexString((osn + amount).hashCode()).toUpperCase(Locale.ROOT));
                return p;
            }
            case 2:
                // An Alipay app-pay order string is signed by the seller and carries a sign
                // parameter; this one names RSA2 as sign_type but has no sign, and its app_id is a
                // fixed value.
                return new com.google.gson.JsonPrimitive("app_id=2021000000000000&method=alipay.trade.app.pay"
                        + "&biz_content={\"out_trade_no\":\"" + osn + "\",\"total_amount\":\"" + amount + "\"}&sign_type=RSA2");
            default: {
                BigDecimal balance = user.has("balance") ? user.get("balance").getAsBigDecimal() : BigDecimal.ZERO;
                JsonObject r = new JsonObject();
                r.addProperty("code", 400);
                r.addProperty("msg", "余额不足，当前余额￥" + balance.setScale(2).toPlainString());
                return r;
            }
        }
    }

    /**
     * A coupon of the "coupons" table (person.json: {id, user_id, used, coupons_text:{name, values,
     * full_price, term_time, type}}) the user may use on goods of this type and price.
     */
    private static boolean usable(JsonObject c, JsonObject user, int shopType, BigDecimal price) {
        JsonObject t = c.getAsJsonObject("coupons_text");
        return user != null && c.get("user_id").getAsInt() == user.get("id").getAsInt() && Call.intOf(c.get("used")) == 0
                && t.get("type").getAsInt() == shopType && t.get("term_time").getAsLong() > System.currentTimeMillis() / 1000
                && t.get("full_price").getAsBigDecimal().compareTo(price) <= 0;
    }

    /** Sets the order's amounts from its goods: re_price the list price, in_price what is due. */
    private static void price(State st, JsonObject order, Integer couponId, BigDecimal recommend) {
        JsonObject shop = shop(st, order.get("type").getAsInt(), order.get("shop_id").getAsInt());
        int buyType = order.has("buy_type") ? order.get("buy_type").getAsInt() : 1;
        BigDecimal list = new BigDecimal(shop.get("price").getAsString());
        BigDecimal due = buyType == 1 ? list : new BigDecimal(shop.get("pin_price").getAsString());
        if (couponId != null && couponId > 0) {
            JsonObject c = null;
            for (JsonObject e : st.table("coupons")) if (e.get("id").getAsInt() == couponId) c = e;
            if (c == null || !usable(c, st.userById(order.get("user_id").getAsInt()), order.get("type").getAsInt(), list)) {
                throw ApiError.fail("优惠券不可用");
            }
            due = due.subtract(c.getAsJsonObject("coupons_text").get("values").getAsBigDecimal());
            order.addProperty("coupon", couponId);
        }
        if (recommend != null) due = due.subtract(recommend);
        if (due.signum() < 0) due = BigDecimal.ZERO;
        order.addProperty("re_price", list.setScale(2).toPlainString());
        order.addProperty("in_price", due.setScale(2).toPlainString());
        order.addProperty("price", due.setScale(2).toPlainString());
        order.addProperty("mail_price", "0.00");
        order.addProperty("number", "1");
        order.addProperty("pay_osn", String.format("SZ%s%06d",
                new SimpleDateFormat("yyyyMMdd").format(new Date(order.get("create_time").getAsLong() * 1000)), order.get("id").getAsInt()));
        if (!order.has("pay_type")) order.addProperty("pay_type", 0);
        if (!order.has("pin_id")) order.addProperty("pin_id", 0);
    }

    /**
     * For tests only: records the payment of an order as a pay service's notice would. A group-buy
     * order opens (buy_type 2) or joins (3) its group; a full group moves all its orders to be shipped.
     */
    public static void markPaid(State st, int orderId, int payType) {
        synchronized (st) {
            JsonObject o = st.table("orders").stream().filter(x -> x.get("id").getAsInt() == orderId).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no order " + orderId));
            o.addProperty("pay_type", payType);
            o.addProperty("pay_time", System.currentTimeMillis() / 1000);
            for (JsonObject c : st.table("coupons")) {
                if (o.has("coupon") && c.get("id").getAsInt() == o.get("coupon").getAsInt()) c.addProperty("used", 1);
            }
            int buyType = o.get("buy_type").getAsInt();
            if (buyType == 1) {
                o.addProperty("status", 2);
                return;
            }
            JsonObject pin;
            if (buyType == 2) {
                pin = new JsonObject();
                pin.addProperty("id", st.nextId("pins"));
                pin.addProperty("shop_type", o.get("type").getAsInt());
                pin.addProperty("shop_id", o.get("shop_id").getAsInt());
                pin.addProperty("user_id", o.get("user_id").getAsInt());
                pin.add("members", new JsonArray());
                pin.addProperty("end_time", System.currentTimeMillis() / 1000 + 86400);
                st.table("pins").add(pin);
                o.addProperty("pin_id", pin.get("id").getAsInt());
            } else {
                pin = pin(st, o.get("pin_id").getAsInt());
            }
            pin.getAsJsonArray("members").add(o.get("user_id").getAsInt());
            o.addProperty("status", 9);
            if (pinFull(st, pin)) {
                for (JsonObject x : st.table("orders")) {
                    if (x.get("pin_id").getAsInt() == pin.get("id").getAsInt() && x.get("status").getAsInt() == 9) x.addProperty("status", 2);
                }
            }
        }
    }

    /** {order_id} -> PayResultRsp {data:{pay_type, pay_osn, pay_time}}; pay_time is "" while unpaid. */
    private Object queryOrder(Call call) {
        JsonObject o = order(call, "order_id");
        JsonObject d = new JsonObject();
        d.addProperty("pay_type", o.get("pay_type").getAsInt());
        d.addProperty("pay_osn", o.get("pay_osn").getAsString());
        d.addProperty("pay_time", o.has("pay_time") ? time(o.get("pay_time").getAsLong()) : "");
        JsonObject rsp = new JsonObject();
        rsp.add("data", d);
        return rsp;
    }

    /** {status (0 all), page, limit} -> OrderRsp[], newest first. */
    private Object orderList(Call call) {
        int status = call.integer(0, "status");
        JsonArray out = new JsonArray();
        for (JsonObject o : userOrders(call)) {
            if (status == 0 || o.get("status").getAsInt() == status) out.add(orderRow(call.state(), o));
        }
        return call.page(out);
    }

    /** {status: 2 open, 4 formed, 5 failed, page, limit} -> PinOrderRsp {list}: the caller's paid group-buy orders. */
    private Object pinOrderList(Call call) {
        int status = call.integer(0, "status");
        JsonArray out = new JsonArray();
        for (JsonObject o : userOrders(call)) {
            JsonObject pin = pin(call.state(), o.get("pin_id").getAsInt());
            if (pin == null || !o.has("pay_time")) continue;
            int ps = pinFull(call.state(), pin) ? 4
                    : o.get("status").getAsInt() == 13 || pin.get("end_time").getAsLong() <= System.currentTimeMillis() / 1000 ? 5 : 2;
            if (ps != status) continue;
            JsonObject row = orderRow(call.state(), o);
            row.addProperty("pin_status", ps);
            row.addProperty("surplus_num", pinNum(call.state(), pin) - pin.getAsJsonArray("members").size());
            row.addProperty("end_time", pin.get("end_time").getAsLong());
            out.add(row);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("list", call.page(out));
        return rsp;
    }

    private List<JsonObject> userOrders(Call call) {
        int uid = call.user().get("id").getAsInt();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : call.state().table("orders")) if (o.get("user_id").getAsInt() == uid) mine.add(o);
        mine.sort(Comparator.comparingInt((JsonObject o) -> o.get("id").getAsInt()).reversed());
        return mine;
    }

    private static JsonObject orderRow(State st, JsonObject o) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "type", "shop_id", "pay_type", "status", "pay_osn", "price", "number"}) r.add(k, o.get(k).deepCopy());
        JsonObject shop = shop(st, o.get("type").getAsInt(), o.get("shop_id").getAsInt());
        JsonObject info = new JsonObject();
        info.add("icon", shop.get("icon").deepCopy());
        info.add("name", shop.get("name").deepCopy());
        r.add("shop_info", info);
        return r;
    }

    /** -> OrderDetailRsp {order, shop, mail:{result}}. */
    private static JsonObject orderDetail(State st, JsonObject o) {
        JsonObject d = new JsonObject();
        JsonObject order = new JsonObject();
        for (String k : new String[]{"id", "type", "shop_id", "address_id", "pay_type", "status", "pay_osn", "price",
                "number", "in_price", "re_price", "mail_price", "create_time"}) {
            order.add(k, o.get(k).deepCopy());
        }
        JsonObject a = addressOf(st, o);
        for (String k : new String[]{"name", "mobile", "area_text", "address"}) {
            order.add(k, a == null ? JsonNull.INSTANCE : a.get(k).deepCopy());
        }
        d.add("order", order);
        JsonObject shop = shop(st, o.get("type").getAsInt(), o.get("shop_id").getAsInt());
        JsonObject s = new JsonObject();
        s.add("icon", shop.get("icon").deepCopy());
        s.add("name", shop.get("name").deepCopy());
        d.add("shop", s);
        JsonObject mail = new JsonObject();
        mail.add("result", o.has("mail") ? o.get("mail").deepCopy() : JsonNull.INSTANCE);
        d.add("mail", mail);
        return d;
    }

    /** {order_id}: an unpaid order, or a paid one waiting in a group buy, is cancelled (13). */
    private Object cancelOrder(Call call) {
        JsonObject o = order(call, "order_id", "id");
        int status = o.get("status").getAsInt();
        if (status == 9) {
            JsonObject pin = pin(call.state(), o.get("pin_id").getAsInt());
            JsonArray members = pin.getAsJsonArray("members");
            for (int i = members.size() - 1; i >= 0; i--) {
                if (members.get(i).getAsInt() == o.get("user_id").getAsInt()) members.remove(i);
            }
        } else if (status != 1) {
            throw ApiError.fail("该订单当前不能取消");
        }
        o.addProperty("status", 13);
        return null;
    }

    /** {id, address_id}: before shipping, another of the caller's addresses. */
    private Object changeAddress(Call call) {
        JsonObject o = order(call, "id", "order_id");
        int status = o.get("status").getAsInt();
        if (status != 1 && status != 2) throw ApiError.fail("订单已发货，不能修改地址");
        int addressId = call.integer(0, "address_id");
        if (addresses(call.state(), o.get("user_id").getAsInt()).stream().noneMatch(a -> a.get("id").getAsInt() == addressId)) {
            throw ApiError.fail("地址不存在");
        }
        o.addProperty("address_id", addressId);
        return null;
    }

    /** {order_id}: withdraws an after-sale request; the order returns to its status before it. */
    private Object cancelRefund(Call call) {
        JsonObject o = order(call, "order_id", "id");
        int status = o.get("status").getAsInt();
        if (status < 6 || status > 8) throw ApiError.fail("该订单没有进行中的售后");
        o.addProperty("status", o.get("status_before_sales").getAsInt());
        o.remove("sales");
        return null;
    }

    /** {content, order_id, imgList?, is_show, number}: a received order is evaluated and done (5). */
    private Object evaluate(Call call) {
        JsonObject o = order(call, "order_id", "id");
        String content = call.str("content");
        if (content == null || content.isBlank()) throw ApiError.fail("请输入评价内容");
        move(o, 4, 5, "该订单当前不能评价");
        JsonObject ev = new JsonObject();
        ev.addProperty("content", content);
        ev.add("imgList", call.has("imgList") ? call.body().get("imgList").deepCopy() : new JsonArray());
        o.add("evaluate", ev);
        return null;
    }

    /**
     * {order_id, sales_type (1 refund, 2 return and refund), value (reason), mail_com, mail_trade,
     * imgList?, reason}: a paid order goes to refunding (7) or returning (6).
     */
    private Object afterSale(Call call) {
        JsonObject o = order(call, "order_id", "id");
        int status = o.get("status").getAsInt();
        if (status < 2 || status > 4) throw ApiError.fail("该订单当前不能申请售后");
        int type = call.integer(0, "sales_type");
        if (type != 1 && type != 2) throw ApiError.fail("请选择售后类型");
        String reason = call.str("value");
        if (reason == null || reason.isBlank()) throw ApiError.fail("请选择退款原因");
        if (type == 2 && (call.str("mail_trade") == null || call.str("mail_trade").isBlank())) throw ApiError.fail("请输入寄件单号");
        JsonObject sales = call.body().deepCopy();
        sales.remove("app");
        o.add("sales", sales);
        o.addProperty("status_before_sales", status);
        o.addProperty("status", type == 1 ? 7 : 6);
        return null;
    }

    /** {name: Refund_Reason | Refund_Return_Reason | Express_Delivery} -> RefundReasonRsp {content:[{val}]}. */
    private Object config(Call call) {
        JsonObject config = seed(call).getAsJsonObject("config");
        String name = call.str("name");
        if (name == null || !config.has(name)) throw ApiError.fail("配置不存在");
        JsonArray content = new JsonArray();
        for (JsonElement e : config.getAsJsonArray(name)) {
            JsonObject v = new JsonObject();
            v.add("val", e.deepCopy());
            content.add(v);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("content", content);
        return rsp;
    }

    /**
     * {path, id, shop_type, type: 1 web page, 2 mini-program} -> ShareDetailRsp {data:{url_link,
     * re_link, re_param:{id, extend}}}: the goods' page, carrying the sharer's share code.
     */
    private Object shareLink(Call call) {
        int id = call.integer(0, "id");
        int shopType = call.integer(0, "shop_type");
        return shareLink(call, "https://m.shop.example/shop/detail/type/" + shopType + "/id/" + id + ".html",
                call.integer(1, "type") == 2 ? "pages/shop/detail" : "", id);
    }

    /** The ShareDetailRsp of a page: its link and its parameters, carrying the sharer's share code. */
    static JsonObject shareLink(Call call, String url, String reLink, int id) {
        JsonObject user = call.userOrNull();
        String extend = user != null && user.has("share_code") ? user.get("share_code").getAsString() : "";
        JsonObject d = new JsonObject();
        d.addProperty("url_link", url + (extend.isEmpty() ? "" : "?extend=" + extend));
        d.addProperty("re_link", reLink);
        JsonObject param = new JsonObject();
        param.addProperty("id", id);
        param.addProperty("extend", extend);
        d.add("re_param", param);
        JsonObject rsp = new JsonObject();
        rsp.add("data", d);
        return rsp;
    }

    // ---- helpers

    private static JsonObject move(JsonObject order, int from, int to, String refusal) {
        if (order.get("status").getAsInt() != from) throw ApiError.fail(refusal);
        order.addProperty("status", to);
        return null;
    }

    /** The caller's order under the first present key, else 400. */
    private static JsonObject order(Call call, String... keys) {
        int uid = call.user().get("id").getAsInt();
        int id = call.integer(0, keys);
        for (JsonObject o : call.state().table("orders")) {
            if (o.get("id").getAsInt() == id && o.get("user_id").getAsInt() == uid) return o;
        }
        throw ApiError.fail("订单不存在");
    }

    private static JsonObject addressOf(State st, JsonObject order) {
        for (JsonObject a : st.table("addresses")) if (a.get("id").getAsInt() == order.get("address_id").getAsInt()) return a;
        return null;
    }

    /** Goods of an order: a book of the seed (type 1), an electronic material of infomations.json (11) or one of the seed's other "shops". */
    private static JsonObject shop(State st, int type, int id) {
        JsonObject seed = st.seed("book");
        if (type == 1) {
            for (JsonElement b : seed.getAsJsonArray("books")) if (b.getAsJsonObject().get("id").getAsInt() == id) return b.getAsJsonObject();
            return null;
        }
        if (type == 11) {
            for (JsonElement e : st.seed("infomations").getAsJsonArray("electrons")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("id").getAsInt() != id) continue;
                JsonObject s = new JsonObject();
                s.add("name", m.get("name"));
                s.add("icon", m.get("image"));
                s.add("price", m.get("price"));
                return s;
            }
            return null;
        }
        for (JsonElement e : seed.getAsJsonArray("shops")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("shop_type").getAsInt() == type && s.get("id").getAsInt() == id) return s;
        }
        return null;
    }

    private static JsonObject pin(State st, int id) {
        for (JsonObject p : st.table("pins")) if (p.get("id").getAsInt() == id) return p;
        return null;
    }

    private static int pinNum(State st, JsonObject pin) {
        JsonObject shop = shop(st, pin.get("shop_type").getAsInt(), pin.get("shop_id").getAsInt());
        return shop != null && shop.has("pin_num") ? shop.get("pin_num").getAsInt() : 2;
    }

    private static boolean pinFull(State st, JsonObject pin) {
        return pin.getAsJsonArray("members").size() >= pinNum(st, pin);
    }

    /** Whether the user collected the book (type 4) in the table user/setUserCollect keeps. */
    private static boolean collected(State st, int userId, int bookId) {
        for (JsonObject c : st.table("collects")) {
            if (Call.intOf(c.get("user_id")) == userId && Call.intOf(c.get("type")) == 4 && Call.intOf(c.get("list_id")) == bookId) return true;
        }
        return false;
    }

    private static boolean contains(JsonArray a, int v) {
        for (JsonElement e : a) if (e.getAsInt() == v) return true;
        return false;
    }

    private static boolean shareCate(JsonObject a, JsonObject b) {
        for (JsonElement e : a.getAsJsonArray("cates")) if (contains(b.getAsJsonArray("cates"), e.getAsInt())) return true;
        return false;
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private static JsonObject seed(Call call) {
        return call.state().seed("book");
    }

    private static JsonObject textbook(Call call) {
        return seed(call).getAsJsonObject("textbook");
    }

    private static List<JsonObject> books(Call call) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement b : seed(call).getAsJsonArray("books")) out.add(b.getAsJsonObject());
        return out;
    }

    private static JsonObject book(Call call, int id) {
        for (JsonObject b : books(call)) if (b.get("id").getAsInt() == id) return b;
        return null;
    }
}
