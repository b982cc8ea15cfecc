/*
 * Runs whole login flows on the Robolectric-hosted app against the replacement server, and checks
 * what a user would see: the screen on top of FSHost's stack, info popups found by title, list
 * counts and the stored settings. The helpers find the last popup shown with a given title, fetch
 * the android.R.id.list inside a given container, and fill in and submit the login form. Each flow
 * calls host.rest() after its steps so queued work and server replies settle before anything is
 * asserted.
 */
package tv.fuso.fuso;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import tv.fuso.fuso.scene.FSLogin;
import tv.fuso.fuso.util.FSSettings;
import tv.fuso.stubserver.FusoServer;

/** Login (typed, auto, guest), start-up, session check, network check, drawer menu, logout, recreation. */
@RunWith(FSRunner.class)
public class LoginTest {
	FSHost host;

	@Before
	public void setUp() {
		host = new FSHost();
	}

	/** The info popup with this title that was shown last (null if none). */
	static Dialog popup(String title) {
		// found is overwritten on every match, so the last dialog shown with that title wins,
		// including dialogs already dismissed; dialogs without a title view are skipped.
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.findViewById(R.id.tInfoPopupTitle);
			if (t != null && t.getText().toString().equals(title)) found = d;
		}
		return found;
	}

	/**
	 * The search starts inside the given container because a screen holds more than one
	 * android.R.id.list, such as the main column and the drawer menu.
	 */
	static ListView list(Activity a, int parent) {
		return a.findViewById(parent).findViewById(android.R.id.list);
	}

	void type(String user, String password, boolean auto) {
		// "checkGuest" false keeps the launch on the login form; a null intent starts as a guest,
		// as guestFirstStartRegistersGuest shows.
		host.launch(new Intent().putExtra("checkGuest", false));
		((EditText) host.top().findViewById(R.id.eloginname)).setText(user);
		((EditText) host.top().findViewById(R.id.eloginpw)).setText(password);
		((CheckBox) host.top().findViewById(R.id.tbloginauto)).setChecked(auto);
		host.top().findViewById(R.id.blogin).performClick();
		// Resting after the click lets the login request and the screen change finish before the
		// caller asserts.
		host.rest();
	}

	@Test
	public void typedLoginReachesMainScreen() {
		FusoMainActivity main = host.login("demo", "demo123");
		assertEquals(1, host.stack.size()); // the login screen finished
		assertEquals("demo", main.getFsUser().getName());
		assertEquals("Videók", main.getSupportActionBar().getTitle());
		assertEquals(3, list(main, R.id.mainitemcolumn).getCount()); // Filmek, Sorozatok, Élő adás
		assertEquals("demo@mail.example", main.getFsUser().getEmail()); // GetUserInfo at start-up
	}

	@Test
	public void wrongPasswordShowsLoginErrorAndStays() {
		type("demo", "wrong", false);
		// A refused password keeps FSLogin on top and shows the "Login failed" popup.
		assertTrue(host.top() instanceof FSLogin);
		assertNotNull(popup("Login failed"));
		((EditText) host.top().findViewById(R.id.eloginpw)).setText("demo123"); // the form works again
		host.top().findViewById(R.id.blogin).performClick();
		host.rest();
		assertEquals("demo", host.top(FusoMainActivity.class).getFsUser().getName());
	}

	@Test
	public void savedAutoLoginLogsInAtNextStart() {
		type("demo", "demo123", true);
		// Finishing the main screen and then launching with no extras leaves only the saved login
		// and auto-login flag to log in with.
		host.top().finish();
		host.rest();
		host.launch(null);
		assertEquals("demo", host.top(FusoMainActivity.class).getFsUser().getName());
	}

	@Test
	public void guestFirstStartRegistersGuest() throws Exception {
		host.launch(null);
		FusoMainActivity main = host.top(FusoMainActivity.class);
		assertTrue(main.getFsUser().isGuest());
		// Guest names begin with "androidguest", and the server now holds an account under that
		// name.
		assertTrue(main.getFsUser().getName().startsWith("androidguest"));
		assertNotNull(FusoServer.user(main.getFsUser().getName()));
		assertEquals(3, list(main, R.id.mainitemcolumn).getCount());
		assertTrue(popup("Guest mode").isShowing());
		assertEquals("[]", FusoServer.cleartext().toString()); // passwords and session ids went over https only
	}

	@Test
	public void expiredSessionLogsInAgainOnResume() {
		host.launch(null);
		FusoMainActivity main = host.top(FusoMainActivity.class);
		String old = main.getFsUser().getSessionId();
		// Moving the last action back 21 minutes puts it past the 20-minute check, and
		// expireSessions makes the server refuse the old id.
		main.getFsServer().setLastSessionAction(main.getFsServer().getLastSessionAction() - 21 * 60000); // 21 min idle
		FusoServer.expireSessions();
		// Taking the main activity through pause, stop, restart and resume brings it back to the
		// foreground, and that starts the session check.
		host.stack.get(0).pause().stop().restart().resume();
		host.rest();
		// A new session id, the "Session" popup and an activity that is not finishing together
		// show the app logged in again instead of closing.
		assertNotEquals(old, main.getFsUser().getSessionId());
		assertTrue(popup("Session").isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void noNetworkShowsPopupAndOkCloses() {
		// With the network off, the launch shows the "Network" popup, and its OK empties the
		// stack.
		FusoServer.setNetwork(false);
		host.launch(null);
		Dialog d = popup("Network");
		assertEquals("No network connection.", ((TextView) d.findViewById(R.id.tInfoPopupMsg)).getText().toString());
		d.findViewById(R.id.bInfoPopupOk).performClick();
		host.rest();
		assertTrue(host.stack.isEmpty());
	}

	@Test
	public void menuLoadFillsDrawer() {
		FusoMainActivity main = host.login("demo", "demo123");
		ListView menu = list(main, R.id.drawermenu);
		// The drawer has seven entries, and the seventh (index 6) is "TV-műsor"; the first entry
		// is the current one.
		assertEquals(7, menu.getCount());
		assertEquals("TV-műsor", ((TextView) menu.getAdapter().getView(6, null, menu).findViewById(R.id.title)).getText().toString());
		assertEquals(0, main.getCurrentMenuIndex());
		assertTrue(main.getActionMenuEnabled());
	}

	@Test
	public void logoutReturnsToLoginScreen() {
		FusoMainActivity main = host.login("demo", "demo123");
		// The user button opens the "Leaving Fuso" confirmation. OK logs out and leaves FSLogin
		// alone on the stack with an empty saved name.
		shadowOf(main).clickMenuItem(R.id.buser);
		popup("Leaving Fuso").findViewById(R.id.bInfoPopupOk).performClick();
		host.rest();
		assertTrue(host.top() instanceof FSLogin);
		assertEquals(1, host.stack.size());
		assertEquals("", FSSettings.GetEncryptedString(host.top(), "Global", "n"));
	}

	@Test
	public void stateSurvivesRecreation() {
		FusoMainActivity main = host.login("demo", "demo123");
		ListView column = list(main, R.id.mainitemcolumn);
		// Opening channel Filmek pushes a new column. After recreation the title, the four items,
		// the drawer, the session and the email must all remain.
		column.performItemClick(column.getAdapter().getView(0, null, column), 0, 0); // channel Filmek
		host.rest();
		String session = main.getFsUser().getSessionId();
		host.stack.get(0).recreate();
		host.rest();
		main = host.top(FusoMainActivity.class);
		assertEquals("Filmek", main.getSupportActionBar().getTitle());
		assertEquals(4, list(main, R.id.mainitemcolumn).getCount());
		assertEquals(7, list(main, R.id.drawermenu).getCount());
		assertEquals(session, main.getFsUser().getSessionId());
		assertEquals("demo@mail.example", main.getFsUser().getEmail());
		main.onBackPressed(); // the column history came along
		host.rest();
		assertEquals("Videók", main.getSupportActionBar().getTitle());
		assertEquals(3, list(main, R.id.mainitemcolumn).getCount());
	}
}
