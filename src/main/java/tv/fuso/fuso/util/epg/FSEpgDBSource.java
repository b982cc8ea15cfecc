/*
 * Keeps per-user alarms for EPG programs in the SQLite table "program_alarms" and posts a system
 * notification for a program that has alarms. Each public method starts an AsyncTask that runs its
 * query on the shared database field in the background. The task then calls the given Runnable on
 * the UI thread, first passing it the result through an FSParamTask setter when the Runnable is of
 * that type. open() must run before any task, because database is only assigned there. The
 * notification task reads every alarm row for one program and merges their users into one
 * notification.
 */
package tv.fuso.fuso.util.epg;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.fuso.fuso.NotificationActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.type.epg.FSEPGSearchItem;
import tv.fuso.fuso.util.FSTime;

public class FSEpgDBSource
{
	private FSEpgDBHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * The column order fixes the cursor indexes used below: index 1 is the user name and index 4
	 * is the item JSON.
	 */
	private String[]	allAlarmsColumns	=
	{ FSEPGProgramAlarmTable.COLUMN_LOCALID, FSEPGProgramAlarmTable.COLUMN_USERNAME, FSEPGProgramAlarmTable.COLUMN_PROGRAMID, FSEPGProgramAlarmTable.COLUMN_PROGRAMSTART, FSEPGProgramAlarmTable.COLUMN_ITEMJSON };

	private Context currentContext;

	public FSEpgDBSource(Context pContext)
	{
		this.currentContext = pContext;
		this.dbHelper = new FSEpgDBHelper(this.currentContext);
	}

	public void open()
		throws SQLException
	{
		// Every task reads this field, so a task started before open() finds it null.
		this.database = this.dbHelper.getWritableDatabase();
	}

	public void close()
	{
		this.dbHelper.close();
	}

	public void addProgramAlarm(FSEPGSearchItem pItem, String pUserName, Runnable pDone)
	{
		new SaveProgramAlarm(pItem, pUserName, pDone).execute();
	}
	public void deleteProgramAlarm(int pId, String pUserName, Runnable pDone)
	{
		// pId is matched against the program id column, not the local row id; a null pUserName
		// removes the program's alarms for every user.
		new DeleteProgramAlarm(pId, pUserName, pDone).execute();
	}
	
	public void getAllProgramAlarm(String pUserName, Runnable pDone)
	{
		new GetAllProgramAlarm(pUserName, pDone).execute();
	}
	
	public void checkProgramAlarmById(int pId, Runnable pDone)
	{
		new CheckProgramAlarmById(pId, pDone).execute();
	}
	
	public void createNotificationByProgram(Context pContext, int pProgramId, Runnable pDone)
	{
		new CreateNotificationByProgram(pContext, pProgramId, pDone).execute();
	}

	private class CreateNotificationByProgram extends AsyncTask<Void, Void, Void>
	{
		Context context;
		int programId;
		Runnable done;

		CreateNotificationByProgram(Context pContext, int pProgramId, Runnable pDone)
		{
			this.context = pContext;
			this.programId = pProgramId;
			this.done = pDone;
		}

		protected Void doInBackground(Void... params)
		{
			Cursor tProgramGroup = database.query("program_alarms", allAlarmsColumns,
					FSEPGProgramAlarmTable.COLUMN_PROGRAMID + "=?", new String[] { String.valueOf(programId) }, null, null, null);

			// Nothing is posted when no row exists for the program; the cursor is still closed and
			// done still runs.
			if (tProgramGroup.moveToFirst())
			{
				// The item is built from the first row only, since every row here shares the same
				// program id.
				FSEPGSearchItem tItem = FSEPGProgramAlarmTable.createItemFromJSON(tProgramGroup.getString(4));

				// collect every user that set an alarm for this program
				List<String> tUserNames = new ArrayList<String>();
				while (!tProgramGroup.isAfterLast())
				{
					tUserNames.add(tProgramGroup.getString(1));
					tProgramGroup.moveToNext();
				}
				createNotification(context, tItem, tUserNames);
			}

			tProgramGroup.close();
			return null;
		}

		protected void onPostExecute(Void param)
		{
			if (done != null)
			{
				done.run();
			}
		}
	}
	
	private class CheckProgramAlarmById extends AsyncTask<Void, Void, Boolean>
	{
		Runnable done;
		int id;

		CheckProgramAlarmById(int pId, Runnable pDone)
		{
			this.id = pId;
			this.done = pDone;
		}

		protected Boolean doInBackground(Void... params)
		{
			Cursor cursor = database.query("program_alarms", allAlarmsColumns, FSEPGProgramAlarmTable.COLUMN_PROGRAMID + "=?",
					new String[] { String.valueOf(id) }, null, null, null);

			boolean tBoolean;

			// The result is true when at least one alarm row exists for the program id, whichever
			// user set it.
			if (!cursor.moveToFirst())
			{
				tBoolean = false;
			}
			else
			{
				tBoolean = true;
			}

			cursor.close();
			return tBoolean;
		}

