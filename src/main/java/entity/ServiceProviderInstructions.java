/*
 * Wraps a list of ServiceProviderInstruction items with an error description and a change date.
 */
package entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceProviderInstructions implements Serializable {

	/**
	 * ErrorDesc and ChangeDate default to "", yet the list has no initializer and stays null until
	 * its setter runs.
	 */
	private String ErrorDesc = "";

	private String ChangeDate = "";

	private ArrayList<ServiceProviderInstruction> ServiceProviderInstruction;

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

	public ArrayList<ServiceProviderInstruction> getServiceProviderInstruction() {
		return this.ServiceProviderInstruction;
	}

	public void setServiceProviderInstruction(
			ArrayList<ServiceProviderInstruction> ServiceProviderInstruction) {
		this.ServiceProviderInstruction = ServiceProviderInstruction;
	}

}
