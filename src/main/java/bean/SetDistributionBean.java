/*
 * MsgBean holds cost and range as Strings with getters only; both stay null until set
 * reflectively.
 */
package bean;

public class SetDistributionBean {

    public static class MsgBean {

        private String cost;
        private String range;

        public String getCost() {
            return cost;
        }

        public String getRange() {
            return range;
        }
    }
}