		protected void onPostExecute(Boolean param)
		{
			if (done != null)
			{
				if (done instanceof FSInfoPopup.FSParamTask)
				{
					((FSInfoPopup.FSParamTask) done).setParamBoolean(param);
				}
				done.run();
			}
		}
	}

	private class DeleteProgramAlarm extends AsyncTask<Void, Void, Integer>
	{
		Runnable done;
		int id;
		String userName;

		DeleteProgramAlarm(int pId, String pUserName, Runnable pDone)
		{
			this.id = pId;
			this.userName = pUserName;
			this.done = pDone;
		}

		/**
		 * Returns how many rows were removed, which is 0 when nothing matched; the count is handed
		 * on through setIntParam.
		 */
		protected Integer doInBackground(Void... params)
		{
			int tDeleteCount;
			if (userName != null)
			{
				tDeleteCount = database.delete("program_alarms", FSEPGProgramAlarmTable.COLUMN_PROGRAMID + "=? and " + FSEPGProgramAlarmTable.COLUMN_USERNAME
						+ "=?", new String[] { String.valueOf(id), userName });
			}
			else
			{
				tDeleteCount = database.delete("program_alarms", FSEPGProgramAlarmTable.COLUMN_PROGRAMID + "=?", new String[] { String.valueOf(id) });
			}

			return tDeleteCount;
		}

		protected void onPostExecute(Integer param)
		{
			if (done != null)
			{
				if (done instanceof FSInfoPopup.FSParamTask)
				{
					((FSInfoPopup.FSParamTask) done).setIntParam(param);
				}
				done.run();
			}
		}
	}
	
	private class GetAllProgramAlarm extends AsyncTask<Void, Void, List<FSEPGSearchItem>>
	{
		Runnable done;
		String userName;

		GetAllProgramAlarm(String pUserName, Runnable pDone)
		{
			this.userName = pUserName;
			this.done = pDone;
		}

		protected List<FSEPGSearchItem> doInBackground(Void... params)
		{
			List<FSEPGSearchItem> tItems = new ArrayList<FSEPGSearchItem>();

			Cursor cursor;

			// A null user name lists the alarms of all users, so a program with alarms from two
			// users appears twice.
			if (userName != null)
			{

				cursor = database.query("program_alarms", allAlarmsColumns, FSEPGProgramAlarmTable.COLUMN_USERNAME + "=?",
						new String[] { userName }, null, null, null);
			}
			else
			{
				cursor = database.query("program_alarms", allAlarmsColumns, null, null, null, null, null);
			}

			// On an empty result isAfterLast is already true after this call, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				FSEPGSearchItem tItem = FSEPGProgramAlarmTable.createItemFromJSON(cursor.getString(4));

				// Rows whose JSON yields a null item are skipped rather than added as null.
				if (tItem != null)
				{
					tItems.add(tItem);
				}

				cursor.moveToNext();
			}
			cursor.close();

			return tItems;
		}

