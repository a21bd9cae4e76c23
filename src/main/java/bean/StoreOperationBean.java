/*
 * MsgBean holds three amounts and two other values as Strings with getters only. All are null
 * until set reflectively, and the amounts need parsing before arithmetic.
 */
package bean;

public class StoreOperationBean {

    public static class MsgBean {

        private String allcost;
        private String yuecost;
        private String shopcost;
        /**
         * is_hui is text, not a boolean, so callers compare its value.
         */
        private String is_hui;
        private String plateshopid;

        public String getAllcost() {
            return allcost;
        }

        public String getYuecost() {
            return yuecost;
        }

        public String getShopcost() {
            return shopcost;
        }

        public String getIs_hui() {
            return is_hui;
        }

        public String getPlateshopid() {
            return plateshopid;
        }
    }
}
