package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;

/**
 * Electronic materials: the list with city, category and name filters, a material's detail (owned
 * or not, its files) and adding a free one to the user's materials. Seed: seed/infomations.json.
 * A user owns a material when it is in the "my_electrons" table (PersonEndpoints lists it there) or
 * bought: an order of shop_type 11 for it that left "to pay" (1) and is not cancelled (13).
 */
public final class InformationEndpoints implements Endpoints {
    private static final int SHOP_TYPE = 11;

    @Override
    public void register(StandInServer s) {
        s.route("appapi/find/getElectronNew", this::list);
        s.route("appapi/find/getQuesMultipleSets", this::detail);
        s.route("appapi/find/addMyElectron", this::add);
    }

    private static JsonArray electrons(Call call) {
        return call.state().seed("infomations").getAsJsonArray("electrons");
    }

    private static JsonObject electron(Call call, int id) {
        for (JsonElement e : electrons(call)) if (int0(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        throw ApiError.fail("资料不存在");
    }

    /** {province_id (0 all), main_id (0 all), name?, page, limit} -> ElectronRsp {list}. */
    private Object list(Call call) {
        int city = call.integer(0, "province_id");
        int main = call.integer(0, "main_id");
        String name = call.str("name");
        JsonArray hits = new JsonArray();
        for (JsonElement e : electrons(call)) {
            JsonObject m = e.getAsJsonObject();
            if (city != 0 && int0(m, "province") != 0 && int0(m, "province") != city) continue;
            if (main != 0 && !m.getAsJsonArray("mains").contains(new JsonPrimitive(main))) continue;
            if (name != null && !name.isBlank() && !m.get("name").getAsString().contains(name.trim())) continue;
            hits.add(row(m));
        }
        JsonObject rsp = new JsonObject();
        rsp.add("list", call.page(hits));
        return rsp;
    }

    /** {id} -> ResourceDetailRsp {ques {name, image, price, isbuy, ques_type, text_url}, list}: file urls only to an owner. */
    private Object detail(Call call) {
        JsonObject m = electron(call, call.integer(0, "id"));
        JsonObject user = call.userOrNull();
        boolean owned = user != null && owns(call, int0(user, "id"), int0(m, "id"));
        JsonObject ques = new JsonObject();
        for (String k : new String[]{"name", "image", "price", "ques_type"}) ques.add(k, m.get(k));
        ques.addProperty("isbuy", owned ? 1 : 0);
        if (m.has("text_url")) ques.add("text_url", file(call, m.getAsJsonObject("text_url"), owned));
        JsonArray files = new JsonArray();
        for (JsonElement f : m.getAsJsonArray("list")) files.add(file(call, f.getAsJsonObject(), owned));
        JsonObject rsp = new JsonObject();
        rsp.add("ques", ques);
        rsp.add("list", files);
        return rsp;
    }

    /** {id}: a free material joins the user's materials; a paid one must be bought, an owned one is refused. */
    private Object add(Call call) {
        JsonObject user = call.user();
        JsonObject m = electron(call, call.integer(0, "id"));
        if (new BigDecimal(m.get("price").getAsString()).signum() != 0) throw ApiError.fail("该资料需购买后使用");
        if (owns(call, int0(user, "id"), int0(m, "id"))) throw ApiError.fail("资料已添加");
        JsonObject mine = row(m);
        mine.addProperty("user_id", int0(user, "id"));
        call.state().table("my_electrons").add(mine);
        return null;
    }

    private static boolean owns(Call call, int uid, int id) {
        for (JsonObject r : call.state().table("my_electrons")) if (int0(r, "user_id") == uid && int0(r, "id") == id) return true;
        for (JsonObject o : call.state().table("orders")) {
            if (int0(o, "user_id") == uid && int0(o, "type") == SHOP_TYPE && int0(o, "shop_id") == id
                    && int0(o, "status") != 1 && int0(o, "status") != 13) return true;
        }
        return false;
    }

    /** A list row as ElectronRsp.ElectronBean reads it. */
    private static JsonObject row(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "icon", "image", "price"}) o.add(k, m.get(k));
        return o;
    }

    private static JsonObject file(Call call, JsonObject f, boolean owned) {
        JsonObject o = new JsonObject();
        o.add("name", f.get("name"));
        o.addProperty("url", owned ? call.server().baseUrl() + f.get("url").getAsString() : "");
        return o;
    }

    private static int int0(JsonObject o, String key) {
        Integer v = Call.intOf(o.get(key));
        return v == null ? 0 : v;
    }
}
