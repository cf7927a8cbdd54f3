/*
 * Wraps a list of ServiceInstruction items with an error description and a change date.
 */
package entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceInstructions implements Serializable {

	/**
	 * ErrorDesc and ChangeDate start as "", but the list stays null until setServiceInstruction
	 * runs, so callers must check it before iterating.
	 */
	private String ErrorDesc = "";

	private String ChangeDate = "";

	private ArrayList<ServiceInstruction> ServiceInstruction;

	public String getErrorDesc() {
		return this.ErrorDesc;
	}

	public void setErrorDesc(String ErrorDesc) {
		this.ErrorDesc = ErrorDesc;
	}

	public String getChangeDate() {
		return this.ChangeDate;
	}

	public void setChangeDate(String ChangeDate) {
		this.ChangeDate = ChangeDate;
	}

	public ArrayList<ServiceInstruction> getServiceInstruction() {
		return this.ServiceInstruction;
	}

	public void setServiceInstruction(ArrayList<ServiceInstruction> ServiceInstruction) {
		this.ServiceInstruction = ServiceInstruction;
	}

}
