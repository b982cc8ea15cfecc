/*
 * Checks the rules the video jobs rely on, without going through the screens: an item's licence
 * window from its start and stop dates, the demo user's subscription and rental licences as held
 * by the replacement server, how FSSubtitleList reads subtitle JSON, and FSMedia's HD mark and
 * duration text. Each test starts logged in as demo. Items are built directly from small JSON
 * objects carrying an id, type "vi" and a VodType.
 */
package tv.fuso.fuso;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.type.FSMedia;
import tv.fuso.fuso.type.FSSubtitle;
import tv.fuso.fuso.type.FSSubtitleList;
import tv.fuso.fuso.util.FSUser;
import tv.fuso.stubserver.FusoServer;

/** The rules under the video jobs: item licence window, user licences, subtitle parsing, media quality. */
@RunWith(FSRunner.class)
public class VideoRulesTest {
	FSHost host;
	/**
	 * Logged in for every test, because FSItem and the licence checks take the main activity.
	 */
	FusoMainActivity main;

	@Before
	public void setUp() {
		host = new FSHost();
		main = host.login("demo", "demo123");
	}

	/**
	 * extra goes under "License" if it is a JSONObject and under "Media" if it is a JSONArray; a
	 * null extra adds neither.
	 */
	FSItem item(int id, String vodType, Object extra) throws Exception {
		JSONObject o = new JSONObject().put("Id", id).put("Type", "vi").put("VodType", vodType);
		if (extra instanceof JSONObject) o.put("License", extra);
		if (extra instanceof JSONArray) o.put("Media", extra);
		return new FSItem(main, o);
	}

	/**
	 * Formats local time with no zone, the given number of hours away from now; for example, -2 is
	 * two hours ago.
	 */
	static String at(long hoursFromNow) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + hoursFromNow * 3600000L));
	}

	/**
	 * Playable is always true here, so only the dates decide: CheckLicense gives -1 before the
	 * start, 0 inside the window and 1 after the stop.
	 */
	int window(long from, long to) throws Exception {
		return item(1, "t", new JSONObject().put("Playable", true).put("StartDate", at(from)).put("StopDate", at(to))).CheckLicense();
	}

	@Test
	public void itemLicenceWindow() throws Exception {
		assertEquals(-1, window(2, 48));
		assertEquals(0, window(-2, 48));
		assertEquals(1, window(-48, -2));
		// An item with no License at all also gives -1.
		assertEquals(-1, item(1, "t", null).CheckLicense());
	}

	String check(FSItem pItem) {
		final String[] got = { "none" };
		// got starts as "none" so a check that never calls back stays visible; rest lets the
		// server's reply run a callback.
		main.getFsUser().CheckLicenseWithItem(pItem, main, () -> got[0] = "ok", () -> got[0] = "wrong");
		host.rest();
		return got[0];
	}

	@Test
	public void userLicenceChecks() throws Exception {
		FSUser u = main.getFsUser();
		FSItem svod = item(2001, "s", null), rented = item(2002, "t", null), other = item(76791568, "t", null);
		assertEquals("wrong", check(rented));   // no licence at all
		// The third argument is the item id, 0 for the subscription. The rental's last value, 3,
		// is what CheckActiveRent later returns, and -1 leaves the subscription expired.
		FusoServer.grantLicence("demo", "s", 0, -1);
		FusoServer.grantLicence("demo", "t", 2002, 3);
		assertEquals("wrong", check(svod));     // subscription expired
		assertEquals("ok", check(rented));
		assertEquals("wrong", check(other));    // rental of another item
		// CheckActiveLicense gives 1 with only the rental active and 2 once the subscription is
		// active. After setLicenses("[]") returns false, it gives 1 again.
		assertEquals(1, u.CheckActiveLicense());
		assertEquals(3, u.CheckActiveRent(rented));
		// An item with no rental of its own gives 0 from CheckActiveRent.
		assertEquals(0, u.CheckActiveRent(other));
		FusoServer.grantLicence("demo", "s", 0, 30);
		assertEquals("ok", check(svod));
		assertEquals(2, u.CheckActiveLicense());
		assertFalse(u.setLicenses("[]", main));
		assertEquals(1, u.CheckActiveLicense());
	}

	@Test
	public void subtitleListParsing() {
		FSSubtitleList l = new FSSubtitleList();
		// Single-quoted JSON is accepted. The record with start "x" is dropped, leaving two
		// records, and an OFF entry comes first, so "hun" sits at index 1; the "eng" entry, which
		// has no "sub", adds nothing, so the size is 2.
		l.LoadFromJSON("[{'lang':'hun','sub':[{'start':1000,'end':4000,'text':'Egy'},{'start':'x','end':5,'text':'rossz'},{'start':5000,'end':8000,'text':'Kettő'}]},{'lang':'eng'}]");
		assertEquals(2, l.getSubtitles().size());
		assertEquals(FSSubtitle.OFF, l.getSubtitles().get(0).getLang());
		FSSubtitle hun = l.getSubtitles().get(1);
		assertEquals(2, hun.getSubtitleRecords().size());
		assertEquals(5000, hun.getSubtitleRecords().get(1).getStart());
		assertEquals(8000, hun.getSubtitleRecords().get(1).getEnd());
		assertEquals("Kettő", hun.getSubtitleRecords().get(1).getText());
		// Decoding "eng" and encoding the result gives "eng" back.
		assertEquals("eng", FSSubtitle.encodeSubtitleLang(main, FSSubtitle.decodeSubtitleLang(main, "eng")));
		FSSubtitleList bad = new FSSubtitleList();
		// Text that is not JSON, such as "Not found", leaves the list empty, without even the OFF
		// entry.
		bad.LoadFromJSON("Not found");
		assertTrue(bad.getSubtitles().isEmpty());
	}

	JSONObject media(int w, int h) throws Exception {
		return new JSONObject().put("AudioTrack", "hun").put("Url", "http://media.example/video/1.mp4").put("SubUrl", "").put("ContentType", "video/mp4").put("Width", w).put("Height", h);
	}

	@Test
	public void mediaQualityAndDuration() throws Exception {
		// 1280x720 counts as HD, and 5400000 ms, which is 90 minutes, reads as 01:30:00.
		FSMedia hd = item(1, "f", new JSONArray().put(media(1280, 720).put("Duration", 5400000))).getMedia()[0];
		assertTrue(hd.isHD());
		assertEquals(R.drawable.ii_hd, hd.getQualityResourceId());
		assertEquals("01:30:00", hd.getDurationText());
		// 720x576 is SD; with no Duration given, the duration is -1 and its text is "-".
		FSMedia sd = item(1, "f", new JSONArray().put(media(720, 576))).getMedia()[0];
		assertFalse(sd.isHD());
		assertEquals(R.drawable.ii_sd, sd.getQualityResourceId());
		assertEquals(-1, sd.getDuration());
		assertEquals("-", sd.getDurationText());
	}
}
