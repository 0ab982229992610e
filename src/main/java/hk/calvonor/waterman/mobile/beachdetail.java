/*
 * Shows the details of one beach taken from a shared cursor. onCreate reads the row at the
 * position passed in the intent and fills in the alert panel, water-quality level, photo, date and
 * coordinates, then loadBeachDetail queries the beach table by code for the localized description.
 * The coordinates and name are kept in fields so that the map icon, the locate button and the
 * options-menu item all start the map activity with the same bundle. Tapping the water-quality
 * icon opens a dialog that shows a bundled HTML page, and any failure during setup is rethrown as
 * an Error.
 */
package hk.calvonor.waterman.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class beachdetail extends Activity {
	/**
	 * Menu item id used both when the item is added and when it is matched in
	 * onOptionsItemSelected.
	 */
	private final int menuMyLocation = Menu.FIRST;
	
	/**
	 * Filled from the cursor's "x" and "y" columns in onCreate and read later by the click
	 * handlers and the menu, which always send them in x, y order.
	 */
	private double x=0,y=0;
	private String beach_name="";
	public static final int DIALOG_INTRO_ID = 1;	
	/**
	 * Dialog id that makes onCreateDialog build the network-error alert rather than the intro
	 * dialog.
	 */
	public static final int IMAGE_NOT_FOUND = 0;
	public ProgressDialog dialog;
	/**
	 * Built on the first request for the intro dialog and reused after that, so the layout is
	 * inflated and the page loaded only once per activity instance.
	 */
	private View introLayout= null;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setTitle(R.string.title);
		setContentView(R.layout.beachdetail);
	try{	
		Intent i = getIntent();
		// Falls back to row 0 when the caller passes no position.
		int pos = i.getIntExtra("position",0);
		
		// The cursor is a static field shared with MobileWaterman, so it must still be open here.
		// The result of moveToPosition is not checked: an out-of-range position makes the
		// following getString calls throw, and the outer catch turns that into an Error.
		Cursor c = MobileWaterman.favorBeach;
		c.moveToPosition(pos);
		
		String beachcode = c.getString(c.getColumnIndex("code"));

		TextView text = (TextView)findViewById(R.id.beach_name);
		String beachname = c.getString(c.getColumnIndex(MobileWaterman.namefieldname));
		text.setText(beachname);
		beach_name = beachname;
		
		//load alert level
		int level=0;
		level = c.getInt(c.getColumnIndex("level"));

		// -1 leaves the alert icon empty for unknown alert types
		int alerticonid = -1;
		int alerttype = -1;
		
		TextView beachalerttitle = (TextView)findViewById(R.id.beachalert_title);
		beachalerttitle.setText(this.getString(R.string.beachdetail_alert_title));
		
		alerttype = c.getInt(c.getColumnIndex("alerttype"));
		
		LinearLayout alertdetaillayout = (LinearLayout)findViewById(R.id.layalertdetail);
		// A negative alert type hides the panel. Type 4 gets the closed background and every other
		// non-negative type gets the alert background.
		if (alerttype >=0){
			alertdetaillayout.setVisibility(View.VISIBLE);
			if (alerttype==4)
				alertdetaillayout.setBackgroundResource(R.layout.beachclosebg);
			else
				alertdetaillayout.setBackgroundResource(R.layout.beachalertbg);
		}else{
			alertdetaillayout.setVisibility(View.GONE);
		}
		
		// Type 0 shows the panel but, like any type above 4, leaves alerticonid at -1.
		switch(alerttype){
			case 1:
				alerticonid = R.drawable.stop50;
				break;
			case 2:
				alerticonid = R.drawable.redflag50;
				break;
			case 3:
				alerticonid = R.drawable.sharkflag50;
				break;
			case 4:
				alerticonid = R.drawable.close50;
				break;
		}
		ImageView alerticon = (ImageView)findViewById(R.id.alert_icon);
		alerticon.setImageResource(alerticonid);
		
		TextView alertdesc = (TextView)findViewById(R.id.alert_desc);
		String alertdesccolumnstr="alertdesc_eng", country="";
		Locale dl = Locale.getDefault();
		
		// The country picks the description column: TW reads alertdesc_cht, CN reads
		// alertdesc_chs, and any other country keeps alertdesc_eng.
		country = dl.getCountry();
		if (country.equals("TW"))
			alertdesccolumnstr="alertdesc_cht";
		if (country.equals("CN"))
			alertdesccolumnstr="alertdesc_chs";
		
		alertdesc.setText(c.getString(c.getColumnIndex(alertdesccolumnstr)));

		//load beach prediction level
		int resid = R.drawable.wq0_160;	
		String predresult = this.getString(R.string.beachindex_missing);
		// Levels 1 to 4 map to a matching icon and risk text. Level 0 and any value outside 0 to 4
		// show the "missing" icon and text, which are the same as the initial values.
		switch(level){
			case 0:
				resid = R.drawable.wq0_160;
				predresult = this.getString(R.string.beachindex_missing);
				break;
			case 1:
				resid = R.drawable.wq1_160;
				predresult = this.getString(R.string.beachindex_intro_col3_risk_neg);
				break;
			case 2:
				resid = R.drawable.wq2_160;
				predresult = this.getString(R.string.beachindex_intro_col3_risk_low);
				break;
			case 3:
				resid = R.drawable.wq3_160;
				predresult = this.getString(R.string.beachindex_intro_col3_risk_mid);
				break;
			case 4:
				resid = R.drawable.wq4_160;
				predresult = this.getString(R.string.beachindex_intro_col3_risk_high);
				break;
			default:
				resid = R.drawable.wq0_160;
				predresult = this.getString(R.string.beachindex_missing);
				break;
		}
		ImageView img = (ImageView)findViewById(R.id.wq_icon);	
		img.setImageResource(resid);	
		// Opens the managed intro dialog, which onCreateDialog builds on first use.
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				beachdetail.this.showDialog(DIALOG_INTRO_ID);
			}
		});
		
		// Runs its own database query by beach code, separate from the shared cursor.
		loadBeachDetail(beachcode);
		
		ImageView iv = (ImageView)findViewById(R.id.beach_snapshot);
		// The photo name is the upper-cased code, for example "ab12" becomes "AB12.jpg". A
		// downloaded copy in the photo directory is used first, and the bundled asset only when no
		// such file exists.
		String filename = beachcode.toUpperCase()+".jpg";
		File file = new File(GlobalUtility.BEACH_PHOTO_PATH,filename);
		
		Bitmap bMap;
		if (file.exists()){
			bMap = BitmapFactory.decodeFile(GlobalUtility.BEACH_PHOTO_PATH+filename);	
			iv.setImageBitmap(bMap);
		}
		else{
			// If neither the file nor the asset exists, open throws an IOException, which the
			// outer catch rethrows as an Error.
			InputStream asset = getAssets().open(filename);
			bMap = BitmapFactory.decodeStream(asset);
			asset.close();
			iv.setImageBitmap(bMap);
		}
		
		TextView start_detail_update_date = (TextView)findViewById(R.id.start_detail_update_date);
		start_detail_update_date.setText(this.getString(R.string.update_date));
		
		TextView dateview = (TextView)findViewById(R.id.detail_date);
		dateview.setText(GlobalUtility.FormatDate(c.getString(c.getColumnIndex("date"))));
		
		TextView forecasttitle = (TextView)findViewById(R.id.beachforecast_title);
		forecasttitle.setText(this.getString(R.string.beachdetail_forecastindex_title));
		TextView beachdesctitle = (TextView)findViewById(R.id.beachdesc_title);
		beachdesctitle.setText(this.getString(R.string.description));
		
		TextView start_stat_pred = (TextView)findViewById(R.id.start_stat_pred);
		start_stat_pred.setText(this.getString(R.string.beachindex_predict_result));	
		TextView predview = (TextView)findViewById(R.id.stat_pred);
		predview.setText(predresult);
		
		// getFloat reads the value at float precision before it is widened into the double fields.
		x = c.getFloat(c.getColumnIndex("x"));
		y = c.getFloat(c.getColumnIndex("y"));
		
		ImageView googlemapimg = (ImageView)findViewById(R.id.googlemapicon);	
		// This icon and the locate button below start the map with the same extras, so any change
		// to the bundle keys must be made in both, in the menu handler and in map.onCreate.
		googlemapimg.setOnClickListener(
	            new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					try{
				        Intent intent = new Intent();
				        Bundle bundle = new Bundle();
				        bundle.putDoubleArray("location", new double[] {x, y});//put the location into bundle
				        bundle.putCharSequence("beachname", beach_name);
				        intent.putExtras(bundle);//put the bundle into Intent 
				        intent.setClass(beachdetail.this, map.class);
				        startActivity(intent); //start the intent
					}catch(Exception e){
						throw new Error(e);
					}
				}
	        });
		
		ImageButton imglocate = (ImageButton)findViewById(R.id.googlelocate);	
		imglocate.setOnClickListener(
	            new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					try{
				        Intent intent = new Intent();
				        Bundle bundle = new Bundle();
				        bundle.putDoubleArray("location", new double[] {x, y});//put the location into bundle
				        bundle.putCharSequence("beachname", beach_name);
				        intent.putExtras(bundle);//put the bundle into Intent 
				        intent.setClass(beachdetail.this, map.class);
				        startActivity(intent); //start the intent
					}catch(Exception e){
						throw new Error(e);
					}
				}
	        });		
	}catch(Exception e){
		    	throw new Error(e);
	}
}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.NONE is used for both group and order, so this single item keeps the default
		// position.
		menu.add(Menu.NONE, menuMyLocation, Menu.NONE, R.string.detail_menu_locate).setIcon(R.drawable.menu_mylocation); 
		return(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the locate item is handled; any other item returns false so it is not consumed
		// here.
		switch (item.getItemId()) {
		case menuMyLocation:
	        //************************Start the Map Activity***********************//
	        Intent intent = new Intent();
	        Bundle bundle = new Bundle();
	        bundle.putDoubleArray("location", new double[] {x, y});//put the location into bundle
	        bundle.putCharSequence("beachname", beach_name);
	        intent.putExtras(bundle);//put the bundle into Intent 
	        intent.setClass(beachdetail.this, map.class);
	        startActivity(intent); //start the intent
	        
			return true;
		}
		return false;
	}
	
	/**
	 * Errors from createDataBase are only printed and the query still runs. The description column
	 * follows the same country rule as the alert text, for example TW reads "desc_cht".
	 * moveToFirst is not checked, so an unknown code makes getString throw, which becomes an
	 * Error. A null description leaves the TextView unchanged.
	 */
	private void loadBeachDetail(String beachcode){
	      BeachDbOpenHelper myDbHelper = new BeachDbOpenHelper(this);
	      try { 
	    	  myDbHelper.createDataBase();
	      } catch (SQLException sqle1) { 
	    	  sqle1.printStackTrace();
          } catch (IOException e) {
 			e.printStackTrace();
 		}

	      try{
    		  Cursor tmpcur = myDbHelper.selectRecordsFromDB("beach", new String[]{"traffdesc_cht","traffdesc_chs","traffdesc_eng","desc_cht","desc_chs","desc_eng"}, "code=?", new String[]{beachcode+""}, null, null, null);
    		  tmpcur.moveToFirst();
    		  String lcstr="eng", traffdescfield = "traffdesc_", beachdescfield = "desc_";
    		  Locale dl = Locale.getDefault();
    		  if (dl.getCountry().equals("TW"))
    			  lcstr ="cht";
    		  if (dl.getCountry().equals("CN"))
    			  lcstr ="chs";
    		  
    		  traffdescfield = traffdescfield+lcstr;
    		  beachdescfield = beachdescfield+lcstr;
    		  String txtcontent = "";

    		  //load beach description
    		  TextView tvBeachDesc = (TextView)findViewById(R.id.beach_desc);
    		  txtcontent = tmpcur.getString(tmpcur.getColumnIndex(beachdescfield));
    		  if (txtcontent!=null)
    			  tvBeachDesc.setText(Html.fromHtml(txtcontent));
    		  // Both the cursor and the helper are closed only on the success path.
    		  tmpcur.close();
    		  myDbHelper.close();
    	  }catch(Exception e){
    		  throw new Error(e);
    	  }
	}
	
    /**
     * As a managed dialog, this runs once per id and the Activity then reuses the returned dialog
     * on later showDialog calls.
     */
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case IMAGE_NOT_FOUND:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this)
                        .setPositiveButton(getString(R.string.close), null)
                        .setMessage(R.string.neterror)
                        .setTitle(R.string.neterror_title);

                return builder1.create();
        case DIALOG_INTRO_ID:	        		
        	 if (introLayout == null){
             	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             	introLayout = inflater.inflate(R.layout.intro, (ViewGroup) findViewById(R.id.beachindexlevelintro_layout_root));
             	
         		WebView mWebView;
         		mWebView = (WebView)introLayout.findViewById(R.id.webInnerIntro);
         		
         		// If the layout has no WebView, the dialog still opens with the rest of the
         		// layout.
         		if (mWebView != null){
     				mWebView.setVerticalScrollBarEnabled(false);
     				WebSettings webSettings = mWebView.getSettings();
     				webSettings.setSavePassword(false);
     				webSettings.setSaveFormData(false);
     				webSettings.setJavaScriptEnabled(true);
     				webSettings.setSupportZoom(false);
     				webSettings.setDefaultTextEncodingName("utf-8");
     				// Transparent, so the dialog background shows through.
     				mWebView.setBackgroundColor(Color.TRANSPARENT);
     				mWebView.setWebViewClient(new MyWebViewClient());
     		    	mWebView.loadUrl("file:///android_asset/"+getString(R.string.disclaimer));
         		}
             }
            
        	// The empty click handler is enough, because an AlertDialog closes itself when one of
        	// its buttons is pressed.
        	AlertDialog.Builder builder = new AlertDialog.Builder(this)
			            .setPositiveButton(getString(R.string.close),  new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton) {
			                }
			            });
        	 builder.setView(introLayout);
        	return builder.create();
        default:
            return null;
        }
    }
    
    
    final class MyWebViewClient extends WebViewClient {
    	 
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {   
        	boolean handled = false;
        	if (url != null){
	          if(url.startsWith("http://")) {
	              Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	              view.getContext().startActivity(myIntent);
	              handled = true;
	          }
        	}
        	return handled;
        }
        
        public void onPageFinished(WebView webView, String url) {

        }
    }
	

}
