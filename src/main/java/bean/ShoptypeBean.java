/*
 * Mutable holder for an id, a name, a parent_id and a selection flag, all set through setters.
 */
package bean;

/** A goods category of a supplier shop, filled by hand. */
public class ShoptypeBean {

    private String id;
    private String name;
    /**
     * parent_id is kept as text; nothing here links it to another ShoptypeBean.
     */
    private String parent_id;
    /**
     * isselected is a primitive boolean, so each new object starts unselected (false) until
     * setIsselected(true) runs.
     */
    private boolean isselected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public boolean getIsselected() {
        return isselected;
    }

    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
    }
}
