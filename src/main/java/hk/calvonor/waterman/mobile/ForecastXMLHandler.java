/*
 * SAX handler that turns forecast XML into a list of Forecast objects. A Forecast start tag
 * creates a new object. When a child element closes, its text, collected by characters, is parsed
 * into the current object, and the object joins the list when its Forecast element closes. getData
 * returns null until a document has started.
 */
package hk.calvonor.waterman.mobile;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ForecastXMLHandler extends DefaultHandler {

	private ArrayList<Forecast> _dataList = null;
	
	private Forecast _data;

	private StringBuffer finalstr = null;

	public ForecastXMLHandler() {
	}

	public ArrayList<Forecast> getData() {
		return _dataList;
	}
	
    // Called when the document starts
    @Override
    public void startDocument() throws SAXException {
    	// The list is kept across documents, so parsing twice with one handler appends to the
    	// earlier results.
    	if(_dataList==null)
    		_dataList = new ArrayList<Forecast>();
    }

    // Called when the document ends
    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
    	if (localName.equals("Forecast")) {
    		_data = new Forecast();
		}
    	// Reset at every opening tag, so endElement sees only the text since the most recent start
    	// tag, which for a leaf element is its own text.
    	finalstr = new StringBuffer();
    }

    // Called when tag closing
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	Log.v("endElement", localName);
    	String chars = finalstr.toString().trim();
    	
    	if (localName.equals("Forecast")) {
    		_dataList.add(_data);
    	} else if (localName.equals("AlertType")) {
			// A non-numeric or empty value throws NumberFormatException and stops the parse.
			int val = Integer.parseInt(chars);
    		_data.setAlertType(val);
    	} else if (localName.equals("BeachCode")) {
    		_data.setBeachCode(chars);
    	} else if (localName.equals("BeachForecastDate")) {
    		_data.setBeachForecastDate(chars.replace("T", " "));
    	} else if (localName.equals("BeachForecastLevel")) {
    		_data.setBeachForecastLevel(Integer.parseInt(chars));
    	} else if (localName.equals("DataDate")) {
    		_data.setDataDate(chars.replace("T", " "));
    	} else if (localName.equals("ImageDate")) {
    		_data.setImageDate(chars.replace("T", " "));
    	} 
    }

    // Called to get tag characters
    @Override
    public void characters(char[] ch, int start, int length) {
    	finalstr.append(ch, start, length);
    }
}
