package bean;

/** One picture of a goods item, filled by hand. */
public class Shopimg {

    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
