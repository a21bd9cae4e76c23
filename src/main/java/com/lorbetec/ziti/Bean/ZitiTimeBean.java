package com.lorbetec.ziti.Bean;

public class ZitiTimeBean {

    public static class MsgBean {

        private String value;
        private String text;
        private String is_select;

        public String getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        public void setIs_select(String is_select) {
            this.is_select = is_select;
        }

        /** is_select is "1" for the chosen pick-up time ("3" or anything else: not chosen). */
        public boolean getIs_select() {
            return "1".equals(is_select);
        }
    }
}
