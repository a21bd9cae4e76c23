// Stand-in for the platform's PHP backend (not a real server): account, password, shop settings (information,
// type, hours, delivery slots, delivery information and fees, self-pickup), agreements, app version.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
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
        b.actions.put("editshop", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String name = r.param("typename"), value = r.param("typevalue");
            if ("pstime".equals(name)) return savePstime(shop, r.list("pstimestime"), r.list("pstimeetime"));
            if (Arrays.asList("shopphone", "shopaddress", "intr_info", "notice_info").contains(name)) {
                if (value == null) return fail("请填写内容");
            } else if ("shopopentype".equals(name) || "is_orderbefore".equals(name)) {
                if (!"0".equals(value) && !"1".equals(value)) return fail("参数错误");
            } else if ("opentime".equals(name)) {
                if (value == null || !value.matches("(" + SLOT + ")?|" + SLOT + "(," + SLOT + "){0,2}")) return fail("营业时间格式错误");
            } else {
                return fail("不能修改该项");
            }
            shop.addProperty(name, value);
            return ok("保存成功");
        });
        b.actions.put("editautopreceipt", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String status = r.param("status");
            if (!"0".equals(status) && !"1".equals(status)) return fail("参数错误");
            shop.addProperty("is_autopreceipt", status);
            return ok("保存成功");
        });
        b.actions.put("newgetshoptype", r -> {
            if (b.shop(r) == null) return fail("nologin");
            return ok(b.state.getAsJsonArray("shoptypes").deepCopy());
        });
        b.actions.put("saveshoptype", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String attrids = r.param("attrids");
            JsonArray ids = new JsonArray();
            for (String id : attrids == null || attrids.isEmpty() ? new String[0] : attrids.split(",")) {
                if (b.byField("shoptypes", "id", id) == null) return fail("店铺分类不存在");
                ids.add(id);
            }
            shop.add("typeids", ids);
            return ok("保存成功");
        });
        b.actions.put("shop_pstimelist", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            return ok(shop.getAsJsonArray("pstimes").deepCopy());
        });
        b.actions.put("shoppsinfo", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject msg = new JsonObject();
            for (String k : new String[]{"limitcost", "maketime", "arrivetime"}) msg.addProperty(k, str(shop, k));
            return ok(msg);
        });
        b.actions.put("saveshoppsinfo", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String[] keys = {"limitcost", "maketime", "arrivetime"};
            for (String k : keys) {
                if (r.param(k) == null || !r.param(k).matches("\\d+")) return fail("起送价格,配餐时间,送达时间只能为整数");
            }
            for (String k : keys) shop.addProperty(k, r.param(k));
            return ok("保存成功");
        });
        b.actions.put("getpsinfo", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonArray fees = shop.getAsJsonArray("psfees");
            return ok(fees == null || fees.size() == 0 ? null : fees.deepCopy());
        });
        b.actions.put("savepsinfo", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonArray fees = shop.getAsJsonArray("psfees");
            String psinfo = r.param("psinfo");
            String[] costs = psinfo == null || psinfo.isEmpty() ? new String[0] : psinfo.split(",", -1);
            if (fees == null || costs.length != fees.size()) return fail("配送费与配送范围不符");
            for (String c : costs) {
                if (!c.matches("\\d+(\\.\\d{1,2})?")) return fail("配送费格式错误");
            }
            for (int i = 0; i < costs.length; i++) fees.get(i).getAsJsonObject().addProperty("cost", costs[i]);
            return ok("保存成功");
        });
        b.actions.put("zitisetinfo", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject ziti = b.state.getAsJsonObject("ziti");
            JsonArray times = new JsonArray();
            String chosen = "";
            for (JsonElement e : ziti.getAsJsonArray("times")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                boolean sel = str(t, "value").equals(str(shop, "ziti_time"));
                if (sel) chosen = str(t, "text");
                t.addProperty("is_select", sel ? "1" : "0");
                times.add(t);
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("is_open_ziti", shop.get("is_ziti").getAsBoolean() ? "1" : "0");
            msg.add("timelist", times);
            msg.addProperty("ziti_time", chosen);
            msg.add("ziti_explain", ziti.getAsJsonArray("explain").deepCopy());
            return ok(msg);
        });
        b.actions.put("changeztset", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String type = r.param("type"), value = r.param("value");
            if ("status".equals(type) && ("0".equals(value) || "1".equals(value))) {
                shop.addProperty("is_ziti", "1".equals(value));
            } else if ("time".equals(type) && hasValue(b.state.getAsJsonObject("ziti").getAsJsonArray("times"), value)) {
                shop.addProperty("ziti_time", value);
            } else {
                return fail("参数错误");
            }
            return ok("保存成功");
        });
        b.actions.put("shopmodify", r -> {
            JsonObject a = b.account(r);
            if (a == null || b.shop(r) == null) return fail("nologin");
            String oldpwd = r.param("oldpwd"), newpwd = r.param("newpwd");
            if (!str(a, "password").equals(oldpwd)) return fail("原密码错误");
            if (newpwd == null || newpwd.isEmpty()) return fail("请输入新密码");
            if (!newpwd.equals(r.param("surepwd"))) return fail("新密码和确认密码不一致");
            a.addProperty("password", newpwd);
            return ok("修改成功");
        });
    }

    private static final String SLOT = "([01]\\d|2[0-3]):[0-5]\\d-([01]\\d|2[0-3]):[0-5]\\d";

    private static boolean hasValue(JsonArray options, String value) {
        for (JsonElement e : options) if (str(e.getAsJsonObject(), "value").equals(value)) return true;
        return false;
    }

    /** Marks the shop's delivery slots chosen exactly when their start and end were sent as a pair. */
    private static JsonObject savePstime(JsonObject shop, List<String> starts, List<String> ends) {
        if (starts.size() != ends.size()) return fail("配送时段不完整");
        JsonArray slots = shop.getAsJsonArray("pstimes");
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < starts.size(); i++) sent.add(starts.get(i) + "-" + ends.get(i));
        List<String> known = new ArrayList<>();
        for (JsonElement e : slots) known.add(str(e.getAsJsonObject(), "stime") + "-" + str(e.getAsJsonObject(), "etime"));
        if (!known.containsAll(sent)) return fail("配送时段不存在");
        for (int i = 0; i < slots.size(); i++) {
            slots.get(i).getAsJsonObject().addProperty("choice", sent.contains(known.get(i)) ? "1" : "0");
        }
        return ok("提交成功");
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
