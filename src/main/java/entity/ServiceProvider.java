/*
 * Describes one service provider by id, English and Arabic names and a logo string.
 */
package entity;

import java.io.Serializable;

public class ServiceProvider implements Serializable {

	private String NameEn;

	private String NameAr;

	/**
	 * The logo is kept as a string; all four fields start null.
	 */
	private String Logo;

	private String ID;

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

	public String getLogo() {
		return this.Logo;
	}

	public void setLogo(String Logo) {
		this.Logo = Logo;
	}

}
