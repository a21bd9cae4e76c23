/*
 * MsgBean holds one item's six values as Strings with getters only, so they stay null until set
 * reflectively; the outer class only nests it.
 */
package bean;

public class DishesContentBean {

    public static class MsgBean {

        private String id;
        private String img;
        private String name;
        private String instro;
        private String cost;
        /**
         * is_live is text, not a boolean, so callers compare its value.
         */
        private String is_live;

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }

        public String getInstro() {
            return instro;
        }

        public String getCost() {
            return cost;
        }

        public String getIs_live() {
            return is_live;
        }
    }
}
