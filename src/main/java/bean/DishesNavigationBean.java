package bean;

import java.util.List;

/**
 * Models a two-level category tree. TypeinfoBean holds a category with a list of SontypeBean
 * children, and SontypeBean carries the same id, name, goodscount and orderid but no further list,
 * so nesting stops at two levels. Values are set reflectively; only TypeinfoBean's id and name
 * also have setters.
 */
public class DishesNavigationBean {

    public static class MsgBean {

        public static class TypeinfoBean {

            private String id;
            private String name;
            /**
             * goodscount and orderid are Strings, so callers must parse them before counting or
             * sorting.
             */
            private String goodscount;
            private String orderid;
            private List<SontypeBean> sontype;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getGoodscount() {
                return goodscount;
            }

            public String getOrderid() {
                return orderid;
            }

            /**
             * Returns the stored list, not a copy; it is null if no children were set.
             */
            public List<SontypeBean> getSontype() {
                return sontype;
            }

            public static class SontypeBean {

                /**
                 * The same four fields as the parent category, so code reading either level can
                 * treat them alike.
                 */
                private String id;
                private String name;
                private String goodscount;
                private String orderid;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getGoodscount() {
                    return goodscount;
                }

                public String getOrderid() {
                    return orderid;
                }
            }
        }
    }
}
