/*
 * Serializable list of Distributor records together with an error description and a change-date
 * string.
 */
package entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Distributors implements Serializable {

    private String                ErrorDesc      = "";
    private String                ChangeDate     = "";
    /**
     * Starts as an empty list. The getter hands out this same list, and the setter replaces it
     * with the caller's list, which may be null.
     */
    private ArrayList<Distributor> Distributor = new ArrayList<Distributor>();

    public ArrayList<Distributor> getDistributor() {
        return Distributor;
    }

    public void setDistributor(ArrayList<Distributor> distributor) {
        Distributor = distributor;
    }

    public String getErrorDesc() {
        return ErrorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        ErrorDesc = errorDesc;
    }

    public String getChangeDate() {
        return ChangeDate;
    }

    public void setChangeDate(String changeDate) {
        ChangeDate = changeDate;
    }



}
