/*
 * Mutable holder for one address. Each field has a getter and a setter, nothing is checked or
 * converted, and every field is null until its setter runs.
 */
package bean;

/** A delivery address, filled by hand from the address list reply. */
public class AddressBean {

    private String id;
    private String contactname;
    /**
     * phone is stored exactly as given; no format or length check happens here.
     */
    private String phone;
    private String sex;
    private String address;
    /**
     * detailadr, bigadr and address are three independent Strings, and setting one never changes
     * the others.
     */
    private String detailadr;
    private String bigadr;
    /**
     * is_default is a String, not a boolean, so callers compare its text; null means it was never
     * set.
     */
    private String is_default;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactname() {
        return contactname;
    }

    public void setContactname(String contactname) {
        this.contactname = contactname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetailadr() {
        return detailadr;
    }

    public void setDetailadr(String detailadr) {
        this.detailadr = detailadr;
    }

    public String getBigadr() {
        return bigadr;
    }

    public void setBigadr(String bigadr) {
        this.bigadr = bigadr;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}
