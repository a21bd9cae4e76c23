/*
 * Holds one order's values as Strings. Most fields have getters only, so they are read-only
 * outside reflective filling, while five state fields (seestatus, status, paystatus, is_reback,
 * is_ping) also have setters so code can change them after loading. Every field except shopphone
 * starts as null.
 */
package bean;

/** A purchase order; JsonHelper fills the fields from the JSON keys of the same names. */
public class OrderBean2 {

    private String id;
    private String dno;
    private String shopname;
    private String shopid;
    private String shoptype;
    private String shoplogo;
    private String shopphone = "";  // read before the detail has loaded
    /**
     * allcost is text, so parse it before arithmetic and expect null until it is set.
     */
    private String allcost;
    private String addtime;
    /**
     * The accessors are getseestatus and setseestatus, with a lower-case s, so calls must use
     * exactly that spelling.
     */
    private String seestatus;
    private String status;
    private String is_make;
    /**
     * paystatus and paytype are separate Strings; changing paystatus through its setter leaves
     * paytype as it was.
     */
    private String paystatus;
    private String paytype;
    private String pstype;
    private String is_reback;
    private String is_ping;
    private String buyername;
    private String buyerphone;
    private String buyeraddress;
    private String content;

    public String getId() {
        return id;
    }

    public String getDno() {
        return dno;
    }

    public String getShopname() {
        return shopname;
    }

    /**
     * getshopid and getshoplogo are also lower-case after get, unlike getShopname and getShoptype
     * beside them.
     */
    public String getshopid() {
        return shopid;
    }

    public String getShoptype() {
        return shoptype;
    }

    public String getshoplogo() {
        return shoplogo;
    }

    public String getShopphone() {
        return shopphone;
    }

    public String getAllcost() {
        return allcost;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getseestatus() {
        return seestatus;
    }

    public void setseestatus(String seestatus) {
        this.seestatus = seestatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIs_make() {
        return is_make;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }

    public String getPaytype() {
        return paytype;
    }

    /**
     * getpstype follows the lower-case spelling too.
     */
    public String getpstype() {
        return pstype;
    }

    public String getIs_reback() {
        return is_reback;
    }

    public void setIs_reback(String is_reback) {
        this.is_reback = is_reback;
    }

    public String getIs_ping() {
        return is_ping;
    }

    public void setIs_ping(String is_ping) {
        this.is_ping = is_ping;
    }

    public String getBuyername() {
        return buyername;
    }

    public String getBuyerphone() {
        return buyerphone;
    }

    public String getBuyeraddress() {
        return buyeraddress;
    }

    public String getContent() {
        return content;
    }
}
