// Stand-in for the platform's PHP backend (not a real server): the shop's orders and refunds.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.Backend.fail;
import static standin.Backend.ok;
import static standin.Backend.str;

// Order state: status "0" waiting for the shop, "1" accepted, "2" sent, "3" finished, "4" refused/cancelled;
// is_reback "0" none, "4" refund waiting for the shop, "1" agreed by the shop and waiting for the platform,
// "2" refunded by the platform, "3" refund refused by the shop (the order goes on).
class OrderActions {

    static void register(final Backend b) {
        b.actions.put("getrebackordercount", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            int n = 0;
            for (JsonObject o : orders(b, shop)) if ("4".equals(str(o, "is_reback"))) n++;
            return ok(n);
        });
        b.actions.put("appwaitorder", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : orders(b, shop)) {
                if ("0".equals(str(o, "status")) && "0".equals(str(o, "is_reback"))) rows.add(row(b, o));
            }
            return ok(Backend.page(rows, Backend.page(r)));
        });
        b.actions.put("apprebackorder", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            // the shop's open refunds: those it must decide first, then those waiting for the platform
            List<JsonObject> rows = new ArrayList<>();
            for (String state : new String[]{"4", "1"}) {
                for (JsonObject o : orders(b, shop)) {
                    if (!state.equals(str(o, "is_reback"))) continue;
                    JsonObject row = row(b, o);
                    row.addProperty("is_reback", state);
                    rows.add(row);
                }
            }
            return ok(Backend.page(rows, Backend.page(r)));
        });
        b.actions.put("newapporder", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            boolean finish = "finish".equals(r.param("gettype"));
            String day = r.param("checktime"); // absent (search screen): every day; empty: today
            if (day != null && day.isEmpty()) day = Backend.today();
            String phone = r.param("phone");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : orders(b, shop)) {
                String status = str(o, "status"), reback = str(o, "is_reback");
                if ("1".equals(reback) || "2".equals(reback) || "4".equals(reback)) continue;
                if (finish ? !"3".equals(status) : !("1".equals(status) || "2".equals(status))) continue;
                if (finish && day != null && !str(o, "addtime").startsWith(day)) continue;
                if (phone != null && !phone.isEmpty() && !str(o, "buyerphone").contains(phone)) continue;
                JsonObject row = row(b, o);
                boolean ziti = o.get("is_ziti").getAsBoolean(), shopSends = "1".equals(str(o, "pstype"));
                row.addProperty("status", status);
                row.addProperty("orderstatus", statusText(o));
                row.addProperty("pstype", str(o, "pstype"));
                row.addProperty("psyname", str(o, "psyname"));
                row.addProperty("psyphone", str(o, "psyphone"));
                row.addProperty("psystatus", str(o, "psystatus"));
                row.addProperty("showsend", shopSends && ("1".equals(status) || ziti && "2".equals(status)) ? 1 : 0);
                rows.add(row);
            }
            return ok(Backend.page(rows, Backend.page(r)));
        });
        b.actions.put("ordercontrol", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject o = order(b, shop, r.param("orderid"));
            if (o == null) return fail("订单不存在");
            String reback = str(o, "is_reback");
            if ("1".equals(reback) || "2".equals(reback) || "4".equals(reback)) return fail("用户已申请退款,请先进行退款处理");
            String status = str(o, "status"), does = r.param("dostring");
            boolean ziti = o.get("is_ziti").getAsBoolean(), shopSends = "1".equals(str(o, "pstype"));
            String next;
            if ("domake".equals(does) && "0".equals(status)) {
                next = "1";
            } else if ("unmake".equals(does) && "0".equals(status)) {
                next = "4";
            } else if ("send".equals(does) && "1".equals(status) && shopSends && !ziti) {
                next = "2";
            } else if ("over".equals(does) && (ziti ? "1".equals(status) || "2".equals(status) : "2".equals(status) && shopSends)) {
                next = "3";
            } else {
                return fail("订单状态已改变,不能操作");
            }
            o.addProperty("status", next);
            return ok("操作成功");
        });
        b.actions.put("drawbackoperation", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject o = order(b, shop, r.param("orderid"));
            if (o == null) return fail("订单不存在");
            if (!"4".equals(str(o, "is_reback"))) return fail("退款已处理");
            if ("ok".equals(r.param("operationtype"))) {
                o.addProperty("is_reback", "1");
            } else if ("no".equals(r.param("operationtype"))) {
                String reason = r.param("reason");
                if (reason == null || reason.trim().isEmpty()) return fail("请填写拒绝退款原因");
                o.addProperty("is_reback", "3");
                o.addProperty("refusereason", reason);
            } else {
                return fail("操作类型错误");
            }
            return ok("操作成功");
        });
        b.actions.put("platformrebackorder", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String phone = r.param("phone");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : orders(b, shop)) {
                if (!"2".equals(str(o, "is_reback"))) continue;
                if (phone != null && !phone.isEmpty() && !str(o, "buyerphone").contains(phone)) continue;
                JsonObject row = row(b, o);
                row.addProperty("status", "平台已退款");
                rows.add(row);
            }
            return ok(Backend.page(rows, Backend.page(r)));
        });
        b.actions.put("orderdetail", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject o = order(b, shop, r.param("orderid"));
            if (o == null) return fail("订单不存在");
            JsonObject msg = new JsonObject();
            for (String k : new String[]{"dno", "daycode", "buyername", "buyerphone", "buyeraddress", "psyname", "psyphone",
                    "addtime", "posttime", "content", "is_reback"}) {
                msg.addProperty(k, str(o, k));
            }
            String reback = str(o, "is_reback");
            boolean refunding = "1".equals(reback) || "4".equals(reback);
            msg.addProperty("status", refunding ? "退款中" : "2".equals(reback) ? "已退款" : statusText(o));
            msg.addProperty("status1", processText(o));
            msg.addProperty("status2", str(o, "psystatus"));
            msg.addProperty("orderNum", orderNum(b, o));
            msg.addProperty("is_ziti", o.get("is_ziti").getAsBoolean());
            msg.addProperty("sendtype", str(o, "pstype"));
            JsonArray det = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("det")) det.add(e.deepCopy());
            msg.add("orderdetail", det);
            JsonArray cost = new JsonArray();
            cost.add(cost("商品小计", "¥" + Backend.money(goodsCost(o))));
            if (!o.get("is_ziti").getAsBoolean()) cost.add(cost("配送费", "¥" + str(o, "pscost")));
            cost.add(cost("平台服务费", "-¥" + str(o, "servicecost")));
            if (!"1".equals(str(o, "pstype"))) cost.add(cost("平台配送费", "-¥" + str(o, "pscost")));
            String paid = "1".equals(str(o, "paystatus")) ? "已支付" : "货到支付";
            cost.add(cost("订单总价(" + paid + ")", "¥" + Backend.money(allCost(o))));
            cost.add(cost("本单预计收入", "¥" + Backend.money(income(o))));
            msg.add("costdetail", cost);
            return ok(msg);
        });
        b.actions.put("orderlocationinfo", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject o = order(b, shop, r.param("orderid"));
            if (o == null) return fail("订单不存在");
            JsonObject msg = new JsonObject();
            msg.addProperty("shoplat", str(shop, "lat"));
            msg.addProperty("shoplng", str(shop, "lng"));
            msg.addProperty("buyerlat", str(o, "buyerlat"));
            msg.addProperty("buyerlng", str(o, "buyerlng"));
            // no courier position until the platform's courier has taken the order
            msg.addProperty("psylat", o.has("psylat") ? str(o, "psylat") : "");
            msg.addProperty("psylng", o.has("psylng") ? str(o, "psylng") : "");
            return ok(msg);
        });
    }

    /** The shop's order with this id, or null. */
    static JsonObject order(Backend b, JsonObject shop, String id) {
        for (JsonObject o : orders(b, shop)) if (str(o, "id").equals(id)) return o;
        return null;
    }

    static JsonObject cost(String name, String content) {
        JsonObject c = new JsonObject();
        c.addProperty("name", name);
        c.addProperty("content", content);
        return c;
    }

    /** The order's progress line in the detail page. */
    static String processText(JsonObject o) {
        switch (str(o, "is_reback")) {
            case "4": return "顾客申请退款:" + str(o, "rebackreason");
            case "1": return "商家已同意退款,等待平台审核";
            case "2": return "平台已退款";
            default: break;
        }
        boolean ziti = o.get("is_ziti").getAsBoolean();
        switch (str(o, "status")) {
            case "0": return "顾客已下单,等待商家接单";
            case "1": return ziti ? "商家已接单,等待顾客到店自取" : "商家已接单,等待发货";
            case "2": return ziti ? "商家已接单,等待顾客到店自取" : "商家已发货,等待顾客确认收货";
            case "3": return "订单已完成";
            default: return "订单已取消";
        }
    }

    /** The shop's orders, newest first. */
    static List<JsonObject> orders(Backend b, JsonObject shop) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.state.getAsJsonArray("orders")) {
            if (str(e.getAsJsonObject(), "shopid").equals(str(shop, "id"))) list.add(e.getAsJsonObject());
        }
        list.sort((x, y) -> str(y, "addtime").compareTo(str(x, "addtime")));
        return list;
    }

    /** Goods total: sum of count x unit price. */
    static double goodsCost(JsonObject o) {
        double sum = 0;
        for (JsonElement e : o.getAsJsonArray("det")) {
            JsonObject d = e.getAsJsonObject();
            sum += Double.parseDouble(str(d, "goodscount")) * Double.parseDouble(str(d, "goodscost"));
        }
        return sum;
    }

    /** What the buyer pays: goods plus delivery fee. */
    static double allCost(JsonObject o) {
        return goodsCost(o) + Double.parseDouble(str(o, "pscost"));
    }

    /** What the shop keeps: the order total minus the platform fee, and minus the fee when the platform delivers. */
    static double income(JsonObject o) {
        double v = allCost(o) - Double.parseDouble(str(o, "servicecost"));
        if (!"1".equals(str(o, "pstype"))) v -= Double.parseDouble(str(o, "pscost"));
        return Math.round(v * 100) / 100.0;
    }

    static String statusText(JsonObject o) {
        boolean ziti = o.get("is_ziti").getAsBoolean();
        switch (str(o, "status")) {
            case "0": return "等待处理";
            case "1": return ziti ? "等待到店自取" : "等待发货";
            case "2": return ziti ? "等待到店自取" : "等待用户确认";
            case "3": return "订单已完成";
            default: return "订单已取消";
        }
    }

    /** The fields every order list row carries (ProcessedNewOrderBean / ProcessedRefundOrderBean / OrderFragmentBean). */
    static JsonObject row(Backend b, JsonObject o) {
        JsonObject row = new JsonObject();
        for (String k : new String[]{"id", "dno", "daycode", "buyername", "buyerphone", "buyeraddress", "posttime", "content", "is_hand"}) {
            row.addProperty(k, str(o, k));
        }
        row.addProperty("paystatustype", "1".equals(str(o, "paystatus")) ? "已支付" : "货到支付");
        row.addProperty("expectincome", income(o));
        row.addProperty("servicecost", str(o, "servicecost"));
        row.addProperty("allcost", Backend.money(allCost(o)));
        row.addProperty("shopcost", Backend.money(goodsCost(o)));
        row.addProperty("orderNum", orderNum(b, o));
        row.addProperty("is_ziti", o.get("is_ziti").getAsBoolean());
        JsonArray det = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("det")) det.add(e.deepCopy());
        row.add("det", det);
        return row;
    }

    /** How many orders this buyer has placed at the shop up to and including this one. */
    static int orderNum(Backend b, JsonObject o) {
        int n = 0;
        for (JsonElement e : b.state.getAsJsonArray("orders")) {
            JsonObject x = e.getAsJsonObject();
            if (str(x, "shopid").equals(str(o, "shopid")) && str(x, "buyerphone").equals(str(o, "buyerphone"))
                    && str(x, "addtime").compareTo(str(o, "addtime")) <= 0) n++;
        }
        return n;
    }
}
