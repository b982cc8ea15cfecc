/*
 * Represents one EPG guide entry, either a channel (type id 1) or a program (type id 2), built
 * from a JSON object. SetFromJSON keeps the raw object and derives an FSEPGSearchItem from it, and
 * Open, Similar and both alarm paths read their data from that item. Previous and next lookups go
 * through the parent column data, so setColumnParent must have been called before them. Alarm asks
 * the user which kind of reminder to create. It then runs fusoAlarm, which records the alarm on
 * the server and schedules a local broadcast, or googleAlarm, which writes an event and a reminder
 * through the Android calendar provider.
 */
package tv.fuso.fuso.item.epg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.FSAlarmReceiver;
import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.popup.epg.FSEPGSetAlarmPopup;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.scene.FSMainScene;
import tv.fuso.fuso.scene.epg.FSEPGMainScene;
import tv.fuso.fuso.service.FSAsyncServiceHandler;
import tv.fuso.fuso.type.FSColumnData;
import tv.fuso.fuso.type.epg.FSEPGColumnData;
import tv.fuso.fuso.type.epg.FSEPGProgram;
import tv.fuso.fuso.type.epg.FSEPGSearchItem;

public class FSEPGItem extends FSAsyncServiceHandler
{
	/**
	 * Column that owns this item; getPrev and getNext dereference it, so it must be set before any
	 * navigation call.
	 */
	private FSEPGColumnData	columnParent	= null;
	/**
	 * Derived from jsonData in SetFromJSON; Open, Similar and the alarm methods dereference it, so
	 * an item built without JSON needs SetFromJSON before those calls.
	 */
	private FSEPGSearchItem	searchItem		= null;
	/**
	 * Stored as the same reference passed to SetFromJSON, so later changes to that object show up
	 * here.
	 */
	private JSONObject	jsonData = null;
	
	public FSEPGItem( FSBaseScene pActivity )
	{
		super( pActivity );
	}
	
	/**
	 * A null column leaves columnParent unset rather than overwriting it with null.
	 */
	public FSEPGItem( FSBaseScene pActivity, FSEPGColumnData pColumnData )
	{
		this( pActivity );
		if( pColumnData != null )
		{
			setColumnParent( pColumnData );
		}
 	}
	
	public FSEPGItem( FSBaseScene pActivity, JSONObject pJSON )
	{
		this( pActivity );
		SetFromJSON( pJSON );
	}
	
	public FSEPGItem( FSBaseScene pActivity, JSONObject pJSON, FSEPGColumnData pColumnData )
	{
		this( pActivity );
		if( pColumnData != null )
		{
			setColumnParent( pColumnData );
		}
		SetFromJSON( pJSON );
	}
	
	/**
	 * The column parent is assigned before parsing, so the JSONException from a malformed string
	 * reaches the caller only after that assignment.
	 */
	public FSEPGItem( FSBaseScene pActivity, String pJSONString, FSEPGColumnData pColumnData ) throws JSONException
	{
		this( pActivity );
		if( pColumnData != null )
		{
			setColumnParent( pColumnData );
		}
		JSONObject tObj = new JSONObject( pJSONString );
		SetFromJSON( tObj );
	}
	
	public JSONObject getJSONData()
	{
		return this.jsonData != null ? this.jsonData : null;
	}
	
	public String getJSONStringData()
	{
		// With no data the text of an empty JSONObject is returned, so callers always get
		// parseable JSON text from this method.
		return this.jsonData != null ? this.jsonData.toString() : ( new JSONObject() ).toString(); 
	}
	
	public FSEPGColumnData getColumnParent()
	{
		return columnParent;
	}
	
	public void setColumnParent( FSEPGColumnData pColumn )
	{
		columnParent = pColumn;
	}
	
	/**
	 * @return the searchItem
	 */
	public FSEPGSearchItem getSearchItem()
	{
		return searchItem;
	}

	/**
	 * @param searchItem
	 *        the searchItem to set
	 */
	public void setSearchItem( FSEPGSearchItem searchItem )
	{
		this.searchItem = searchItem;
	}

	protected void finalize() throws Throwable
	{
		super.finalize();
	}
	
	/**
	 * Replaces both the raw JSON and the search item, so the two always describe the same entry
	 * after this call.
	 */
	public void SetFromJSON( JSONObject tJSON )
	{
		Log.i( "FSEPGItem SetFromJSON()", "Start" );
		jsonData = tJSON;
		setSearchItem( new FSEPGSearchItem( tJSON ) );
		Log.i( "SetFromJSON()", "End" );
	}
	
	public FSEPGItem getPrev()
	{
		return columnParent.getPrevItem( this );
	}
	
