package hk.calvonor.waterman.mobile;

/**
 * Holds the fields of one forecast as public, unparsed strings.
 */
public class ForecastXMLData {
		public String AlertType;
		public String BeachCode;
		public String BeachForecastDate;
		public String BeachForecastLevel;
		public String DataDate;
		public String ImageDate;
	}
