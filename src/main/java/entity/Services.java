/*
 * Wraps a list of Service items with an error description and a change date.
 */
package entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Services implements Serializable {

	private String ErrorDesc = "";

	private String ChangeDate = "";

	/**
	 * Starts null; only ErrorDesc and ChangeDate have "" defaults.
	 */
	private ArrayList<Service> Service;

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

	public ArrayList<Service> getService() {
		return this.Service;
	}

	public void setService(ArrayList<Service> Service) {
		this.Service = Service;
	}

}
