/*
 * MsgBean carries four statistics values with getters only, so they stay null until set
 * reflectively; totals and counts are Strings that callers must parse.
 */
package bean;

public class BusinessStatisticsBean {

    public static class MsgBean {

        private String total;
        private String shopsubsidy;
        private String validcount;
        private String invalidcount;

        public String getTotal() {
            return total;
        }

        public String getShopsubsidy() {
            return shopsubsidy;
        }

        public String getValidcount() {
            return validcount;
        }

        public String getInvalidcount() {
            return invalidcount;
        }
    }
}
