/*
 * Holds one user evaluation as read from a response: MsgBean carries the order id, the user's logo
 * and name, the add time, the reply status, reply text and reply time, plus a list of
 * CommentinfoBean entries, each a named item with a point value and text. All values, points
 * included, are kept as strings, and the classes only expose getters; nothing in them sets the
 * fields.
 */
package bean;

import java.util.List;

public class UserEvaluateBean {

    public static class MsgBean {

        private String orderid;
        private String logo;
        private String username;
        private String addtime;
        private String repstatus;
        private String replycontent;
        private String replytime;
        private List<CommentinfoBean> commentinfo;

        public String getOrderid() {
            return orderid;
        }

        public String getLogo() {
            return logo;
        }

        public String getUsername() {
            return username;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getRepstatus() {
            return repstatus;
        }

        public String getReplycontent() {
            return replycontent;
        }

        public String getReplytime() {
            return replytime;
        }

        public List<CommentinfoBean> getCommentinfo() {
            return commentinfo;
        }

        public static class CommentinfoBean {

            private String name;
            private String point;
            private String content;

            public String getName() {
                return name;
            }

            public String getPoint() {
                return point;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
