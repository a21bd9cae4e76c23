/*
 * Mutable holder of five String fields set through setters with no checks, all null until set.
 */
package bean;

/** One format (attribute combination) of a goods item, filled by hand. */
public class ProductBean {

    private String id;
    private String attrname;
    /**
     * attrids holds the attribute ids as one String; nothing here splits or validates it.
     */
    private String attrids;
    private String stock;
    /**
     * cost is text, so parse it before arithmetic and handle null or empty.
     */
    private String cost;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttrname() {
        return attrname;
    }

    public void setAttrname(String attrname) {
        this.attrname = attrname;
    }

    public String getAttrids() {
        return attrids;
    }

    public void setAttrids(String attrids) {
        this.attrids = attrids;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }
}