	/**
	 * The filter list is passed through unchanged; how it narrows the search is decided by the
	 * column data.
	 */
	public FSEPGItem getPrev( ArrayList<String> pFilter )
	{
		return columnParent.getPrevItem( this, pFilter );
	}
	
	public FSEPGItem getNext()
	{
		return columnParent.getNextItem( this );
	}
	
	public FSEPGItem getNext( ArrayList<String> pFilter )
	{
		return columnParent.getNextItem( this, pFilter );
	}
	
	/**
	 * The action bar is shown first if hidden. Type 1 stores this item as the current EPG item and
	 * changes to scene 17, type 2 stores it as the current program item and changes to scene 18,
	 * and any other type does nothing.
	 */
	public void Open()
	{
		if( currentActivity.getSupportActionBar() != null )
			if( !currentActivity.getSupportActionBar().isShowing() )
				currentActivity.getSupportActionBar().show();
		Log.d( "fuso", "Open Item" );
		switch( searchItem.getTypeId() )
		{
			case 1 :
				((FusoMainActivity)currentActivity).setCurrentEpgItem( this );
				((FusoMainActivity)currentActivity).SceneChange( 17, true );
				break;
			case 2 :
				((FusoMainActivity)currentActivity).setCurrentEpgProgramItem( this );
				((FusoMainActivity)currentActivity).SceneChange( 18, true );
				break;
			default :
				break;
		}
	}
	
	public void Save()
	{
		// Guests get the guest popup and the method returns at that point.
		if( currentActivity.getFsUser().isGuest() )
		{
			((FusoMainActivity)currentActivity).showGuestPopup();
			return;
		}
	}
	
