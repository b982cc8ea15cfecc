/*
 * Walks the settings screens of the logged-in demo user, reached through the option menu, the
 * radio list of pages and the profile ViewPager tabs. It checks both what is shown and the user
 * record the replacement server stores. The helpers keep the current main activity in a, tap a
 * view and rest, type into the newest popup and confirm it, read the latest toast, and list the
 * popups still showing under a title. Changes are checked against the server's JSON for demo.
 * Rejected input is checked by an unchanged request count or an unchanged stored value.
 */
package tv.fuso.fuso;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.fuso.stubserver.FusoServer;

/** Settings (option menu) → profile, premium and local pages. */
@RunWith(FSRunner.class)
public class SettingsTest {
	FSHost host;
	/**
	 * Holds the main activity from the latest login; each call to login replaces it, and the
	 * helpers below read their views from it.
	 */
	FusoMainActivity a;

	@Before
	public void setUp() {
		host = new FSHost();
	}

	FusoMainActivity login(String password) {
		return a = host.login("demo", password);
	}

	/**
	 * page picks a row in the settings list, with 0 keeping the default page, and tab moves the
	 * profile pager. In these tests, page 0 tab 1 is password, tab 2 is parental control, page 1
	 * is premium, and page 2 holds the font size.
	 */
	void settings(int page, int tab) {
		shadowOf(a).clickMenuItem(R.id.bsettingsmini);
		host.rest();
		// The click goes to the radio button inside the row, not to the row itself.
		if (page > 0) tap(((ListView) a.findViewById(R.id.settignsmenulist)).getChildAt(page).findViewById(R.id.settingsmenu_radiobtn));
		if (tab > 0) ((ViewPager) a.findViewById(R.id.settingsprofilepager)).setCurrentItem(tab);
		host.rest();
	}

	void tap(View v) {
		v.performClick();
		host.rest();
	}

	void tap(int id) {
		tap(a.findViewById(id));
	}

