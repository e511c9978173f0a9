/*
 * Holds one survey respondent: record id, the question set answered, name, mobile number,
 * registration time, selfie value and status. The constructor sets all seven values, and getters
 * and setters read and replace them one by one.
 */
package dravadex.geosurvey.comman;

public class Respondent {
    private Integer RespondentId;
    private Integer QueSetId;
    private String RespondentName;
    private String RespondentMobile;
    /**
     * Kept as a string, so any parsing or ordering by time must be done by the caller.
     */
    private String RegDateTime;
    private String ResSelfie;
    private Integer Status;

    /**
     * Argument order is id, set id, name, mobile, registration time, selfie, status; the three
     * strings after the name sit next to each other and are easy to swap.
     */
    public Respondent(Integer RespondentId, Integer QueSetId,String RespondentName, String RespondentMobile, String RegDateTime, String ResSelfie,Integer Status) {
        this.RespondentId = RespondentId;
        this.QueSetId = QueSetId;
        this.RespondentName = RespondentName;
        this.RespondentMobile= RespondentMobile;
        this.RegDateTime=RegDateTime;
        this.ResSelfie=ResSelfie;
        this.Status=Status;
    }

    public Integer getRespondentId() {
        return RespondentId;
    }

    public void setRespondentId(Integer RespondentId) {
        this.RespondentId = RespondentId;
    }

    public Integer getQueSetId() {
        return QueSetId;
    }

    public void setQueSetId(Integer QueSetId) {
        this.QueSetId = QueSetId;
    }

    public String getRespondentName() {
        return RespondentName;
    }

    public void setRespondentName(String RespondentName) {
        this.RespondentName = RespondentName;
    }

    public String getRespondentMobile() {
        return RespondentMobile;
    }

    public void setRespondentMobile(String RespondentMobile) {
        this.RespondentMobile = RespondentMobile;
    }

    public String getRegDateTime() {
        return RegDateTime;
    }

    public void setRegDateTime(String RegDateTime) {
        this.RegDateTime= RegDateTime;
    }

    public String getResSelfie() {
        return ResSelfie;
    }

    public void setResSelfie(String ResSelfie) {
        this.ResSelfie= ResSelfie;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer Status) {
        this.Status= Status;
    }
}
