/*
 * Serializable result holding an error description, a reference number, a key, a message and a
 * list of Pin entries. The strings start empty and the list starts empty.
 */
package entity;

import java.io.Serializable;
import java.util.ArrayList;

public class DownloadOrder implements Serializable{

    private String                ErrorDesc      = "";
    private String                ReferenceNo          = "";
    private String                Key    = "";
    private String                Message    = "";
    /**
     * getPin returns this list itself, not a copy, so changes made through it affect this object.
     */
    private ArrayList<Pin>        Pin = new ArrayList<Pin>();
    
    public String getMessage() {
        return Message;
    }
    
    public void setMessage(String message) {
        Message = message;
    }

    public String getErrorDesc() {
        return ErrorDesc;
    }
    public void setErrorDesc(String errorDesc) {
        ErrorDesc = errorDesc;
    }
    public String getReferenceNo() {
        return ReferenceNo;
    }
    public void setReferenceNo(String referenceNo) {
        ReferenceNo = referenceNo;
    }
    public String getKey() {
        return Key;
    }
    public void setKey(String key) {
        Key = key;
    }
    public ArrayList<Pin> getPin() {
        return Pin;
    }
    public void setPin(ArrayList<Pin> pin) {
        Pin = pin;
    }

    /**
     * Empties the current list in place, so any list obtained earlier from getPin is emptied too.
     * After setPin(null), this call throws NullPointerException.
     */
    public void clearPins() {
        Pin.clear();
    }
}
