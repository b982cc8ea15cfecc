/*
 * Drives the programme-reminder flow through FSHost. Each test logs in and opens a programme page,
 * usually one of tomorrow found by tomorrowProgramme. It then presses the alarm button with
 * setAlarm and checks the results through Robolectric's shadows of AlarmManager and
 * NotificationManager, and through the rows FSCalendarProvider recorded. fire() sends the
 * scheduled PendingIntent itself, so the notification, its screen and the removal of the reminder
 * can be checked. Every UI action is followed by host.rest(), so the looper work and server
 * requests it started finish before an assertion reads the state.
 */
package tv.fuso.fuso;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tv.fuso.fuso.EpgTest.item;
import static tv.fuso.fuso.EpgTest.texts;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import tv.fuso.fuso.item.epg.FSEPGItem;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.util.FSTime;

/** Programme alarms. */
@RunWith(FSRunner.class)
public class EpgAlarmTest {
	FSHost host;
	FusoMainActivity main;
	/**
	 * Records what the app schedules instead of scheduling it, so tests read each alarm's type,
	 * trigger time and PendingIntent.
	 */
	ShadowAlarmManager alarms;
	ShadowNotificationManager notes;

	@Before
	public void setUp() {
		// FSHost's constructor resets the server data and registers the calendar provider, so
		// every test starts from the same state.
		host = new FSHost();
		main = host.login("demo", "demo123");
		alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		notes = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Alarm button on the programme page, the popup's choice, OK. */
	void setAlarm(boolean google) {
		main.findViewById(R.id.epgprogramlandingalarm).performClick();
		// The popup only exists once the looper has run the click's work, so rest comes before
		// getLatestDialog.
		host.rest();
		Dialog d = ShadowDialog.getLatestDialog();
		// Ticks the calendar choice in addition to whatever the popup already has ticked.
		if (google) ((CheckBox) d.findViewById(R.id.cbSetAlarmGoogleCheckBox)).setChecked(true);
		d.findViewById(R.id.bSetAlarmOk).performClick();
		host.rest();
	}

	/** Option "Reminders": the popup with my alarms. */
	Dialog alarmList() {
		// Clicks the options-menu item as the user would; the popup is the newest dialog once the
		// host rests.
		shadowOf(main).clickMenuItem(R.id.bepgalarm);
		host.rest();
		return ShadowDialog.getLatestDialog();
	}

	static int count(Dialog d) {
		ListView l = (ListView) d.findViewById(R.id.alarmList);
		// A list that never got an adapter counts as zero reminders.
		return l.getAdapter() == null ? 0 : l.getCount();
	}

	/** The latest (first) row of the Reminders popup, as shown. */
	static String firstRow(Dialog d) {
		ListView l = (ListView) d.findViewById(R.id.alarmList);
		// Builds row 0 afresh from the adapter with a null convertView, so it works even if the
		// popup's list was never laid out.
		return texts(l.getAdapter().getView(0, null, l));
	}

	/** A programme of tomorrow, so the alarm lies ahead. */
	FSEPGItem tomorrowProgramme() {
		EpgTest.guide(host, main).performItemClick(null, 1, 1);
		host.rest();
		// The guide's first opening shows the channel-filter popup by itself; dismissing it keeps
		// the later getLatestDialog calls on the alarm popup.
		ShadowDialog.getLatestDialog().dismiss();
		// Steps the channel page one day ahead, so the chosen programme starts in the future and a
		// reminder 15 minutes earlier still lies ahead.
		main.findViewById(R.id.channelNextDayLayout).performClick();
		host.rest();
		ListView s = main.getCurrentEpgSubColumn().getItemColumn().getListView();
		// Opens the programme page of the third entry of that day; its item is returned so tests
		// can compare ids and times.
		s.performItemClick(null, 2, 2);
		host.rest();
		return item(s, 2);
	}

	@Test
	public void setAlarmStoresItAndSchedulesIt15MinutesBefore() {
		FSEPGItem p = tomorrowProgramme();
		String title = p.getSearchItem().getProgram().getTitle();
		setAlarm(false);
		assertEquals("Reminder set for \"" + title + "\"", ShadowToast.getTextOfLatestToast());
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm a = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		// The trigger is the start minus 15 * 60000 = 900000 ms, so a 20:00 start gives 19:45.
		assertEquals(p.getSearchItem().getProgram().getStartDate().getTime() - 15 * 60000, a.triggerAtTime);
		// The programme id travels as the programId extra; a missing extra reads as the default 0
		// and fails the check.
		assertEquals(p.getSearchItem().getProgram().getId(), shadowOf(a.operation).getSavedIntent().getIntExtra("programId", 0));
		// The Reminders row ends with the title followed by the " | " separator that texts
		// appends.
		assertTrue(firstRow(alarmList()).endsWith(title + " | "));
		// the calendar choice writes an event and a reminder 15 minutes before into the calendar program
		ShadowDialog.getLatestDialog().dismiss();
		setAlarm(true);
		// The calendar choice inserts the event first and its reminder second. The provider
		// returns a uri ending in the row count, so the event gets id 1, which the reminder row
		// carries as event_id.
		assertEquals(2, FSCalendarProvider.rows.size());
		assertEquals(p.getSearchItem().getProgram().getStartDate().getTime(), (long) FSCalendarProvider.rows.get(0).getAsLong("dtstart"));
		assertEquals(p.getSearchItem().getProgram().getStopDate().getTime(), (long) FSCalendarProvider.rows.get(0).getAsLong("dtend"));
		assertEquals("Fuso - " + title, FSCalendarProvider.rows.get(0).getAsString("title"));
		assertEquals(1L, (long) FSCalendarProvider.rows.get(1).getAsLong("event_id"));
		assertEquals(15, (int) FSCalendarProvider.rows.get(1).getAsInteger("minutes"));
		// the popup refuses no choice, and the calendar choice without a calendar
		main.findViewById(R.id.epgprogramlandingalarm).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.cbSetAlarmFusoCheckBox)).setChecked(false);
		d.findViewById(R.id.bSetAlarmOk).performClick();
		assertEquals("Choose where to set the reminder.", ShadowToast.getTextOfLatestToast());
		// none makes the provider's query return no calendar row. The calendar choice is then
		// refused, the popup stays open, and neither the calendar rows nor the alarms grow.
		FSCalendarProvider.none = true;
		((CheckBox) d.findViewById(R.id.cbSetAlarmGoogleCheckBox)).setChecked(true);
		d.findViewById(R.id.bSetAlarmOk).performClick();
		assertEquals("No calendar account found on this device.", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertEquals(2, FSCalendarProvider.rows.size());
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void manageAlarmsListsAndDeletes() {
		FSEPGItem p = tomorrowProgramme();
		setAlarm(false);
		// Steps to the next programme's page and sets a second reminder there.
		main.findViewById(R.id.epgprogramnext).performClick();
		host.rest();
		setAlarm(false);
		// Although a second user's reminder for p is added straight through the data source, the
		// list still counts 2 rows below.
		main.getEpgDataSource().addProgramAlarm(p.getSearchItem(), "anna", null);   // anna set one for p on this phone too
		host.rest();
		Dialog d = alarmList();
		assertEquals(2, count(d));
		Date start = p.getSearchItem().getProgram().getStartDate();
		// The first row is p, laid out as channel and day, then start - stop, then the title.
		assertEquals("Kettes, " + FSTime.getFormatedMonthAndDay(main, start) + "\n" + FSTime.getFormatedTimeOnly(start) + " - "
				+ FSTime.getFormatedTimeOnly(p.getSearchItem().getProgram().getStopDate()) + "\n" + p.getSearchItem().getProgram().getTitle() + " | ", firstRow(d));
		ListView l = (ListView) d.findViewById(R.id.alarmList);
		// the list's rows are made as the list shows them
		l.measure(0, 0);
		l.layout(0, 0, 320, 400);
		for (int i = 0; i < 2; i++) ((CheckBox) l.getChildAt(i).findViewById(R.id.epgalarm_programcheckbox)).performClick();
		d.findViewById(R.id.bDelete).performClick();
		host.rest();
		assertFalse(d.isShowing());
		assertEquals(0, count(alarmList()));
		// the system keeps only the alarm another user still has
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(p.getSearchItem().getProgram().getId(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("programId", 0));
	}

	/** The system fires the scheduled alarm. */
	void fire() throws Exception {
		// Sends the PendingIntent directly, as the system would when the alarm is due; peek leaves
		// the alarm in the shadow's list.
		alarms.peekNextScheduledAlarm().operation.send();
		host.rest();
	}

	@Test
	public void alarmFiresNotificationAndIsRemoved() throws Exception {
		FSEPGItem p = tomorrowProgramme();
		setAlarm(false);
		main.getEpgDataSource().addProgramAlarm(p.getSearchItem(), "anna", null);
		host.rest();
		fire();
		assertEquals(1, notes.size());
		Notification n = notes.getNotification(p.getSearchItem().getProgram().getId());
		// Whole minutes left, computed here after firing. The title check allows one minute of
		// slack, since the app computed its own value at an earlier instant.
		long minutes = (p.getSearchItem().getProgram().getStartDate().getTime() - System.currentTimeMillis()) / 60000;
		String title = n.extras.getString(Notification.EXTRA_TITLE);
		assertTrue(title, title.equals("Starts in " + minutes + " minutes") || title.equals("Starts in " + (minutes - 1) + " minutes"));
		// The text names each user who has a reminder for this programme, joined by ", ".
		assertEquals("demo, anna set a reminder for this program.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(0, count(alarmList()));
		FSInfoPopup.FSParamTask left = new FSInfoPopup.FSParamTask();
		// A null filter asks for the reminders of all users; after firing, none remain for the
		// programme.
		main.getEpgDataSource().getAllProgramAlarm(null, left);   // every user's alarm for it is gone
		host.rest();
		assertEquals(0, left.getParamObjectList().size());
	}

	@Test
	public void notificationScreenShowsTheProgrammeAndKeepsItWhenRecreated() throws Exception {
		FSEPGItem p = tomorrowProgramme();
		setAlarm(false);
		fire();
		// Sending the notification's contentIntent is the tap; FSHost.step picks up the started
		// activity and pushes it onto its stack.
		notes.getAllNotifications().get(0).contentIntent.send();
		host.rest();
		assertTrue(host.top() instanceof NotificationActivity);
		String want = "Reminder set by \"demo\" for this program.\n\nChannel: Kettes\n\nStarts: "
				+ FSTime.getFormatedTime(main, p.getSearchItem().getProgram().getStartDate(), false) + "\n\nProgram: " + p.getSearchItem().getProgram().getTitle();
		String screen = texts(host.top().getWindow().getDecorView());
		assertTrue(screen, screen.startsWith("Starts in ") && screen.contains(want));
		// Recreates the top activity's controller to check that the screen shows identical text
		// after recreation.
		host.stack.get(host.stack.size() - 1).recreate();
		assertEquals(screen, texts(host.top().getWindow().getDecorView()));
		// OK finishes the notification screen, and the host's stack then falls back to the main
		// activity.
		host.top().findViewById(R.id.bInfoPopupOk).performClick();
		host.rest();
		assertTrue(host.top() instanceof FusoMainActivity);
	}

	@Test
	public void alarmsScheduledAgainAfterBoot() {
		FSEPGItem p = tomorrowProgramme();
		setAlarm(false);
		ShadowAlarmManager.ScheduledAlarm before = alarms.peekNextScheduledAlarm();
		alarms.getNextScheduledAlarm();   // a restart loses the system's alarms
		// The autostart setting is switched on before the boot broadcast is sent to
		// FSBootReceiver.
		Settings.System.putInt(main.getContentResolver(), "fuso_autostart", 1);
		main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(main, FSBootReceiver.class));
		host.rest();
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The alarm comes back with the same trigger time as before the restart.
		assertEquals(before.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);
		assertTrue(host.top() instanceof FusoMainActivity && host.top() != main);   // the app started with the phone (and logged in again)
		assertEquals(p.getSearchItem().getProgram().getId(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("programId", 0));
	}

	@Test
	public void alarmForAProgrammeAlreadyStarted() throws Exception {
		EpgTest.guide(host, main).performItemClick(null, 1, 1);
		host.rest();
		ShadowDialog.getLatestDialog().dismiss();
		ListView s = main.getCurrentEpgSubColumn().getItemColumn().getListView();
		int now = 0;
		while (item(s, now).getSearchItem().getProgram().getStopDate().getTime() <= System.currentTimeMillis()) now++;
		FSEPGItem p = item(s, now);
		s.performItemClick(null, now, now);
		host.rest();
		setAlarm(false);
		// due at once: the system fires it at the next chance
		assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime < System.currentTimeMillis());
		fire();
		// For a programme already running, the title gives the start time instead of the minutes
		// left.
		assertEquals("Started at " + FSTime.getFormatedTime(main, p.getSearchItem().getProgram().getStartDate(), false),
				notes.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}
}
