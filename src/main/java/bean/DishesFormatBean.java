package bean;

import java.io.Serializable;
import java.util.List;

/**
 * MsgBean pairs an id and a name with a list of DetBean entries. Both types have getters only, so
 * their values arrive reflectively and are null otherwise.
 */
public class DishesFormatBean {

    public static class MsgBean {

        private String id;
        private String name;
        private List<DetBean> det;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the stored list itself, so edits by the caller change this bean; null means no
         * list was set.
         */
        public List<DetBean> getDet() {
            return det;
        }

        /** Serializable: lists of it travel as an Intent extra. */
        public static class DetBean implements Serializable {

            /**
             * MsgBean does not implement Serializable, so Java serialization accepts DetBean
             * objects but throws NotSerializableException for a MsgBean.
             */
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
}
