/*
 * Holds one provider-level instruction text (Data) with its ID, SPID, provider, language code,
 * region, active flag and date range, all as strings.
 */
package entity;

import java.io.Serializable;

public class ServiceProviderInstruction implements Serializable {

	private String ID;

	private String SPID;

	private String Data;

	private String LangCode;

	private String Region;

	/**
	 * FromDate and ToDate stay text; nothing here checks that an instruction falls within its
	 * range.
	 */
	private String FromDate;

	private String ToDate;

	/**
	 * A string flag, so callers must compare text.
	 */
	private String IsActive;

	private String ServiceProvider;

	public String getID() {
		return this.ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getSPID() {
		return this.SPID;
	}

	public void setSPID(String SPID) {
		this.SPID = SPID;
	}

	public String getData() {
		return this.Data;
	}

	public void setData(String Data) {
		this.Data = Data;
	}

	public String getLangCode() {
		return this.LangCode;
	}

	public void setLangCode(String LangCode) {
		this.LangCode = LangCode;
	}

	public String getRegion() {
		return this.Region;
	}

	public void setRegion(String Region) {
		this.Region = Region;
	}

	public String getFromDate() {
		return this.FromDate;
	}

	public void setFromDate(String FromDate) {
		this.FromDate = FromDate;
	}

	public String getToDate() {
		return this.ToDate;
	}

	public void setToDate(String ToDate) {
		this.ToDate = ToDate;
	}

	public String getIsActive() {
		return this.IsActive;
	}

	public void setIsActive(String IsActive) {
		this.IsActive = IsActive;
	}

	public String getServiceProvider() {
		return this.ServiceProvider;
	}

	public void setServiceProvider(String ServiceProvider) {
		this.ServiceProvider = ServiceProvider;
	}

}
