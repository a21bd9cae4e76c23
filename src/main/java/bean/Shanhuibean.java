/*
 * Mutable holder of seven Strings, each with a getter and a setter. No value is parsed or checked,
 * and each is null until set.
 */
package bean;

/** One flash-discount order row, filled by hand. */
public class Shanhuibean {

    private String code;
    private String phone;
    private String dno;
    /**
     * time is stored exactly as given, with no format check.
     */
    private String time;
    /**
     * yhcost, xfcost and sjcost are three amounts kept as text. Nothing here checks any relation
     * between them, so callers must parse each one and handle null or empty.
     */
    private String yhcost;
    private String xfcost;
    private String sjcost;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDno() {
        return dno;
    }

    public void setDno(String dno) {
        this.dno = dno;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getYhcost() {
        return yhcost;
    }

    public void setYhcost(String yhcost) {
        this.yhcost = yhcost;
    }

    public String getXfcost() {
        return xfcost;
    }

    public void setXfcost(String xfcost) {
        this.xfcost = xfcost;
    }

    public String getSjcost() {
        return sjcost;
    }

    public void setSjcost(String sjcost) {
        this.sjcost = sjcost;
    }
}
