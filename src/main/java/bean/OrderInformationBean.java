package bean;

import java.util.List;

public class OrderInformationBean {

    public static class MsgBean {

        private String dno;
        private String daycode;
        private String status;
        private String status1;
        private String status2;
        private String buyername;
        private String buyerphone;
        private String buyeraddress;
        private int orderNum;
        private boolean is_ziti;
        private String psyname;
        private String psyphone;
        private String addtime;
        private String posttime;
        private String content;
        private String is_reback;
        private String sendtype;
        private List<OrderdetailBean> orderdetail;
        private List<Costdetail> costdetail;

        public String getDno() {
            return dno;
        }

        public String getDaycode() {
            return daycode;
        }

        public String getStatus() {
            return status;
        }

        public String getStatus1() {
            return status1;
        }

        public String getStatus2() {
            return status2;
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

        public int getOrderNum() {
            return orderNum;
        }

        public boolean getIs_ziti() {
            return is_ziti;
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

        public String getPosttime() {
            return posttime;
        }

        public String getContent() {
            return content;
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

        public static class OrderdetailBean {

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
