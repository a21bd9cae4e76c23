/*
 * Mutable holder filled through setters. Most fields are Strings, but cost and bagcost are floats,
 * so those two read 0 rather than null when never set. Several accessors are spelled with a
 * lower-case property after get or set (getname, setcost, getcounts), so callers must use those
 * exact names.
 */
package bean;

/** A goods item of a supplier shop or a cart row, filled by hand. */
public class GoodsBean2 {

    private String id;
    private String name;
    private String img;
    /**
     * A float holds a binary approximation, so summing many costs can drift by small fractions;
     * round before showing money.
     */
    private float cost;
    private float bagcost;
    /**
     * counts and sellcount are Strings, unlike cost, so they need parsing before arithmetic and
     * may be null.
     */
    private String counts;
    private String sellcount;
    private String typeid;
    private String point;
    /**
     * have_det is text, not a boolean, so callers compare its value.
     */
    private String have_det;
    private String parent_id;
    /**
     * parent_id and parent_id2 are independent Strings; setting one never changes the other.
     */
    private String parent_id2;
    private String attr;
    private String shopid;
    /**
     * ggid and ggnum are stored as given, and ggnum stays text even when it holds a number.
     */
    private String ggid;
    private String ggnum;
    /**
     * content is free text with no length or format check.
     */
    private String content;
    private String cart;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String getimg() {
        return img;
    }

    public void setimg(String img) {
        this.img = img;
    }

    public float getcost() {
        return cost;
    }

    public void setcost(float cost) {
        this.cost = cost;
    }

    public float getbagcost() {
        return bagcost;
    }

    public void setbagcost(float bagcost) {
        this.bagcost = bagcost;
    }

    public String getcounts() {
        return counts;
    }

    public void setcounts(String counts) {
        this.counts = counts;
    }

    public String getsellcount() {
        return sellcount;
    }

    public void setsellcount(String sellcount) {
        this.sellcount = sellcount;
    }

    public void settypeid(String typeid) {
        this.typeid = typeid;
    }

    public void setpoint(String point) {
        this.point = point;
    }

    public String getHave_det() {
        return have_det;
    }

    public void setHave_det(String have_det) {
        this.have_det = have_det;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getParent_id2() {
        return parent_id2;
    }

    public void setParent_id2(String parent_id2) {
        this.parent_id2 = parent_id2;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getGgid() {
        return ggid;
    }

    public void setGgid(String ggid) {
        this.ggid = ggid;
    }

    public String getGgnum() {
        return ggnum;
    }

    public void setGgnum(String ggnum) {
        this.ggnum = ggnum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCart(String cart) {
        this.cart = cart;
    }
}
