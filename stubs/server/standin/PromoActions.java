// Stand-in for the platform's PHP backend (not a real server): the shop's promotions.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.Backend.fail;
import static standin.Backend.ok;
import static standin.Backend.str;

// Promotion: controltype "1" 满赠, "2" 满减, "3" 折扣, "4" 免费配送; limittype "1" no limit, "2" weekdays (limittime
// "1".."7" = Mon..Sun), "3" starttime..endtime; status "1" normal, "0" terminated; parentid "0" the shop's own,
// otherwise the platform's rule it comes from. List type: "1" not started, "2" in progress, "3" ended.
class PromoActions {

    static final String[] KINDS = {"", "满赠", "满减", "折扣", "免费配送"};

    static void register(final Backend b) {
        b.actions.put("checkcx", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String kind = r.param("type");
            if (kind(kind) == null) return fail("活动类型错误");
            JsonObject msg = new JsonObject();
            JsonObject open = openOfKind(b, shop, kind);
            msg.addProperty("canadd", open == null ? "1" : "0");
            msg.addProperty("reason", open == null ? "" : "已有未结束的" + kind(kind) + "活动,结束后才能再创建");
            return ok(msg);
        });
        b.actions.put("cxrulelist", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String type = r.param("type");
            JsonArray rows = new JsonArray();
            for (JsonObject p : promotions(b, shop)) {
                if (!listType(p).equals(type)) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"id", "name", "controltype", "status", "limittype", "starttime", "endtime",
                        "creattime", "parentid"}) {
                    row.addProperty(k, str(p, k));
                }
                row.add("limittime", p.get("limittime").deepCopy());
                rows.add(row);
            }
            JsonObject msg = new JsonObject();
            msg.add("cxrulelist", rows);
            return ok(msg);
        });
        b.actions.put("editrule", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject p = own(b, shop, r.param("id"));
            if (p == null) return fail("活动不存在或为平台活动,不能编辑");
            JsonObject msg = new JsonObject();
            for (String k : new String[]{"controltype", "presenttitle", "limittype", "starttime", "endtime"}) {
                msg.addProperty(k, str(p, k));
            }
            for (String k : new String[]{"limitcontent", "controlcontent", "limittime"}) msg.add(k, p.get(k).deepCopy());
            return ok(msg);
        });
        b.actions.put("savecxrule", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            String cxid = r.param("cxid");
            JsonObject p = null;
            if (cxid != null) {
                p = own(b, shop, cxid);
                if (p == null) return fail("活动不存在或为平台活动,不能编辑");
                if ("3".equals(listType(p))) return fail("活动已结束,不能编辑");
            }
            String kind = r.param("controltype");
            if (kind(kind) == null) return fail("活动类型错误");
            if (p != null && !kind.equals(str(p, "controltype"))) return fail("不能修改活动类型");
            if (p == null && openOfKind(b, shop, kind) != null) return fail("已有未结束的" + kind(kind) + "活动");
            JsonArray limits = split(r.param("limitcontent")), controls = split(r.param("controlcontent"));
            String title = r.param("presenttitle") == null ? "" : r.param("presenttitle").trim();
            String error = checkRule(kind, limits, controls, title);
            if (error != null) return fail(error);
            String limittype = r.param("limittype");
            JsonArray days = split(r.param("limittime"));
            String start = r.param("starttime") == null ? "" : r.param("starttime");
            String end = r.param("endtime") == null ? "" : r.param("endtime");
            if ("2".equals(limittype)) {
                if (days.size() == 0) return fail("请选择星期");
                for (JsonElement d : days) if (!d.getAsString().matches("[1-7]")) return fail("星期错误");
            } else if ("3".equals(limittype)) {
                if (!start.matches("\\d{4}-\\d{2}-\\d{2}") || !end.matches("\\d{4}-\\d{2}-\\d{2}")) return fail("请选择活动时间");
                if (start.compareTo(end) > 0) return fail("开始时间不能大于结束时间");
                if (end.compareTo(Backend.today()) < 0) return fail("结束时间不能小于当前时间");
            } else if (!"1".equals(limittype)) {
                return fail("请选择活动时间");
            }
            if (p == null) {
                p = new JsonObject();
                p.addProperty("id", b.nextId("promotions"));
                p.addProperty("shopid", str(shop, "id"));
                p.addProperty("parentid", "0");
                p.addProperty("controltype", kind);
                p.addProperty("status", "1");
                p.addProperty("creattime", Backend.now());
                b.state.getAsJsonArray("promotions").add(p);
            }
            p.add("limitcontent", limits);
            p.add("controlcontent", "1".equals(kind) || "4".equals(kind) ? new JsonArray() : controls);
            p.addProperty("presenttitle", "1".equals(kind) ? title : "");
            p.addProperty("limittype", limittype);
            p.add("limittime", "2".equals(limittype) ? days : new JsonArray());
            p.addProperty("starttime", "3".equals(limittype) ? start : "");
            p.addProperty("endtime", "3".equals(limittype) ? end : "");
            p.addProperty("name", name(p));
            return ok(cxid == null ? "创建成功" : "编辑成功");
        });
        b.actions.put("stopcx", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject p = own(b, shop, r.param("cxid"));
            if (p == null) return fail("活动不存在或为平台活动,不能终止");
            if (!"2".equals(listType(p))) return fail("只能终止进行中的活动");
            p.addProperty("status", "0");
            return ok("终止成功");
        });
        b.actions.put("delcx", r -> {
            JsonObject shop = b.shop(r);
            if (shop == null) return fail("nologin");
            JsonObject p = own(b, shop, r.param("id"));
            if (p == null) return fail("活动不存在或为平台活动,不能删除");
            b.state.getAsJsonArray("promotions").remove(p);
            return ok("删除成功");
        });
    }

    /** "1" not started, "2" in progress, "3" ended (terminated, or past its end date). */
    static String listType(JsonObject p) {
        if ("0".equals(str(p, "status"))) return "3";
        if (!"3".equals(str(p, "limittype"))) return "2";
        String today = Backend.today();
        if (str(p, "endtime").compareTo(today) < 0) return "3";
        return str(p, "starttime").compareTo(today) > 0 ? "1" : "2";
    }

    /** The shop's promotions, its own and the platform's, newest first. */
    static List<JsonObject> promotions(Backend b, JsonObject shop) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.state.getAsJsonArray("promotions")) {
            if (str(e.getAsJsonObject(), "shopid").equals(str(shop, "id"))) list.add(e.getAsJsonObject());
        }
        list.sort((x, y) -> str(y, "creattime").compareTo(str(x, "creattime")));
        return list;
    }

    /** The shop's own (not platform) promotion with this id, or null. */
    static JsonObject own(Backend b, JsonObject shop, String id) {
        for (JsonObject p : promotions(b, shop)) {
            if (str(p, "id").equals(id) && "0".equals(str(p, "parentid"))) return p;
        }
        return null;
    }

    /** The shop's own promotion of this kind that has not ended, or null. */
    static JsonObject openOfKind(Backend b, JsonObject shop, String kind) {
        for (JsonObject p : promotions(b, shop)) {
            if ("0".equals(str(p, "parentid")) && kind.equals(str(p, "controltype")) && !"3".equals(listType(p))) return p;
        }
        return null;
    }

    static String kind(String type) {
        return type != null && type.matches("[1-4]") ? KINDS[Integer.parseInt(type)] : null;
    }

    /** Why the rule's amounts are not acceptable, or null. */
    static String checkRule(String kind, JsonArray limits, JsonArray controls, String title) {
        if (limits.size() == 0) return "请输入限制金额";
        if ("2".equals(kind) && (controls.size() != limits.size() || limits.size() > 4)) return "满减规则错误";
        if ("3".equals(kind) && controls.size() != 1) return "请输入折扣力度";
        if ("1".equals(kind) && (title.isEmpty() || title.length() > 10)) return "请输入10字以内的赠送商品";
        try {
            for (int i = 0; i < limits.size(); i++) {
                double limit = Double.parseDouble(limits.get(i).getAsString());
                if (limit < 0 || limit > 999) return "限制金额需在0-999之内";
                if ("2".equals(kind) && Double.parseDouble(controls.get(i).getAsString()) >= limit) return "限制金额需大于减免金额";
            }
            if ("3".equals(kind)) {
                double degree = Double.parseDouble(controls.get(0).getAsString());
                if (degree <= 0 || degree >= 10) return "折扣力度需在0-10之间";
            }
        } catch (NumberFormatException e) {
            return "金额格式错误";
        }
        return null;
    }

    /** The rule as the list shows it, e.g. 满30元减5元,满50元减12元. */
    static String name(JsonObject p) {
        JsonArray limits = p.getAsJsonArray("limitcontent"), controls = p.getAsJsonArray("controlcontent");
        String first = "满" + limits.get(0).getAsString() + "元";
        switch (str(p, "controltype")) {
            case "1": return first + "赠" + str(p, "presenttitle");
            case "3": return first + "打" + controls.get(0).getAsString() + "折";
            case "4": return first + "免配送费";
            default:
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < limits.size(); i++) {
                    sb.append(i > 0 ? "," : "").append("满").append(limits.get(i).getAsString()).append("元减")
                            .append(controls.get(i).getAsString()).append("元");
                }
                return sb.toString();
        }
    }

    /** The parts of a comma list ("1,3,5," from the app), empty parts dropped. */
    static JsonArray split(String s) {
        JsonArray out = new JsonArray();
        if (s == null) return out;
        for (String part : s.split(",")) if (!part.trim().isEmpty()) out.add(part.trim());
        return out;
    }
}
