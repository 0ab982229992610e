/*
 * Plain holder for one alert tied to a beach code, with the alert text in three language variants
 * and a numeric type; each setter stores its argument unchanged and each getter returns it.
 */
package hk.calvonor.waterman.mobile;

public class Alert {
	
	//Instance variables
	private String BeachCode;
	private String AlertDescEng;
	private String AlertDescCht;
	private String AlertDescChs;
	/**
	 * Boxed, so an alert whose type was never set reports null rather than zero.
	 */
	private Integer AlertType;
	
	//Setters and Getters
	public void setBeachCode(String beachCode) {
		BeachCode = beachCode;
	}

	public String getBeachCode() {
		return BeachCode;
	}


	public void setAlertDescEng(String alertDescEng) {
		AlertDescEng = alertDescEng;
	}

	public String getAlertDescEng() {
		return AlertDescEng;
	}

	public void setAlertDescCht(String alertDescCht) {
		AlertDescCht = alertDescCht;
	}

	public String getAlertDescCht() {
		return AlertDescCht;
	}

	public void setAlertDescChs(String alertDescChs) {
		AlertDescChs = alertDescChs;
	}

	public String getAlertDescChs() {
		return AlertDescChs;
	}
	
	public void setAlertType(Integer alertType) {
		AlertType = alertType;
	}

	public Integer getAlertType() {
		return AlertType;
	}
}
