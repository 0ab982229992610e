/*
 * Holds one parsed forecast for a beach: a level, an alert type and three dates that are stored as
 * Date but set and read as strings through a formatter built from GlobalUtility.DateFormatString.
 * Each instance holds its own formatter. ForecastXMLHandler creates and fills these objects, and
 * the two NeedUpdate methods compare the stored dates with a given date.
 */
package hk.calvonor.waterman.mobile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Forecast {

	// Instance variables
	private String BeachCode;
	private int BeachForecastLevel;
	private Date BeachForecastDate;
	private Date DataDate;
	private Date ImageDate;
	private int AlertType;
	
	private SimpleDateFormat FORMATTER = 
		new SimpleDateFormat(GlobalUtility.DateFormatString);

	public String getBeachCode() {
		return BeachCode;
	}

	public void setBeachCode(String beachCode) {
		BeachCode = beachCode;
	}

	public int getBeachForecastLevel() {
		return BeachForecastLevel;
	}

	public void setBeachForecastLevel(int beachForecastLevel) {
		BeachForecastLevel = beachForecastLevel;
	}

	public String getBeachForecastDate() {
		return FORMATTER.format(BeachForecastDate);
	}

	public void setBeachForecastDate(String beachForecastDate) {
		// Zeros are appended until the text ends in "00", so a date followed by a time ending in
		// ":00" is left unchanged. Parsing reads only the leading date pattern and ignores what
		// follows, so any time part is dropped.
		while(!beachForecastDate.endsWith("00"))
			beachForecastDate+="0";
		try {
			BeachForecastDate = FORMATTER.parse(beachForecastDate.trim());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public String getDataDate() {
		return FORMATTER.format(DataDate);
	}

	public void setDataDate(String dataDate) {
		while(!dataDate.endsWith("00"))
			dataDate+="0";
		try {
			DataDate = FORMATTER.parse(dataDate.trim());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * True only when the stored data date is strictly later than the given one; setDataDate must
	 * have run first.
	 */
	public boolean NeedUpdateBeachData(Date _datadatestr){
		return DataDate.after(_datadatestr);
	}
	
	public boolean NeedUpdateBeachImage(Date _datadatestr){
		return ImageDate.after(_datadatestr);
	}

	public String getImageDate() {
		return FORMATTER.format(ImageDate);
	}

	public void setImageDate(String imageDate) {
		while(!imageDate.endsWith("00"))
			imageDate+="0";
		try {
			ImageDate = FORMATTER.parse(imageDate.trim());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void setAlertType(int alertType) {
		AlertType = alertType;
	}

	public int getAlertType() {
		return AlertType;
	}
}
