/*
 * Groups one patient's profile fields with that patient's disease entries, order records and id
 * lists, using two nested static types: DiseaseVoListBean for a disease entry and OrderListBean
 * for an order. Both disease lists share the DiseaseVoListBean element type. Nothing is computed:
 * each setter stores its argument and each getter returns it, with primitives defaulting to 0 or
 * false and references to null until set.
 */
package app.com.kk_doctor.bean.user;

import java.util.List;

public class PatAndDis {

    /**
     * Read through isMyPat, the boolean getter form, and false until set.
     */
    private boolean myPat;
    /**
     * A primitive, so a missing value reads as 0 and can't be told from a real 0, unlike the boxed
     * gender in CurrentUser.
     */
    private int patGender;
    private String patientId;
    private String patPhone;
    private String patPhoto;
    private String patName;
    private int patAge;
    /**
     * Lowercase username here, matched by getUsername and setUsername, while CurrentUser spells
     * its field userName.
     */
    private String username;
    /**
     * Same element type as diseaseVoList; the two lists are held apart and nothing merges or
     * deduplicates them.
     */
    private List<DiseaseVoListBean> patOtherDisFromDr;
    /**
     * Wildcard element type: reading an element needs a cast or instanceof check, and the compiler
     * allows adding only null through this type.
     */
    private List<?> allergys;
    private List<DiseaseVoListBean> diseaseVoList;
    /**
     * List getters return the stored list itself, so edits through them change this object.
     */
    private List<String> relaIds;
    private List<OrderListBean> orderList;

    public List<?> getAllergys() {
        return allergys;
    }

    public List<DiseaseVoListBean> getDiseaseVoList() {
        return diseaseVoList;
    }

    public List<OrderListBean> getOrderList() {
        return orderList;
    }

    public int getPatAge() {
        return patAge;
    }

    public int getPatGender() {
        return patGender;
    }

    public String getPatName() {
        return patName;
    }

    public List<DiseaseVoListBean> getPatOtherDisFromDr() {
        return patOtherDisFromDr;
    }

    public String getPatPhone() {
        return patPhone;
    }

    public String getPatPhoto() {
        return patPhoto;
    }

    public String getPatientId() {
        return patientId;
    }

    public List<String> getRelaIds() {
        return relaIds;
    }

    public String getUsername() {
        return username;
    }

    public boolean isMyPat() {
        return myPat;
    }

    public void setAllergys(List<?> allergys) {
        this.allergys = allergys;
    }

    public void setDiseaseVoList(List<DiseaseVoListBean> diseaseVoList) {
        this.diseaseVoList = diseaseVoList;
    }

    public void setMyPat(boolean myPat) {
        this.myPat = myPat;
    }

    public void setOrderList(List<OrderListBean> orderList) {
        this.orderList = orderList;
    }

    public void setPatAge(int patAge) {
        this.patAge = patAge;
    }

    public void setPatGender(int patGender) {
        this.patGender = patGender;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    public void setPatOtherDisFromDr(List<DiseaseVoListBean> patOtherDisFromDr) {
        this.patOtherDisFromDr = patOtherDisFromDr;
    }

    public void setPatPhone(String patPhone) {
        this.patPhone = patPhone;
    }

    public void setPatPhoto(String patPhoto) {
        this.patPhoto = patPhoto;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setRelaIds(List<String> relaIds) {
        this.relaIds = relaIds;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * One disease entry: an id, a name and an int status that this class does not restrict to any
     * range.
     */
    public static class DiseaseVoListBean {

        private String id;
        private String disName;
        private int status;

        public String getDisName() {
            return disName;
        }

        public String getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public void setDisName(String disName) {
            this.disName = disName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * One order record. Amounts, counts and times are primitives, so an absent value reads as 0 or
     * 0.0 rather than null.
     */
    public static class OrderListBean {

        private int cycle;
        /**
         * A double, so amounts carry binary rounding; for example 0.1 + 0.2 yields
         * 0.30000000000000004, so round or format before display or comparison.
         */
        private double totalAmount;
        /**
         * The four time fields are longs whose unit and zone this class does not state; 0 marks
         * both an unset value and a real zero.
         */
        private long expireTime;
        private long gmtComplete;
        private String name;
        private String patName;
        private long tradeCreateTime;
        private String channel;
        private int tradeStatus;
        private String tradeNo;
        private String phone;
        /**
         * Held as text; no method links it to the relaIds list of the outer class.
         */
        private String relaId;
        /**
         * An int here, but DoctorListItemBean holds a chargeStatus as a String, so values from the
         * two need conversion before comparing.
         */
        private int chargeStatus;
        private long overdueTime;

        public String getChannel() {
            return channel;
        }

        public int getChargeStatus() {
            return chargeStatus;
        }

        public int getCycle() {
            return cycle;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public long getGmtComplete() {
            return gmtComplete;
        }

        public String getName() {
            return name;
        }

        public long getOverdueTime() {
            return overdueTime;
        }

        public String getPatName() {
            return patName;
        }

        public String getPhone() {
            return phone;
        }

        public String getRelaId() {
            return relaId;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public long getTradeCreateTime() {
            return tradeCreateTime;
        }

        public String getTradeNo() {
            return tradeNo;
        }

        public int getTradeStatus() {
            return tradeStatus;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setChargeStatus(int chargeStatus) {
            this.chargeStatus = chargeStatus;
        }

        public void setCycle(int cycle) {
            this.cycle = cycle;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public void setGmtComplete(long gmtComplete) {
            this.gmtComplete = gmtComplete;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOverdueTime(long overdueTime) {
            this.overdueTime = overdueTime;
        }

        public void setPatName(String patName) {
            this.patName = patName;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setRelaId(String relaId) {
            this.relaId = relaId;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public void setTradeCreateTime(long tradeCreateTime) {
            this.tradeCreateTime = tradeCreateTime;
        }

        public void setTradeNo(String tradeNo) {
            this.tradeNo = tradeNo;
        }

        public void setTradeStatus(int tradeStatus) {
            this.tradeStatus = tradeStatus;
        }
    }
}