	/**
	 * Searches for entries like this one: video search when pSearchVideo is true, guide search
	 * otherwise.
	 */
	public void Similar( boolean pSearchVideo )
	{
		if( currentActivity != null )
		{
			if( currentActivity.getSupportActionBar() != null )
				if( !currentActivity.getSupportActionBar().isShowing() )
					currentActivity.getSupportActionBar().show();
			Log.i( "fuso", "FSEPGProgram.Similar()" );
			((FusoMainActivity)currentActivity).getFsServer().ClearGetPodcastTask();
			// The keyword is the program title, or the channel name when there is no program, e.g.
			// a channel entry with no program searches for the channel name.
			final String tKeyword = searchItem.getProgram() == null ? searchItem.getChannel().getName() : searchItem.getProgram().getTitle(); 
			if( pSearchVideo )
			{
				// Runs after the change to scene 1 and only builds the search column if the main
				// scene actually became current.
				final Runnable tDone = new Runnable()
				{
					public void run()
					{
						if( ((FusoMainActivity)currentActivity).getCurrentScene() instanceof FSMainScene )
						{
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("query[text]", tKeyword));
							((FusoMainActivity)currentActivity).setCurrentColumn( new FSColumnData( currentActivity, "SearchPodcast", "v", currentActivity.getString( R.string.cigreen_video ) + ": " + tKeyword, null, nameValuePairs ) , false, false, true );
						}
					}
				};
				((FusoMainActivity)currentActivity).setCurrentItem( null );
				((FusoMainActivity)currentActivity).ClearScenes( true );
				((FusoMainActivity)currentActivity).SceneChange( 1, true, tDone );
			}
			else
			{
				// Already on the guide scene, the search column is set directly; otherwise the
				// scenes are cleared, scene 16 is opened, and tDone sets the column once that
				// scene is current.
				if( ((FusoMainActivity)currentActivity).getCurrentScene() instanceof FSEPGMainScene )
				{
					((FusoMainActivity)currentActivity).setCurrentEpgColumn(new FSEPGColumnData( (FusoMainActivity) currentActivity, "SearchGuide", null, ((FusoMainActivity)currentActivity).getResources().getString( R.string.cigreen_epg ) + ": " + tKeyword, tKeyword ), false, true, true);
				}
				else
				{
					final Runnable tDone = new Runnable()
					{
						
						public void run()
						{
							if( ((FusoMainActivity)currentActivity).getCurrentScene() instanceof FSEPGMainScene )
							{
								((FusoMainActivity) currentActivity).setCurrentEpgColumn( new FSEPGColumnData( (FusoMainActivity) currentActivity, "SearchGuide", null, ((FusoMainActivity)currentActivity).getResources().getString( R.string.cigreen_epg ) + ": " + tKeyword, tKeyword ), false, false, true);
							}
						}
					};
					((FusoMainActivity)currentActivity).ClearScenes( true );
					((FusoMainActivity)currentActivity).SceneChange( 16, true, tDone );
				}
			}
		}
	}
	
	/**
	 * The trigger time is start minus 900000 ms, e.g. a program starting at 20:00 fires at 19:45.
	 * The program id is the PendingIntent request code and FLAG_UPDATE_CURRENT is set, so a second
	 * call for the same program replaces the earlier alarm instead of adding one. A trigger time
	 * already in the past makes AlarmManager fire at once.
	 */
	public static void crateAlarm( Context pContext, FSEPGProgram tProgram )
	{
		// notify 15 minutes before the program starts
		Long tNotifTime = tProgram.getStartDate().getTime() - ( 60000 * 15 );
		Intent intentAlarm = new Intent( pContext, FSAlarmReceiver.class );
		intentAlarm.putExtra( "programId", tProgram.getId() );
		AlarmManager alarmManager = (AlarmManager) pContext.getSystemService( Context.ALARM_SERVICE );
		alarmManager.set( AlarmManager.RTC_WAKEUP, tNotifTime, PendingIntent.getBroadcast( pContext, tProgram.getId(), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT ) );
	}
	
	public void Alarm()
	{
		Log.i( "fuso", "FSEPGProgram.Alarm()" );
		// Guests are stopped here, before any popup opens.
		if( currentActivity.getFsUser().isGuest() )
		{
			( (FusoMainActivity) currentActivity ).showGuestPopup();
			return;
		}
		final FSInfoPopup.FSParamTask tSetAlarmDone = new FSInfoPopup.FSParamTask()
		{
			// Keeps a reference to the task itself so the inner Runnable can read the boolean
			// chosen in the popup; inside that Runnable, this refers to the Runnable.
			FSInfoPopup.FSParamTask	tThis	= this;
			
			public void run()
			{
				// The popup may complete after the scene is gone, so a null activity ends the
				// callback before any UI work.
				if( currentActivity == null )
				{
					Log.d( "fuso", "currentActivity == null --> return" );
					return;
				}
				else
				{
					Log.d( "fuso", "currentActivity != null --> continue" );
				}
				// The chosen method shows toasts, so it is run on the UI thread.
				currentActivity.runOnUiThread( new Runnable()
				{
					public void run()
					{
						// True selects the server-side alarm, false the calendar event.
						if( tThis.getParamBoolean() )
						{
							fusoAlarm();
						}
						else
						{
							googleAlarm();
						}
					}
				} );
			}
		};
		new FSEPGSetAlarmPopup( currentActivity, tSetAlarmDone, null ).showPopup();
	}
	
	
	/**
	 * Both start and stop dates are required; otherwise only an error toast is shown and nothing
	 * is saved or scheduled.
	 */
	public void fusoAlarm()
	{
		final FSEPGSearchItem tItem = searchItem;
		if( tItem.getProgram().getStartDate() == null || tItem.getProgram().getStopDate() == null )
		{
			currentActivity.getSafeToast().show( currentActivity.getString( R.string.epgalarm_save_error ) );
			return;
		}
		
		FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask()
		{
			// Same self-reference pattern as in Alarm, used here to read the saved program name
			// for the toast.
			FSInfoPopup.FSParamTask	tThis	= this;
			
			public void run()
			{
				if( currentActivity == null )
				{
					Log.d( "fuso", "currentActivity == null --> return" );
					return;
				}
				else
				{
					Log.d( "fuso", "currentActivity != null --> continue" );
				}
				currentActivity.runOnUiThread( new Runnable()
				{
					public void run()
					{
						currentActivity.getSafeToast().show( currentActivity.getString( R.string.epgalarm_fusosave_ok ) + " \"" + tThis.getParamString() + "\"" );
					}
				} );
			}
		};
		
		((FusoMainActivity)currentActivity).getEpgDataSource().addProgramAlarm( searchItem, currentActivity.getFsUser().getName(), tDone );
		// The local alarm is scheduled right after the server request is started; the completion
		// task only shows a toast, so scheduling does not depend on the server result.
		FSEPGItem.crateAlarm( currentActivity, tItem.getProgram() );
	}
	
	/**
	 * Queries the calendar provider for every calendar's id and display name. Each entry is a
	 * two-element array with the name at index 0 and the id at index 1. No calendars gives an
	 * empty list.
	 */
	public static List<String[]> getCalendarInfo( Context pContext )
	{
		String[] c_projection = new String[] { "_id", "calendar_displayName" };
		Uri calendars = Uri.parse( "content://com.android.calendar/calendars" );
		ContentResolver contentResolver = pContext.getContentResolver();
		Cursor managedCursor = contentResolver.query( calendars, c_projection, null, null, null );
		String calID = "";
		String calName = "";
		List<String[]> tCalendarData = new ArrayList<String[]>();
		if( managedCursor.moveToFirst() )
		{
			int nameCol = managedCursor.getColumnIndex( c_projection[1] );
			int idCol = managedCursor.getColumnIndex( c_projection[0] );
			do
			{
				calName = managedCursor.getString( nameCol );
				calID = managedCursor.getString( idCol );
				tCalendarData.add( new String[] {
					calName, calID
				} );
			} while( managedCursor.moveToNext() );
		}
		// The cursor is closed on both paths, with or without rows.
		managedCursor.close();
		return tCalendarData;
	}
	
	public void googleAlarm()
	{
		// Without both dates no event can be written, so the method stops with an error toast.
		if( searchItem.getProgram().getStartDate() == null || searchItem.getProgram().getStopDate() == null )
		{
			currentActivity.getSafeToast().show( currentActivity.getString( R.string.epgalarm_save_error ) );
			return;
		}
		// The calendar list is used to check that at least one calendar exists before writing
		// the event, and the first calendar found receives the event.
		List<String[]> tCalendarData = new ArrayList<String[]>( FSEPGItem.getCalendarInfo( currentActivity ) );
		if( tCalendarData.size() > 0 )
		{
			String eventUriString = "content://com.android.calendar/events";
			ContentValues eventValues = new ContentValues();
			// Index 1 is the calendar id string from getCalendarInfo, parsed into the numeric id
			// the provider expects.
			eventValues.put( "calendar_id", Long.parseLong( tCalendarData.get( 0 )[1] ) );
			TimeZone timeZone = TimeZone.getDefault();
			Log.i( "fuso", "TimeZone   " + timeZone.getDisplayName( false, TimeZone.SHORT ) + " Timezon id :: " + timeZone.getID() );
			// The event uses the device's default time zone; dtstart and dtend are epoch
			// milliseconds, so the zone affects only how the event is displayed.
			eventValues.put( "eventTimezone", timeZone.getID() );
			eventValues.put( "title", (String) ( currentActivity.getString( R.string.fuso_title ) + " - " + searchItem.getProgram().getTitle() ) );
			// The program description is used when it is non-null and non-empty; otherwise the
			// no-description text is used.
			String tDesc = searchItem.getProgram().getDescription() != null ? !searchItem.getProgram().getDescription().isEmpty() ? searchItem.getProgram().getDescription() : currentActivity.getString( R.string.epgalarm_activity_nodesc ) : currentActivity.getString( R.string.epgalarm_activity_nodesc );
			eventValues.put( "description", currentActivity.getString( R.string.epgalarm_google_msg_pre ) + " " + currentActivity.getFsUser().getName() + " " + currentActivity.getString( R.string.epgalarm_google_msg_post ) + "\n\n" + currentActivity.getString( R.string.epgalarm_google_msg_channel ) + " " + searchItem.getChannel().getName() + "\n\n" + currentActivity.getString( R.string.epgalarm_google_msg_desc ) + " " + tDesc );
			eventValues.put( "dtstart", searchItem.getProgram().getStartDate().getTime() );
			eventValues.put( "dtend", searchItem.getProgram().getStopDate().getTime() );
			eventValues.put( "eventStatus", Integer.valueOf( 0 ) );
			eventValues.put( "accessLevel", Integer.valueOf( 3 ) );
			eventValues.put( "hasAlarm", 1 ); // 0 for false, 1 for true
			Uri eventUri = currentActivity.getApplicationContext().getContentResolver().insert( Uri.parse( eventUriString ), eventValues );
			// A null URI means the provider rejected the insert, so no reminder is added and an
			// error toast is shown.
			if( eventUri == null )
			{
				currentActivity.getSafeToast().show( currentActivity.getString( R.string.epgalarm_save_error ) );
				return;
			}
			// The new event's id is the last path segment of the URI returned by the insert, and
			// the reminder is linked to it.
			long eventID = Long.parseLong( eventUri.getLastPathSegment() );
			String reminderUriString = "content://com.android.calendar/reminders";
			ContentValues reminderValues = new ContentValues();
			reminderValues.put( "event_id", eventID );
			// Same 15-minute lead time as the local alarm set in crateAlarm.
			reminderValues.put( "minutes", Integer.valueOf( 15 ) );
			reminderValues.put( "method", Integer.valueOf( 1 ) );
			currentActivity.getApplicationContext().getContentResolver().insert( Uri.parse( reminderUriString ), reminderValues );
			// The success toast follows the reminder insert; the result of that insert is not
			// read.
			currentActivity.getSafeToast().show( currentActivity.getString( R.string.epgalarm_googlesave_ok ) + " \"" + searchItem.getProgram().getTitle() + "\"" );
		}
		else
		{
			// No calendars on the device means nothing is written.
			currentActivity.getSafeToast().show( currentActivity.getString( R.string.epgalarm_no_google ) );
		}
	}
}
