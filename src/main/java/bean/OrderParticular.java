package bean;

/** One goods row of a purchase order (JsonHelper fills it). */
public class OrderParticular {

    private String goodsname;
    private String goodscount;
    private String goodscost;

    public String getGoodsname() {
        return goodsname;
    }

    public String getGoodscount() {
        return goodscount;
    }

    public String getGoodscost() {
        return goodscost;
    }
}
