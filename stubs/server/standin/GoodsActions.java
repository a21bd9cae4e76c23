// Stand-in for the platform's PHP backend (not a real server): the shop's goods, categories, units, specs and images.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static standin.Backend.fail;
import static standin.Backend.ok;
import static standin.Backend.str;

// Categories ("goodstypes") have parent_id "0" at the top; a two-level shop (shoptype "1") puts its goods in
// sub-categories. Goods with have_det "1" carry one product (attrids, attrname, cost, stock) per spec combination.
class GoodsActions {

    static void register(final Backend b) {
        b.actions.put("newgoodstype", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonArray typeinfo = new JsonArray();
            for (JsonObject t : types(b, shop, "0")) {
                JsonObject row = typeRow(b, t);
                JsonArray sons = new JsonArray();
                for (JsonObject s : types(b, shop, str(t, "id"))) sons.add(typeRow(b, s));
                row.add("sontype", sons);
                typeinfo.add(row);
            }
            JsonObject msg = new JsonObject();
            msg.add("typeinfo", typeinfo);
            return ok(msg);
        });
        b.actions.put("savegoodstype", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String name = r.param("name"), orderid = r.param("orderid"), pid = r.param("pid");
            if (name == null || name.trim().isEmpty()) return fail("分类名称不能为空");
            if (pid != null && !pid.isEmpty() && !"0".equals(pid)) {
                JsonObject parent = type(b, shop, pid);
                if (parent == null || !"0".equals(str(parent, "parent_id"))) return fail("上级分类不存在");
            }
            JsonObject t;
            if (r.param("id") != null) {
                t = type(b, shop, r.param("id"));
                if (t == null) return fail("分类不存在");
                if (pid != null && pid.equals(str(t, "id"))) return fail("上级分类不能是自己");
                if (pid != null && !pid.isEmpty() && !"0".equals(pid) && !types(b, shop, str(t, "id")).isEmpty()) {
                    return fail("该分类下还有子分类,不能设为二级分类");
                }
            } else {
                t = new JsonObject();
                t.addProperty("id", b.nextId("goodstypes"));
                t.addProperty("shopid", str(shop, "id"));
                t.addProperty("parent_id", "0");
                b.state.getAsJsonArray("goodstypes").add(t);
            }
            t.addProperty("name", name.trim());
            t.addProperty("orderid", orderid == null || orderid.isEmpty() ? "0" : orderid);
            if (pid != null) t.addProperty("parent_id", pid.isEmpty() ? "0" : pid);
            return ok("保存成功");
        });
        b.actions.put("delgoodstype", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject t = type(b, shop, r.param("typeid"));
            if (t == null) return fail("分类不存在");
            if (!types(b, shop, str(t, "id")).isEmpty()) return fail("该分类下还有子分类,不能删除");
            if (!goods(b, shop, str(t, "id")).isEmpty()) return fail("该分类下还有商品,不能删除");
            b.state.getAsJsonArray("goodstypes").remove(t);
            return ok("删除成功");
        });
        b.actions.put("newgoodslist", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : goods(b, shop, r.param("typeid"))) {
                JsonObject row = new JsonObject();
                for (String k : new String[]{"id", "img", "name", "instro", "cost", "is_live"}) row.addProperty(k, str(g, k));
                rows.add(row);
            }
            JsonArray page = Backend.page(rows, Backend.page(r));
            return ok(page.size() == 0 ? null : page); // the app reads msg null as the end of the list
        });
        b.actions.put("editgoodslive", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject g = oneGoods(b, shop, r.param("goodsid"));
            String live = r.param("is_live");
            if (g == null) return fail("商品不存在");
            if (!"0".equals(live) && !"1".equals(live)) return fail("参数错误");
            g.addProperty("is_live", live);
            return ok("操作成功");
        });
        b.actions.put("delgoos", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject g = oneGoods(b, shop, r.param("id"));
            if (g == null) return fail("商品不存在");
            b.state.getAsJsonArray("goods").remove(g);
            return ok("删除成功");
        });
        b.actions.put("goodsattr", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonArray units = new JsonArray();
            for (JsonObject u : rows(b, "goodsunits", shop)) units.add(str(u, "name"));
            return ok(units);
        });
        b.actions.put("getgoodsattr", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonArray groups = new JsonArray();
            for (JsonObject a : rows(b, "goodsattrs", shop)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", str(a, "id"));
                row.addProperty("name", str(a, "name"));
                row.add("det", a.get("det").deepCopy());
                groups.add(row);
            }
            return ok(groups);
        });
        b.actions.put("editgoods", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject g = oneGoods(b, shop, r.param("goodsid"));
            if (g == null) return fail("商品不存在");
            JsonObject msg = new JsonObject();
            for (String k : new String[]{"name", "have_det", "img", "bagcost", "instro", "goodattr", "typeid"}) {
                msg.addProperty(k, str(g, k));
            }
            msg.addProperty("img1", str(g, "img"));
            if ("1".equals(str(g, "have_det"))) {
                List<String> sgg = new ArrayList<>(), names = new ArrayList<>(), cost = new ArrayList<>(), stock = new ArrayList<>();
                for (JsonElement e : g.getAsJsonArray("product")) {
                    JsonObject p = e.getAsJsonObject();
                    sgg.add(str(p, "attrids"));
                    names.add(str(p, "attrname"));
                    cost.add(str(p, "cost"));
                    stock.add(str(p, "stock"));
                }
                msg.addProperty("fgg", str(g, "fgg"));
                msg.addProperty("cgg", str(g, "cgg"));
                msg.addProperty("sgg", String.join("@", sgg));
                msg.addProperty("sggname", String.join("@", names));
                msg.addProperty("price", String.join(",", cost));
                msg.addProperty("count", String.join(",", stock));
            } else {
                msg.addProperty("price", str(g, "cost"));
                msg.addProperty("count", str(g, "count"));
            }
            return ok(msg);
        });
        b.actions.put("addgoods", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            return saveGoods(b, shop, r);
        });
        b.actions.put("uplodeimg", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            Backend.Upload u = r.files.get("imgFile");
            if (u == null || u.data.length == 0) return fail("请选择图片");
            String ext = u.contentType != null && u.contentType.endsWith("png") ? ".png" : ".jpg";
            String path = "upload/goods/" + str(shop, "id") + "_" + (b.uploads.size() + 1) + ext;
            b.uploads.put(path, u);
            JsonObject msg = new JsonObject();
            msg.addProperty("img", path);
            return ok(msg);
        });
    }

    /** Serves an uploaded image back at its address (GET /upload/...). */
    static void serve(Backend b, HttpExchange ex) throws IOException {
        Backend.Upload u;
        synchronized (b.state) {
            u = b.uploads.get(ex.getRequestURI().getPath().substring(1));
        }
        if (u == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", u.contentType == null ? "application/octet-stream" : u.contentType);
        ex.sendResponseHeaders(200, u.data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(u.data);
        }
    }

    private static Object saveGoods(Backend b, JsonObject shop, Backend.Req r) {
        String name = r.param("name"), typeid = r.param("typeid"), img = r.param("img"), det = r.param("havedet");
        if (name == null || name.trim().isEmpty()) return fail("商品名称不能为空");
        JsonObject type = type(b, shop, typeid);
        if (type == null) return fail("商品分类不存在");
        if ("1".equals(str(shop, "shoptype")) && "0".equals(str(type, "parent_id"))) return fail("请选择二级分类");
        if (img == null || img.isEmpty()) return fail("请上传商品图片");
        JsonArray product = new JsonArray();
        String cost, count;
        if ("1".equals(det)) {
            List<String> sgg = split(r.param("sgg"), "@"), prices = split(r.param("price"), ","),
                    stocks = split(r.param("count"), ",");
            if (sgg.isEmpty() || sgg.size() != prices.size() || sgg.size() != stocks.size()) return fail("规格价格和库存不完整");
            double min = Double.MAX_VALUE;
            int total = 0;
            for (int i = 0; i < sgg.size(); i++) {
                List<String> names = new ArrayList<>();
                for (String id : split(sgg.get(i), ",")) {
                    String n = detName(b, shop, id);
                    if (n == null) return fail("规格不存在");
                    names.add(n);
                }
                JsonObject p = new JsonObject();
                p.addProperty("attrids", sgg.get(i));
                p.addProperty("attrname", String.join(",", names));
                try {
                    p.addProperty("cost", Backend.money(Double.parseDouble(prices.get(i))));
                    p.addProperty("stock", String.valueOf(Integer.parseInt(stocks.get(i))));
                } catch (NumberFormatException e) {
                    return fail("价格或库存格式错误");
                }
                min = Math.min(min, Double.parseDouble(prices.get(i)));
                total += Integer.parseInt(stocks.get(i));
                product.add(p);
            }
            cost = Backend.money(min);
            count = String.valueOf(total);
        } else {
            try {
                cost = Backend.money(Double.parseDouble(r.param("price")));
                count = String.valueOf(Integer.parseInt(r.param("count")));
            } catch (NumberFormatException | NullPointerException e) {
                return fail("价格或库存格式错误");
            }
        }
        JsonObject g;
        if (r.param("id") != null) {
            g = oneGoods(b, shop, r.param("id"));
            if (g == null) return fail("商品不存在");
        } else {
            g = new JsonObject();
            g.addProperty("id", b.nextId("goods"));
            g.addProperty("shopid", str(shop, "id"));
            g.addProperty("is_live", "1");
            b.state.getAsJsonArray("goods").add(g);
        }
        g.addProperty("typeid", typeid);
        g.addProperty("name", name.trim());
        g.addProperty("instro", r.param("instro") == null ? "" : r.param("instro"));
        g.addProperty("img", img);
        g.addProperty("cost", cost);
        g.addProperty("count", count);
        String bag = r.param("bagcost");
        g.addProperty("bagcost", bag == null || bag.isEmpty() ? "0" : bag);
        g.addProperty("goodattr", r.param("goodattr"));
        g.addProperty("have_det", "1".equals(det) ? "1" : "0");
        g.addProperty("fgg", "1".equals(det) ? r.param("fgg") : "");
        g.addProperty("cgg", "1".equals(det) ? r.param("cgg") : "");
        g.add("product", product);
        return ok("保存成功");
    }

    private static JsonObject typeRow(Backend b, JsonObject t) {
        JsonObject row = new JsonObject();
        row.addProperty("id", str(t, "id"));
        row.addProperty("name", str(t, "name"));
        row.addProperty("orderid", str(t, "orderid"));
        int n = 0;
        for (JsonElement e : b.state.getAsJsonArray("goods")) {
            String typeid = str(e.getAsJsonObject(), "typeid");
            JsonObject in = type(b, null, typeid);
            if (str(t, "id").equals(typeid) || in != null && str(t, "id").equals(str(in, "parent_id"))) n++;
        }
        row.addProperty("goodscount", String.valueOf(n));
        return row;
    }

    /** The shop's categories under parent, by order number then id. */
    private static List<JsonObject> types(Backend b, JsonObject shop, String parent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : rows(b, "goodstypes", shop)) if (parent.equals(str(t, "parent_id"))) out.add(t);
        out.sort((x, y) -> {
            int c = Integer.compare(num(str(x, "orderid")), num(str(y, "orderid")));
            return c != 0 ? c : Integer.compare(num(str(x, "id")), num(str(y, "id")));
        });
        return out;
    }

    /** The category id (of the shop, when given), or null. */
    private static JsonObject type(Backend b, JsonObject shop, String id) {
        for (JsonElement e : b.state.getAsJsonArray("goodstypes")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "id").equals(id) && (shop == null || str(shop, "id").equals(str(t, "shopid")))) return t;
        }
        return null;
    }

    private static List<JsonObject> goods(Backend b, JsonObject shop, String typeid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : rows(b, "goods", shop)) if (str(g, "typeid").equals(typeid)) out.add(g);
        return out;
    }

    private static JsonObject oneGoods(Backend b, JsonObject shop, String id) {
        for (JsonObject g : rows(b, "goods", shop)) if (str(g, "id").equals(id)) return g;
        return null;
    }

    private static String detName(Backend b, JsonObject shop, String detId) {
        for (JsonObject a : rows(b, "goodsattrs", shop)) {
            for (JsonElement e : a.getAsJsonArray("det")) {
                if (detId.equals(str(e.getAsJsonObject(), "id"))) return str(e.getAsJsonObject(), "name");
            }
        }
        return null;
    }

    /** The rows of the state array key that belong to the shop. */
    private static List<JsonObject> rows(Backend b, String key, JsonObject shop) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.state.getAsJsonArray(key)) {
            if (str(shop, "id").equals(str(e.getAsJsonObject(), "shopid"))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static List<String> split(String s, String sep) {
        List<String> out = new ArrayList<>();
        if (s == null || s.isEmpty()) return out;
        out.addAll(Arrays.asList(s.split(java.util.regex.Pattern.quote(sep), -1)));
        return out;
    }
}
