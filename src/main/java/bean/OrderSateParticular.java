package bean;

/** One step of a purchase order's status history (JsonHelper fills it). */
public class OrderSateParticular {

    private String name;
    private String time;
    private String miaoshu;

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getMiaoshu() {
        return miaoshu;
    }
}
