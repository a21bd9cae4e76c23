// Stand-in for the platform's PHP backend (not a real server): procurement from a supplier shop (its goods,
// the merchant's delivery addresses, purchase orders, their payment and refunds).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static standin.Backend.fail;
import static standin.Backend.ok;
import static standin.Backend.str;

// Purchase order state: status "0" unpaid, "1" paid and waiting for the supplier (is_make "0" not yet taken,
// "1" taken, "2" refused), "2" sent, "3" received, "4" cancelled; is_reback "0" none, "1" refund requested.
class ProcureActions {

    /** The Alipay partner key pair the stand-in hands out with apppaydata (made once per run, never stored). */
    private static KeyPair alipayKeys;

    static void register(final Backend b) {
        b.actions.put("newshopinfo", r -> {
            if (b.shop(r) == null) return fail("nologin");
            JsonObject supplier = b.byField("suppliers", "id", r.param("shopid"));
            if (supplier == null) return fail("店铺不存在");
            JsonObject msg = new JsonObject();
            msg.add("shopinfo", supplier.deepCopy());
            return ok(msg);
        });
        b.actions.put("getshopnew", r -> {
            String shopid = r.param("shopid");
            if (b.byField("suppliers", "id", shopid) == null) return fail("店铺不存在");
            JsonArray msg = new JsonArray();
            for (JsonElement e : b.state.getAsJsonArray("suppliertypes")) {
                JsonObject t = e.getAsJsonObject();
                if (!shopid.equals(str(t, "shopid"))) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"id", "name", "parent_id"}) row.addProperty(k, str(t, k));
                if (!"0".equals(str(t, "parent_id"))) {
                    JsonArray det = new JsonArray();
                    for (JsonElement g : b.state.getAsJsonArray("suppliergoods")) {
                        JsonObject goods = g.getAsJsonObject();
                        if (!str(t, "id").equals(str(goods, "typeid"))) continue;
                        JsonObject item = new JsonObject();
                        for (String k : new String[]{"id", "name", "img", "cost", "bagcost", "sellcount", "typeid", "have_det", "goodattr"}) {
                            item.addProperty(k, str(goods, k));
                        }
                        item.addProperty("count", String.valueOf(stock(goods)));
                        det.add(item);
                    }
                    row.add("det", det);
                }
                msg.add(row);
            }
            return ok(msg);
        });
        b.actions.put("goodsone", r -> {
            JsonObject goods = b.byField("suppliergoods", "id", r.param("goodsid"));
            if (goods == null) return fail("商品不存在");
            JsonObject g = new JsonObject();
            JsonArray img = new JsonArray();
            for (JsonElement e : goods.getAsJsonArray("imgs")) {
                JsonObject one = new JsonObject();
                one.addProperty("imgurl", e.getAsString());
                img.add(one);
            }
            g.add("img", img);
            for (String k : new String[]{"name", "point", "shopid", "typeid", "sellcount", "instro", "bagcost", "cost", "have_det"}) {
                g.addProperty(k, str(goods, k));
            }
            g.addProperty("count", String.valueOf(stock(goods)));
            g.add("product", goods.getAsJsonArray("product").deepCopy());
            g.add("product_attr", goods.getAsJsonArray("product_attr").deepCopy());
            JsonObject msg = new JsonObject();
            msg.add("goods", g);
            msg.add("comment", goods.getAsJsonArray("comment").deepCopy());
            return ok(msg);
        });
        // The goods page the detail screen's WebView loads.
        b.actions.put("foodshow", r -> {
            JsonObject goods = b.byField("suppliergoods", "id", r.param("id"));
            return goods == null ? "<p>商品不存在</p>" : "<h3>" + str(goods, "name") + "</h3><p>" + str(goods, "instro") + "</p>";
        });

        b.actions.put("addresslist", r -> {
            JsonObject a = b.account(r);
            if (a == null) return fail("nologin");
            List<JsonObject> rows = new ArrayList<>();
            for (String def : new String[]{"1", "0"}) {
                for (JsonObject ad : addresses(b, a)) {
                    if (!def.equals(str(ad, "default"))) continue;
                    JsonObject row = new JsonObject();
                    for (String k : new String[]{"id", "contactname", "phone", "default", "sex", "detailadr", "bigadr"}) {
                        row.addProperty(k, str(ad, k));
                    }
                    row.addProperty("address", str(ad, "bigadr") + str(ad, "detailadr"));
                    rows.add(row);
                }
            }
            return ok(Backend.page(rows, Backend.page(r)));
        });
        b.actions.put("setdefaddress", r -> {
            JsonObject a = b.account(r);
            if (a == null) return fail("nologin");
            JsonObject chosen = address(b, a, r.param("addresid"));
            if (chosen == null) return fail("地址不存在");
            for (JsonObject ad : addresses(b, a)) ad.addProperty("default", ad == chosen ? "1" : "0");
            return ok("设置成功");
        });
        b.actions.put("deladdress", r -> {
            JsonObject a = b.account(r);
            if (a == null) return fail("nologin");
            JsonObject gone = address(b, a, r.param("addresid"));
            if (gone == null) return fail("地址不存在");
            b.state.getAsJsonArray("addresses").remove(gone);
            return ok("删除成功");
        });
        // Add (no addresid) or edit an address; the first address of an account becomes its default.
        b.actions.put("saveaddress", r -> {
            JsonObject a = b.account(r);
            if (a == null) return fail("nologin");
            String[] need = {"contactname", "请填写联系人", "phone", "请填写手机号", "bigadr", "请填写收货地址"};
            for (int i = 0; i < need.length; i += 2) {
                if (r.param(need[i]) == null || r.param(need[i]).trim().isEmpty()) return fail(need[i + 1]);
            }
            String id = r.param("addresid");
            JsonObject ad;
            if (id == null || id.isEmpty()) {
                ad = new JsonObject();
                ad.addProperty("id", b.nextId("addresses"));
                ad.addProperty("uid", str(a, "uid"));
                ad.addProperty("default", addresses(b, a).isEmpty() ? "1" : "0");
                b.state.getAsJsonArray("addresses").add(ad);
            } else if ((ad = address(b, a, id)) == null) {
                return fail("地址不存在");
            }
            for (String k : new String[]{"contactname", "phone", "bigadr"}) ad.addProperty(k, r.param(k).trim());
            ad.addProperty("detailadr", r.param("detailadr") == null ? "" : r.param("detailadr").trim());
            ad.addProperty("sex", "0".equals(r.param("sex")) ? "0" : "1");
            return ok("保存成功");
        });

        // Checkout: the cart's plain goods (goodsid/goodscount) and options (pid/pnum), ","-joined, priced here.
        b.actions.put("newmakeorder", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject supplier = b.byField("suppliers", "id", r.param("shopid"));
            if (supplier == null) return fail("店铺不存在");
            for (String k : new String[]{"contactname", "phone", "address"}) {
                if (r.param(k) == null || r.param(k).isEmpty()) return fail("请选择收货地址");
            }
            JsonArray gdlist = new JsonArray();
            List<JsonObject> stocks = new ArrayList<>();
            List<Integer> takes = new ArrayList<>();
            String[] kinds = {"goodsid", "goodscount", "pid", "pnum"};
            for (int kind = 0; kind < 4; kind += 2) {
                String ids = r.param(kinds[kind]), nums = r.param(kinds[kind + 1]);
                if (ids == null || ids.isEmpty()) continue;
                String[] id = ids.split(","), num = nums.split(",");
                for (int i = 0; i < id.length; i++) {
                    int n = Integer.parseInt(num[i]);
                    JsonObject goods = null, item = null;
                    for (JsonElement e : b.state.getAsJsonArray("suppliergoods")) {
                        JsonObject g = e.getAsJsonObject();
                        if (!str(supplier, "id").equals(str(g, "shopid"))) continue;
                        if (kind == 0 && id[i].equals(str(g, "id")) && !"1".equals(str(g, "have_det"))) item = goods = g;
                        for (JsonElement p : kind == 0 ? new JsonArray() : g.getAsJsonArray("product")) {
                            if (id[i].equals(str(p.getAsJsonObject(), "id"))) {
                                goods = g;
                                item = p.getAsJsonObject();
                            }
                        }
                    }
                    if (item == null) return fail("商品已下架");
                    String have = kind == 0 ? "count" : "stock";
                    if (n < 1 || Integer.parseInt(str(item, have)) < n) return fail(str(goods, "name") + "库存不足");
                    JsonObject line = new JsonObject();
                    line.addProperty("goodsname", str(goods, "name") + (kind == 0 ? "" : "(" + str(item, "attrname") + ")"));
                    line.addProperty("goodscount", String.valueOf(n));
                    line.addProperty("goodscost", str(item, "cost"));
                    line.addProperty(kinds[kind], id[i]);
                    gdlist.add(line);
                    stocks.add(item);
                    takes.add(n);
                }
            }
            if (gdlist.size() == 0) return fail("购物车为空");
            for (int i = 0; i < stocks.size(); i++) {
                JsonObject item = stocks.get(i);
                String have = item.has("stock") ? "stock" : "count";
                item.addProperty(have, String.valueOf(Integer.parseInt(str(item, have)) - takes.get(i)));
            }
            JsonObject o = new JsonObject();
            String id = b.nextId("purchaseorders");
            o.addProperty("id", id);
            o.addProperty("dno", Backend.today().replace("-", "") + id);
            o.addProperty("uid", str(shop, "uid"));
            o.addProperty("shopid", str(supplier, "id"));
            for (String k : new String[]{"status", "is_make", "paystatus", "is_reback", "is_ping"}) o.addProperty(k, "0");
            o.addProperty("paytype", "1");
            o.addProperty("addtime", Backend.now());
            o.addProperty("buyername", r.param("contactname"));
            o.addProperty("buyerphone", r.param("phone"));
            o.addProperty("buyeraddress", r.param("address"));
            o.addProperty("content", r.param("content") == null ? "" : r.param("content"));
            o.add("gdlist", gdlist);
            o.add("statuslist", new JsonArray());
            log(o, "订单已提交", "请尽快完成支付");
            b.state.getAsJsonArray("purchaseorders").add(o);
            JsonObject msg = new JsonObject();
            msg.addProperty("orderid", id);
            msg.addProperty("dno", str(o, "dno"));
            msg.addProperty("allcost", Backend.money(allCost(o)));
            return ok(msg);
        });
        b.actions.put("neworder", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.state.getAsJsonArray("purchaseorders")) {
                if (str(shop, "uid").equals(str(e.getAsJsonObject(), "uid"))) rows.add(e.getAsJsonObject());
            }
            rows.sort((x, y) -> str(y, "addtime").compareTo(str(x, "addtime")));
            for (int i = 0; i < rows.size(); i++) rows.set(i, row(b, rows.get(i)));
            return ok(Backend.page(rows, Backend.page(r)));
        });
        b.actions.put("neworderdet", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject o = order(b, shop, r.param("orderid"));
            if (o == null) return fail("订单不存在");
            JsonObject msg = row(b, o);
            msg.add("statuslist", o.getAsJsonArray("statuslist").deepCopy());
            msg.add("gdlist", o.getAsJsonArray("gdlist").deepCopy());
            return ok(msg);
        });
        b.actions.put("newordercontrol", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject o = order(b, shop, r.param("orderid"));
            if (o == null) return fail("订单不存在");
            String status = str(o, "status"), doname = String.valueOf(r.param("doname"));
            boolean paid = "1".equals(str(o, "paystatus"));
            switch (doname) {
                case "closeorder":
                    if (!"0".equals(status) && !("1".equals(status) && (!paid || "2".equals(str(o, "is_make"))))) {
                        return fail("订单当前状态不能取消");
                    }
                    o.addProperty("status", "4");
                    restock(b, o);
                    if (paid) credit(b, shop, allCost(o), "采购退款");
                    log(o, "订单已取消", paid ? "货款已退回账户余额" : "");
                    break;
                case "sureorder":
                    if (!"2".equals(status)) return fail("订单未发货，不能确认收货");
                    o.addProperty("status", "3");
                    log(o, "已确认收货", "订单已完成");
                    break;
                case "delorder":
                    if (!"4".equals(status) && !"5".equals(status)) return fail("只能删除已取消的订单");
                    b.state.getAsJsonArray("purchaseorders").remove(o);
                    break;
                case "reback":
                    if (!"1".equals(status) || !paid || !"0".equals(str(o, "is_reback"))) return fail("订单当前状态不能申请退款");
                    String reason = r.param("reason");
                    if (reason == null || reason.isEmpty()) return fail("请选择退款原因");
                    o.addProperty("is_reback", "1");
                    o.addProperty("rebackreason", reason);
                    o.addProperty("rebackcontent", r.param("content") == null ? "" : r.param("content"));
                    log(o, "申请退款", reason);
                    break;
                default:
                    return fail("未定义的操作");
            }
            return ok("操作成功");
        });
        b.actions.put("rebackreason", r -> {
            if (b.account(r) == null) return fail("nologin");
            return ok(b.state.getAsJsonArray("rebackreasons").deepCopy());
        });

        b.actions.put("apppaydata", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject o = order(b, shop, r.param("orderid"));
            String refused = payable(o);
            if (refused != null) return fail(refused);
            String cost = Backend.money(allCost(o)), dno = str(o, "dno");
            JsonObject supplier = b.byField("suppliers", "id", str(o, "shopid"));
            JsonObject alipay = new JsonObject();
            alipay.addProperty("support", "1");
            alipay.addProperty("PARTNER", "standin-partner");
            alipay.addProperty("SELLER", "standin-seller");
            // The key pair is generated in this process and is not registered with Alipay, so
            // Alipay's service rejects an order string signed with it, whereas real partner keys
            // would be accepted.
            alipay.addProperty("RSA_PRIVATE", Base64.getEncoder().encodeToString(keys().getPrivate().getEncoded()));
            alipay.addProperty("RSA_PUBLIC", Base64.getEncoder().encodeToString(keys().getPublic().getEncoded()));
            alipay.addProperty("Notify_Url", b.url() + "/index.php");
            alipay.addProperty("wmrid", dno);
            alipay.addProperty("paytype", "采购订单");
            alipay.addProperty("allcost", cost);
            JsonObject weixin = new JsonObject();
            weixin.addProperty("support", "1");
            weixin.addProperty("appid", "standin-appid");
            weixin.addProperty("partnerid", "standin-partner");
            // This prepay id is built from the order number, but WeChat Pay's app payment needs a
            // prepay id returned by its own unified-order call, so WeChat's servers do not know
            // this one.
            weixin.addProperty("prepayid", "wx" + dno);
            weixin.addProperty("noncestr", md5(dno + System.nanoTime()).substring(0, 16));
            weixin.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            weixin.addProperty("package", "Sign=WXPay");
            // Here the sign is the upper-case MD5 of the object's JSON text. WeChat Pay's
            // version-2 MD5 signature is taken over the parameters sorted by name as key=value
            // pairs joined with &, with the merchant API key appended, so this sign does not match
            // the one WeChat computes.
            weixin.addProperty("sign", md5(weixin.toString()).toUpperCase());
            JsonObject plate = new JsonObject();
            plate.addProperty("support", "1");
            plate.addProperty("acountcost", str(shop, "shopcost"));
            JsonObject msg = new JsonObject();
            msg.add("alipay", alipay);
            msg.add("weixin", weixin);
            msg.add("plate", plate);
            msg.addProperty("allcost", cost);
            msg.addProperty("titlename", str(supplier, "shopname") + " 采购订单 " + dno);
            return ok(msg);
        });
        // Payment from the merchant's balance (shops[].shopcost): a debit, written to the balance log.
        b.actions.put("appacoutpay", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject o = order(b, shop, r.param("orderid"));
            String refused = payable(o);
            if (refused != null) return fail(refused);
            double cost = allCost(o);
            if (Double.parseDouble(str(shop, "shopcost")) + 1e-9 < cost) return fail("账户余额不足");
            credit(b, shop, -cost, "采购支付");
            o.addProperty("paystatus", "1");
            o.addProperty("status", "1");
            log(o, "已支付", "账户余额支付 ￥" + Backend.money(cost));
            return ok("支付成功");
        });
    }

    /** Why an order cannot be paid now, or null. */
    private static String payable(JsonObject o) {
        if (o == null) return "订单不存在";
        if ("1".equals(str(o, "paystatus"))) return "订单已支付";
        if (!"0".equals(str(o, "status")) && !"1".equals(str(o, "status"))) return "订单已关闭";
        return null;
    }

    /** Adds amount (negative: takes it) to the merchant's balance and writes the balance log. */
    private static void credit(Backend b, JsonObject shop, double amount, String name) {
        double yue = Math.round((Double.parseDouble(str(shop, "shopcost")) + amount) * 100) / 100.0;
        shop.addProperty("shopcost", Backend.money(yue));
        JsonObject entry = new JsonObject();
        entry.addProperty("id", b.nextId("costlog"));
        entry.addProperty("shopid", str(shop, "id"));
        entry.addProperty("type", amount < 0 ? "1" : "2");
        entry.addProperty("name", name);
        entry.addProperty("cost", Backend.money(Math.abs(amount)));
        entry.addProperty("yue", Backend.money(yue));
        entry.addProperty("statusname", "已到账");
        entry.addProperty("addtime", Backend.now());
        b.state.getAsJsonArray("costlog").add(entry);
    }

    /** Puts the goods of a cancelled order back into stock. */
    private static void restock(Backend b, JsonObject o) {
        for (JsonElement e : o.getAsJsonArray("gdlist")) {
            JsonObject line = e.getAsJsonObject();
            for (JsonElement g : b.state.getAsJsonArray("suppliergoods")) {
                List<JsonObject> items = new ArrayList<>();
                items.add(g.getAsJsonObject());
                for (JsonElement p : g.getAsJsonObject().getAsJsonArray("product")) items.add(p.getAsJsonObject());
                for (JsonObject item : items) {
                    String have = item == g ? "count" : "stock", key = item == g ? "goodsid" : "pid";
                    if (line.has(key) && str(line, key).equals(str(item, "id")) && item.has(have)) {
                        item.addProperty(have, String.valueOf(Integer.parseInt(str(item, have))
                                + Integer.parseInt(str(line, "goodscount"))));
                    }
                }
            }
        }
    }

    /** Units on hand: the goods' count, or the sum of its options' stock. */
    private static int stock(JsonObject goods) {
        if (!"1".equals(str(goods, "have_det"))) return Integer.parseInt(str(goods, "count"));
        int n = 0;
        for (JsonElement p : goods.getAsJsonArray("product")) n += Integer.parseInt(str(p.getAsJsonObject(), "stock"));
        return n;
    }

    static double allCost(JsonObject o) {
        double sum = 0;
        for (JsonElement e : o.getAsJsonArray("gdlist")) {
            JsonObject d = e.getAsJsonObject();
            sum += Double.parseDouble(str(d, "goodscount")) * Double.parseDouble(str(d, "goodscost"));
        }
        return Math.round(sum * 100) / 100.0;
    }

    static String seestatus(JsonObject o) {
        switch (str(o, "status")) {
            case "0": return "等待支付";
            case "1": return "1".equals(str(o, "is_make")) ? "商家已接单" : "2".equals(str(o, "is_make")) ? "商家已拒单" : "等待商家接单";
            case "2": return "商家已发货";
            case "3": return "已完成";
            default: return "已取消";
        }
    }

    /** The fields OrderBean2 reads, for the list and the detail. */
    private static JsonObject row(Backend b, JsonObject o) {
        JsonObject supplier = b.byField("suppliers", "id", str(o, "shopid"));
        JsonObject row = new JsonObject();
        for (String k : new String[]{"id", "dno", "shopid", "addtime", "status", "is_make", "paystatus", "paytype", "is_reback",
                "is_ping", "buyername", "buyerphone", "buyeraddress", "content"}) {
            row.addProperty(k, str(o, k));
        }
        for (String k : new String[]{"shopname", "shoptype", "shoplogo", "shopphone", "pstype"}) row.addProperty(k, str(supplier, k));
        row.addProperty("allcost", Backend.money(allCost(o)));
        row.addProperty("seestatus", seestatus(o));
        return row;
    }

    private static void log(JsonObject o, String name, String miaoshu) {
        JsonObject step = new JsonObject();
        step.addProperty("name", name);
        step.addProperty("time", Backend.now());
        step.addProperty("miaoshu", miaoshu);
        o.getAsJsonArray("statuslist").add(step);
    }

    private static JsonObject order(Backend b, JsonObject shop, String id) {
        JsonObject o = b.byField("purchaseorders", "id", id);
        return o != null && str(shop, "uid").equals(str(o, "uid")) ? o : null;
    }

    private static List<JsonObject> addresses(Backend b, JsonObject account) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.state.getAsJsonArray("addresses")) {
            if (str(account, "uid").equals(str(e.getAsJsonObject(), "uid"))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject address(Backend b, JsonObject account, String id) {
        for (JsonObject ad : addresses(b, account)) if (str(ad, "id").equals(id)) return ad;
        return null;
    }

    /** One more than the largest numeric id in the state array. */
    private static synchronized KeyPair keys() throws Exception {
        if (alipayKeys == null) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            alipayKeys = gen.generateKeyPair();
        }
        return alipayKeys;
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }
}
