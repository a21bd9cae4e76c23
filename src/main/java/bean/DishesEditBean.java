/*
 * Holds a boolean error flag and a nested MsgBean payload whose fields are all strings, read and
 * written only through plain getters and setters with no checks or conversion.
 */
package bean;

public class DishesEditBean {

    /**
     * Defaults to false, so an instance never filled in reads as no error.
     */
    private boolean error;
    /**
     * Null until setMsg runs; callers must check it before reading any payload field.
     */
    private MsgBean msg;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    /**
     * Every field is a String, including numeric-looking ones such as price and count, so callers
     * parse them before arithmetic and must allow for null, the default for each field.
     */
    public static class MsgBean {

        private String name;
        private String have_det;
        private String img;
        private String img1;

        /**
         * img1 is declared ahead of the remaining fields and its accessors sit here, but it
         * behaves like every other field.
         */
        public void setImg1(String img1) {
            this.img1 = img1;
        }

        public String getImg1() {
            return img1;
        }

        /**
         * These fields start null and stay null unless a setter or a deserializer writes them.
         */
        private String bagcost;
        private String instro;
        private String goodattr;
        private String typeid;
        private String fgg;
        private String cgg;
        private String sgg;
        /**
         * sggname is a separate field from sgg; setting one leaves the other untouched.
         */
        private String sggname;
        private String price;
        private String count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHave_det() {
            return have_det;
        }

        public void setHave_det(String have_det) {
            this.have_det = have_det;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getBagcost() {
            return bagcost;
        }

        public void setBagcost(String bagcost) {
            this.bagcost = bagcost;
        }

        public String getInstro() {
            return instro;
        }

        public void setInstro(String instro) {
            this.instro = instro;
        }

        public String getGoodattr() {
            return goodattr;
        }

        public void setGoodattr(String goodattr) {
            this.goodattr = goodattr;
        }

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getFgg() {
            return fgg;
        }

        public void setFgg(String fgg) {
            this.fgg = fgg;
        }

        public String getCgg() {
            return cgg;
        }

        public void setCgg(String cgg) {
            this.cgg = cgg;
        }

        public String getSgg() {
            return sgg;
        }

        public void setSgg(String sgg) {
            this.sgg = sgg;
        }

        public String getSggname() {
            return sggname;
        }

        public void setSggname(String sggname) {
            this.sggname = sggname;
        }

        /**
         * Returned exactly as stored; no number format is enforced.
         */
        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
