/*
 * Pairs a list of Summary_Entity items with an error description in one reply object.
 */
package entity;

import java.util.ArrayList;

public class WebService_Summaries_Entity {

    ArrayList<Summary_Entity> summaries;
    public ArrayList<Summary_Entity> getSummaries() {
        return summaries;
    }

    public void setSummaries(ArrayList<Summary_Entity> summaries) {
        this.summaries = summaries;
    }

    String ErrorDesc;
    public String getErrorDesc() {
        return ErrorDesc;
    }

    public void setErrorDesc(String value) {
        this.ErrorDesc = value;
    }

   /**
    * Sets only ErrorDesc; summaries stays null until setSummaries runs.
    */
   public WebService_Summaries_Entity(){
        ErrorDesc = "";
   }
}