		protected void onPostExecute(List<FSEPGSearchItem> param)
		{
			if (done != null)
			{
				if (done instanceof FSInfoPopup.FSParamTask)
				{
					((FSInfoPopup.FSParamTask) done).setParamObjectList(param);
				}
				done.run();
			}
		}
	}

	private class SaveProgramAlarm extends AsyncTask<Void, Void, Integer>
	{
		FSEPGSearchItem item;
		Runnable done;
		String userName;

		SaveProgramAlarm(FSEPGSearchItem pItem, String pUserName, Runnable pDone)
		{
			this.item = pItem;
			this.userName = pUserName;
			this.done = pDone;
		}

		protected Integer doInBackground(Void... params)
		{
			ContentValues tValues = FSEPGProgramAlarmTable.createProgramAlarmRecord(item, userName);

			// The lookup uses the program id and user name stored in the ContentValues, so the
			// pair (program, user) stays unique: a second save for the same pair updates the row
			// instead of adding one.
			Cursor tCursor = database.query("program_alarms", allAlarmsColumns, FSEPGProgramAlarmTable.COLUMN_PROGRAMID + "=? and "
					+ FSEPGProgramAlarmTable.COLUMN_USERNAME + "=?",
					new String[] { tValues.getAsInteger(FSEPGProgramAlarmTable.COLUMN_PROGRAMID).toString(), tValues.getAsString(FSEPGProgramAlarmTable.COLUMN_USERNAME) }, null, null,
					null);

			// insert a new alarm, or update the existing one for this program and user
			if (!tCursor.moveToFirst())
			{
				// SQLiteDatabase.insert returns -1 on failure; that value is only logged.
				long tInsertId = database.insert("program_alarms", null, tValues);
				Log.d("addProgramAlarm()", "Inserted row COLUMN_LOCALID = " + tInsertId);
			}
			else
			{
				database.update("program_alarms", tValues, FSEPGProgramAlarmTable.COLUMN_PROGRAMID + "=? and "
						+ FSEPGProgramAlarmTable.COLUMN_USERNAME + "=?",
						new String[] { tValues.getAsInteger(FSEPGProgramAlarmTable.COLUMN_PROGRAMID).toString(), tValues.getAsString(FSEPGProgramAlarmTable.COLUMN_USERNAME) });
				Log.d("addProgramAlarm()", "Updated row COLUMN_ID = " + tValues.getAsInteger(FSEPGProgramAlarmTable.COLUMN_PROGRAMID));
			}

			tCursor.close();

			// The program id is returned even when the insert failed. The callback gets the
			// program title, not this value.
			return tValues.getAsInteger(FSEPGProgramAlarmTable.COLUMN_PROGRAMID);
		}

		protected void onPostExecute(Integer param)
		{
			if (done != null)
			{
				if (done instanceof FSInfoPopup.FSParamTask)
				{
					((FSInfoPopup.FSParamTask) done).setParamString(item.getProgram().getTitle());
				}
				done.run();
			}
		}
	}

	@SuppressLint("NewApi")
	private void createNotification(Context pCotnext, FSEPGSearchItem pItem, List<String> pUsers)
	{
		int tSdk = Build.VERSION.SDK_INT;
		String tUsers = "";
		// Joins the names with ", " and no trailing separator, e.g. ["ann", "bob"] gives "ann,
		// bob"; an empty list gives "".
		for (int i = 0; i < pUsers.size(); i++)
		{
			if (i < pUsers.size() - 1)
			{
				tUsers += pUsers.get(i) + ", ";
			}
			else
			{
				tUsers += pUsers.get(i);
			}
		}

		String tTitle = null;

		Date tNow = new Date();

		// -1: not started yet, 0: running, 1: already ended
		int tDateState = FSTime.checkDateIsInInterval(pItem.getProgram().getStartDate(), pItem.getProgram().getStopDate(), tNow);

		// tTitle stays null if the state is none of -1, 0 or 1.
		if (tDateState == -1)
		{
			// Minutes until start use integer division before Math.round, so the value is cut
			// down: a start 1,554,000 ms away gives 1554 s, then 25 minutes.
			tTitle = pCotnext.getString(R.string.epgalarm_program_starting_pre) + " "
					+ Math.round(((pItem.getProgram().getStartDate().getTime() - tNow.getTime()) / 1000 / 60)) + " " + pCotnext.getString(R.string.epgalarm_program_starting_post);
		}
		else if (tDateState == 0)
		{
			// Formats the time with the outer class's context, while the strings come from the
			// context that was passed in.
			tTitle = pCotnext.getString(R.string.epgalarm_program_ongoing) + " " + FSTime.getFormatedTime(this.currentContext, pItem.getProgram().getStartDate(), false);
		}
		else if (tDateState == 1)
		{
			tTitle = pCotnext.getString(R.string.epgalarm_program_ended) + " " + FSTime.getFormatedTime(this.currentContext, pItem.getProgram().getStopDate(), false);
		}

		Intent tIntent = new Intent(pCotnext, NotificationActivity.class);
		tIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		tIntent.putExtra("itemJSON", pItem.getJsonData().toString());
		tIntent.putExtra("userNames", tUsers);
		tIntent.putExtra("title", tTitle);
		// Uses the program id as the request code, and FLAG_UPDATE_CURRENT replaces the extras of
		// an earlier pending intent for the same program, so the activity gets the latest title
		// and user list.
		PendingIntent pIntent = PendingIntent.getActivity(pCotnext, pItem.getProgram().getId(), tIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder tBuilder = new Notification.Builder(pCotnext);

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		tBuilder.setSound(alarmSound);
		tBuilder.setContentTitle(tTitle);
		tBuilder.setSmallIcon(R.drawable.fuso_icon);
		tBuilder.setContentIntent(pIntent);
		tBuilder.setAutoCancel(true);
		tBuilder.setContentText(tUsers + " " + pCotnext.getString(R.string.epgalarm_activity_user));

		// BigTextStyle and Builder.build() exist from API 16; older devices use getNotification()
		// and the one-line content text.
		if (tSdk >= 16)
		{
			tBuilder.setStyle(new Notification.BigTextStyle().bigText(tUsers + " " + pCotnext.getString(R.string.epgalarm_activity_user)));
		}

		Notification tNotification;
		if (tSdk >= 16)
		{
			tNotification = tBuilder.build();
		}
		else
		{
			tNotification = tBuilder.getNotification();
		}

		// Sets the auto-cancel flag on the built notification too, alongside setAutoCancel.
		tNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) pCotnext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The program id is also the notification id, so a later notification for the same program
		// replaces the shown one instead of stacking.
		notificationManager.notify(pItem.getProgram().getId(), tNotification);
	}
}
