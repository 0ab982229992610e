/*
 * Gates entry into the app on the user's agreement to a disclaimer. If the agreed flag is not set
 * in shared preferences, the activity shows the disclaimer page in a WebView with an agree button,
 * which stores the flag and then opens the main activity. If the flag is already set, it opens the
 * main activity at once. Either way finish() removes this screen from the back stack.
 */
package hk.calvonor.waterman.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class introdisclaimer extends Activity {
	
    public Button btnAgree;
    private static final String LOG_TAG = "introdisclaimer";
    private WebView mWebView;
    
    
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.introdisclaimer);
        
    	// The read here and the write in the button handler must use the same file and key.
    	SharedPreferences settings = getSharedPreferences(GlobalUtility.PREFERENCE_NAME, MODE_PRIVATE);
    	// The default of false means a first run, or cleared app data, shows the disclaimer.
    	boolean userAgreed = settings.getBoolean(GlobalUtility.PREFERENCE_AGREED, false);
        
        if (!userAgreed){
		        mWebView = (WebView)findViewById(R.id.webIntro);
				if (mWebView != null){
					mWebView.setVerticalScrollBarEnabled(false);
					WebSettings webSettings = mWebView.getSettings();
					webSettings.setSavePassword(false);
					webSettings.setSaveFormData(false);
					webSettings.setJavaScriptEnabled(true);
					webSettings.setSupportZoom(false);			
					webSettings.setDefaultTextEncodingName("utf-8");
					
			        mWebView.setWebViewClient(new MyWebViewClient());
			        
			        String filepath = getString(R.string.disclaimer);
			    	// Loads the bundled page named by R.string.disclaimer, with a query string
			    	// appended to the asset URL.
			    	String qurl = "file:///android_asset/"+filepath+"?c=1";
			    	mWebView.loadUrl(qurl);
		        }
		        
		        
			    // Intercept OK.
		        btnAgree = (Button)findViewById(R.id.btnAgree);
		        btnAgree.setText(this.getString(R.string.agreeandstart));
			      
			    btnAgree.setOnClickListener(new View.OnClickListener(){
		   			
		   			public void onClick(View view) {
		   				    SharedPreferences settings = getSharedPreferences(GlobalUtility.PREFERENCE_NAME,MODE_PRIVATE);
		   				    SharedPreferences.Editor editor = settings.edit();
		   				    editor.putBoolean(GlobalUtility.PREFERENCE_AGREED,true);
		   				    // commit writes the flag synchronously, so it is stored before the
		   				    // next activity starts and this one finishes.
		   				    editor.commit();		   				    
		   				    
		   			        // The main activity is found by its action string, which must match
		   			        // that activity's intent filter.
		   			        Intent i = new Intent("hk.calvonor.waterman.mobile.MobileWaterman");
		   			        startActivityForResult(i,0);
		   			        finish();
		   				}
		    	});
		        
    	} else {
    		Intent openMainActivity = new Intent("hk.calvonor.waterman.mobile.MobileWaterman");
	        startActivityForResult(openMainActivity,0);
	        finish();
    	}
    }

    
    /**
     * Logs each JavaScript alert message and confirms it at once, so a page's alert never blocks
     * or shows a native dialog.
     */
    final class MyWebChromeClient extends WebChromeClient {
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
    		Log.d(LOG_TAG, message);
    	  	result.confirm();
    		return true;
    	}
    }
    
    /**
     * Same link rule as the intro dialog in beachdetail: plain http links open outside the app,
     * and all other URLs load in place.
     */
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
