/*
 * Tests the TV guide: the guide's list of current programmes, the channel-filter popup and its
 * saved choice, the channel page stepping by day and by channel, and the programme page. It also
 * tests FSEPGColumnData, FSEPGChannelColumnFilter and FSTime directly, without the UI. The static
 * helpers guide, texts, row, item and hhmm are shared with EpgAlarmTest. guide opens the TV-guide
 * point from the drawer, and texts flattens a view tree's visible text so that whole pages can be
 * matched as strings. Each UI step is followed by host.rest() so server work and looper tasks
 * finish before a check.
 */
package tv.fuso.fuso;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.fuso.fuso.item.epg.FSEPGItem;
import tv.fuso.fuso.menu.FSMainMenuPoint;
import tv.fuso.fuso.type.epg.FSEPGColumnData;
import tv.fuso.fuso.util.FSTime;
import tv.fuso.fuso.util.epg.FSEPGChannelColumnFilter;

/** TV guide and the rules it rests on. */
@RunWith(FSRunner.class)
public class EpgTest {
	FSHost host;
	FusoMainActivity main;

	@Before
	public void setUp() {
		host = new FSHost();
		main = host.login("demo", "demo123");
	}

	/** Drawer → the TV-guide point; returns the guide's list. */
	static ListView guide(FSHost host, FusoMainActivity main) {
		// false opens the drawer without animation, so its menu is usable once the host rests.
		main.getDrawerLayout().openDrawer(Gravity.LEFT, false);
		host.rest();
		ListView menu = main.getMainMenu().getListView();
		// The point is found by its service rather than by position; every matching point is
		// clicked in turn.
		for (int i = 0; i < menu.getCount(); i++)
			if (((FSMainMenuPoint) menu.getItemAtPosition(i)).getService().contains("epgapp"))
				menu.performItemClick(null, i, i);
		host.rest();
		return main.getCurrentEpgColumn().getItemColumn().getListView();
	}

