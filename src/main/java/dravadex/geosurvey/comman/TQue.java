/*
 * Holds one survey question: its set id, question id, question number, type id and two text
 * values, all readable and replaceable through getters and setters with no checks or logic.
 */
package dravadex.geosurvey.comman;

public class TQue {
    /**
     * The Integer fields are boxed, so each one can hold null.
     */
    private Integer QueSetId;
    private Integer QueId;
    private Integer QueNo;
    private String QueText;
    private Integer QueTypeId;
    private String QueTextDev;

    /**
     * Every argument is stored unchanged, and null is accepted for any of them.
     */
    public TQue(Integer QueSetId, Integer QueId, Integer QueNo, String QueText, Integer QueTypeId,String QueTextDev) {
        this.QueSetId = QueSetId;
        this.QueId = QueId;
        this.QueNo = QueNo;
        this.QueText = QueText;
        this.QueTypeId=QueTypeId;
        this.QueTextDev=QueTextDev;
    }

    public Integer getQueSetId() {
        return QueSetId;
    }

    public void setQueSetId(Integer queSetId) {
        QueSetId = queSetId;
    }

    public Integer getQueId() {
        return QueId;
    }

    public void setQueId(Integer queId) {
        QueId = queId;
    }

    public Integer getQueNo() {
        return QueNo;
    }

    public void setQueNo(Integer queNo) {
        QueNo = queNo;
    }

    public String getQueText() {
        return QueText;
    }

    public void setQueText(String queText) {
        QueText = queText;
    }

    public Integer getQueTypeId() {
        return QueTypeId;
    }

    public void setQueTypeId(Integer queTypeId) {
        QueTypeId = queTypeId;
    }

    public String getQueTextDev() {
        return QueTextDev;
    }

    public void setQueTextDev(String queTextDev) {
        QueTextDev = queTextDev;

    }
}
