/*
 * Wraps a list of ServiceProvider items with an error description and a change date.
 */
package entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceProviders implements Serializable {

	private String ErrorDesc = "";

	private String ChangeDate = "";

	/**
	 * Null until setServiceProvider runs, unlike the two strings above, which start as "".
	 */
	private ArrayList<ServiceProvider> ServiceProvider;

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

	public ArrayList<ServiceProvider> getServiceProvider() {
		return this.ServiceProvider;
	}

	public void setServiceProvider(ArrayList<ServiceProvider> ServiceProvider) {
		this.ServiceProvider = ServiceProvider;
	}

}
