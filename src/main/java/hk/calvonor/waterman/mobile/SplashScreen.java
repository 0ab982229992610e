/*
 * Shows a splash image, prepares the bundled beach database and copies any bundled beach photos
 * that are not yet on storage into the photo folder, then, when online, starts a background task
 * that refreshes the beach table. AsyncGetForecast downloads forecasts, changed beach data, photos
 * and alerts on a worker thread, writes them into the beach table on the UI thread, records the
 * last update date and opens the main activity through onTaskCompleted. The task survives a
 * configuration change: onRetainNonConfigurationInstance detaches it and onCreate reattaches it
 * through setActivity, whose completed check delivers a finish that happened while detached. When
 * offline or on any failed step, the network error dialog's close button opens the main activity
 * with ONLINE_STATUS set to OFF.
 */
package hk.calvonor.waterman.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SplashScreen extends Activity {

	/**
	 * Cleared by a touch-down in onTouchEvent.
	 */
	protected boolean _active = true;
	protected int _splashTime = 5000; 
	
	/**
	 * The running download task, handed from one activity instance to the next across
	 * configuration changes.
	 */
	private AsyncGetForecast mTaskGetForecast;
	
	/**
	 * Shared by onCreate and the task: the task's constructor assigns a new helper to this field,
	 * and onPostExecute reopens and closes it.
	 */
	private BeachDbOpenHelper myDbHelper = null;
	
	//定义对话框的id  
	private static final int DIALOG_NO_FORECAST_FOR_TODAY_ID = 2;  
	/**
	 * These ids go to showDialog and select a case in onCreateDialog; the task also uses
	 * DIALOG_NETWORK_ERROR_ID as its error code.
	 */
	private static final int DIALOG_NETWORK_ERROR_ID = 3;
	private static final int LOADING_DIALOG = 4;
    
	public ProgressDialog progress;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.splash);
	    
	    LinearLayout llout = (LinearLayout) this.findViewById(R.id.backgroundSplash);
	    // The splash image is decoded into a bitmap and set as the layout's background drawable.
	    Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.imgsplash);
    	BitmapDrawable bd = new BitmapDrawable(bMap);
    	llout.setBackgroundDrawable(bd);

	    myDbHelper = new BeachDbOpenHelper(this);
		 
		try {	 
			// An IOException is only printed, so startup goes on and openDataBase runs either way.
			myDbHelper.createDataBase();	 
		}catch (IOException ioe) {	 
			ioe.printStackTrace();
		}
		
		myDbHelper.openDataBase();
		
		// Copy the bundled beach photos into the photo folder
		String folderpath = GlobalUtility.BEACH_PHOTO_PATH;
		File beachphotoMainDirectory = new File(folderpath);
		if (!beachphotoMainDirectory.exists())
		{
			beachphotoMainDirectory.mkdirs();
		}
		// Only named beaches are listed. On an empty result moveToFirst leaves the cursor after
		// the last row, so the loop body never runs.
		Cursor cur = myDbHelper.selectRecordsFromDB("select code  from beach where name is not null  order by name", null);
		cur.moveToFirst();
		
		try {
		while (cur.isAfterLast() == false) {
			String code = cur.getString(0).toLowerCase();
	
			// The file name is the lower-cased code: a code "ABC" gives BEACH_PHOTO_PATH +
			// "abc.jpg". Existing files are never overwritten.
			String outFileName = GlobalUtility.BEACH_PHOTO_PATH + code + ".jpg";
			File f = new File(outFileName);
			if (f.exists() == false)
			{	
				// getIdentifier returns 0 when no raw resource has that name, so only beaches with
				// a bundled photo get a copy.
				int idCode = getResources().getIdentifier(getPackageName() + ":raw/" + code , null, null);
				if (idCode > 0)
				{
					InputStream myInput = getResources().openRawResource(idCode);  
		 	    	OutputStream myOutput = new FileOutputStream(outFileName);  
		 	    	// transfer bytes from the inputfile to the outputfile  
		 	    	byte[] buffer = new byte[1024];  
		 	    	int length;  
		 	    	// Copies in 1024-byte chunks until read reports no more bytes.
		 	    	while ((length = myInput.read(buffer))>0){  
		 	    		myOutput.write(buffer, 0, length);  
		 	    	}  
		  
		 	    	//Close the streams  
		 	    	myOutput.flush();  
		 	    	myOutput.close();  
		 	    	myInput.close(); 				
				}
			}
			
			cur.moveToNext();
		}
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		cur.close();
		myDbHelper.close();
		
		if (isConnectedToNetwork() == true)
		{
			// A task retained from the previous instance is reattached rather than started again,
			// so a rotation does not begin a second download.
			Object retained = this.getLastNonConfigurationInstance();
			if (retained instanceof AsyncGetForecast) {
				this.mTaskGetForecast = (AsyncGetForecast) retained;
				this.mTaskGetForecast.setActivity(this);
			} else {
				this.mTaskGetForecast = new AsyncGetForecast(this);
				this.mTaskGetForecast.execute();
			}
		} else {
			showDialog(DIALOG_NETWORK_ERROR_ID);
		}
	 
	}
	
	private boolean isConnectedToNetwork()
	{
	    ConnectivityManager mgrConn = 
	       (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = mgrConn.getActiveNetworkInfo();

	    // Counts as online when the active network, 3G among them, is available and connected.
	    return (info != null && info.isAvailable() && info.isConnected());
	}
	
	@Override
    public Object onRetainNonConfigurationInstance() {
        // Detaching keeps the task from calling into the instance being destroyed. The returned
        // task reaches the next instance through getLastNonConfigurationInstance.
        if (mTaskGetForecast != null) {
            this.mTaskGetForecast.setActivity(null);
        }
        return mTaskGetForecast;
    }

	/**
	 * Returns true for every event, so all touches are consumed.
	 */
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			_active = false;
		}
		return true;

	}

	// Interface to be given to task.
    private void onTaskCompleted() {
    	// Ends the splash and opens the main activity through an intent built from the action
    	// string.
    	finish();
		Intent openMainActivity = new Intent("hk.calvonor.waterman.mobile.MobileWaterman");
		startActivity(openMainActivity);
	}
    
 // This task will run asynchronously in a worker thread.
    private class AsyncGetForecast extends AsyncTask<Context, Void, Void> {
    	
        /**
         * -1 means no step failed. Every failure sets DIALOG_NETWORK_ERROR_ID.
         */
        private int errorcode = -1;
        /**
         * Set after the database writes, so that setActivity can deliver the finish to an activity
         * attached later.
         */
        private boolean completed;
        private ArrayList<Forecast> forecastitems = new ArrayList<Forecast>();
        private HashMap<String, Beach> beachitems = new HashMap<String, Beach>();
        /**
         * Keyed by beach code, so a later alert for the same beach replaces an earlier one.
         */
        private HashMap<String, Alert> alertitems = new HashMap<String, Alert>();
        /**
         * Maps beach code to the server's image date, kept only for photos that were stored.
         */
        private HashMap<String, String> imageitems = new HashMap<String, String>();
        private SplashScreen activity;

        private AsyncGetForecast(SplashScreen activity) {
          this.activity = activity;
          // Inside the inner class this assigns the outer activity's myDbHelper, replacing the
          // helper that onCreate used and closed. onPostExecute opens the database again and
          // closes it when it is done.
          myDbHelper = new BeachDbOpenHelper(activity); 
  		  try {  
  			myDbHelper.createDataBase();		 
  			} catch (IOException e1) {
  			e1.printStackTrace();
  			}
        }
        
        @Override
        protected Void doInBackground(Context... params) {
        	
        	InputStream Msg = null;
        	NetworkUtility nu = new NetworkUtility(activity);
        	String beachcodes = "";
        	
        	//1. Get forecast and update times from the server.
        	try {
        		// A thrown exception or a null stream ends the task at once, with nothing parsed.
        		Msg = nu.GetServiceDataStream("GetForecastAndUpdateTimes",  null);
        		} catch (Exception e) {
        			errorcode = DIALOG_NETWORK_ERROR_ID;
        			e.printStackTrace();
        		}
        	if (null == Msg)
    		{
      			errorcode = DIALOG_NETWORK_ERROR_ID;
      			return null;
    		}
        	
        	//2. Parse Forecast & Update time data.
        	try {
				 
				 boolean hasalert = false;
				 DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				 InputSource istr = new InputSource(Msg);
				 Document doc = db.parse(istr);
				 NodeList list = doc.getElementsByTagName("a:Forecast");
				 // An empty list sets the error, but the loop then runs zero times and the later
				 // requests still go out.
				 if (null == list || list.getLength() == 0)
				 {
					 errorcode = DIALOG_NETWORK_ERROR_ID;
				 }
	          
				 for (int i = 0; i < list.getLength(); i++) {
					 Forecast forecast = new Forecast();
	
					 NodeList Curlist = list.item(i).getChildNodes();
					 for (int j = 0; j < Curlist.getLength(); j++) {
						 Node Curnode = Curlist.item(j);
						 String name = Curnode.getNodeName();
						 // getTextContent joins the element's text, "" when it is empty; white space between
						 // the elements comes as text nodes, whose name matches none below.
						 String nodevalue = Curnode.getTextContent();
						 if (name.equals("a:BeachCode")) {
							 forecast.setBeachCode(nodevalue);
						 } else if (name.equals("a:BeachForecastLevel")) {
							 // A non-numeric level makes parseInt throw. The outer catch then
							 // stops all remaining parsing, with the error set.
							 forecast.setBeachForecastLevel(Integer.parseInt(nodevalue));
						 } else if (name.equals("a:BeachForecastDate")) {
							 // The T between the date and time parts becomes a space, e.g.
							 // "2000-01-02T03:04:05" becomes "2000-01-02 03:04:05".
							 nodevalue = nodevalue.replace("T", " ");
							 forecast.setBeachForecastDate(nodevalue);
						 } else if (name.equals("a:DataDate")) {
							 nodevalue = nodevalue.replace("T", " ");
							 forecast.setDataDate(nodevalue);
						 }
						 else if (name.equals("a:ImageDate")) {
							 nodevalue = nodevalue.replace("T", " ");
							 forecast.setImageDate(nodevalue);
						 } else if (name.equals("a:AlertType")) {
							 int val = Integer.parseInt(nodevalue);
							 // One forecast with an AlertType above 0 is enough to fetch alerts in
							 // step 7.
							 if (val > 0)
							 {
								 hasalert = true;
							 }
							 forecast.setAlertType(val);
						 }
					 }
					 String beachcode  =  forecast.getBeachCode();
					 
					 //4. Check if any update on the beach data / icon and generate the requests to the server
					 String[] strArray = new String[1];
					 // String concatenation turns a missing code into the text "null" rather than
					 // a null argument.
					 strArray[0] = "" + beachcode;
					 Cursor tmpcur =  myDbHelper.selectRecordsFromDB("beach", new String[] {"datadate" , "imgdate"}, "code=?", strArray , null, null, null);
						
					 // With no row for this code, getString throws. The inner catch sets the
					 // error, but the forecast is still added to the list.
					 tmpcur.moveToFirst();
					 SimpleDateFormat df = new SimpleDateFormat(GlobalUtility.DateFormatString); 
					 
						 try {
							if (forecast.NeedUpdateBeachData(df.parse(tmpcur.getString(0))))
							{
								// Codes build up with a trailing comma, e.g. "A," then "A,B,".
								beachcodes += (beachcode +",");
							}
							if (forecast.NeedUpdateBeachImage(df.parse(tmpcur.getString(1))))
							{
								// The server's image date is kept so that onPostExecute can write
								// it to imgdate.
								imageitems.put(beachcode, forecast.getImageDate()); 
							}
						 } catch (Exception e) {
							 errorcode = DIALOG_NETWORK_ERROR_ID;
						 }
						 tmpcur.close();
	
						 forecastitems.add(forecast);
					 }
					 
				 //5. Get beach data changes from the server
				 Msg = null;
				 // GetBeachesByCodes is requested even when no beach needs new data and beachcodes
				 // is empty.
				 Pair<String, String> p = new Pair<String, String>("codes", beachcodes);
				 List<Pair> ps = new ArrayList<Pair>();
				 ps.add(p);
				 try {
					 Msg = nu.GetServiceDataStream("GetBeachesByCodes",  ps);
					 } catch (Exception e) {
						 errorcode = DIALOG_NETWORK_ERROR_ID;
						 e.printStackTrace();
					 }
				 beachitems = nu.StreamToBeachList(Msg);
	
				 //6. Get the necessary beach photos and using the query code at webserver to do the transferring of the binary stream
				 Msg = null;
				 if (imageitems.size() > 0)
				 {
					 
					 // The keys are copied to an array first because the loop removes entries from
					 // imageitems. Removing them while iterating the key set itself would throw
					 // ConcurrentModificationException.
					 Object[] keys = imageitems.keySet().toArray();
					 for (int i = 0; i < keys.length; i++)
					 {
						 String code = (String)keys[i];
	
						 Msg = null;
						 try {
						 List<Pair> imgps = new ArrayList<Pair>();
						 imgps.add(new Pair("code", code));
						 Msg = nu.GetServiceDataStream("GetImageByCode",  imgps);
						 } catch (Exception e) {
							 errorcode = DIALOG_NETWORK_ERROR_ID;
							 e.printStackTrace();
						 }
						 
	
						 BufferedReader in = new BufferedReader(
									new InputStreamReader(Msg));
						 String tmp;
						 StringBuffer Buffer = new StringBuffer();
						 try {
							    // Lines are joined without separators, so the Base64 text comes
							    // out unbroken.
							    while ((tmp = in.readLine()) != null)
							    	Buffer.append(tmp);
							    in.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						 
						 String Xml = Buffer.toString();
						 
						 //Find <GetImageByCodeResult> manually and extract the base64 image part
						 int startIdx = Xml.indexOf("<GetImageByCodeResult>");
						 int endIdx = Xml.indexOf("</GetImageByCodeResult>");
						 String Img = "";
						 try
						 {
							 // 22 is the length of "<GetImageByCodeResult>", so the substring
							 // starts just after the opening tag. If either tag is missing,
							 // substring throws, the exception is ignored, and Img stays as
							 // initialised.
							 Img = Xml.substring(startIdx + 22, endIdx);
						 } catch (Exception e){}
						 
						 byte[] aimg = Base64.decode(Img, Base64.DEFAULT);
						
						 // Named by the beach code in upper case, as beachdetail reads it.
						 String FILENAME = code.toUpperCase();  
						 // A photo that could not be stored keeps its old imgdate, so it is asked for again.
						 if (!GlobalUtility.StoreByteImage(aimg, 100, 1, GlobalUtility.BEACH_PHOTO_PATH, FILENAME))
							 imageitems.remove(code);
					 }
					 
				 }
	
				 //7. Only if there is any alert request in forecast time, then need to fire request of get beach warnings manually.
				 if (hasalert == true)
				 {
					//Get the beach warnings from the server.
					 Msg = null;
					try {
						Msg = nu.GetServiceDataStream("GetAlerts",  null);
						} catch (Exception e) {
							errorcode = DIALOG_NETWORK_ERROR_ID;
							e.printStackTrace();
						}
						 
					//Parse the warnings for the later database updates.
	
					 DocumentBuilder db2 = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					 // If GetAlerts failed, Msg is null here and parsing throws into the outer
					 // catch.
					 InputSource istr2 = new InputSource(Msg);
				 
					 doc = db2.parse(istr2);
					 list = doc.getElementsByTagName("a:Alert");
	
					 if (null == list)
					 {
						 errorcode = DIALOG_NETWORK_ERROR_ID;
					 }
					 
					 for (int i = 0; i < list.getLength(); i++) {
						 Alert alert = new Alert();
						 
						 NodeList Curlist = list.item(i).getChildNodes();
						 for (int j = 0; j < Curlist.getLength(); j++) {
							 Node Curnode = Curlist.item(j);
							 String name = Curnode.getNodeName();
							 
							 NodeList childrens = Curnode.getChildNodes();
							 
							 String valuestr = "";
							 // The text is joined from every child node, so a value split over
							 // several text nodes is read whole.
							 for (int z = 0; z < childrens.getLength(); z++)
							 {
								 Node nn = childrens.item(z);
								 if (nn != null)
								 {
									 valuestr += nn.getNodeValue();
								 }
							 }
							 if (name.equals("a:BeachCode")) {
								 alert.setBeachCode(valuestr);
							 } else if (name.equals("a:AlertMessageEng")) {
								 alert.setAlertDescEng(valuestr);
							 } else if (name.equals("a:AlertMessageCht")) {
								 alert.setAlertDescCht(valuestr);
							 } else if (name.equals("a:AlertMessageChs")) {
								 alert.setAlertDescChs(valuestr);
							 } else if (name.equals("a:AlertType")) {
							 	 // A blank or non-numeric alert type makes valueOf throw, which
							 	 // ends the background work through the outer catch.
							 	 alert.setAlertType(Integer.valueOf(valuestr));
							 }
						 }
						 alertitems.put(alert.getBeachCode(), alert);
					 }
				 }
			   } catch (Exception e) {
				   // Any failure in steps 2 to 7 lands here. Because errorcode is no longer -1,
				   // nothing collected so far is written.
				   errorcode = DIALOG_NETWORK_ERROR_ID;
				   e.printStackTrace();
			   }   
			 return null;
        	}

        protected void onPostExecute(Void unused) {
            // At this point, we could directly try to notify the Activity that the task has
            // finished. However, it could be in a different state (e.g. an orientation change
            // has just occurred and the activity being destroyed). So, let's set a flag that the
            // the task has completed successfully and only notify the Activity
            // if it still exists.
        	if (errorcode == -1)
        	{
        		// Runs on the UI thread after doInBackground, so the database writes happen there.
        		myDbHelper.openDataBase();
        		
        		int size = forecastitems.size();
        		boolean dateupd = false;
        		try {
        		for (int i = 0; i < size; i++)
        		{
        			Forecast f = forecastitems.get(i);
        			String beachcode = f.getBeachCode();
        			
        			String[] strArray = new String[1];
        			strArray[0] = "" + beachcode;
        			ContentValues args = new ContentValues();
        			
        			args.put("date", f.getBeachForecastDate());
        			args.put("level", f.getBeachForecastLevel());
        			
        			// Beach details and datadate change only for beaches the server returned, so
        			// the other rows keep their stored datadate.
        			if (beachitems.containsKey(beachcode))
        			{
        				Beach b = beachitems.get(beachcode);
        				
                		args.put("x", b.getBeachX());
        				args.put("y", b.getBeachY());
        				args.put("datadate", f.getDataDate());
        				args.put("desc_eng", b.getBeachDescEng());
        				args.put("desc_cht", b.getBeachDescCht());
        				args.put("desc_chs", b.getBeachDescChs());
        				args.put("traffdesc_eng", b.getBeachTraffDescEng());
        				args.put("traffdesc_cht", b.getBeachTraffDescCht());
        				args.put("traffdesc_chs", b.getBeachTraffDescChs());
        			}
        			if (alertitems.containsKey(beachcode))
        			{
        				Alert a = alertitems.get(beachcode);
        				
        				args.put("alerttype", a.getAlertType());
        				args.put("alertdesc_eng", a.getAlertDescEng());
        				args.put("alertdesc_chs", a.getAlertDescChs());
        				args.put("alertdesc_cht", a.getAlertDescCht());
        			}
        			else
        			{
        				
        				// A beach with no alert this time gets alerttype "-1" and empty texts,
        				// which clears any alert stored before.
        				args.put("alerttype", "-1");
        				args.put("alertdesc_eng", "");
        				args.put("alertdesc_chs", "");
        				args.put("alertdesc_cht", "");
        			}
        			// imgdate moves forward only for photos that were stored. Beaches whose photo
        			// failed keep the old date.
        			if (imageitems.containsKey(beachcode))
        			{
        				args.put("imgdate", imageitems.get(beachcode));
        			}
        			// A count above 0 means a row with this code was updated.
        			int updDatabaseFlag = myDbHelper.updateRecordsInDB("beach", args, "code=?", strArray); 
        			
        			// The last update date is saved at most once per run: on the first updated row
        			// whose forecast date is not "0001-01-01". It is formatted with the device's
        			// default date format.
        			if ((dateupd == false) && (updDatabaseFlag > 0)) {
                        
                        //Record the last update date
                        if (!f.getBeachForecastDate().equals("0001-01-01")) {
                            
                            SharedPreferences settings = getSharedPreferences(GlobalUtility.PREFERENCE_NAME, MODE_PRIVATE); 
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString(GlobalUtility.PREFERENCE_LAST_UPDATE_DATE, DateFormat.getDateInstance().format(new Date()));
                            // Commit the edits!
                            editor.commit();
                            dateupd = true;
                        }
                    }

                    
        		}
        		// The flag is set before notifying. If the activity is detached at this moment,
        		// notify does nothing and setActivity delivers the finish on reattach.
        		completed = true;
                notifyActivityTaskCompleted();
		  		} catch (SQLException sqle){
		  		}   
        	} else {
        		activity.showDialog(errorcode);
        	}
        	// The helper is closed on both branches, after the writes or after the error dialog.
        	myDbHelper.close();
        }

        private void setActivity(SplashScreen activity) {
            // A task that already finished while detached notifies the newly attached activity at
            // once.
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
            if (null != activity) {
                activity.onTaskCompleted();
            }
        }
    }
    
	@Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog.Builder builder = null;
        ProgressDialog loadingDialog = null;
        Dialog dialog = null;
        switch (id)
        {
        case DIALOG_NO_FORECAST_FOR_TODAY_ID:
            builder = new AlertDialog.Builder(this).setPositiveButton(this.getString(R.string.close),null)
            .setMessage(R.string.no_forecast)
            .setTitle(R.string.no_forecast_title);
            dialog = builder.create();        
            break;
        case DIALOG_NETWORK_ERROR_ID:
        	builder = new AlertDialog.Builder(this).setPositiveButton(this.getString(R.string.close), 
        			new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog_, int which) {
		    		finish();
	    			Intent i = new Intent(getApplicationContext(),  MobileWaterman.class);
	    			i.putExtra("ONLINE_STATUS", "OFF");
		    		startActivity(i);
		    	}
		    	})
            .setMessage(R.string.neterror)
            .setTitle(R.string.neterror_title);
            
            dialog = builder.create();
            break;
        case LOADING_DIALOG:
        	loadingDialog = new ProgressDialog(this);
        	loadingDialog.setMessage(this.getString(R.string.connecting));
        	loadingDialog.setIndeterminate(true);
        	// The loading dialog can be dismissed with the back key.
        	loadingDialog.setCancelable(true);
        	dialog = loadingDialog;
        	break;
        default:
        	// An unknown id yields no dialog.
        	dialog = null;
        }
        
        
        return dialog;
    }
	
	

}
