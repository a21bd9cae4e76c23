package bean;

/** One "满X减Y" step of a promotion, filled by hand from ActivityMinusView. */
public class ActivityMinusBean {

    private String fullAmount;
    private String minusAmount;

    public String getFullAmount() {
        return fullAmount;
    }

    public void setFullAmount(String fullAmount) {
        this.fullAmount = fullAmount;
    }

    public String getMinusAmount() {
        return minusAmount;
    }

    public void setMinusAmount(String minusAmount) {
        this.minusAmount = minusAmount;
    }
}
