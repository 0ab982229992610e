/*
 * Shared constants and static helpers: preference keys, the date pattern, the service address, and
 * on-device paths for photos and the database. The helpers reformat a date string, check
 * connectivity, save image bytes as a JPEG and read a last known location.
 */
package hk.calvonor.waterman.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GlobalUtility {
	
	public static final String PREFERENCE_NAME = "MyPrefsFile";
	public static final String PREFERENCE_LAST_UPDATE_DATE = "LastUpdateDateTime"; 
	public static final String PREFERENCE_AGREED = "AgreedDisclaimer"; 
	
	public static String DateFormatString = "yyyy-MM-dd";
	public static String SERVICE_URI = "http://service.example:8686/BeachServices.svc";
	
	public static String BEACH_PHOTO_PATH = "/data/data/"+GlobalUtility.class.getPackage().getName()+"/beachphotos/";
	/**
	 * Both paths end with a separator because callers append a file name directly.
	 */
	public static String DATABASE_PATH = "/data/data/"+GlobalUtility.class.getPackage().getName()+"/databases/";
	public static String DATABASE_NAME = "beachdb";
	
	/**
	 * Reads year, month and day from fixed positions 0-4, 5-7 and 8-10, builds Date(year-1900,
	 * month-1, day) in local time and formats it with DateFormatString. Input shorter than ten
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public static String FormatDate(String dstr)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(DateFormatString, Locale.getDefault());
		// yearstring-1900,monthstring-1,day
		Date d = new Date(Integer.parseInt(dstr.substring(0,4))-1900, Integer.parseInt(dstr.substring(5, 7))-1, Integer.parseInt(dstr.substring(8, 10)));
	    return sdf.format(d);
	}
	
	public static boolean isConnectedToNetwork(Context context) {
		ConnectivityManager mgrConn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgrConn.getActiveNetworkInfo();
		// A 3G (UMTS) data connection is an active network like any other.
		return (info != null && info.isAvailable() && info.isConnected());
	}
	
	/**
	 * Decodes the bytes, downscaled by samplesize (4 keeps a quarter of each dimension), and
	 * writes them as a JPEG named expName.jpg in folderpath, replacing any earlier file.
	 * folderpath must end with a separator, because the output stream is opened on
	 * folderpath+expName+".jpg" by plain concatenation.
	 */
	public static boolean StoreByteImage(byte[] imageData,
			int quality, int samplesize, String folderpath, String expName) {
        
        File sdImageMainDirectory = new File(folderpath);
        if(!sdImageMainDirectory.exists())
        	sdImageMainDirectory.mkdirs();
        
        String fname = expName + ".jpg";
        File file = new File(sdImageMainDirectory, fname);
        if (file.exists()) {
            file.delete();
        }
        
        try {
        	
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inSampleSize=samplesize;
            Bitmap myImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            // Bytes that are no image decode to null; nothing is stored then.
            if (myImage == null)
            	return false;
            
            FileOutputStream fileOutputStream =
                     new FileOutputStream(folderpath + expName + ".jpg");
  
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            
            // A quality outside 0 to 100 falls back to 100.
            if (quality>=0 && quality<=100)
            	myImage.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            else
            	myImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            
            bos.flush();
            bos.close();
             
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Returns true only when the image was written.
        return true;
	}

	
	public static Location getLocation(Context ctx) {
		  LocationManager lm = (LocationManager) 
		    ctx.getSystemService(Context.LOCATION_SERVICE);
		  Location l = null;
		  List<String> providers = lm.getProviders(true);
		  // Walks the enabled providers from last to first and returns the first non-null last
		  // known location, or null when none has one.
		  for(int i=providers.size()-1; i>=0; i--) {
		    l = lm.getLastKnownLocation(providers.get(i));
		    if(l!=null) break;     
		  }
		  return l;
		}

}
