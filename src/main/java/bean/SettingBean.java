/*
 * MsgBean holds the shop's settings through getters only: text values such as name, phone, address
 * and notices, String flags such as is_autopreceipt and isshowpsf, and two primitive booleans. All
 * values are set reflectively.
 */
package bean;

public class SettingBean {

    public static class MsgBean {

        private String shopname;
        private String shopphone;
        private String shopaddress;
        private String notice_info;
        private String intr_info;
        private String shoptype;
        private String kefuphone;
        /**
         * is_autopreceipt and isshowpsf are Strings, so callers compare their text and a missing
         * value reads null.
         */
        private String is_autopreceipt;
        private String isshowpsf;
        /**
         * is_show_ziti and is_ziti are primitive booleans, so a missing value reads false and
         * cannot be told apart from false.
         */
        private boolean is_show_ziti;
        private boolean is_ziti;

        public String getShopname() {
            return shopname;
        }

        public String getShopphone() {
            return shopphone;
        }

        public String getShopaddress() {
            return shopaddress;
        }

        public String getNotice_info() {
            return notice_info;
        }

        public String getIntr_info() {
            return intr_info;
        }

        public String getShoptype() {
            return shoptype;
        }

        public String getKefuphone() {
            return kefuphone;
        }

        public String getIs_autopreceipt() {
            return is_autopreceipt;
        }

        public String getIsshowpsf() {
            return isshowpsf;
        }

        public boolean getIs_show_ziti() {
            return is_show_ziti;
        }

        public boolean getIs_ziti() {
            return is_ziti;
        }
    }
}
