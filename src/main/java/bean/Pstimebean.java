/*
 * Mutable slot holder that keeps stime and etime as Strings, so nothing here checks that either is
 * a valid time or that the start comes before the end.
 */
package bean;

/** One delivery time slot of the shop, filled by hand. */
public class Pstimebean {

    /**
     * id is an int, so it reads 0 until setId runs.
     */
    private int id;
    private String choice;
    private String stime;
    private String etime;

    public void setId(int id) {
        this.id = id;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }
}
