/*
 * Wrapper whose data field holds a list of RemindMessage items; the list is null until set.
 */
package app.com.kk_doctor.bean;

import java.util.List;

public class RemindMessageBean {

    private List<RemindMessage> data;

    public List<RemindMessage> getData() {
        return data;
    }

    public void setData(List<RemindMessage> data) {
        this.data = data;
    }
}
