/*
 * Wraps one PatAndDis record in a data field, null until setData is called.
 */
package app.com.kk_doctor.bean.user;

public class PatDisBean {


    private PatAndDis data;

    public PatAndDis getData() {
        return data;
    }

    public void setData(PatAndDis data) {
        this.data = data;
    }


}
