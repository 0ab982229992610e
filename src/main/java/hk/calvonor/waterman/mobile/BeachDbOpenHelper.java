/*
 * Gives the app one SQLite database that ships as a raw resource and is copied to
 * DATABASE_PATH+DATABASE_NAME on first use. createDataBase decides between opening the existing
 * file and copying the bundled one. openDataBase sets the connection that every query, update and
 * delete method uses, so it must have run before any of them. Results come back as cursors, as
 * lists of Beach objects, or as a table of date strings keyed by beach code.
 */
package hk.calvonor.waterman.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class BeachDbOpenHelper extends SQLiteOpenHelper {

	private final Context mHelperContext;
	private SQLiteDatabase mydatabase;
	/**
	 * Passed to the SQLiteOpenHelper base; onUpgrade does nothing, so raising it changes no
	 * tables.
	 */
	private static final int DATABASE_VERSION = 2;

	private static BeachDbOpenHelper mDBhelper =null;
	
	BeachDbOpenHelper(Context context) {
		super(context, GlobalUtility.DATABASE_NAME, null, DATABASE_VERSION);
		mHelperContext = context;
	}

	/**
	 * When the file exists, this opens it read-write; otherwise it only copies the bundle and
	 * leaves mydatabase unset, so callers must still call openDataBase after a first-time copy.
	 */
	public void createDataBase() throws IOException,
			SQLException {
		try {
			boolean dbExist = checkDataBase();
			if (dbExist) {
				// database does exist
				try {
					openDataBase();
				} catch (SQLException sqle) {
					throw sqle;
				}
			} else {
				// database does not exist
				this.getReadableDatabase();
				try {
					copyDataBase();
				} catch (IOException e) {
					throw e;
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The schema comes entirely from the copied file, so nothing is built here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void copyDataBase() throws IOException {

			// open the bundled database resource as the input stream
			InputStream myInput = mHelperContext.getResources().openRawResource(R.raw.beachdb);
			
			// Path to the just created empty db
			String outFileName = GlobalUtility.DATABASE_PATH+GlobalUtility.DATABASE_NAME;

			// Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			try {
				// read returns -1 at end of stream, ending the loop; each pass writes only the
				// bytes just read, so a last partial chunk of the 1024-byte buffer is not padded.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
			} finally {
				// Close the streams, also when the copy fails
				myOutput.close();
				myInput.close();
			}
	}

	public void openDataBase() throws SQLException {

		// The connection that all query, update and delete methods below use.
		mydatabase =  SQLiteDatabase.openDatabase(GlobalUtility.DATABASE_PATH+GlobalUtility.DATABASE_NAME, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Closes the database that openDataBase opened, as well as the one the helper itself opened.
	 */
	@Override
	public synchronized void close() {
		if (mydatabase != null)
			mydatabase.close();
		super.close();
	}

	public void testerfunction(Cursor c, String columnname) {
		ArrayList<String> ret = new ArrayList<String>();
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					ret.add(c.getString(c.getColumnIndex(columnname)));
				} while (c.moveToNext());
			}
		}
	}

	/**
	 * Reports whether the file can be opened read-only; a missing or unreadable file raises
	 * SQLiteException, which is swallowed so the answer is simply false. The check connection is
	 * closed at once.
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(GlobalUtility.DATABASE_PATH+GlobalUtility.DATABASE_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database does't exist yet.

		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor selectRecordsFromDB( String tableName, String[] tablecolumns,
			String whereclause, String[] whereArgs, String groupBy,	String having, String orderBy) {
		return mydatabase.query(tableName, tablecolumns, whereclause,
				whereArgs, groupBy, having, orderBy);
	}

	public Cursor selectRecordsFromDB(String SQL, String[] sqlParams) {
		Cursor cur;
		try {
			cur= mydatabase.rawQuery(SQL, sqlParams);
		} catch (SQLException nfe) {
			throw nfe;
		}
		return cur;
	}

	public int updateRecordsInDB(String tableName, ContentValues initialValues, String whereClause, String[] whereArgs){
		return mydatabase.update(tableName, initialValues, whereClause, whereArgs);
	}

	public int deleteRecordInDB(String tableName, String whereClause,String[] whereArgs){
		return mydatabase.delete(tableName, whereClause, whereArgs);
	}
	
	/**
	 * The result must contain the columns code, x, y, name, name_cht and name_chs. With no
	 * matching rows the method returns null, not an empty list, so callers must check for null.
	 */
	public ArrayList<Beach> selectBeachesFromDBList(String tableName, String[] tablecolumns, 
			String whereclause, String[] whereArgs, String groupBy, String having, String orderBy)
	{
		ArrayList<Beach> retList;
		retList = new ArrayList<Beach>();
		Cursor cursor = mydatabase.query(tableName, tablecolumns, 
					  whereclause, whereArgs, groupBy, having, orderBy);
		if (cursor.moveToFirst()) 
			while (! cursor.isAfterLast()) {
				Beach b = new Beach();
				b.setBeachCode(cursor.getString(cursor.getColumnIndex("code")));
				b.setBeachX(cursor.getFloat(cursor.getColumnIndex("x")));
				b.setBeachY(cursor.getFloat(cursor.getColumnIndex("y")));
				b.setBeachNameEng( cursor.getString(cursor.getColumnIndex("name")));
				b.setBeachNameCht( cursor.getString(cursor.getColumnIndex("name_cht")));
				b.setBeachNameChs( cursor.getString(cursor.getColumnIndex("name_chs")));
					
				retList.add(b);
				cursor.moveToNext();
			}
		else
			retList = null;
		cursor.close();
		return retList;
	}
	
	/**
	 * Maps each beach code to its data date and image date joined by a comma: a row with code
	 * "A1", datadate "d1" and imgdate "d2" gives "A1" mapped to "d1,d2". A later row with the same
	 * code replaces an earlier one, and no rows gives null.
	 */
	public Hashtable<String, String> selectBeachesFromDBHashtable(String tableName, String[] tablecolumns, 
			String whereclause, String[] whereArgs, String groupBy, String having, String orderBy)
	{
		Hashtable<String, String> retList;
		retList = new Hashtable<String, String>();
		Cursor cursor = mydatabase.query(tableName, tablecolumns, 
					  whereclause, whereArgs, groupBy, having, orderBy);
		if (cursor.moveToFirst()) 
			while (! cursor.isAfterLast()) {
				String beachcode = cursor.getString(cursor.getColumnIndex("code"));
				String datadate = cursor.getString(cursor.getColumnIndex("datadate"));
				String imgdate = cursor.getString(cursor.getColumnIndex("imgdate"));
				
				retList.put(beachcode, datadate+","+imgdate);
				cursor.moveToNext();
			}
		else
			retList = null;
		cursor.close();
		
		return retList;
	}


	public static BeachDbOpenHelper getmDBhelper() {
		return mDBhelper;
	}

}
