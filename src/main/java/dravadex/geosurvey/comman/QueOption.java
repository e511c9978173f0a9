/*
 * Holds one answer option, keyed by set id, question id and answer number. Its two texts match the
 * AnsText and AnsTextDev values that GetServerData stores per option. All five values are set by
 * the constructor and exposed through getters and setters.
 */
package dravadex.geosurvey.comman;

public class QueOption {
    private Integer QueSetId;
    private Integer QueId;
    /**
     * Answer number, the third part of the key alongside the set and question ids.
     */
    private Integer AnsNo;
    private String AnsText;
    private String AnsTextDev;

    public QueOption(Integer QueSetId, Integer QueId, Integer AnsNo, String AnsText, String AnsTextDev) {
        this.QueSetId = QueSetId;
        this.QueId = QueId;
        this.AnsNo = AnsNo;
        this.AnsText= AnsText;
        this.AnsTextDev=AnsTextDev;
    }

    public Integer getQueSetId() {
        return QueSetId;
    }

    public void setQueSetId(Integer QueSetId) {
        this.QueSetId = QueSetId;
    }

    public Integer getQueId() {
        return QueId;
    }

    public void setQueId(Integer QueId) {
        this.QueId = QueId;
    }

    public Integer getAnsNo() {
        return AnsNo;
    }

    public void setAnsNo(Integer AnsNo) {
        this.AnsNo = AnsNo;
    }

    public String getAnsText() {
        return AnsText;
    }

    public void setAnsText(String AnsText) {
        this.AnsText = AnsText;
    }

    public String getAnsTextDev() {
        return AnsTextDev;
    }

    public void setAnsTextDev(String AnsTextDev) {
        this.AnsTextDev = AnsTextDev;
    }
}
