/*
 * Opens the fuso_epg.db SQLite database at version 1 and hands table creation and upgrade to the
 * program-alarm table.
 */
package tv.fuso.fuso.util.epg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FSEpgDBHelper extends SQLiteOpenHelper {

	
	private static final String DATABASE_NAME = "fuso_epg.db";
	/**
	 * Raising this number makes onUpgrade run, which drops and recreates program_alarms and loses
	 * the stored alarms.
	 */
	private static final int DATABASE_VERSION = 1;
	
	
	// indítás
	public FSEpgDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase pDatabase) {
		// LOCAL TABLES
		FSEPGProgramAlarmTable.onCreate(pDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase pDatabase, int pOldVer, int pNewVer) {
		// LOCAL TABLES
		FSEPGProgramAlarmTable.onUpgrade(pDatabase, pOldVer, pNewVer);
	}



}
