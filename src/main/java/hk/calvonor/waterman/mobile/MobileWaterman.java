/*
 * Shows the user's favorite beaches from a local SQLite table and refreshes that table from a web
 * service. onCreate picks the locale's name column, builds the list through refreshBeachList and,
 * when the network is up, starts AsyncGetForecast or reattaches one retained across a
 * configuration change. The task fetches forecasts and update times, then details and photos only
 * for beaches whose stored dates need refreshing, then alerts, and writes them into the beach
 * table in onPostExecute before asking the activity to rebuild the list. The static cursor
 * favorBeach holds the listed rows and is positioned by the click handler before the detail screen
 * starts.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Main activity for showing favorite beaches listing
 */
public class MobileWaterman extends Activity {
	/**
	 * Shared by the activity and its inner task; the task's constructor replaces it with a new
	 * helper, which is why refreshBeachList reopens the database each time.
	 */
	private BeachDbOpenHelper myDbHelper = null;
	private ListView mListView = null;
	/**
	 * Ids for managed dialogs, passed to showDialog and matched in onCreateDialog; the task stores
	 * one of them in errorcode when a step fails.
	 */
	private static final int DIALOG_INTRO_ID = 0;
	private static final int DIALOG_ADD_ID = 1;
	private static final int DIALOG_NO_FORECAST_FOR_TODAY_ID = 2;
	private static final int DIALOG_NETWORK_ERROR_ID = 3;
	private static final int LOADING_DIALOG = 4;
	private static final int DIALOG_NETWORK_DATA_ERROR_ID = 5;
	private static final int DIALOG_DATA_UPDATE_ERROR_ID = 6;
	/**
	 * Menu item ids, matched in onOptionsItemSelected.
	 */
	private static final int MENU_INTRO = Menu.FIRST;
	private static final int MENU_ADD_FAVORITE = Menu.FIRST + 1;
	private static final int MENU_RELOAD_ID = Menu.FIRST + 2;
	/**
	 * Backs the favorites picker; it is requeried after each toggle so the check marks follow the
	 * favor column.
	 */
	private Cursor pickcursor;
	/**
	 * The running fetch; it is handed to the next instance through
	 * onRetainNonConfigurationInstance so a rotation does not start a second download.
	 */
	private AsyncGetForecast mTaskGetForecast;
	/**
	 * Set by onPrepareDialog once this instance has shown the loading dialog. dismissDialog throws
	 * IllegalArgumentException for a dialog that was never shown, so every dismiss is guarded by
	 * this flag.
	 */
	private boolean mShownDialog;
	/**
	 * Two-letter region of the default locale, read again in refreshBeachList to pick the alert
	 * description column.
	 */
	private String country = null;

	/**
	 * Public accessors for two dialog ids that are otherwise private.
	 */
	public static int getDialogNoForecastForTodayId() {
		return DIALOG_NO_FORECAST_FOR_TODAY_ID;
	}

	public static int getDialogNetworkErrorId() {
		return DIALOG_NETWORK_ERROR_ID;
	}

	/**
	 * Static, so it outlives any one activity instance; refreshBeachList closes the previous
	 * cursor before replacing it.
	 */
	public static Cursor favorBeach;
	public ProgressDialog progress;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		setTitle(R.string.title);

		// Get current language and region settings
		Locale dl = Locale.getDefault();
		// Any region other than TW or CN keeps the plain name column, e.g. a zh_TW locale selects
		// name_cht and en_US selects name.
		country = dl.getCountry();

		// namefieldname is static, so this choice also sets the label column for the picker and
		// the list adapter.
		namefieldname = "name";
		if (country.equals("TW"))
			namefieldname = "name_cht";
		if (country.equals("CN"))
			namefieldname = "name_chs";

		mListView = (ListView) this.findViewById(R.id.lsFavouriteBeaches);

		// Initialize the SQLite database
		if (myDbHelper == null)
			myDbHelper = new BeachDbOpenHelper(this);
		// A failed createDataBase is only printed; the activity carries on with whatever database
		// the helper can open.
		try {
			myDbHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Construct the default list view
		refreshBeachList();

		// Default onlineStatus is "ON"
		String onLineStatus = "ON";

		// If the extras lack ONLINE_STATUS, getString returns null, "ON".equals(null) is false and
		// the offline dialog below is not shown.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			onLineStatus = bundle.getString("ONLINE_STATUS");
		}

