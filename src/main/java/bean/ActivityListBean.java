/*
 * Holds rule records as plain fields. ActivityListBean and MsgBean declare no fields of their own
 * and only nest the types, while CxrulelistBean carries the values and exposes getters only. With
 * no setters or constructors, every field stays null until it is written reflectively.
 */
package bean;

import java.util.List;

public class ActivityListBean {

    public static class MsgBean {

        /**
         * Static nested, so an instance needs no enclosing object. Every value, including the
         * times, is kept as a String, so callers must parse them and handle null.
         */
        public static class CxrulelistBean {

            private String id;
            private String name;
            private String controltype;
            private String status;
            private String limittype;
            /**
             * limittime is the only list field here; every other value is a single String.
             */
            private List<String> limittime;
            private String starttime;
            private String endtime;
            private String creattime;
            private String parentid;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getControltype() {
                return controltype;
            }

            public String getStatus() {
                return status;
            }

            public String getLimittype() {
                return limittype;
            }

            /**
             * Returns the stored list reference, not a copy, so changes made through it alter this
             * bean.
             */
            public List<String> getLimittime() {
                return limittime;
            }

            public String getStarttime() {
                return starttime;
            }

            public String getEndtime() {
                return endtime;
            }

            public String getCreattime() {
                return creattime;
            }

            public String getParentid() {
                return parentid;
            }
        }
    }
}
