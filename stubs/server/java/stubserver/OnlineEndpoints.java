package stubserver;

import com.google.gson.JsonObject;

/**
 * The online jobs' endpoints: WeChat login. The chat service itself is ChatStandIn.
 */
final class OnlineEndpoints implements Endpoints {
    @Override
    public void register(StandInServer s) {
        // The auth code names the WeChat account ("oid-" + code, as binding it makes it). A bound
        // account logs in ({userInfo, token}); another one answers 2006 with its WeChat details,
        // and the app asks for a phone to bind (login/wxbindUserPhone).
        s.route("appapi/login/wxLoginUserInfo", call -> {
            String code = call.str("code");
            if (code == null || code.isBlank()) throw ApiError.fail("微信授权失败");
            String openid = "oid-" + code.trim();
            JsonObject user = PersonEndpoints.userByOpenid(call, openid);
            if (user == null) {
                JsonObject wx = new JsonObject();
                wx.addProperty("openid", openid);
                wx.addProperty("unionid", "");
                wx.addProperty("headimgurl", "");
                wx.addProperty("nickname", "微信用户" + code.trim());
                throw new ApiError(2006, "请绑定手机号", wx);
            }
            JsonObject rsp = new JsonObject();
            rsp.add("userInfo", StartEndpoints.userView(user));
            rsp.addProperty("token", call.state().openSession(user));
            return rsp;
        });
    }
}
