/*
 * Holds one survey question: set id, id, number, texts, hints, type, next id and min/max limits.
 * Navigate reads its type id to choose the screen and its id to pass on as an extra. All eleven
 * values are set by the constructor and exposed through plain getters and setters.
 */
package dravadex.geosurvey.comman;

public class Question {
    private Integer QueSetId;
    private Integer QueId;
    private Integer QueNo;
    private String QueText;
    private String HintText;
    /**
     * Navigate maps values 1 to 5 to the text, number, radio, checkbox and table screens.
     */
    private Integer QueTpyeId;
    private Integer NextQueId;
    private String QueTextDev;
    private String HintTextDev;
    /**
     * The limits are kept as strings, as GetServerData reads them with getString; a screen must
     * parse them before comparing numbers.
     */
    private String QueMinVal;
    private String QuetMaxVal;

    /**
     * The argument order differs from AllDB.InsertQuestions: HintText comes before QueTpyeId, and
     * the Dev texts come after NextQueId. Matching by position from that call would swap values.
     */
    public Question(Integer QueSetId, Integer QueId,Integer QueNo, String QueText, String HintText, Integer QueTpyeId,
                    Integer NextQueId,String QueTextDev,String HintTextDev,String QueMinVal,String QuetMaxVal) {
        this.QueSetId = QueSetId;
        this.QueId = QueId;
        this.QueNo=QueNo;
        this.QueText = QueText;
        this.HintText=HintText;
        this.QueTpyeId=QueTpyeId;
        this.NextQueId=NextQueId;
        this.QueTextDev=QueTextDev;
        this.HintTextDev=HintTextDev;
        this.QueMinVal = QueMinVal;
        this.QuetMaxVal=QuetMaxVal;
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

    public Integer getQueNo() {
        return QueNo;
    }

    public void setQueNo(Integer QueNo) {
        this.QueNo = QueNo;
    }

    public String getQueText() {
        return QueText;
    }

    public void setQueText(String QueText) {
        this.QueText = QueText;
    }

    public String getHintText() {
        return HintText;
    }

    public void setHintText(String HintText) {
        this.HintText= HintText;
    }

    public Integer getQueTpyeId() {
        return QueTpyeId;
    }

    public void setQueTpyeId(Integer QueTpyeId) {
        this.QueTpyeId= QueTpyeId;
    }
    public Integer getNextQueId() {
        return NextQueId;
    }

    public void setNextQueId(Integer NextQueId) {
        this.NextQueId= NextQueId;
    }

    public String getQueTextDev() {
        return QueTextDev;
    }

    public void setQueTextDev(String QueTextDev) {
        this.QueTextDev= QueTextDev;
    }
    public String getHintTextDev() {
        return HintTextDev;
    }

    public void setHintTextDev(String HintTextDev) {
        this.HintTextDev= HintTextDev;
    }
    public String getQueMinVal() {
        return QueMinVal;
    }

    public void setQueMinVal(String QueMinVal) { this.QueMinVal = QueMinVal;}

    public String getQuetMaxVal() {  return QuetMaxVal;
    }

    public void setQuetMaxVal(String QueMaxVal) { this.QuetMaxVal = QueMaxVal;}
}
