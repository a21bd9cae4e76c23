/*
 * MsgBean holds one type's id and name as read-only Strings, null until set reflectively.
 */
package bean;

public class ShopTypesBean {

    public static class MsgBean {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
