/*
 * Mutable holder whose four String fields are set and read through plain accessors with no checks.
 */
package bean;

/** One format row of a goods item (name, price, stock, id). */
public class DishesAddBean {

    private String id;
    private String standard;
    /**
     * price and num are text, so an empty or non-numeric entry is stored as is and must be checked
     * wherever it is parsed.
     */
    private String price;
    private String num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
