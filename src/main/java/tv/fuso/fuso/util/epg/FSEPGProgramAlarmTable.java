/*
 * Defines the SQLite table that stores EPG program alarms per user, each row holding the program
 * ID, its start time and the full item as JSON text. onCreate issues a create-if-missing
 * statement. onUpgrade drops the table and recreates it, so stored alarms are lost on any version
 * change. The JSON helpers rebuild FSEPGSearchItem objects from stored text, and
 * createProgramAlarmRecord turns an item into the ContentValues for an insert.
 */
package tv.fuso.fuso.util.epg;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.type.epg.FSEPGSearchItem;

public class FSEPGProgramAlarmTable {
	
	// DB tábla
	public static final String TABLE_NAME = "program_alarms";
	/**
	 * Autoincremented primary key; createProgramAlarmRecord leaves it out, so each insert gets a
	 * new one from SQLite.
	 */
	public static String COLUMN_LOCALID = BaseColumns._ID;
	public static String COLUMN_USERNAME = "userName";
	public static String COLUMN_PROGRAMID = "programId";
	public static String COLUMN_PROGRAMSTART = "programStart";
	public static String COLUMN_ITEMJSON = "itemJSON";
	
	private static final String CREATE_TABLE = "create table if not exists "
		      + TABLE_NAME + "(" + COLUMN_LOCALID + " integer primary key autoincrement not null, " + COLUMN_USERNAME + " text not null default '', " + COLUMN_PROGRAMID + " integer default 0, " + COLUMN_PROGRAMSTART + " integer default 0, " + COLUMN_ITEMJSON + " text not null default ''" + ");";
	
	
	// create DB
	public static void onCreate(SQLiteDatabase pDatabase) {
		pDatabase.execSQL(CREATE_TABLE);
	}

	// upgrade DB
	public static void onUpgrade(SQLiteDatabase pDatabase, int oldVersion,
			int newVersion) {
		// drop old
		pDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		// create new
		onCreate(pDatabase);
	}
	


	
	
	
	// JSON -> LIST
	public static List<FSEPGSearchItem> createItemsFromJSON(List<String> pJSONList) {
		List<FSEPGSearchItem> tList = new ArrayList<FSEPGSearchItem>();
		
		for(int i=0; i<pJSONList.size(); i++) {
			// stored json data -> JSON obj
			JSONObject tObj = null;
			try {
				tObj = new JSONObject(pJSONList.get(i));
			} catch (JSONException e) {
				Log.e("fuso", "FSEPGProgramTable.createItemsFromJSON() - JSONObject tObj - ERROR: " + e.getMessage());
			}
			
			// Strings that fail to parse are logged and skipped, so the result can be shorter than
			// the input, e.g. three strings with one malformed give two items.
			if(tObj != null) {
				// program item creation
				FSEPGSearchItem tItem = new FSEPGSearchItem(tObj);
				tList.add(tItem);
			}
			
		}
	
		return tList;
	}
	



	// JSON -> ITEM
	public static FSEPGSearchItem createItemFromJSON(String pJSONString) {
		FSEPGSearchItem tItem = null;
		
		// stored json data -> JSON obj
		JSONObject tObj = null;
		try {
			tObj = new JSONObject(pJSONString);
		} catch (JSONException e) {
			Log.e("fuso", "FSEPGProgramTable.createItemFromJSON() - JSONObject tObj - ERROR: " + e.getMessage());
		}
		
		// Stays null, and is returned as null, when the string is not valid JSON.
		if(tObj != null) {
			// program item creation
			tItem = new FSEPGSearchItem(tObj);
		}
			
	
		return tItem;
	}

	
	
	
	
	// create ContentValues
	public static ContentValues createProgramAlarmRecord(FSEPGSearchItem pItem, String pUserName) {
		final ContentValues values = new ContentValues();
		values.put(COLUMN_USERNAME, pUserName);
		values.put(COLUMN_PROGRAMID, pItem.getProgram().getId());
		// Start is stored as milliseconds since the epoch via Date.getTime().
		values.put(COLUMN_PROGRAMSTART, pItem.getProgram().getStartDate().getTime());
		values.put(COLUMN_ITEMJSON, pItem.getJsonData().toString());
		return values;
	}

	
	

	  
	
}
