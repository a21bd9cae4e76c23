/*
 * Carries one shop's listing data as string fields set and read through accessors. Several fields
 * have two accessor pairs, a capitalised one and an all-lowercase one such as getSendtype and
 * getsendtype, and both pairs read and write the same field, so a value set through either is seen
 * by both. Most fields start null, while sureimg, showstatsu, address and is_waimai have explicit
 * starting values. No accessor converts or checks its value, so flags and amounts stay text for
 * callers to compare or parse.
 */
package bean;

public class ShopBean {
    /**商家店铺的Id*/
    private String ShopId;
    /**商家店铺的名字*/
    private String ShopName;
    /**距离eg:2.1*/
    private String JuLi;
    /**起送费用*/
    private String LimitCost;
    /**月售量*/
    private String Sellcount;
    /**店铺图标*/
    private String ShopImg;
    /**店铺状态1在线，0不在线*/
    private String OpenType;
    /*配送方式0=凑函，1=即时交易*/
    private String sendtype;
    /*配送费用*/
    private String pscost ;

    /**
     * isticket has no description and is read and written only through getIsticket and
     * setIsticket.
     */
    private String isticket;
    /*支持网银*/

    private String is_netpay;
    /*活动积分*/

    private String point;
    /*商家公告标题*/

    private String notic;
    /*商家简介*/

    private String det;
    /*是否有优惠*/

    private String isSubtract;

    /**
     * isDiscount, like isSubtract, is a plain string with no default; callers compare its text
     * themselves.
     */
    private String isDiscount;
    /*是否上传图片*/
    private String sureimg = null;

    /*是否支持免费配送（0，不   1，是）*/
    private String canps;
    /*开始营业时间80000*/
    private String starttime;
    /*商家到达时间（毫秒ms）*/
    private String arrivetime;
    /*是否是可以点菜*/
    private String showstatsu = "1";

    /**
     * Only setShoptype and getShoptype touch shoptype; it has no lowercase alias pair.
     */
    private String shoptype;

    /**
     * Starts as an empty string rather than null, so reading it before any setter never yields
     * null unless null is set explicitly.
     */
    private String address = "";

    /**
     * Starts as "0", so an unset shop reads as that value rather than null.
     */
    private String is_waimai = "0";

    /**
     * Returns null until set, since sureimg is explicitly initialised to null.
     */
    public String getSureimg() {
        return sureimg;
    }

    public void setSureimg(String sureimg) {
        this.sureimg = sureimg;
    }

    public String getSendtype() {
        return sendtype;
    }

    public void setSendtype(String sendtype) {
        this.sendtype = sendtype;
    }

    public String getPscost() {
        return pscost;
    }

    public void setPscost(String pscost) {
        this.pscost = pscost;
    }

    public String getCanps() {
        return canps;
    }

    public void setCanps(String canps) {
        this.canps = canps;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getArrivetime() {
        return arrivetime;
    }

    public void setArrivetime(String arrivetime) {
        this.arrivetime = arrivetime;
    }

    /**
     * Returns "1" for a shop whose showstatsu was never set, from the field's initialiser.
     */
    public String getShowstatsu() {
        return showstatsu;
    }

    public void setShowstatsu(String showstatsu) {
        this.showstatsu = showstatsu;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNotic() {
        return notic;
    }

    public void setNotic(String notic) {
        this.notic = notic;
    }

    public String getDet() {
        return det;
    }

    public void setDet(String det) {
        this.det = det;
    }

    public String getIsSubtract() {
        return isSubtract;
    }

    public void setIsSubtract(String isSubtract) {
        this.isSubtract = isSubtract;
    }

    public String getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(String isDiscount) {
        this.isDiscount = isDiscount;
    }

    public String getIsticket() {
        return isticket;
    }

    public void setIsticket(String isticket) {
        this.isticket = isticket;
    }

    public String getIs_netpay() {
        return is_netpay;
    }

    public void setIs_netpay(String is_netpay) {
        this.is_netpay = is_netpay;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getShopId() {
        return ShopId;
    }

    /**
     * The capitalised field names differ from the parameter names in case, so the setter assigns
     * without this.
     */
    public void setShopId(String shopId) {
        ShopId = shopId;
    }

    public String getShopName() {
        return ShopName;
    }

    public void setShopName(String shopName) {
        ShopName = shopName;
    }

    public String getJuLi() {
        return JuLi;
    }

    public void setJuLi(String juLi) {
        JuLi = juLi;
    }

    public String getLimitCost() {
        return LimitCost;
    }

    public void setLimitCost(String limitCost) {
        LimitCost = limitCost;
    }

    public String getSellcount() {
        return Sellcount;
    }

    public void setSellcount(String sellcount) {
        Sellcount = sellcount;
    }

    public String getShopImg() {
        return ShopImg;
    }

    public void setShopImg(String shopImg) {
        ShopImg = shopImg;
    }

    public String getOpenType() {
        return OpenType;
    }

    public void setOpenType(String openType) {
        OpenType = openType;
    }

    /**
     * From here on come lowercase aliases of accessors above: setsendtype and setSendtype both
     * write sendtype, and the same pairing holds for pscost, sureimg, canps, starttime,
     * arrivetime, showstatsu and address.
     */
    public void setsendtype(String type) {
        sendtype = type;
    }

    public String getsendtype() {
        return sendtype;
    }
    public void setpscost(String cost) {
        pscost = cost;
    }
    public String getpscost() {
        return pscost;
    }
    public void setsureimg(String img) {
        sureimg = img;
    }
    public String getsureimg() {
        return sureimg;
    }
    public void setcanps(String flag) {
        canps = flag;
    }
    public String getcanps() {
        return canps;
    }

    public void setstarttime(String time) {
        starttime = time;
    }
    public String getstarttime() {
        return starttime;
    }
    public void setarrivetime(String time) {
        arrivetime = time;
    }
    public String getarrivetime() {
        return arrivetime;
    }
    public void setshowstatsu(String status) {
        showstatsu = status;
    }
    public String getshowstatsu() {
        return showstatsu;
    }
    /**
     * Writes the same field as setAddress, so passing null here also replaces the empty-string
     * default.
     */
    public void setaddress(String addr) {
        address = addr;
    }
    public String getaddress() {
        return address;
    }
    public void setShoptype(String sType) {
        shoptype = sType;
    }
    public String getShoptype() {
        return shoptype;
    }
    /**
     * Overwrites the "0" default; any string, including null, is stored as given.
     */
    public void setIs_waimai(String sType) {
        is_waimai = sType;
    }
    public String getIs_waimai() {
        return is_waimai;
    }
}
