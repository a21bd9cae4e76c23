/*
 * MsgBean adds delivery-state fields to the inherited ProcessedNewOrderBean.MsgBean, so one object
 * exposes the base order getters together with these. The fields here have getters only and are
 * set reflectively.
 */
package bean;

public class OrderFragmentBean {

    // An order of the orders tab: a new-order row with its delivery state.
    public static class MsgBean extends ProcessedNewOrderBean.MsgBean {

        private String orderstatus;
        private String pstype;
        private String status;
        private String psyname;
        private String psyphone;
        private String psystatus;
        /**
         * showsend is an int, so it reads 0 when never set, unlike the String fields here, which
         * read null.
         */
        private int showsend;

        public String getOrderstatus() {
            return orderstatus;
        }

        public String getPstype() {
            return pstype;
        }

        public String getStatus() {
            return status;
        }

        public String getPsyname() {
            return psyname;
        }

        public String getPsyphone() {
            return psyphone;
        }

        public String getPsystatus() {
            return psystatus;
        }

        public int getShowsend() {
            return showsend;
        }
    }
}
