/*
 * Holds one questionnaire set's id together with its name in two text fields, QSetName and
 * QSetNameDev. Plain getters and setters read and replace each value.
 */
package dravadex.geosurvey.comman;

public class QSetItem {

    Integer  QSetId=0;
    String QSetName="";
    String QSetNameDev="";

    public QSetItem(Integer QSetId, String QSetName, String QSetNameDev) {
        this.QSetName = QSetName;
        this.QSetId=QSetId;
        this.QSetNameDev=QSetNameDev;
    }

    public Integer getQSetId() {
        return QSetId;
    }

    public  void setQSetId(Integer QSetId) {
        this.QSetId = QSetId;
    }

    public String getQSetName() {
        return QSetName;
    }

    public void setQSetName(String QSetName) {
        this.QSetName = QSetName;
    }

    public String getQSetNameDev() {
        return QSetNameDev;
    }

    public void setQSetNameDev(String QSetNameDev) {
        this.QSetNameDev = QSetNameDev;
    }
}
