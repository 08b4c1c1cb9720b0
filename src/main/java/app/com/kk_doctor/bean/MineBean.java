/*
 * Wrapper whose data field carries a single MineInfo object.
 */
package app.com.kk_doctor.bean;

public class MineBean {

    private MineInfo data;

    public MineInfo getData() {
        return data;
    }

    public void setData(MineInfo data) {
        this.data = data;
    }
}