		// Execute the Async task to fetch web service data
		if (GlobalUtility.isConnectedToNetwork(this)) {
			// Holds what onRetainNonConfigurationInstance returned before a rotation; reattaching
			// lets setActivity deliver a result that finished while no activity was attached.
			final Object retained = getLastNonConfigurationInstance();
			if (retained instanceof AsyncGetForecast) {
				mTaskGetForecast = (AsyncGetForecast) retained;
				mTaskGetForecast.setActivity(this);
			} else {
				mTaskGetForecast = new AsyncGetForecast(this);
				// The empty Context array is never read by doInBackground.
				mTaskGetForecast.execute(new Context[] {});
			}

		} else {
			if ("ON".equals(onLineStatus)) {
				showDialog(DIALOG_NETWORK_ERROR_ID);
			}
		}
	}

	/**
	 * Detaches the task before handing it over so its callbacks are not sent to the instance being
	 * torn down; the next instance reattaches it in onCreate.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		if (mTaskGetForecast != null) {
			mTaskGetForecast.setActivity(null);
		}
		return mTaskGetForecast;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called on the UI thread after the task has written the table, so the rebuilt list shows the
	 * new forecasts.
	 */
	private void onTaskCompleted() {
		refreshBeachList();
		if (mShownDialog) {
			dismissDialog(LOADING_DIALOG);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// onPrepareDialog runs each time a managed dialog is shown, so this marks the loading
		// dialog as shown by this instance.
		if (id == LOADING_DIALOG) {
			mShownDialog = true;
		}
	}

	/**
	 * Column used for the beach name label; set in onCreate from the locale.
	 */
	public static String namefieldname = "name";

	/**
	 * Rebuilds the list each time: it replaces favorBeach, binds it through ShowViewBinder into
	 * beachlistitem rows, shows the last update date and resets the click handler. Called from
	 * onCreate, after the task completes and when the picker closes.
	 */
	public void refreshBeachList() {
		if (myDbHelper == null)
			myDbHelper = new BeachDbOpenHelper(this);

		myDbHelper.openDataBase();

		// Select the favorite beaches for the listing
		String sortfield = getString(R.string.sortbynamefield);
		// alerttype is selected a second time as showalert so the same value can drive both the
		// alert icon and the visibility of the alert row. The sort column comes from a string
		// resource, so it can differ by locale. The cursor of the last refresh is closed first.
		if (favorBeach != null)
			favorBeach.close();
		// Only rows whose favor is 1 are listed; the picker writes "1" or "0" into that column.
		favorBeach = myDbHelper
				.selectRecordsFromDB(
						"select *, alerttype as showalert from beach " +
						" where favor=1 " + " and name is not null " + " order by "
								+ sortfield, null);

		// Set the last update date
		TextView txtstartlistupdatedate = (TextView) findViewById(R.id.startlistupdatedate);
		txtstartlistupdatedate.setText(getString(R.string.update_date));
		SharedPreferences settings = getSharedPreferences(GlobalUtility.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// Before the first successful update the stored date is missing, so the label is left
		// blank.
		String lastUpdDateString = settings
				.getString(GlobalUtility.PREFERENCE_LAST_UPDATE_DATE, "");
		TextView txtlistupdatedate = (TextView) findViewById(R.id.listupdatedate);
		txtlistupdatedate.setText(lastUpdDateString);

		// Get current language and region settings
		Locale dl = Locale.getDefault();
		country = dl.getCountry();

		// Picks the alert description column the same way the name column is picked, falling back
		// to English.
		String alertdesccolumnstr = "alertdesc_eng";
		if (country.equals("TW"))
			alertdesccolumnstr = "alertdesc_cht";
		if (country.equals("CN"))
			alertdesccolumnstr = "alertdesc_chs";

		// The simple adapter(bridge) for cursor/resultset and listview display
		String[] from = new String[] { namefieldname, "level",
				"alerttype", alertdesccolumnstr, "showalert" };
		try {
			// The from and to arrays pair by position: the name column goes to beachcode, level to
			// forecast, alerttype to alerticon, the description to alertdesc and showalert to
			// listitemalert.
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.beachlistitem, favorBeach, from, new int[] {
							R.id.beachcode, R.id.forecast, R.id.alerticon,
							R.id.alertdesc,
							R.id.listitemalert });

			adapter.setViewBinder(new ShowViewBinder());

			// Set the adapter for listview
			mListView.setAdapter(adapter);
		} catch (Exception e) {
			// Any failure while building the adapter is rethrown as an Error carrying only the
			// message, which stops the activity.
			throw new Error(e.getMessage());
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Go to the beach detail activity for details
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions the shared cursor on the tapped row and also passes the position as an
				// extra, so the detail screen can reach the same row either way.
				favorBeach.moveToPosition(position);
				Intent i = new Intent(MobileWaterman.this
						.getApplicationContext(), beachdetail.class);
				i.putExtra("position", position);
				try {
					MobileWaterman.this.startActivity(i);
				} catch (Exception e) {
					throw new Error(e);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Three items in order: intro, add favorite, reload.
		menu.add(0, MENU_INTRO, 0, R.string.intro).setIcon(
				R.drawable.ic_menu_info_details);
		menu
				.add(0, MENU_ADD_FAVORITE, 0, R.string.add_to_favorite)
				.setIcon(R.drawable.ic_menu_add);
		menu.add(0, MENU_RELOAD_ID, 0, R.string.reload).setIcon(
				R.drawable.ic_menu_rotate);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_INTRO:
			this.showDialog(DIALOG_INTRO_ID);
			return true;
		case MENU_ADD_FAVORITE:
			this.showDialog(DIALOG_ADD_ID);
			return true;
		case MENU_RELOAD_ID:
			// Reload and refresh the home screen
			mTaskGetForecast = new AsyncGetForecast(this);
			// A new task is created for each reload because an AsyncTask instance can be executed
			// only once.
			mTaskGetForecast.execute(new Context[] {});
			return true;
		}

		return false;
	}

	/**
	 * Create different dialogues according to the needs of the situation
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// With managed dialogs this runs once per id and the built dialog is reused, so the picker
		// cursor below is queried only the first time the picker opens.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_INTRO_ID:
			LayoutInflater factory = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = factory.inflate(R.layout.intro,
					(ViewGroup) findViewById(R.id.beachindexlevelintro_layout_root));
			WebView mWebView = (WebView) layout.findViewById(R.id.webInnerIntro);
			if (mWebView != null) {
				mWebView.setVerticalScrollBarEnabled(false);
				final WebSettings webSettings = mWebView.getSettings();
				webSettings.setSavePassword(false);
				webSettings.setSaveFormData(false);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setSupportZoom(false);
				webSettings.setDefaultTextEncodingName("utf-8");
				// Sends http links out to another app instead of loading them in this small view.
				mWebView.setWebViewClient(new MyWebViewClient());
				String filepath = getString(R.string.disclaimer);
				mWebView.setBackgroundColor(Color.TRANSPARENT);
				// The asset file name comes from a string resource, so each locale can load its
				// own page.
				mWebView.loadUrl("file:///android_asset/" + filepath + "?c=0");
			}

			// Set the content of the help dialogue
			AlertDialog.Builder areaIntroBuilder = new AlertDialog.Builder(this)
					.setPositiveButton(getString(R.string.close),
							new DialogInterface.OnClickListener() {
								// No action; the button only closes the dialog.
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
			areaIntroBuilder.setView(layout);
			dialog = areaIntroBuilder.create();

			break;
		case DIALOG_ADD_ID:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setPositiveButton(getString(R.string.close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Rebuilds the list on close so beaches just checked or
									// unchecked appear or disappear.
									refreshBeachList();
								}
							});
			builder.setTitle(getString(R.string.select_beach));

			// Select beaches with a forecast level from database for the picker
			pickcursor = myDbHelper.selectRecordsFromDB(
					"select * from beach where level>0 order by name asc",
					null);

			// Each row is checked when its favor column is non-zero and labelled with the locale's
			// name column.
			builder.setMultiChoiceItems(pickcursor, "favor",
					namefieldname,
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							// Move to the clicked beach
							pickcursor.moveToPosition(which);
							// Written as the string "1" or "0", which the favor=1 filter in
							// refreshBeachList matches.
							String favor = "";
							if (isChecked)
								favor = "1";
							else
								favor = "0";

							// Construct the rows to be updated
							ContentValues args = new ContentValues();
							args.put("favor", favor);
							// Get beach code for the current record
							String beachcode = pickcursor.getString(pickcursor
									.getColumnIndex("code"));
							String[] strArray = { "" + beachcode };

							// Update the favor field in database
							myDbHelper.updateRecordsInDB("beach",
									args, "code=?", strArray);
							// Requery so the dialog reads the updated favor values back from the
							// table.
							pickcursor.requery();
						}
					});

			dialog = builder.create();
			break;
		case DIALOG_NO_FORECAST_FOR_TODAY_ID:
			dialog = new AlertDialog.Builder(this).setPositiveButton(
					getString(R.string.close), null).setMessage(
					R.string.no_forecast).setTitle(R.string.no_forecast_title)
					.create();
			break;
		case DIALOG_NETWORK_ERROR_ID:
			dialog = new AlertDialog.Builder(this).setPositiveButton(
					getString(R.string.close), null).setMessage(
					R.string.neterror).setTitle(R.string.neterror_title)
					.create();
			break;
		case DIALOG_NETWORK_DATA_ERROR_ID:
			dialog = new AlertDialog.Builder(this).setPositiveButton(
					getString(R.string.close), null).setMessage(
					"Retrieving Data Error!").setTitle("Data Error!").create();
			break;
		case DIALOG_DATA_UPDATE_ERROR_ID:
			dialog = new AlertDialog.Builder(this).setPositiveButton(
					getString(R.string.close), null).setMessage(
					"Updating Data Error!").setTitle("Data Error!").create();
			break;
		case LOADING_DIALOG:
			// Cancelable, so the user can back out of the dialog while the task keeps running.
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.connecting));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			dialog = loadingDialog;
			break;
		}
		return dialog;
	}

	/**
	 * Fetches remote data in doInBackground and writes it on the UI thread in onPostExecute. As an
	 * inner class it uses the myDbHelper field of the activity that created it, even after
	 * setActivity attaches another instance. Every failing step sets errorcode to the network
	 * error id.
	 */
	private class AsyncGetForecast extends AsyncTask<Context, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch, so the loading dialog appears at once.
			activity.showDialog(LOADING_DIALOG);
		}

		/**
		 * The code, datadate and imgdate columns are read into a table keyed by code; each value
		 * is split on commas below, the first part used as the data date and the second as the
		 * image date.
		 */
		@Override
		protected Void doInBackground(Context... params) {

			// Read Beach Data and Alert Data
			Hashtable<String, String> compareHashtable = myDbHelper
					.selectBeachesFromDBHashtable("beach", new String[] {
							"code", "datadate", "imgdate" }, "", null, null,
							null, null);
			InputStream Msg = null;
			NetworkUtility nu = new NetworkUtility(activity);
			// Grows as a comma list with a trailing comma, e.g. codes A and B give "A,B,".
			String beachcodes = "";

			try {
				Msg = nu.GetServiceDataStream("GetForecastAndUpdateTimes",
						null);
			} catch (Exception e) {
				errorcode = DIALOG_NETWORK_ERROR_ID;
				dismissDialog(LOADING_DIALOG);
			}

			// Has data returned
			if (Msg == null) {
				// No stream means no forecasts, so the rest of the fetch is skipped.
				errorcode = DIALOG_NETWORK_ERROR_ID;
				dismissDialog(LOADING_DIALOG);
			} else {
				try {
					try {
						// Parses the forecast stream with ForecastXMLHandler into a list of
						// Forecast items, one per beach.
						SAXParserFactory spf = SAXParserFactory.newInstance();
						spf.setNamespaceAware(true);
						SAXParser sp;
						sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						ForecastXMLHandler dataHandler = new ForecastXMLHandler();
						xr.setContentHandler(dataHandler);
						xr.parse(new InputSource(Msg));
						forecastitems = dataHandler.getData();
					} catch (ParserConfigurationException pce) {
						Log.e("SAX XML", "sax parse error", pce);
						errorcode = DIALOG_NETWORK_ERROR_ID;
						dismissDialog(LOADING_DIALOG);
					} catch (SAXException se) {
						Log.e("SAX XML", "sax error", se);
						errorcode = DIALOG_NETWORK_ERROR_ID;
						dismissDialog(LOADING_DIALOG);
					} catch (IOException ioe) {
						Log.e("SAX XML", "sax parse io error", ioe);
						errorcode = DIALOG_NETWORK_ERROR_ID;
						dismissDialog(LOADING_DIALOG);
					}

					// Stored dates are parsed with the same pattern used across the app, so the
					// comparisons below see dates rather than strings.
					SimpleDateFormat df = new SimpleDateFormat(
							GlobalUtility.DateFormatString);
					// Codes whose details need refreshing go into beachcodes; codes whose photo
					// needs refreshing map to the server image date, which later becomes imgdate.
					for (int i = 0; i < forecastitems.size(); i++) {
						String beachcode = forecastitems.get(i).getBeachCode();
						String[] dates = (compareHashtable.get(beachcode))
								.split(",");
						try {

							// Check if beach details need to be refreshed
							if (forecastitems.get(i).NeedUpdateBeachData(
									df.parse(dates[0])))
								beachcodes = beachcodes + beachcode + ",";

							// Check if beach photo needs to be refreshed
							if (forecastitems.get(i).NeedUpdateBeachImage(
									df.parse(dates[1])))
								imageitems.put(beachcode, forecastitems.get(i)
										.getImageDate());
						} catch (Exception e) {
							errorcode = DIALOG_NETWORK_ERROR_ID;
							dismissDialog(LOADING_DIALOG);
						}
					}

					Msg = null;

					// Call web services to pull complete beach data from server
					Pair<String, String> p = new Pair<String, String>("codes",
							beachcodes);
					List<Pair> ps = new ArrayList<Pair>();
					ps.add(p);

					try {
						Msg = nu.GetServiceDataStream(
								"GetBeachesByCodes", ps);
					} catch (Exception e) {
						errorcode = DIALOG_NETWORK_ERROR_ID;
						dismissDialog(LOADING_DIALOG);
					}
					// Yields beaches keyed by code; onPostExecute writes details only for codes
					// present here.
					beachitems = nu.StreamToBeachList(Msg);

					Msg = null;
					if (imageitems.size() > 0) {

						// Call web service to pull beach photo from server and
						// save it as an image file
						Object[] keys = imageitems.keySet().toArray();
						// keys is a snapshot of imageitems' key set, indexed by position.
						for (int i = 0; i < keys.length; i++) {
							String code = (String) keys[i];
							Msg = null;
							try {
								List<Pair> imgps = new ArrayList<Pair>();
								imgps.add(new Pair<String, String>("code", code));
								Msg = nu.GetServiceDataStream("GetImageByCode",
										imgps);
							} catch (Exception e) {
								errorcode = DIALOG_NETWORK_ERROR_ID;
								dismissDialog(LOADING_DIALOG);
							}

							BufferedReader in = new BufferedReader(
									new InputStreamReader(Msg));
							StringBuffer Buffer = new StringBuffer();
							String tmp = null;
							try {
								while ((tmp = in.readLine()) != null) {
									Buffer.append(tmp);
								}
								in.close();
							} catch (Exception e) {
								errorcode = DIALOG_NETWORK_ERROR_ID;
								dismissDialog(LOADING_DIALOG);
							}
							String Xml = Buffer.toString();
							// The photo is cut out as Base64 text from between the result tags
							// instead of being parsed as XML. The open tag is 22 characters long,
							// so with the tag at index 10 the payload starts at index 32. A
							// missing tag makes substring throw, and Img stays as initialised.
							int startIdx = Xml
									.indexOf("<GetImageByCodeResult>");
							int endIdx = Xml.indexOf("</GetImageByCodeResult>");
							String Img = "";
							try {
								Img = Xml.substring(startIdx
										+ "<GetImageByCodeResult>".length(),
										endIdx);
							} catch (Exception e) {
								errorcode = DIALOG_NETWORK_ERROR_ID;
								dismissDialog(LOADING_DIALOG);
							}
							byte[] aimg = Base64.decode(Img, Base64.DEFAULT);
							// The photo file is named by the beach code in upper case. A photo that
							// could not be stored keeps its old imgdate, so it is asked for again.
							String FILENAME = code.toUpperCase();
							if (!GlobalUtility.StoreByteImage(aimg, 100,
									1,
									GlobalUtility.BEACH_PHOTO_PATH, FILENAME))
								imageitems.remove(code);
						}
					}

					Msg = null;
					try {
						// Alerts are fetched for all beaches, not only those refreshed above.
						Msg = nu.GetServiceDataStream("GetAlerts", null);
					} catch (Exception e) {
						errorcode = DIALOG_NETWORK_ERROR_ID;
						dismissDialog(LOADING_DIALOG);
					}

					// Use XML parser to analyze the alert detail
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// The factory is not namespace aware by default, so tags are matched by their
					// literal prefixed names such as "a:Alert".
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource istr = new InputSource(Msg);
					Document doc = db.parse(istr);
					NodeList list = doc.getElementsByTagName("a:Alert");
					if (list != null) {

						for (int i = 0; i < list.getLength(); i++) {
							Alert alert = new Alert();
							NodeList Curlist = list.item(i).getChildNodes();
							for (int j = 0; j < Curlist.getLength(); j++) {
								Node Curnode = Curlist.item(j);
								String name = Curnode.getNodeName();
								NodeList childrens = Curnode.getChildNodes();
								String valuestr = "";
								// Joins the text children of each field, e.g. an a:AlertType
								// holding "2" becomes 2. Text that is not a number makes
								// Integer.valueOf throw, and the outer catch ends the fetch with
								// the network error code.
								for (int z = 0; z < childrens.getLength(); z++) {
									Node nn = childrens.item(z);
									if (nn != null)
										valuestr += nn.getNodeValue();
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
									alert.setAlertType(Integer.valueOf(valuestr));
								}
							}
							// Keyed by beach code, so a later alert for the same beach replaces an
							// earlier one.
							alertitems.put(alert.getBeachCode(), alert);
						}
					} else {
						// Failed to get alert detail
						errorcode = DIALOG_NETWORK_ERROR_ID;
						dismissDialog(LOADING_DIALOG);
					}

				} catch (Exception e) {
					// Any other failure, including one from the DOM parse, ends up here with the
					// same error code.
					errorcode = DIALOG_NETWORK_ERROR_ID;
					dismissDialog(LOADING_DIALOG);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			// errorcode stays -1 only if no step failed; otherwise the matching dialog is shown
			// and nothing is written.
			if (errorcode != -1) {
				showDialog(errorcode);
			} else {

				// Setup database to update the beach forecasts, detail and
				// alerts
				myDbHelper.openDataBase();
				// Forecast date and level are written for every forecast item, whether or not its
				// details were refetched.
				int i = 0, size = forecastitems.size();
				boolean dateupd = false;
				try {
					for (i = 0; i < size; i++) {
						Forecast f = forecastitems.get(i);
						String beachcode = f.getBeachCode();
						String[] strArray = { "" + beachcode };
						ContentValues args = new ContentValues();
						args.put("date", f.getBeachForecastDate());
						args.put("level", f.getBeachForecastLevel());
						// Detail columns and datadate are set only for beaches fetched again, so
						// the rest keep their stored values. datadate comes from the forecast, not
						// from the beach record.
						if (beachitems.containsKey(beachcode)) {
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
						// A beach with no alert in this run is reset to alerttype -1 with empty
						// descriptions, which clears an old alert and hides its row in the list.
						if (alertitems.containsKey(beachcode)) {
							Alert a = alertitems.get(beachcode);
							args.put("alerttype", a.getAlertType());
							args.put("alertdesc_eng", a.getAlertDescEng());
							args.put("alertdesc_chs", a.getAlertDescChs());
							args.put("alertdesc_cht", a.getAlertDescCht());
						} else {
							args.put("alerttype", "-1");
							args.put("alertdesc_eng", "");
							args.put("alertdesc_chs", "");
							args.put("alertdesc_cht", "");
						}

						// imgdate moves forward only for photos that were stored, so a failed
						// photo is requested again next time.
						if (imageitems.containsKey(beachcode))
							args.put("imgdate", imageitems.get(beachcode));
						// Number of rows changed; 0 when the code has no row in the local table.
						int updDatabaseFlag = myDbHelper.updateRecordsInDB(
								"beach", args, "code=?", strArray);

						// Save the current date to preference once the first
						// record of this run has been updated
						if (!dateupd) {
							// The update date is saved at most once per run, at the first row that
							// changed and whose forecast date is not the literal "0001-01-01".
							if (updDatabaseFlag > 0) {
								if (!f.getBeachForecastDate().equals("0001-01-01")) {
									// Save the current date to prefence
									SharedPreferences settings = getSharedPreferences(
											GlobalUtility.PREFERENCE_NAME, MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();
									editor
											.putString(
													GlobalUtility.PREFERENCE_LAST_UPDATE_DATE,
													DateFormat
															.getDateInstance()
															.format(
																	new Date()));

									// Commit to save records
									editor.commit();
									dateupd = true;
								}
							}
						}
					}

					// completed is set first so that, if no activity is attached yet, setActivity
					// can deliver the result later.
					completed = true;
					notifyActivityTaskCompleted();
				} catch (SQLException e) {
					// A database failure is reported with the network error dialog.
					dismissDialog(LOADING_DIALOG);
					showDialog(DIALOG_NETWORK_ERROR_ID);
				}
			}
		}

		/**
		 * Creates a fresh helper and makes sure the database exists before any background read.
		 */
		private AsyncGetForecast(final MobileWaterman activity) {
			this.activity = activity;

			// Initialized SQLite database
			myDbHelper = new BeachDbOpenHelper(activity);
			try {
				myDbHelper.createDataBase();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		/**
		 * Reattaches after a configuration change; if the task already finished while detached,
		 * the list is refreshed at once.
		 */
		private void setActivity(final MobileWaterman activity) {
			this.activity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}

		/**
		 * A detached task with a null activity skips the callback; setActivity makes up for it.
		 */
		private void notifyActivityTaskCompleted() {
			if (null != activity) {
				activity.onTaskCompleted();
			}
		}

		/**
		 * The task's dialog calls go to the activity it is attached to now, which after a
		 * configuration change is not the one that created it. Like onTaskCompleted, the loading
		 * dialog is dismissed only if that activity has shown it.
		 */
		private void showDialog(int id) {
			activity.showDialog(id);
		}

		/**
		 * Skips the dismiss when no activity is attached or that activity never showed the loading
		 * dialog.
		 */
		private void dismissDialog(int id) {
			if (null != activity && activity.mShownDialog) {
				activity.dismissDialog(id);
			}
		}

		/**
		 * -1 means no step has failed; otherwise it holds the dialog id that onPostExecute shows.
		 */
		private int errorcode = -1;
		private MobileWaterman activity;
		/**
		 * Filled by the background thread and read only in onPostExecute after it completes.
		 */
		private ArrayList<Forecast> forecastitems = new ArrayList<Forecast>();
		private HashMap<String, Beach> beachitems = new HashMap<String, Beach>();
		private HashMap<String, Alert> alertitems = new HashMap<String, Alert>();
		/**
		 * Beach code to the server image date of each photo to refresh; entries are removed when
		 * storing the photo fails.
		 */
		private HashMap<String, String> imageitems = new HashMap<String, String>();
		/**
		 * True once onPostExecute has written the table.
		 */
		private boolean completed;
	}

	/**
	 * Returns true when it has bound the view itself and false to let the adapter fall back to
	 * default binding. Columns not in the adapter's from list, such as x, y and favor, are handled
	 * too.
	 */
	class ShowViewBinder implements SimpleCursorAdapter.ViewBinder {

		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean result = false;
			// Read for every column of the row so the description colour can follow the row's
			// alert type.
			int alertdesctype = cursor
					.getInt(cursor.getColumnIndex("alerttype"));
			// Lowercased so the startsWith tests also match localized columns such as name_cht and
			// alertdesc_chs.
			String columnname = cursor.getColumnName(columnIndex).trim()
					.toLowerCase();

			// Bind the X and Y coordinates
			if (columnname.equalsIgnoreCase("x")
					|| columnname.equalsIgnoreCase("y")) {
				Float val = cursor.getFloat(columnIndex);
				TextView tv = (TextView) view;
				tv.setText(val.toString());
				result = true;
			}

			// Bind the favorite information
			else if (columnname.equalsIgnoreCase("favor")) {
				Integer val = cursor.getInt(columnIndex);
				TextView tv = (TextView) view;
				tv.setText(val.toString());
				result = true;
			}

			// Bind image date
			else if (columnname.equalsIgnoreCase("imgdate")
					|| columnname.equalsIgnoreCase("dataname")
					|| columnname.equalsIgnoreCase("date")) {
				String dstr = cursor.getString(columnIndex);
				TextView tv = (TextView) view;
				tv.setText(GlobalUtility.FormatDate(dstr));
				result = true;
			}

			// Bind beach name
			else if (columnname.startsWith("name")
					|| columnname.equalsIgnoreCase("code")) {
				String name = cursor.getString(columnIndex);
				TextView tv = (TextView) view;
				tv.setText(name);
				result = true;
			}

			// Bind alert information
			else if (columnname.startsWith("alertdesc")) {
				String name = cursor.getString(columnIndex);
				TextView tv = (TextView) view;
				tv.setText(name);
				// Type 4 is drawn in light grey and every other type in dark red.
				if (alertdesctype == 4)
					tv.setTextColor(Color.rgb(192, 192, 192));
				else
					tv.setTextColor(Color.rgb(192, 0, 0));
				result = true;
			}

			// Bind forecast level icon
			else if (columnname.equals("level")) {
				int level = cursor.getInt(columnIndex);
				int resid = R.drawable.wq0_80;
				// Levels outside 0 to 4 keep the wq0_80 icon.
				switch (level) {
				case 0:
					resid = R.drawable.wq0_80;
					break;
				case 1:
					resid = R.drawable.wq1_80;
					break;
				case 2:
					resid = R.drawable.wq2_80;
					break;
				case 3:
					resid = R.drawable.wq3_80;
					break;
				case 4:
					resid = R.drawable.wq4_80;
					break;
				}
				ImageView iv = (ImageView) view;
				iv.setImageResource(resid);
				result = true;
			}

			// Bind alert type icon
			else if (columnname.equals("alerttype")) {
				int alerttype = cursor.getInt(columnIndex);
				// Types other than 1 to 4, including the -1 written for no alert, keep -1 as the
				// icon id; those rows are hidden by the showalert branch.
				int alerticonid = -1;
				switch (alerttype) {
				case 1:
					alerticonid = R.drawable.stop30; 
					break;
				case 2: 
					alerticonid = R.drawable.redflag30;
					break;
				case 3:
					alerticonid = R.drawable.sharkflag30;
					break;
				case 4: 
					alerticonid = R.drawable.close30;
					break;
				}
				ImageView iv = (ImageView) view;
				iv.setImageResource(alerticonid);
				result = true;
			} else if (columnname.equals("showalert")) {
				int alerttype = cursor.getInt(columnIndex);
				LinearLayout llv = (LinearLayout) view;
				// showalert repeats alerttype, so -1 or 0 hides the alert row and 1 to 4 shows it.
				if (alerttype>0)
					llv.setVisibility(View.VISIBLE);
				else
					llv.setVisibility(View.GONE);
				result = true;
			}

			return result;
		}
	}

	final class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && url.startsWith("http://")) {
				view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			return false;
		}

		/**
		 * Nothing is done when a page finishes loading.
		 */
		public void onPageFinished(WebView webView, String url) {
		}
	}
}
