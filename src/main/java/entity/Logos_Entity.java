/*
 * Holds three logo strings, each read and replaced through its own getter and setter.
 */
package entity;

public class Logos_Entity {

	/**
	 * All three fields start null and stay so until their setters run.
	 */
	String main_logo, service_logo, service_provider_logo;

	public String getMain_logo() {
		return main_logo;
	}

	public void setMain_logo(String main_logo) {
		this.main_logo = main_logo;
	}

	public String getService_logo() {
		return service_logo;
	}

	public void setService_logo(String service_logo) {
		this.service_logo = service_logo;
	}

	public String getService_provider_logo() {
		return service_provider_logo;
	}

	public void setService_provider_logo(String service_provider_logo) {
		this.service_provider_logo = service_provider_logo;
	}

	
}
