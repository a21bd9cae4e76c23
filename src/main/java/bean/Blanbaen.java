/*
 * Holds one log row as Strings set through setters. None are validated or parsed, so amounts such
 * as cost and yue stay text and are null until set.
 */
package bean;

/** One balance log row, filled by hand from the balance replies. */
public class Blanbaen {

    private String id;
    private String name;
    /**
     * cost is text, so convert it before any arithmetic and handle null or empty values.
     */
    private String cost;
    private String status;
    private String date;
    /**
     * yue is also text, with the same parsing and null rules as cost.
     */
    private String yue;
    private String type;
    private String jsid;
    /**
     * sztype is kept as given, like status and type, and no value set here is checked against
     * another.
     */
    private String sztype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getYue() {
        return yue;
    }

    public void setYue(String yue) {
        this.yue = yue;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setJsid(String jsid) {
        this.jsid = jsid;
    }

    public String getSztype() {
        return sztype;
    }

    public void setSztype(String sztype) {
        this.sztype = sztype;
    }
}
