/*
 * Wraps a list of TopUp results with a status text and an error description as one Serializable
 * reply. The constructor starts with an empty list and empty strings, so a new instance holds no
 * nulls.
 */
package entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TopUps implements Serializable {

    private String Status;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String value) {
        this.Status = value;
    }

    private ArrayList<TopUp> Topup;

    public ArrayList<TopUp> getTopup() {
        return Topup;
    }

    public void setTopup(ArrayList<TopUp> value) {
        Topup = value;
    }


    /**
     * Empties the current list in place, so callers still holding the list from getTopup see it
     * emptied too. It throws NullPointerException if setTopup stored null.
     */
    public void clearTopUp() {
        Topup.clear();
    }


    public TopUps() {
        this.Topup = new ArrayList<>();
        this.Status = "";
        this.ErrorDesc = "";
    }


    private String ErrorDesc;

    public String getErrorDesc() {
        return ErrorDesc;
    }

    public void setErrorDesc(String value) {
        this.ErrorDesc = value;
    }
}
