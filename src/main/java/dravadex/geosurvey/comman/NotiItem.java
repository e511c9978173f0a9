/*
 * Holds one notification: its id, title, message text, status and date-time string. The
 * constructor stores its description argument as msg, which getmsg and setmsg read and write.
 * MinMemberShip is not set by any code here.
 */
package dravadex.geosurvey.comman;

public class NotiItem {
    Integer NotiId;
    String title ="";
    String msg="";
    Integer Status;

    String Datetime="";

    Integer MinMemberShip;

    public NotiItem(Integer NotiId,String title, String description,Integer Status,String Datetime) {
        this.NotiId = NotiId;
        this.title = title;
        this.msg = description;
        this.Status = Status;
        this.Datetime = Datetime;
    }

    public Integer getNotiId() {
        return NotiId;
    }

    public  void setNotiId(Integer NotiId) {
        this.NotiId = NotiId;
    }

    public String gettitle() {
        return title;
    }

    public void settitle(String title) {
        this.title = title;
    }

    public String getmsg() {
        return msg;
    }

    public void setmsg(String description) {
        this.msg = description;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    public String getDatetime() {
        return Datetime;
    }

    public void setDatetime(String Datetime) {
        this.Datetime = Datetime;
    }
}
