/*
 * Sends a hand-built SOAP request to the service address held in GlobalUtility and returns the raw
 * response body, then parses such a body into Beach objects keyed by beach code. The stream
 * returned by GetServiceDataStream can be passed straight to StreamToBeachList. The constructor
 * stores the context in a static field, so every instance shares whichever context was passed in
 * last.
 */
package hk.calvonor.waterman.mobile;

import android.content.Context;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NetworkUtility {
	/**
	 * Static, so each construction overwrites the value for all instances.
	 */
	private static Context mHelperContext = null;

	NetworkUtility(Context context){
    	mHelperContext = context;
    }

    /**
     * Returns the body stream only when the status is 200; any other status returns null without
     * an exception, so callers must check for null. Connect and read timeouts are both 3000 ms,
     * and IOException from the call propagates to the caller.
     */
    public InputStream GetServiceDataStream(String method,List<Pair> params) throws IOException{
    	InputStream stream = null;
    	
    	HttpParams httpParameters = new BasicHttpParams();
    	// Set the timeout in milliseconds until a connection is established.
    	int timeoutConnection = 3000;
    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    	// Set the default socket timeout (SO_TIMEOUT) 
    	// in milliseconds which is the timeout for waiting for data.
    	int timeoutSocket = 3000;
    	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    	
    	HttpClient httpclient = new DefaultHttpClient(httpParameters);
    	try {
    		HttpPost httppost = new HttpPost(GlobalUtility.SERVICE_URI);
    		httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
    		// The same method string is appended to the fixed action prefix and also used below as
    		// the body element's tag, so both must name the same service operation.
    		httppost.setHeader("SOAPAction", "http://tempuri.org/IBeachServices/" + method);
    		
    		String SOAPRequestXML = "";
    		SOAPRequestXML += "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">";
    		SOAPRequestXML += "<s:Body>";
    		SOAPRequestXML += "<";
    		SOAPRequestXML += method;
    		SOAPRequestXML += " xmlns=\"http://tempuri.org/\" >";
    		// Each Pair becomes an element named by its first value and holding its second value's
    		// toString, in list order; a Pair of "code" and "S1" gives <code>S1</code>. A null or
    		// empty list leaves the operation element empty.
    		if (params!=null && params.size()>0){
    			for (int i=0; i<params.size(); i++){
	    			String paramtag = params.get(i).first.toString();
	    			String paramvalue = params.get(i).second.toString();
	    			SOAPRequestXML += "<" + paramtag + ">";
	    			SOAPRequestXML += paramvalue; 
	    			SOAPRequestXML += "</" + paramtag + ">";
    			}
    		}
    		SOAPRequestXML += "</";
    		SOAPRequestXML += method;
    		SOAPRequestXML += ">";
    		SOAPRequestXML += "</s:Body>";
    		SOAPRequestXML += "</s:Envelope>";

    		// The envelope is encoded as UTF-8 bytes, matching the charset named in the request
    		// header above.
    		StringEntity se = new StringEntity(SOAPRequestXML, HTTP.UTF_8); 
    		se.setContentType("text/xml"); 
    		httppost.setEntity(se);

    		// The cast relies on the client returning a BasicHttpResponse.
    		BasicHttpResponse httpResponse = (BasicHttpResponse) httpclient.execute(httppost);
    		int responsecode = httpResponse.getStatusLine().getStatusCode();
    		if (responsecode==HttpStatus.SC_OK){
    			HttpEntity httpEntity = httpResponse.getEntity();    			  
    			// The stream is returned open; the caller reads it and owns closing it.
    			stream = httpEntity.getContent();
    		}
        } catch (IOException ioe) {
        	throw ioe;
        }
    	return stream;		
    }

	/**
	 * Tags are matched by their literal prefixed names such as "a:Beach", because a default
	 * factory is not namespace-aware and reports qualified names; a response using another prefix
	 * yields an empty map.
	 */
	public HashMap<String,Beach> StreamToBeachList(InputStream stream) throws ParserConfigurationException, SAXException, IOException{
		HashMap<String,Beach> beaches = new HashMap<String, Beach>();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// refuse DOCTYPE declarations so no external entities get resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not know this feature; keep its defaults
		}
		DocumentBuilder db;
	    Document doc; 
		try {
			 db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw e;
		}
		InputSource istr = new InputSource(stream);
		try {
			doc = db.parse(istr);
		} catch (SAXException e) {
			throw e;
		} catch (IOException e){
			throw e;
		}
		// Standard DOM returns an empty list rather than null when nothing matches, so no matches
		// give an empty map.
		NodeList list = doc.getElementsByTagName("a:Beach");
		if (list==null){
	    	beaches =null;
	    }else{
	    	for (int i=0; i<list.getLength(); i++){
	    		Beach beach = new Beach();
	    		Node node = list.item(i);
	    		NodeList curList = node.getChildNodes();
	    		// Whitespace text nodes between fields are also children; their names match no
	    		// branch below and are skipped.
	    		for (int j=0; j<curList.getLength(); j++){
	    			Node curNode = curList.item(j);
	    			String name = curNode.getNodeName();
	    			// string elements have been split into child nodes by the SAX parsing
	    			// the node is split by the entities (& or ><) (maybe more) as child nodes
	    			// therefore have to append the contents of the nodes to recreate the entire string
	    			NodeList list2 = curNode.getChildNodes();
	    			String valuestr ="";
	    			// Concatenating every child value rebuilds text the parser split into pieces,
	    			// e.g. "A ", "&", " B" joins to "A & B"; an element with no children gives "".
	    			for (int z=0; z<list2.getLength(); z++){
	    				Node node2 = list2.item(z);
	    				if (node2 !=null){
	    					valuestr+=node2.getNodeValue();
	    				}
	    			}
	    			// Field names must match exactly and unknown fields are ignored; BeachX and
	    			// BeachY go through Float.parseFloat, so empty or non-numeric text throws
	    			// NumberFormatException and aborts the whole parse.
	    			if (name.equals("a:BeachCode"))
	    				beach.setBeachCode(valuestr);
	    			else if (name.equals("a:BeachNameEng"))
	    				beach.setBeachNameEng(valuestr);
	    			else if (name.equals("a:BeachNameCht"))
	    				beach.setBeachNameCht(valuestr);
	    			else if (name.equals("a:BeachNameChs"))
	    				beach.setBeachNameChs(valuestr);
	    			else if (name.equals("a:BeachDescEng"))
	    				beach.setBeachDescEng(valuestr);
	    			else if (name.equals("a:BeachDescCht"))
	    				beach.setBeachDescCht(valuestr);
	    			else if (name.equals("a:BeachDescChs"))
	    				beach.setBeachDescChs(valuestr);
	    			else if (name.equals("a:BeachTraffDescEng"))
	    				beach.setBeachTraffDescEng(valuestr);
	    			else if (name.equals("a:BeachTraffDescCht"))
	    				beach.setBeachTraffDescCht(valuestr);
	    			else if (name.equals("a:BeachTraffDescChs"))
	    				beach.setBeachTraffDescChs(valuestr);
	    			else if (name.equals("a:BeachX"))
	    				beach.setBeachX(Float.parseFloat(valuestr));
	    			else if (name.equals("a:BeachY"))
	    				beach.setBeachY(Float.parseFloat(valuestr));
	    		}
	    		// A later beach with the same code replaces the earlier one, and a beach with no
	    		// code element is stored under whatever getBeachCode returns for it.
	    		beaches.put(beach.getBeachCode(), beach);
	    	}
	    }
		return beaches;
	}

	
}
