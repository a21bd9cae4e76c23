// Stand-in for the platform's PHP backend (not a real server): account, shop settings, agreements, app version.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.Backend.fail;
import static standin.Backend.ok;
import static standin.Backend.str;

class ShopActions {

    static void register(final Backend b) {
        b.actions.put("applogin", r -> {
            String uname = r.param("uname"), pwd = r.param("pwd");
            if (uname == null || uname.isEmpty()) return fail("请输入帐号");
            JsonObject a = b.byField("accounts", "username", uname);
            if (a == null || !str(a, "password").equals(pwd)) return fail("帐号或密码错误");
            setToken(a, r.param("userid"), r.param("devicetype"));
            JsonObject shop = b.byField("shops", "uid", str(a, "uid"));
            JsonObject msg = new JsonObject();
            msg.addProperty("group", str(a, "group"));
            msg.addProperty("uid", str(a, "uid"));
            msg.addProperty("username", str(a, "username"));
            msg.addProperty("shoptype", shop == null ? "0" : str(shop, "shoptype"));
            msg.addProperty("ghtsmusic", str(a, "ghtsmusic"));
            return ok(msg);
        });
        b.actions.put("appbaidu", r -> {
            JsonObject a = b.account(r);
            if (a == null) return fail("nologin");
            setToken(a, r.param("userid"), r.param("devicetype"));
            return ok("绑定成功");
        });
        b.actions.put("shoploginout", r -> {
            JsonObject a = b.account(r);
            if (a == null) return fail("nologin");
            setToken(a, "", "");
            return ok("退出成功");
        });
        b.actions.put("getonesingle", r -> {
            JsonObject singles = b.state.getAsJsonObject("singles");
            String type = r.param("type");
            if (type == null || !singles.has(type)) return fail("单页不存在");
            JsonObject msg = new JsonObject();
            msg.addProperty("content", singles.get(type).getAsString());
            return ok(msg);
        });
        b.actions.put("appshop", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject msg = new JsonObject();
            for (String k : new String[]{"shopname", "shopphone", "shopaddress", "notice_info", "intr_info", "kefuphone",
                    "is_autopreceipt", "isshowpsf", "shopopentype", "is_orderbefore", "opentime"}) {
                msg.addProperty(k, str(shop, k));
            }
            msg.addProperty("shoptype", typeNames(b, shop));
            msg.addProperty("is_show_ziti", shop.get("is_show_ziti").getAsBoolean());
            msg.addProperty("is_ziti", shop.get("is_ziti").getAsBoolean());
            return ok(msg);
        });
        b.actions.put("appversion", r -> ok(b.state.getAsJsonObject("appversion").deepCopy()));
    }

    /** The shop's category names, joined by "," in the platform list's order (ShopTypeActivity matches by name). */
    static String typeNames(Backend b, JsonObject shop) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : shop.getAsJsonArray("typeids")) ids.add(e.getAsString());
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : b.state.getAsJsonArray("shoptypes")) {
            JsonObject t = e.getAsJsonObject();
            if (ids.contains(str(t, "id"))) sb.append(sb.length() > 0 ? "," : "").append(str(t, "name"));
        }
        return sb.toString();
    }

    private static void setToken(JsonObject account, String token, String device) {
        account.addProperty("devicetoken", token == null ? "" : token);
        account.addProperty("devicetype", device == null ? "" : device);
    }
}