	/** Types into the latest popup and presses its OK button. */
	void type(String text) {
		// This assumes the newest dialog is the one just opened, so each type call must directly
		// follow the tap that opens its popup.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.eInfoPopupInput)).setText(text);
		tap(d.findViewById(R.id.bInfoPopupOk));
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String title(Dialog d) {
		TextView t = d.findViewById(R.id.tInfoPopupTitle);
		// Dialogs without the info-popup title give "", so callers can compare titles without a
		// null check.
		return t == null ? "" : t.getText().toString();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	JSONObject user() throws Exception {
		return new JSONObject(FusoServer.user("demo"));
	}

	/** The popups with this title on screen. */
	static List<Dialog> showing(String title) {
		// Only dialogs still showing are counted, unlike LoginTest.popup, which also finds
		// dismissed ones.
		List<Dialog> l = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && title(d).equals(title)) l.add(d);
		return l;
	}

	/** Back to the main list, channel "Filmek", then the landing page of its item at pos. */
	void landing(int pos) {
		// Presses back until the main scene is current, resting after each press so every scene
		// change lands.
		while (!(a.getCurrentScene() instanceof tv.fuso.fuso.scene.FSMainScene)) {
			a.onBackPressed();
			host.rest();
		}
		// Clicks position 0, channel Filmek, in the main list, then pos in the list that replaces
		// it. The list is looked up again each pass because the scene changes in between.
		for (int p : new int[] { 0, pos }) {
			ListView l = (ListView) a.getCurrentScene().getView().findViewById(android.R.id.list);
			// getChildAt(p) returns a laid-out row, so p must be one of the rows on screen.
			l.performItemClick(l.getChildAt(p), p, l.getItemIdAtPosition(p));
			host.rest();
		}
	}

	void changePassword(String current, String pwd, String again) {
		// Each field opens its own input popup, and type fills and confirms it before the next
		// field is tapped.
		tap(R.id.lCurrPwd);
		type(current);
		tap(R.id.lNewPwd);
		type(pwd);
		tap(R.id.lNewPwdAgain);
		type(again);
		tap(R.id.bSettingsPwdSave);
	}

	@Test
	public void profileShowsUserDataAndCredit() {
		login("demo123");
		settings(0, 0);
		assertEquals("demo", text(R.id.tSettingsUserName));
		assertEquals("demo@mail.example", text(R.id.tSettingsEmail));
		assertEquals("Demo", text(R.id.tSettingsFirstName));
		assertEquals("1500", text(R.id.tSettingsFusoPoints));
		assertEquals("1.0", text(R.id.tSettingsFusoVersion));
		tap(R.id.lSettingsAppRate);
		tap(R.id.bSettingsProfileLicense);
		// host.external records the intents sent out of the app in order: the store rating first,
		// then the licence page.
		assertEquals("market://details?id=tv.fuso.fuso", host.external.get(0).getDataString());
		assertEquals("http://app.example/aszf", host.external.get(1).getDataString());
		assertEquals("[]", FusoServer.cleartext().toString()); // passwords and session ids went over https only
	}

	@Test
	public void newPasswordAcceptedAtNextLoginOldRefused() throws Exception {
		login("demo123");
		settings(0, 1);
		changePassword("demo123", "Demo1234", "Demo1234");
		assertEquals("Password changed.", toast());
		// The server record now holds the new password.
		assertEquals("Demo1234", user().getString("Password"));
		assertEquals("[]", FusoServer.cleartext().toString()); // passwords and session ids went over https only
		host.launch(new Intent().putExtra("checkGuest", false));
		((EditText) host.top().findViewById(R.id.eloginname)).setText("demo");
		((EditText) host.top().findViewById(R.id.eloginpw)).setText("demo123");
		tap(host.top().findViewById(R.id.blogin));
		// The old password no longer logs in and FSLogin stays on top; the new password reaches
		// the main activity.
		assertTrue(host.top() instanceof tv.fuso.fuso.scene.FSLogin);
		host.login("demo", "Demo1234");
		assertTrue(host.top() instanceof FusoMainActivity);
	}

	@Test
	public void passwordRulesAndErrors() throws Exception {
		login("demo123");
		settings(0, 1);
		// The three rule failures below are all caught before any request, so the request count
		// must not move.
		int requests = FusoServer.requests;
		changePassword("demo123", "", "");
		assertEquals("Enter a password.", toast());
		changePassword("demo123", "Demo1234", "Demo12345");
		assertEquals("The passwords do not match.", toast());
		changePassword("demo123", "demo1234", "demo1234");
		assertEquals("The password needs an upper-case letter, a lower-case letter and a digit.", toast());
		assertEquals(requests, FusoServer.requests);
		// A wrong current password gives "Wrong password." and leaves the stored password
		// unchanged.
		changePassword("wrong1", "Demo1234", "Demo1234");
		assertEquals("Wrong password.", toast());
		assertEquals("demo123", user().getString("Password"));
	}

	@Test
	public void parentalAgeStoredAndAskedAtPlay() throws Exception {
		login("demo123");
		settings(0, 2);
		// The demo account starts with an age limit of 16 and parental control enabled.
		assertEquals("16", text(R.id.tSettingsPc));
		assertTrue(((CheckBox) a.findViewById(R.id.cbEnablePc)).isChecked());
		tap(R.id.lSettingsPc);
		type("12");
		// Saving asks for the account password in a popup. A wrong one keeps 16 on the server; the
		// right one stores 12.
		tap(R.id.bSettingsPcSave);
		type("wrong1");
		assertEquals("Wrong password.", toast());
		assertEquals(16, user().getInt("ParentalAge"));
		tap(R.id.bSettingsPcSave);
		type("demo123");
		assertEquals("Parental control saved.", toast());
		assertEquals(12, user().getInt("ParentalAge"));
		landing(1); // "Éjféli vonat", rated 16
		// With the limit now 12, pressing play on an item rated 16 brings up the "Parental
		// control" popup.
		tap(R.id.videolandingplay);
		assertEquals("Parental control", title(ShadowDialog.getLatestDialog()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void premiumTestPlaysItsItemWithoutLicence() {
		login("demo123");
		settings(1, 0);
		// The premium test opens the player on item 76791568's Widevine URL, although demo holds
		// no licence for it, and no "Checking test video…" popup is left showing.
		tap(R.id.bSettingsPremTest);
		assertTrue(a.getCurrentScene() instanceof tv.fuso.fuso.scene.FSVideoPlayer);
		View video = ((android.view.ViewGroup) a.findViewById(R.id.videoviewrect)).getChildAt(0);
		assertEquals("http://media.example/video/76791568.wvm", shadowOf((android.widget.VideoView) video).getVideoPath());
		assertEquals(0, showing("Checking test video…").size());
	}

	@Test
	public void firstStartOfferUntilBoxTicked() {
		login("demo123");
		assertEquals(1, showing("Premium videos").size());
		tap(showing("Premium videos").get(0).findViewById(R.id.bInfoPopupCancel)); // Later, box not ticked
		// Since the box was not ticked on "Later", the next login shows the offer again.
		login("demo123");
		assertEquals(1, showing("Premium videos").size());
		Dialog offer = showing("Premium videos").get(0);
		((CheckBox) offer.findViewById(R.id.cbInfoPopupCheckBox)).setChecked(true);
		tap(offer.findViewById(R.id.bInfoPopupOk)); // Test now
		// "Test now" with the box ticked opens settings content 8, the premium page with its test
		// button, and the next login shows no offer.
		assertEquals(8, a.getCurrentSettingsContent());
		assertNotNull(a.findViewById(R.id.bSettingsPremTest));
		login("demo123");
		assertEquals(0, showing("Premium videos").size());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void fontSizeKeptAndUsedOnLanding() {
		login("demo123");
		settings(2, 0);
		SeekBar seek = (SeekBar) a.findViewById(R.id.bSettingsFontSizeSeek);
		assertEquals(20, seek.getProgress());
		// Moving the bar from 20 to 30 should store, straight away with no rest, 1.25 times the
		// default landing text size under par_landing_ts in the "settings" preferences.
		seek.setProgress(30);
		float size = a.getResources().getDimension(R.dimen.landing_content_def_text_s) * 1.25f;
		assertEquals(size, a.getSharedPreferences("settings", 0).getFloat("par_landing_ts", 0), 0.01);
		// After a new login the bar shows 30 again, and the first text in the landing content of
		// Filmek's first item uses the stored size.
		login("demo123");
		settings(2, 0);
		assertEquals(30, ((SeekBar) a.findViewById(R.id.bSettingsFontSizeSeek)).getProgress());
		landing(0);
		assertEquals(size, ((TextView) ((android.view.ViewGroup) a.findViewById(R.id.videocontent)).getChildAt(0)).getTextSize(), 0.01);
	}
}
