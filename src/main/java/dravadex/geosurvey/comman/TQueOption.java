/*
 * Holds one answer option for a question, identified by question set id and question id, with an
 * answer number and two text values, exposed through plain getters and setters.
 */
package dravadex.geosurvey.comman;

public class TQueOption {
    private Integer QueSetId;
    private Integer QueId;
    private Integer AnsNo;
    private String AnsText;
    private String AnsTextDev;

    /**
     * Arguments are stored as given with no checks; the two ids come first and match the keys used
     * by TQue.
     */
    public TQueOption(Integer queSetId, Integer queId, Integer ansNo, String ansText, String ansTextDev) {
        QueSetId = queSetId;
        QueId = queId;
        AnsNo = ansNo;
        AnsText = ansText;
        AnsTextDev = ansTextDev;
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

    public Integer getAnsNo() {
        return AnsNo;
    }

    public void setAnsNo(Integer ansNo) {
        AnsNo = ansNo;
    }

    public String getAnsText() {
        return AnsText;
    }

    public void setAnsText(String ansText) {
        AnsText = ansText;
    }

    public String getAnsTextDev() {
        return AnsTextDev;
    }

    public void setAnsTextDev(String ansTextDev) {
        AnsTextDev = ansTextDev;
    }
}
