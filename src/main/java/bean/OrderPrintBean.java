/*
 * MsgBean gathers the values for one printed order: header fields such as daycode, shop and times,
 * buyer details, a goods list (OrderdetBean) and a cost list (CostdetailBean). Everything is
 * read-only through getters and stays null, or false for is_ziti, until set reflectively. Amounts
 * are Strings, so printing them needs no parsing but arithmetic does.
 */
package bean;

import java.util.List;

public class OrderPrintBean {

    public static class MsgBean {

        private String daycode;
        private String sitename;
        private String shopname;
        private String addtime;
        private String posttime;
        /**
         * is_ziti is a primitive boolean, so an absent value reads as false, and getIs_ziti cannot
         * tell absent from false.
         */
        private boolean is_ziti;
        private String beizhu;
        /**
         * getOrderdet and getCostdetail return the stored lists; a null list must be checked
         * before iterating.
         */
        private List<OrderdetBean> orderdet;
        private List<CostdetailBean> costdetail;
        private String yuancost;
        private String orderstatus;
        private String paycost;
        private String buyeraddress;
        private String buyerphone;
        private String buyername;
        private String buyernum;

        public String getDaycode() {
            return daycode;
        }

        public String getSitename() {
            return sitename;
        }

        public String getShopname() {
            return shopname;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getPosttime() {
            return posttime;
        }

        public boolean getIs_ziti() {
            return is_ziti;
        }

        public String getBeizhu() {
            return beizhu;
        }

        public List<OrderdetBean> getOrderdet() {
            return orderdet;
        }

        public List<CostdetailBean> getCostdetail() {
            return costdetail;
        }

        public String getYuancost() {
            return yuancost;
        }

        public String getOrderstatus() {
            return orderstatus;
        }

        public String getPaycost() {
            return paycost;
        }

        public String getBuyeraddress() {
            return buyeraddress;
        }

        public String getBuyerphone() {
            return buyerphone;
        }

        public String getBuyername() {
            return buyername;
        }

        public String getBuyernum() {
            return buyernum;
        }

        public static class OrderdetBean {

            private String goodsname;
            /**
             * This field is named goodscounts, plural, unlike goodscount in the other goods-row
             * types, so shared code must use each name exactly.
             */
            private String goodscounts;
            /**
             * allcost per row is text as given; nothing here checks it against the count or any
             * price.
             */
            private String allcost;

            public String getGoodsname() {
                return goodsname;
            }

            public String getGoodscounts() {
                return goodscounts;
            }

            public String getAllcost() {
                return allcost;
            }
        }

        public static class CostdetailBean {

            /**
             * Each CostdetailBean is one name and cost line, both read-only Strings.
             */
            private String name;
            private String cost;

            public String getName() {
                return name;
            }

            public String getCost() {
                return cost;
            }
        }
    }
}
