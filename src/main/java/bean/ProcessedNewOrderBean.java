/*
 * MsgBean is the base order row extended by the MsgBean types of OrderFragmentBean,
 * OrderInformationBean, ProcessedRefundOrderBean and RefundProcessedBean, so any field added here
 * appears on all of them. It carries buyer, time and amount values plus a det list of goods rows,
 * all read through getters only and set reflectively.
 */
package bean;

import java.util.List;

public class ProcessedNewOrderBean {

    public static class MsgBean {

        private String id;
        private String dno;
        private String daycode;
        private String buyername;
        private String buyerphone;
        private String buyeraddress;
        private String posttime;
        private String paystatustype;
        /**
         * expectincome is a double, unlike the String amounts beside it, so it reads 0.0 when
         * never set and holds a binary approximation of decimal values.
         */
        private double expectincome;
        private String content;
        private String servicecost;
        private String allcost;
        private String shopcost;
        /**
         * orderNum is an int, so it reads 0 when never set.
         */
        private int orderNum;
        /**
         * is_ziti is a primitive boolean that reads false when absent, while is_hand is a String
         * compared as text.
         */
        private boolean is_ziti;
        private String is_hand;
        /**
         * getDet returns the stored list, not a copy, and null if none was set.
         */
        private List<DetBean> det;

        public String getId() {
            return id;
        }

        public String getDno() {
            return dno;
        }

        public String getDaycode() {
            return daycode;
        }

        public String getBuyername() {
            return buyername;
        }

        public String getBuyerphone() {
            return buyerphone;
        }

        public String getBuyeraddress() {
            return buyeraddress;
        }

        public String getPosttime() {
            return posttime;
        }

        public String getPaystatustype() {
            return paystatustype;
        }

        public double getExpectincome() {
            return expectincome;
        }

        public String getContent() {
            return content;
        }

        public String getServicecost() {
            return servicecost;
        }

        public String getAllcost() {
            return allcost;
        }

        public String getShopcost() {
            return shopcost;
        }

        public int getOrderNum() {
            return orderNum;
        }

        public boolean getIs_ziti() {
            return is_ziti;
        }

        public String getIs_hand() {
            return is_hand;
        }

        public List<DetBean> getDet() {
            return det;
        }

        /**
         * DetBean is also the base of OrderInformationBean's OrderdetailBean, so fields added here
         * appear there too.
         */
        public static class DetBean {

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
    }
}
