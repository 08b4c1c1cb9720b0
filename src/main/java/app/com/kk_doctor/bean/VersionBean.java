/*
 * Holds one version record: ints upNum and isfupdate, a long releaseTime, and strings
 * versionFiles, versionNum, updateremanks and versionExplain. Through BaseBean it is Serializable,
 * so the whole object can go into an Intent or Bundle; every field type here is itself
 * serializable.
 */
package app.com.kk_doctor.bean;

public class VersionBean extends BaseBean{

    private int upNum;
    private int isfupdate;
    /**
     * A long, so values above 2147483647 fit; it reads 0 when never set.
     */
    private long releaseTime;
    private String versionFiles;
    /**
     * Kept as a String, so any ordering of versions must be worked out by the caller; plain string
     * comparison is not numeric.
     */
    private String versionNum;
    private String updateremanks;
    private String versionExplain;

    public int getIsfupdate() {
        return isfupdate;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public int getUpNum() {
        return upNum;
    }

    public String getUpdateremanks() {
        return updateremanks;
    }

    public String getVersionExplain() {
        return versionExplain;
    }

    public String getVersionFiles() {
        return versionFiles;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setIsfupdate(int isfupdate) {
        this.isfupdate = isfupdate;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setUpNum(int upNum) {
        this.upNum = upNum;
    }

    public void setUpdateremanks(String updateremanks) {
        this.updateremanks = updateremanks;
    }

    public void setVersionExplain(String versionExplain) {
        this.versionExplain = versionExplain;
    }

    public void setVersionFiles(String versionFiles) {
        this.versionFiles = versionFiles;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }
}
