package entity;

import java.io.Serializable;

/**
 * Holds the outcome of a request: a status, a message and an error description.
 */
public class RequestResponse implements Serializable {

    private String Status;

    private String Message;

    /**
     * Defaults to "", while Status and Message stay null until set.
     */
    private String ErrorDesc = "";

    public String getErrorDesc() {
        return this.ErrorDesc;
    }

    public void setErrorDesc(String ErrorDesc) {
        this.ErrorDesc = ErrorDesc;
    }

    public String getStatus() {
        return this.Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getMessage() {
        return this.Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

}
