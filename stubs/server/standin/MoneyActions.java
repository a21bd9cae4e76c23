// Stand-in for the platform's PHP backend (not a real server): store-operation figures, settlement and withdrawal,
// the balance log, business statistics, reviews and flash-discount (闪惠) orders.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static standin.Backend.fail;
import static standin.Backend.ok;
import static standin.Backend.str;

// Balance log (state "costlog"): type "2" income, "1" expense (withdrawal); yue = the balance after the entry.
// Reviews (state "comments"): point 4-5 good, 3 medium, 1-2 bad; repstatus "1" waits for the shop's reply.
// Flash-discount orders (state "yhorders"): xfcost spent, yhcost the shop's discount; the buyer pays the difference.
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
        b.actions.put("tjcxcost", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            double income = 0, commission = 0;
            for (JsonObject e : costlog(b, shop)) if ("2".equals(str(e, "type"))) income += num(e, "cost");
            for (JsonObject o : OrderActions.orders(b, shop)) {
                if ("3".equals(str(o, "status")) && counts(o)) commission += num(o, "servicecost");
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("shopcost", str(shop, "shopcost"));
            msg.addProperty("zsr", Backend.money(income));
            msg.addProperty("yj", Backend.money(commission));
            msg.addProperty("leasttx", str(shop, "leasttx"));
            return ok(msg);
        });
        b.actions.put("shopcostlog", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String type = r.param("type"), start = r.param("startday"), end = r.param("endday");
            String from = start == null ? "" : date(start), to = end == null ? "9999-99-99" : date(end);
            if (from == null || to == null) return fail("日期格式错误");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : costlog(b, shop)) {
                String day = str(e, "addtime").substring(0, 10);
                if (type != null && !type.isEmpty() && !type.equals(str(e, "type"))) continue;
                if (day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"id", "name", "cost", "statusname", "yue", "type"}) row.addProperty(k, str(e, k));
                row.addProperty("adddate", str(e, "addtime"));
                row.addProperty("sztype", sztype(e));
                row.addProperty("jsid", "2".equals(str(e, "type")) ? str(e, "id") : "0");
                rows.add(row);
            }
            return ok(Backend.page(rows, Backend.page(r)));
        });
        b.actions.put("shoptxdetail", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject e = null;
            for (JsonObject x : costlog(b, shop)) if (str(x, "id").equals(r.param("txid"))) e = x;
            if (e == null) return fail("账单不存在");
            JsonArray rows = new JsonArray();
            rows.add(pair("流水号", str(e, "id")));
            rows.add(pair("交易类型", str(e, "name")));
            rows.add(pair("收支类型", sztype(e)));
            rows.add(pair("金额", ("1".equals(str(e, "type")) ? "-" : "+") + str(e, "cost")));
            rows.add(pair("账户余额", str(e, "yue")));
            rows.add(pair("状态", str(e, "statusname")));
            rows.add(pair("时间", str(e, "addtime")));
            return ok(rows);
        });
        b.actions.put("shoptxadd", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            double cost, balance = num(shop, "shopcost"), least = num(shop, "leasttx");
            try {
                cost = Double.parseDouble(r.param("cost"));
            } catch (Exception e) {
                return fail("提现金额必须是数字");
            }
            cost = Math.round(cost * 100) / 100.0;
            if (cost < least) return fail("提现金额不能小于" + str(shop, "leasttx"));
            if (cost > balance) return fail("提现金额不能大于可提现金额");
            String yue = Backend.money(balance - cost);
            shop.addProperty("shopcost", yue);
            JsonObject e = new JsonObject();
            e.addProperty("id", b.nextId("costlog"));
            e.addProperty("shopid", str(shop, "id"));
            e.addProperty("type", "1");
            e.addProperty("name", "提现");
            e.addProperty("cost", Backend.money(cost));
            e.addProperty("yue", yue);
            e.addProperty("statusname", "审核中");
            e.addProperty("addtime", Backend.now());
            b.state.getAsJsonArray("costlog").add(e);
            return ok("提交成功");
        });
        b.actions.put("shopStatistics", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String today = Backend.today(), from, to = today, type = r.param("searchtype");
            if ("week".equals(type)) {
                int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); // Sunday 1 ... Saturday 7; the week starts on Monday
                from = Backend.day(-((dow + 5) % 7));
            } else if ("month".equals(type)) {
                from = today.substring(0, 8) + "01";
            } else if ("selfdefined".equals(type)) {
                from = date(r.param("starttime"));
                to = date(r.param("endtime"));
                if (from == null || to == null) return fail("日期格式错误");
            } else {
                from = today;
            }
            double total = 0, subsidy = 0;
            int valid = 0, invalid = 0;
            for (JsonObject o : OrderActions.orders(b, shop)) {
                if (!within(o, from, to)) continue;
                if (counts(o)) {
                    valid++;
                    total += OrderActions.allCost(o);
                } else if ("4".equals(str(o, "status")) || "2".equals(str(o, "is_reback"))) {
                    invalid++;
                }
            }
            for (JsonObject y : list(b, "yhorders", shop)) if (within(y, from, to)) subsidy += num(y, "yhcost");
            JsonObject msg = new JsonObject();
            msg.addProperty("total", Backend.money(total));
            msg.addProperty("shopsubsidy", Backend.money(subsidy));
            msg.addProperty("validcount", String.valueOf(valid));
            msg.addProperty("invalidcount", String.valueOf(invalid));
            return ok(msg);
        });
        b.actions.put("managescommt", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String pointtype = r.param("pointtype");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : list(b, "comments", shop)) {
                int point = Integer.parseInt(str(c, "point"));
                String kind = point >= 4 ? "1" : point == 3 ? "2" : "3";
                if (pointtype != null && !"0".equals(pointtype) && !pointtype.equals(kind)) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"orderid", "logo", "username", "addtime", "repstatus", "replycontent", "replytime"}) {
                    row.addProperty(k, str(c, k));
                }
                row.add("commentinfo", c.get("commentinfo").deepCopy());
                rows.add(row);
            }
            return ok(Backend.page(rows, Backend.page(r)));
        });
        b.actions.put("shopreplyping", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String content = r.param("replaycontent");
            JsonObject c = null;
            for (JsonObject x : list(b, "comments", shop)) if (str(x, "orderid").equals(r.param("orderid"))) c = x;
            if (c == null) return fail("评价不存在");
            if (!"1".equals(str(c, "repstatus"))) return fail("该评价已回复");
            if (content == null || content.trim().isEmpty()) return fail("请输入回复内容");
            c.addProperty("repstatus", "0");
            c.addProperty("replycontent", content);
            c.addProperty("replytime", Backend.now());
            return ok("回复成功");
        });
        b.actions.put("shopyhorderlist", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String from = date(r.param("startday")), to = date(r.param("endday"));
            if (from == null || to == null) return fail("日期格式错误");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject y : list(b, "yhorders", shop)) {
                if (!within(y, from, to)) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"buyorderphone", "dno", "addtime", "yhcost", "xfcost"}) row.addProperty(k, str(y, k));
                row.addProperty("sjcost", Backend.money(num(y, "xfcost") - num(y, "yhcost")));
                rows.add(row);
            }
            return ok(Backend.page(rows, Backend.page(r)));
        });
    }

    /** An order that counts as business: accepted, sent or finished, and not refunded. */
    static boolean counts(JsonObject o) {
        String s = str(o, "status");
        return ("1".equals(s) || "2".equals(s) || "3".equals(s)) && !"2".equals(str(o, "is_reback"));
    }

    /** The shop's balance log, newest first. */
    static List<JsonObject> costlog(Backend b, JsonObject shop) {
        return list(b, "costlog", shop);
    }

    /** The shop's rows of a state array, newest addtime first. */
    static List<JsonObject> list(Backend b, String key, JsonObject shop) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : b.state.getAsJsonArray(key)) {
            if (str(e.getAsJsonObject(), "shopid").equals(str(shop, "id"))) rows.add(e.getAsJsonObject());
        }
        rows.sort((x, y) -> str(y, "addtime").compareTo(str(x, "addtime")));
        return rows;
    }

    static String sztype(JsonObject e) {
        return "1".equals(str(e, "type")) ? "支出" : "收入";
    }

    static JsonObject pair(String name, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("content", content);
        return o;
    }

    static double num(JsonObject o, String key) {
        return Double.parseDouble(str(o, key));
    }

    static boolean within(JsonObject o, String from, String to) {
        String day = str(o, "addtime").substring(0, 10);
        return day.compareTo(from) >= 0 && day.compareTo(to) <= 0;
    }

    /** A date sent as y-M-d (padded or not) as yyyy-MM-dd, or null when it is no real date (month 00, day 31 of a short month). */
    static String date(String s) {
        if (s == null) return null;
        SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d");
        in.setLenient(false);
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(s.trim()));
        } catch (ParseException e) {
            return null;
        }
    }
}
