/*
 * MsgBean holds one activity's settings, mixing single String values with three List<String>
 * fields. All are read-only through getters and null until set reflectively.
 */
package bean;

import java.util.List;

public class EditActivityInformationBean {

    public static class MsgBean {

        private String controltype;
        private String presenttitle;
        private List<String> limitcontent;
        private List<String> controlcontent;
        private String limittype;
        /**
         * The list getters return the stored references, so callers share and may change them; an
         * empty list and a null field are separate cases to handle.
         */
        private List<String> limittime;
        /**
         * starttime and endtime are text, and nothing here checks their format or their order.
         */
        private String starttime;
        private String endtime;

        public String getControltype() {
            return controltype;
        }

        public String getPresenttitle() {
            return presenttitle;
        }

        public List<String> getLimitcontent() {
            return limitcontent;
        }

        public List<String> getControlcontent() {
            return controlcontent;
        }

        public String getLimittype() {
            return limittype;
        }

        public List<String> getLimittime() {
            return limittime;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }
    }
}
