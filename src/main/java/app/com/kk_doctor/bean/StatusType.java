/*
 * Four status constants with fixed int codes 0, 1, 2 and 5; getCode returns them.
 */
package app.com.kk_doctor.bean;

public enum StatusType{
    WAITCONFIRM(0),ACCEPTED(1),REFUSED(2),NOASK(5);
    private int mCode;
    StatusType(int code){this.mCode=code;}
    public int getCode(){return mCode;}
}
