/*
 * Carries renewal button state: expireDays as a string, plus two booleans read through
 * isShowRenewBtn and isShowPatApplyRenewBtn. Both booleans default to false and expireDays to null
 * when never set.
 */
package app.com.kk_doctor.bean;

public class RenewalBtn {

    private String expireDays;
    private boolean showPatApplyRenewBtn;
    private boolean showRenewBtn;

    public String getExpireDays() {
        return expireDays;
    }

    public boolean isShowPatApplyRenewBtn() {
        return showPatApplyRenewBtn;
    }

    public boolean isShowRenewBtn() {
        return showRenewBtn;
    }

    public void setExpireDays(String expireDays) {
        this.expireDays = expireDays;
    }

    public void setShowPatApplyRenewBtn(boolean showPatApplyRenewBtn) {
        this.showPatApplyRenewBtn = showPatApplyRenewBtn;
    }

    public void setShowRenewBtn(boolean showRenewBtn) {
        this.showRenewBtn = showRenewBtn;
    }
}
