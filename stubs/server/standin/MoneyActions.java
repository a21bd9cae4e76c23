// Stand-in for the platform's PHP backend (not a real server): store-operation figures and money.
package standin;

import com.google.gson.JsonObject;

import static standin.Backend.fail;
import static standin.Backend.ok;
import static standin.Backend.str;

class MoneyActions {

    static void register(final Backend b) {
        b.actions.put("shoptj", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String today = Backend.today(), month = today.substring(0, 7);
            double turnover = 0;
            int monthOrders = 0;
            for (JsonObject o : OrderActions.orders(b, shop)) {
                if (!counts(o)) continue;
                if (str(o, "addtime").startsWith(today)) turnover += OrderActions.allCost(o);
                if (str(o, "addtime").startsWith(month)) monthOrders++;
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("allcost", Backend.money(turnover));
            msg.addProperty("yuecost", String.valueOf(monthOrders));
            msg.addProperty("shopcost", str(shop, "shopcost"));
            msg.addProperty("is_hui", str(shop, "is_hui"));
            msg.addProperty("plateshopid", str(shop, "plateshopid"));
            return ok(msg);
        });
    }

    /** An order that counts as business: accepted, sent or finished, and not refunded. */
    static boolean counts(JsonObject o) {
        String s = str(o, "status");
        return ("1".equals(s) || "2".equals(s) || "3".equals(s)) && !"2".equals(str(o, "is_reback"));
    }
}
