package app.com.kk_doctor.bean.badges;

/**
 * Reply of the unread-count calls (findRemindNoReadMsgCount, patNoReadChatAndRemindMsg): data is
 * the number of unread items, 0 when absent.
 */
public class BadgeCount {

    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
