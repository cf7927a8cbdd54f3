/*
 * Describes one service: id, names in two languages, amount, type, tax, commission and provider,
 * each held as text behind a getter and a setter.
 */
package entity;

import java.io.Serializable;

public class Service implements Serializable {

	private String ID;

	private String NameEn;

	private String NameAr;

	/**
	 * Amount, Tax and Commission are strings, so any arithmetic needs parsing by the caller; all
	 * fields start null.
	 */
	private String Amount;

	private String Type;

	private String Tax;

	private String Commission;

	/**
	 * Holds the provider as text, not as a ServiceProvider object.
	 */
	private String ServiceProvider;

	public String getID() {
		return this.ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getNameEn() {
		return this.NameEn;
	}

	public void setNameEn(String NameEn) {
		this.NameEn = NameEn;
	}

	public String getNameAr() {
		return this.NameAr;
	}

	public void setNameAr(String NameAr) {
		this.NameAr = NameAr;
	}

	public String getAmount() {
		return this.Amount;
	}

	public void setAmount(String Amount) {
		this.Amount = Amount;
	}

	public String getType() {
		return this.Type;
	}

	public void setType(String Type) {
		this.Type = Type;
	}

	public String getTax() {
		return this.Tax;
	}

	public void setTax(String Tax) {
		this.Tax = Tax;
	}

	public String getCommission() {
		return this.Commission;
	}

	public void setCommission(String Commission) {
		this.Commission = Commission;
	}

	public String getServiceProvider() {
		return this.ServiceProvider;
	}

	public void setServiceProvider(String ServiceProvider) {
		this.ServiceProvider = ServiceProvider;
	}

}
