// Stand-in for the platform's PHP backend (not a real server): the receipt data the Bluetooth printer prints.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.Backend.fail;
import static standin.Backend.money;
import static standin.Backend.ok;
import static standin.Backend.str;

class PrintActions {

    static void register(final Backend b) {
        // by order number only: the app sends dno and a device id, no uid/pwd (bean.OrderPrintBean.MsgBean)
        b.actions.put("getorderprintdata", r -> {
            JsonObject o = b.byField("orders", "dno", r.param("dno"));
            if (o == null) return fail("订单不存在");
            JsonObject shop = b.byField("shops", "id", str(o, "shopid"));
            boolean ziti = o.get("is_ziti").getAsBoolean();
            JsonObject msg = new JsonObject();
            msg.addProperty("daycode", "#" + str(o, "daycode"));
            msg.addProperty("sitename", b.state.get("sitename").getAsString());
            msg.addProperty("shopname", str(shop, "shopname"));
            msg.addProperty("addtime", str(o, "addtime"));
            msg.addProperty("posttime", str(o, "posttime"));
            msg.addProperty("is_ziti", ziti);
            msg.addProperty("beizhu", str(o, "content"));
            JsonArray det = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("det")) {
                JsonObject d = e.getAsJsonObject(), line = new JsonObject();
                line.addProperty("goodsname", str(d, "goodsname"));
                line.addProperty("goodscounts", str(d, "goodscount"));
                line.addProperty("allcost", money(Double.parseDouble(str(d, "goodscount")) * Double.parseDouble(str(d, "goodscost"))));
                det.add(line);
            }
            msg.add("orderdet", det);
            JsonArray costs = new JsonArray();
            if (!ziti) {
                JsonObject fee = new JsonObject();
                fee.addProperty("name", "配送费");
                fee.addProperty("cost", str(o, "pscost"));
                costs.add(fee);
            }
            msg.add("costdetail", costs);
            msg.addProperty("yuancost", money(OrderActions.allCost(o)));
            msg.addProperty("orderstatus", "1".equals(str(o, "paystatus")) ? "已支付 " : "货到支付 ");
            msg.addProperty("paycost", money(OrderActions.allCost(o)));
            msg.addProperty("buyeraddress", str(o, "buyeraddress"));
            msg.addProperty("buyerphone", str(o, "buyerphone"));
            msg.addProperty("buyername", str(o, "buyername"));
            int n = OrderActions.orderNum(b, o);
            msg.addProperty("buyernum", n == 1 ? " 首次下单" : " 第" + n + "次下单");
            return ok(msg);
        });
    }
}
