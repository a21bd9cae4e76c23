/*
 * MsgBean holds three coordinate pairs (shop, buyer, and the psylat/psylng pair) as Strings with
 * getters only. Callers must parse them into numbers and handle null when a pair is absent.
 */
package bean;

import java.io.Serializable;

public class OrderMapBean {

    /** Serializable: passed to OrderMapActivity as an Intent extra. */
    public static class MsgBean implements Serializable {

        /**
         * Values are set reflectively or by deserialization; Java serialization writes and
         * restores all six Strings, including nulls.
         */
        private String shoplat;
        private String shoplng;
        private String buyerlat;
        private String buyerlng;
        private String psylat;
        private String psylng;

        public String getShoplat() {
            return shoplat;
        }

        public String getShoplng() {
            return shoplng;
        }

        public String getBuyerlat() {
            return buyerlat;
        }

        public String getBuyerlng() {
            return buyerlng;
        }

        public String getPsylat() {
            return psylat;
        }

        public String getPsylng() {
            return psylng;
        }
    }
}
