/*
 * Wraps a list of DetailsSales_Entity groups together with an error description.
 */
package entity;

import java.util.ArrayList;

public class Big_Details_Entity {

    /**
     * This list has no initializer, so getDetailsSales returns null until setDetailsSales is
     * called.
     */
    ArrayList<DetailsSales_Entity> detailsSales;
    String ErrorDesc = "";

    public String getErrorDesc() {
        return ErrorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        ErrorDesc = errorDesc;
    }

    public ArrayList<DetailsSales_Entity> getDetailsSales() {
        return detailsSales;
    }

    public void setDetailsSales(ArrayList<DetailsSales_Entity> detailsSales) {
        this.detailsSales = detailsSales;
    }
}
