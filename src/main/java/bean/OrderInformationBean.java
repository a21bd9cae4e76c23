/*
 * MsgBean extends the base order row with three status values, courier name and phone, a time, and
 * two lists: orderdetail for goods rows and costdetail for name and content pairs. All fields are
 * read through getters only and stay null until set reflectively.
 */
package bean;

import java.util.List;

public class OrderInformationBean {

    // The order detail: a new-order row with its states, courier, goods and amounts.
    public static class MsgBean extends ProcessedNewOrderBean.MsgBean {

        private String status;
        private String status1;
        private String status2;
        private String psyname;
        private String psyphone;
        private String addtime;
        private String is_reback;
        private String sendtype;
        /**
         * Both list getters return the stored references, and either may be null, so check before
         * iterating.
         */
        private List<OrderdetailBean> orderdetail;
        private List<Costdetail> costdetail;

        public String getStatus() {
            return status;
        }

        public String getStatus1() {
            return status1;
        }

        public String getStatus2() {
            return status2;
        }

        public String getPsyname() {
            return psyname;
        }

        public String getPsyphone() {
            return psyphone;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getIs_reback() {
            return is_reback;
        }

        public String getSendtype() {
            return sendtype;
        }

        public List<OrderdetailBean> getOrderdetail() {
            return orderdetail;
        }

        public List<Costdetail> getCostdetail() {
            return costdetail;
        }

        /**
         * DetBean here resolves to the inherited ProcessedNewOrderBean.MsgBean.DetBean, so
         * OrderdetailBean adds nothing and exposes goodsname, goodscount and goodscost.
         */
        public static class OrderdetailBean extends DetBean {
        }

        /**
         * Each Costdetail is one name and content line, both read-only Strings.
         */
        public static class Costdetail {

            private String name;
            private String content;

            public String getName() {
                return name;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
