/*
 * Plain holder for four values: contact and health as strings, drugNum and orderTrade as ints. The
 * ints default to 0 and the strings to null when never set, so readers must handle null text.
 */
package app.com.kk_doctor.bean;

public class MineInfo{

    private String contact;
    private int drugNum;
    private String health;
    private int orderTrade;

    public String getContact() {
        return contact;
    }

    public int getDrugNum() {
        return drugNum;
    }

    public String getHealth() {
        return health;
    }

    public int getOrderTrade() {
        return orderTrade;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setDrugNum(int drugNum) {
        this.drugNum = drugNum;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public void setOrderTrade(int orderTrade) {
        this.orderTrade = orderTrade;
    }
}
