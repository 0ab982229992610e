/*
 * Shows one beach on a Google Maps MapView. It reads a coordinate pair and a name from the intent
 * extras and converts degrees to microdegrees, then centers the map at zoom 16 in satellite mode
 * and pins a marker through BeachMapOverlay. The options menu either resets the view to that start
 * state or opens a single-choice dialog for plain or satellite mode. chooseItem holds the selected
 * mode index and links the dialog to the map's actual mode.
 */
package hk.calvonor.waterman.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class map extends MapActivity {
	
	private final int menuReset = Menu.FIRST;
	private final int menuMode = menuReset+1;
	/**
	 * These values also index the entries of R.array.map_mode_selections, so their order must
	 * match that array.
	 */
	private final int PLAIN_MAP = 0;
	private final int SATELLITE_MAP = 1;
	private final int DEFAULT_ZOOM_LEVEL = 16;
	private int chooseItem = PLAIN_MAP;
	
	private MapView  mapView = null;
	private GeoPoint point = null;
	private MapController myMapController = null;
	private String beachname="";
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.map);
        
	    Bundle bundle = this.getIntent().getExtras();
	    // location[0] is used as latitude and location[1] as longitude, matching the x, y order
	    // that beachdetail sends.
	    double[] location = bundle.getDoubleArray("location");
	    // GeoPoint takes coordinates in microdegrees
	    final double NORMALIZATION = 1e6;
	    
	    beachname = bundle.getString("beachname");
	    setTitle(beachname);
	    
	    // Example: 22.25 degrees times 1e6 gives 22250000.0 microdegrees, and intValue then drops
	    // any fractional part.
	    Double latitude = location[0] * NORMALIZATION;
	    Double longitude = location[1] * NORMALIZATION;	      

	      
        mapView = (MapView) this.findViewById(R.id.mapview);
        myMapController = mapView.getController();  
     
        //**************The ZOOM can be change by call the zoomTo or zoomIn,zoomOut***///
        myMapController.setZoom(DEFAULT_ZOOM_LEVEL);
        mapView.setBuiltInZoomControls(true);
        // The map starts in satellite mode, so chooseItem is set to match and the mode dialog
        // preselects the right entry.
        mapView.setSatellite(true);
        chooseItem = SATELLITE_MAP;
        

        
        List<Overlay> mapOverlays = mapView.getOverlays();
        Drawable drawable = this.getResources().getDrawable(R.drawable.pushpin);
        BeachMapOverlay itemizedoverlay = new BeachMapOverlay(drawable,this);
        
        point = new GeoPoint(latitude.intValue(), longitude.intValue());
        myMapController.setCenter(point);    
        
        OverlayItem overlayitem = new OverlayItem(point, beachname, beachname);
        itemizedoverlay.addOverlay(overlayitem);
           // The overlayitem should be added to the itemizedoverlay instance
        
        mapOverlays.add(itemizedoverlay);          
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, menuReset, 0, this.getString(R.string.map_reset_location));
    	menu.add(0, menuMode, 1, this.getString(R.string.map_layers));
        menu.findItem(menuReset).setIcon(R.drawable.menu_mylocation);
        menu.findItem(menuMode).setIcon(R.drawable.layers48);
        // Calling super keeps the base class's menu handling and return value.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
   
    @Override
    protected boolean isRouteDisplayed() {
        // MapActivity requires this method; false reports that no route is drawn.
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	switch(item.getItemId()){
            // Restores the start state: zoom 16, satellite mode with chooseItem in step, and the
            // view recentered on the beach point.
            case menuReset:  {
	        	mapView.getController().setZoom(DEFAULT_ZOOM_LEVEL);
		        mapView.setBuiltInZoomControls(true);
		        mapView.setSatellite(true);
		        chooseItem = SATELLITE_MAP;
	        	myMapController.setCenter(point); 
        		break;
            }
	        case menuMode:{
	        	Dialog dMode = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_dialog_map_single_choice)
                .setSingleChoiceItems(R.array.map_mode_selections, chooseItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked on a radio button: remember the chosen mode */
                    	chooseItem = whichButton;
                    }
                })
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /** User confirmed: apply the chosen map mode */
                    	switch (chooseItem){
                    		case PLAIN_MAP:
                    			mapView.setSatellite(false);
                    			break;
                    		case SATELLITE_MAP:
                    			mapView.setSatellite(true);
                    			break;
                    	}
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		/* User cancelled: keep the mode the map shows */
                		chooseItem = mapView.isSatellite() ? SATELLITE_MAP : PLAIN_MAP;
                	}
                })
                .create();	
                dMode.show();        
                break;
            }
            default:{
            	break;
            }
        }
        // Every item, handled or not, is passed on to the base implementation, whose result is
        // returned.
        return super.onMenuItemSelected(featureId, item);
    }
}
