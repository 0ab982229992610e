/*
 * Holds one beach record: a code, two float coordinates, and name, description and traffic text in
 * three language variants. selectBeachesFromDBList in BeachDbOpenHelper fills the code,
 * coordinates and names from a database row. Descriptions and traffic text stay null unless their
 * own setters are called.
 */
package hk.calvonor.waterman.mobile;

public class Beach {
	
	//Instance variables
	private String BeachCode;
	private String BeachNameEng;
	private String BeachNameCht;
	private String BeachNameChs;
	/**
	 * Primitive coordinates, so a beach whose position was never set reads 0.
	 */
	private float BeachX;
	private float BeachY;
	private String BeachDescEng;
	private String BeachDescCht;
	private String BeachDescChs;
	private String BeachTraffDescEng;
	private String BeachTraffDescCht;
	private String BeachTraffDescChs;	
	
	//Setters and Getters
	public String getBeachCode() {
		return BeachCode;
	}
	public void setBeachCode(String beachCode) {
		// The code is stored trimmed, so " A1 " and "A1" compare equal afterwards; a null code
		// throws here.
		BeachCode = beachCode.trim();
	}
	public String getBeachNameEng() {
		return BeachNameEng;
	}
	public void setBeachNameEng(String beachNameEng) {
		// A null name is stored as an empty string, so the getter never returns null once this
		// setter has run; the other two name setters follow the same rule.
		BeachNameEng="";
		if (beachNameEng!= null)
			BeachNameEng =  beachNameEng;
	}
	public String getBeachNameCht() {
		return BeachNameCht;
	}
	public void setBeachNameCht(String beachNameCht) {
		BeachNameCht="";
		if (beachNameCht!= null)
			BeachNameCht =  beachNameCht;
	}
	public String getBeachNameChs() {
		return BeachNameChs;
	}
	public void setBeachNameChs(String beachNameChs) {
		BeachNameChs="";
		if (beachNameChs!= null)
			BeachNameChs =  beachNameChs;
	}
	public float getBeachX() {
		return BeachX;
	}
	public void setBeachX(float beachX) {
		BeachX = beachX;
	}
	public float getBeachY() {
		return BeachY;
	}
	public void setBeachY(float beachY) {
		BeachY = beachY;
	}
	/**
	 * Unlike the names, descriptions are stored as given, null included.
	 */
	public void setBeachDescEng(String beachDescEng) {
		BeachDescEng = beachDescEng;
	}
	public String getBeachDescEng() {
		return BeachDescEng;
	}
	public void setBeachDescCht(String beachDescCht) {
		BeachDescCht = beachDescCht;
	}
	public String getBeachDescCht() {
		return BeachDescCht;
	}
	public void setBeachDescChs(String beachDescChs) {
		BeachDescChs = beachDescChs;
	}
	public String getBeachDescChs() {
		return BeachDescChs;
	}
	public void setBeachTraffDescEng(String beachTraffDescEng) {
		BeachTraffDescEng = beachTraffDescEng;
	}
	public String getBeachTraffDescEng() {
		return BeachTraffDescEng;
	}
	public void setBeachTraffDescCht(String beachTraffDescCht) {
		BeachTraffDescCht = beachTraffDescCht;
	}
	public String getBeachTraffDescCht() {
		return BeachTraffDescCht;
	}
	public void setBeachTraffDescChs(String beachTraffDescChs) {
		BeachTraffDescChs = beachTraffDescChs;
	}
	public String getBeachTraffDescChs() {
		return BeachTraffDescChs;
	}
}
