/*
 * Holds a URL entry: an id, a name and an integer status, with plain getters and setters.
 */
package dravadex.geosurvey.comman;

public class URLs {
    private String URLName;
    private Integer URLId, Status ;

    /**
     * The argument order is id, name, status.
     */
    public URLs(Integer URLId, String URLName, Integer Status) {
        this.URLId = URLId;
        this.URLName = URLName;
        this.Status = Status;
    }

    public Integer getURLId() {
        return URLId;
    }

    public void setURLId(Integer URLId) {
        this.URLId = URLId;
    }

    public String getURLName() {
        return URLName;
    }

    public void setURLName(String URLName) {
        this.URLName = URLName;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer status) {
        this.Status = status;
    }
}