	/** The visible texts of a view, " | " between them. */
	static String texts(View v) {
		// A hidden or gone view adds nothing, and neither does its subtree.
		if (v.getVisibility() != View.VISIBLE) return "";
		StringBuilder b = new StringBuilder();
		// Any TextView, buttons and checkboxes included, adds its text and " | ", so a row with
		// texts A and B gives "A | B | ".
		if (v instanceof TextView) b.append(((TextView) v).getText()).append(" | ");
		// AdapterViews are not descended into, so lists drop out of a page's text; their rows are
		// read through the adapter with row.
		if (v instanceof ViewGroup && !(v instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	static String row(ListView l, int i) {
		// A null convertView makes the adapter build a fresh row for position i, whatever is laid
		// out on screen.
		return texts(l.getAdapter().getView(i, null, l));
	}

	static FSEPGItem item(ListView l, int i) {
		return (FSEPGItem) l.getItemAtPosition(i);
	}

	static String hhmm(Date d) {
		return FSTime.getFormatedTimeOnly(d);
	}

	@Test
	public void guideShowsTheCurrentProgrammeOfEachChannel() {
		ListView l = guide(host, main);
		// Six channels under the default filter; position i holds the channel with id i + 1.
		assertEquals(6, l.getCount());
		Date now = new Date();
		for (int i = 0; i < 6; i++) {
			FSEPGItem it = item(l, i);
			assertEquals(i + 1, it.getSearchItem().getChannel().getId());
			Date start = it.getSearchItem().getProgram().getStartDate(), stop = it.getSearchItem().getProgram().getStopDate();
			// Each entry is running now: its start is at or before now, and now is before its
			// stop.
			assertTrue(!start.after(now) && now.before(stop));
			assertTrue(row(l, i), row(l, i).contains(hhmm(start) + " - " + hhmm(stop) + " | " + it.getSearchItem().getProgram().getTitle()));
		}
	}

	@Test
	public void channelFilterPopupOnFirstGuideThenSaved() {
		ListView l = guide(host, main);
		Dialog d = ShadowDialog.getLatestDialog();   // shown by itself, once for this user
		assertTrue(d.isShowing());
		assertEquals("Channels (6/6)", ((TextView) d.findViewById(R.id.popuptitle)).getText().toString());
		ListView channels = (ListView) d.findViewById(R.id.channelList);
		// Row 3 is the Sport channel, id 4; unticking it drops the title count to 5/6.
		CheckBox sport = (CheckBox) channels.getAdapter().getView(3, null, channels).findViewById(R.id.epgchannelfilter_checkbox);
		assertEquals("Sport", sport.getText().toString());
		sport.performClick();
		assertEquals("Channels (5/6)", ((TextView) d.findViewById(R.id.popuptitle)).getText().toString());
		((CheckBox) d.findViewById(R.id.cbEpgSaveFilter)).setChecked(true);
		d.findViewById(R.id.bfilter).performClick();
		host.rest();
		assertEquals(5, l.getCount());
		for (int i = 0; i < 5; i++) assertNotEquals(4, item(l, i).getSearchItem().getChannel().getId());
		// the saved choice holds for the next guide too; the popup does not come again
		d.dismiss();
		l = guide(host, main);
		assertEquals(5, l.getCount());
		// No new dialog was shown, so the newest one is still d.
		assertSame(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void channelPageDayByDayAndChannelByChannel() {
		ListView l = guide(host, main);
		// Opens the page of the first channel, id 1.
		l.performItemClick(null, 0, 0);
		host.rest();
		Calendar day = Calendar.getInstance();
		String page = texts(main.getCurrentScene().getView());
		// The header holds the channel name with its neighbour and three day tabs (yesterday,
		// today, tomorrow), each written as date, newline, day name.
		assertTrue(page, page.contains("TV guide: Egyes | Kettes | " + dayText(day, -1) + " | " + dayText(day, 0) + " | " + dayText(day, 1)));
		assertDay(1, day);
		main.findViewById(R.id.channelNextDayLayout).performClick();
		host.rest();
		day.add(Calendar.DATE, 1);
		assertTrue(texts(main.getCurrentScene().getView()).contains(dayText(day, -1) + " | " + dayText(day, 0) + " | " + dayText(day, 1)));
		assertDay(1, day);
		// channelnext moves to channel 2 and keeps the day; the header now shows both neighbouring
		// channels.
		main.findViewById(R.id.channelnext).performClick();
		host.rest();
		assertTrue(texts(main.getCurrentScene().getView()).contains("Egyes | TV guide: Kettes | Hármas"));
		assertDay(2, day);
		main.findViewById(R.id.channelPrevDayLayout).performClick();
		host.rest();
		day.add(Calendar.DATE, -1);
		assertDay(2, day);
	}

	@Test
	public void channelPageOpenedAgainThroughTheDrawerListsItsOwnChannel() {
		guide(host, main).performItemClick(null, 2, 2);
		host.rest();
		// Opening a second channel page through the drawer's guide must show that channel's own
		// programmes for today, not those of the page opened first.
		guide(host, main).performItemClick(null, 4, 4);
		host.rest();
		assertTrue(texts(main.getCurrentScene().getView()).contains("TV guide: Zene"));
		assertDay(5, Calendar.getInstance());
	}

	String dayText(Calendar day, int add) {
		// Cloned so the caller's Calendar is not moved; add of -1, 0 or 1 gives the three tab
		// texts.
		Calendar c = (Calendar) day.clone();
		c.add(Calendar.DATE, add);
		return FSTime.getFormatedDateOnly(c.getTime()) + "\n" + FSTime.gatDayString(main, c.getTime());
	}

	/** The channel page lists the channel's programmes of that day, from 00:00 to 24:00, one after the other. */
	void assertDay(int channel, Calendar day) {
		ListView s = main.getCurrentEpgSubColumn().getItemColumn().getListView();
		assertTrue(s.getCount() > 3);
		for (int i = 0; i < s.getCount(); i++) {
			FSEPGItem it = item(s, i);
			assertEquals(channel, it.getSearchItem().getChannel().getId());
			Calendar start = Calendar.getInstance();
			start.setTime(it.getSearchItem().getProgram().getStartDate());
			// The start must fall on the same day of the year as day; the year itself is not
			// compared.
			assertEquals(day.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
			// The first programme starts at 00:00, and each later one starts exactly when the
			// previous one stops, so the day has no gap or overlap.
			if (i == 0) assertEquals("00:00", hhmm(start.getTime()));
			else assertEquals(item(s, i - 1).getSearchItem().getProgram().getStopDate(), start.getTime());
		}
		// The last programme stops at the next midnight, which reads as 00:00.
		assertEquals("00:00", hhmm(item(s, s.getCount() - 1).getSearchItem().getProgram().getStopDate()));
	}

	@Test
	public void programmePageShowsDetailsAndSteps() {
		guide(host, main).performItemClick(null, 1, 1);
		host.rest();
		ListView s = main.getCurrentEpgSubColumn().getItemColumn().getListView();
		// Item 1 and the item after it are read before opening the page, so that epgprogramnext
		// can be checked against next.
		FSEPGItem p = item(s, 1), next = item(s, 2);
		s.performItemClick(null, 1, 1);
		host.rest();
		String page = texts(main.getCurrentScene().getView());
		Date start = p.getSearchItem().getProgram().getStartDate();
		// The repeat marker is appended to the title only when getIsRepeat is above zero.
		String repeat = p.getSearchItem().getProgram().getIsRepeat() > 0 ? " " + main.getString(R.string.epgprogram_repeat) : "";
		assertTrue(page, page.contains("Kettes, " + p.getSearchItem().getProgram().getTitle() + repeat + " | " + FSTime.getFormatedMonthAndDay(main, start) + ", " + hhmm(start) + " - "
				+ hhmm(p.getSearchItem().getProgram().getStopDate())));
		assertTrue(page.contains(p.getSearchItem().getProgram().getDescription()));
		main.findViewById(R.id.epgprogramnext).performClick();
		host.rest();
		assertTrue(texts(main.getCurrentScene().getView()).contains("Kettes, " + next.getSearchItem().getProgram().getTitle()));
	}

	/** A guide entry: channel id, programme start/stop (minutes from now). */
	static JSONObject entry(String type, int channel, int from, int to) throws Exception {
		// Id is channel * 1000 + from + 500, so channel 2 starting at -60 gets 1440, and the ids
		// of one test's entries differ. Start and stop are now plus the given minutes, written
		// with FSTime.getInFormat.
		JSONObject p = new JSONObject().put("Id", channel * 1000 + from + 500).put("Title", "P" + channel + "/" + from)
				.put("StartDate", FSTime.getInFormat().format(new Date(System.currentTimeMillis() + from * 60000L)))
				.put("StopDate", FSTime.getInFormat().format(new Date(System.currentTimeMillis() + to * 60000L)));
		return new JSONObject().put("Type", type).put("Channel", new JSONObject().put("Id", channel).put("Name", "C" + channel)).put("Program", p);
	}

	@Test
	public void columnDataFiltersChannelsFindsTheRunningProgrammeAndSteps() throws Exception {
		long now = System.currentTimeMillis();
		// A column for channel 2 that spans one day either side of now.
		FSEPGColumnData c = new FSEPGColumnData(main, "SearchGuide", 2, now - 86400000, now + 86400000);
		c.setItems(new JSONArray().put(entry("program", 4, -120, -60)).put(entry("channel", 2, -180, -120)).put(entry("program", 2, -120, -60))
				.put(entry("program", 4, -60, 60)).put(entry("program", 2, -60, 60)).put(entry("program", 2, 60, 120)));
		// Hiding channel 4 drops its two programme entries and leaves 4 of the 6: channel 2's
		// channel entry and its three programmes.
		c.getColumnFilter().setUseChannel(false, 4);
		c.checkWithFilter(false, false);
		assertEquals(4, c.getItems().size());
		assertEquals(2, c.getFirstVisiblePos());   // the programme running now, among the shown ones
		assertEquals("P2/-60", c.getItems().get(2).getSearchItem().getProgram().getTitle());
		ArrayList<String> programs = new ArrayList<>(List.of("program"));
		assertSame(c.getItems().get(2), c.getItems().get(1).getNext());
		assertNull(c.getItems().get(1).getPrev(programs));   // only a channel entry before it
		// Item 3 is the last shown entry, so there is no following entry of type channel.
		assertNull(c.getItems().get(3).getNext(new ArrayList<>(List.of("channel"))));
		// Two steps back by program from item 3 (P2/60) pass P2/-60 and reach item 1 (P2/-120).
		assertSame(c.getItems().get(1), c.getItems().get(3).getPrev(programs).getPrev(programs));
		assertTrue(c.isMorePage());
		c.setLastPage(0);
		assertFalse(c.isMorePage());
		// what a recreated column keeps
		FSEPGColumnData back = new FSEPGColumnData(main);
		// The recreated column takes what getAdditionalColumnData stored: channel, time span and
		// first visible position.
		back.loadAdditionalColumnData(c.getAdditionalColumnData());
		assertEquals(2, back.getChannelId());
		assertEquals(now - 86400000, back.getStartTime().getpDate().getTime());
		assertEquals(now + 86400000, back.getStopTime().getpDate().getTime());
		assertEquals(2, back.getFirstVisiblePos());
	}

	@Test
	public void channelFilterRules() {
		FSEPGChannelColumnFilter f = new FSEPGChannelColumnFilter(main);
		for (int id = 1; id <= 6; id++) assertTrue(f.useChannel(id));   // the app's default string
		assertFalse(f.useChannel(7));
		assertFalse(f.isChannelSaved());
		// Adding 7 twice and removing it once leaves it off, so a repeated add does not count
		// twice.
		f.setUseChannel(true, 7);
		f.setUseChannel(true, 7);
		f.setUseChannel(false, 7);
		assertFalse(f.useChannel(7));
		f.setUseChannel(false, 1);
		f.saveFilterCondition();
		// A new filter built from the same context reads back the saved choice.
		FSEPGChannelColumnFilter saved = new FSEPGChannelColumnFilter(main);
		assertTrue(saved.isChannelSaved());
		assertFalse(saved.useChannel(1));
		assertTrue(saved.useChannel(2));
		// Removing the saved condition brings back the default, so channel 1 is used again.
		saved.removeFilterCondition();
		assertTrue(new FSEPGChannelColumnFilter(main).useChannel(1));
		// no channel ticked: the popup refuses and the guide keeps its channels
		ListView l = guide(host, main);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView channels = (ListView) d.findViewById(R.id.channelList);
		// Every row is unticked through a freshly built row view; the title then counts 0/6.
		for (int i = 0; i < channels.getCount(); i++)
			((CheckBox) channels.getAdapter().getView(i, null, channels).findViewById(R.id.epgchannelfilter_checkbox)).setChecked(false);
		assertEquals("Channels (0/6)", ((TextView) d.findViewById(R.id.popuptitle)).getText().toString());
		d.findViewById(R.id.bfilter).performClick();
		host.rest();
		assertEquals("Select at least one channel.", ShadowToast.getTextOfLatestToast());
		// The refusal leaves the guide with all six channels, and the column's filter still uses
		// channel 3.
		assertEquals(6, l.getCount());
		assertTrue(main.getCurrentEpgColumn().getColumnFilter().useChannel(3));
		// filtered without saving: the next guide has every channel again
		shadowOf(main).clickMenuItem(R.id.bmodemini);
		host.rest();
		d = ShadowDialog.getLatestDialog();
		channels = (ListView) d.findViewById(R.id.channelList);
		((CheckBox) channels.getAdapter().getView(0, null, channels).findViewById(R.id.epgchannelfilter_checkbox)).setChecked(false);
		d.findViewById(R.id.bfilter).performClick();
		host.rest();
		assertEquals(5, l.getCount());
		// The current list shows 5, but a new guide from the drawer has all 6, since the choice
		// was not saved.
		assertEquals(6, guide(host, main).getCount());
	}

	@Test
	public void timeDayRules() throws Exception {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Midnight today opens the half-open day [midnight, tomorrow).
		Date midnight = c.getTime();
		c.add(Calendar.DATE, 1);
		Date tomorrow = c.getTime();
		assertTrue(FSTime.isTodayTime(midnight));
		assertTrue(FSTime.isTodayTime(new Date(tomorrow.getTime() - 1)));
		assertFalse(FSTime.isTodayTime(tomorrow));
		assertFalse(FSTime.isTodayTime(new Date(midnight.getTime() - 1)));
		// [start, stop): before -1, inside 0, at stop and after 1, whichever way round the ends are given
		assertEquals(-1, FSTime.checkDateIsInInterval(midnight, tomorrow, new Date(midnight.getTime() - 1)));
		assertEquals(0, FSTime.checkDateIsInInterval(midnight, tomorrow, midnight));
		// Ends given in reverse order; a date equal to the later end counts as after and gives 1.
		assertEquals(1, FSTime.checkDateIsInInterval(tomorrow, midnight, tomorrow));
		Date d = FSTime.getInFormat().parse("2026-12-17T03:25:00");
		assertEquals("Thursday (December 17.)", FSTime.getFormatedMonthAndDay(main, d));
		assertEquals("Thursday", FSTime.gatDayString(main, d));
		assertEquals("2026. 12. 17. 03:25", new FSTime(main, "2026-12-17T03:25:00").getFormatedTime(false));
	}

	/** Budapest midnight of a day, as the app's calendar gives it. */
	static Date midnight(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field, so set(year, month, day) gives 00:00:00.000 in the default
		// zone; month is zero-based, as Calendar takes it.
		c.clear();
		c.set(year, month, day);
		return c.getTime();
	}

	@Test
	public void channelPageStepsWholeDaysOverClockChanges() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is switched here and restored in finally, so later tests keep the JVM's
		// zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Budapest"));
		try {
			guide(host, main).performItemClick(null, 0, 0);
			host.rest();
			// On this 25-hour day, a fixed 24-hour step would land at 23:00 of the same day.
			// Reaching the next midnight shows the step counts calendar days.
			main.getCurrentEpgSubColumn().setStartTime(new FSTime(main, midnight(2026, Calendar.OCTOBER, 25)));   // a 25-hour day
			main.findViewById(R.id.channelNextDayLayout).performClick();
			host.rest();
			assertEquals(midnight(2026, Calendar.OCTOBER, 26), main.getCurrentEpgSubColumn().getStartTime().getpDate());
			// Going back a fixed 24 hours over the 23-hour day would give 23:00 of the evening
			// before; the expected result is the previous midnight.
			main.getCurrentEpgSubColumn().setStartTime(new FSTime(main, midnight(2026, Calendar.MARCH, 30)));   // after a 23-hour day
			main.findViewById(R.id.channelPrevDayLayout).performClick();
			host.rest();
			assertEquals(midnight(2026, Calendar.MARCH, 29), main.getCurrentEpgSubColumn().getStartTime().getpDate());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
