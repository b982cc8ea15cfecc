/*
 * Checks, one layer below the login screens, the pieces the login jobs use: the name, password and
 * flags FSUser keeps in the "Global" settings; FSEncryption's round trip; the order of FSServer's
 * task list and which tasks survive clearing; and when VerifySession calls the replacement server.
 * Each test gets a fresh FSHost in setUp, and most launch the app through it so an activity can
 * serve as context. Idle time is simulated by moving the last-action time back, not by waiting.
 * FusoServer.requests is read before and after a step to tell whether a request went out.
 */
package tv.fuso.fuso;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import tv.fuso.fuso.scene.FSLogin;
import tv.fuso.fuso.service.FSAsyncService;
import tv.fuso.fuso.service.FSGetPodcast;
import tv.fuso.fuso.service.FSGetUserInfo;
import tv.fuso.fuso.service.FSInitiateSession;
import tv.fuso.fuso.service.FSSessionExists;
import tv.fuso.fuso.service.FSUserExists;
import tv.fuso.fuso.util.FSEncryption;
import tv.fuso.fuso.util.FSServer;
import tv.fuso.fuso.util.FSSettings;
import tv.fuso.fuso.util.FSUser;
import tv.fuso.stubserver.FusoServer;

/** The rules the login jobs rest on: FSUser's stored login, FSEncryption, FSServer's task queue and session timing. */
@RunWith(FSRunner.class)
public class LoginRulesTest {
	/**
	 * Created fresh for each test in setUp; launch, login and rest drive the app through it.
	 */
	FSHost host;

	@Before
	public void setUp() {
		host = new FSHost();
	}

	@Test
	public void storedLoginFollowsSaveFlagsAndGuest() {
		// With "checkGuest" false the launch is expected to stop at FSLogin, which then serves as
		// the context for the settings reads and as the FSUser's owner.
		FSLogin login = host.launch(new Intent().putExtra("checkGuest", false)).top(FSLogin.class);
		FSUser user = login.getFsUser();
		user.Save("demo", "demo123", false); // save not ticked: name and password not kept
		// The user did not tick save, so the stored name reads back as the empty string.
		assertEquals("", FSSettings.GetEncryptedString(login, "Global", "n"));
		user.beSave = user.autoLogin = true;
		user.Save("demo", "demo123", false);
		// The password under "p" decrypts to the typed one, while the raw stored string differs
		// from it, so it is kept encrypted.
		assertEquals("demo123", FSSettings.GetEncryptedString(login, "Global", "p"));
		assertNotEquals("demo123", FSSettings.GetString(login, "Global", "p"));
		// A new FSUser on the same context reads both flags back from the settings, which shows
		// Save persisted them rather than only setting fields.
		FSUser next = new FSUser(login);
		assertTrue(next.beSave && next.autoLogin);
		user.setGuest(true); // a guest stores nothing
		user.autoLogin = false;
		// In guest mode, an empty Save leaves the saved name and the saved auto-login flag as they
		// were, even though autoLogin was just cleared in memory.
		user.Save("", "", true);
		assertEquals("demo", FSSettings.GetEncryptedString(login, "Global", "n"));
		assertTrue(new FSUser(login).autoLogin);
		user.setGuest(false); // logout clears
		// Out of guest mode, the same empty Save overwrites both: the name becomes "" and
		// autoLogin reads back false.
		user.Save("", "", true);
		assertEquals("", FSSettings.GetEncryptedString(login, "Global", "n"));
		assertFalse(new FSUser(login).autoLogin);
	}

	@Test
	public void initiateSessionNetworkFailureIsNoSession() throws Exception {
		FSLogin login = host.launch(new Intent().putExtra("checkGuest", false)).top(FSLogin.class);
		boolean[] failed = { false };
		// The success callback fails the test, and the failure callback writes into an array,
		// because a lambda can only change the contents of an effectively final holder.
		FSInitiateSession task = new FSInitiateSession(login, "demo", "demo123", () -> fail("logged in"), () -> failed[0] = true);
		// result is declared on FSAsyncService, so it is fetched from there by reflection; this
		// lets ProcessResult run without any network round trip.
		Field result = FSAsyncService.class.getDeclaredField("result");
		result.setAccessible(true);
		result.set(task, "NETWORK_UNAVAILABLE"); // what doInBackground sets on an IOException
		// "NETWORK_UNAVAILABLE" must take the failure path and leave the session id empty.
		task.ProcessResult();
		assertTrue(failed[0]);
		assertEquals("", login.getSessionId());
	}

	@Test
	public void encryptionRoundTrip() throws Exception {
		String a = FSEncryption.encrypt("Jelszó_1"), b = FSEncryption.encrypt("Jelszó_1");
		// Two encryptions of the same text differ, so the output varies from call to call, yet
		// each one decrypts back to the input.
		assertNotEquals(a, b);
		assertEquals("Jelszó_1", FSEncryption.decrypt(a));
		// Empty input decrypts to empty instead of throwing.
		assertEquals("", FSEncryption.decrypt(""));
	}

	@Test
	public void taskQueueOrderAndClearing() {
		// The server and the tasks get null arguments, because the test only checks where each
		// task sits in the list.
		FSServer server = new FSServer(null, null);
		FSAsyncService exists = server.addTask(new FSUserExists(null, "demo", null, null));
		FSAsyncService info = server.addTask(new FSGetUserInfo(null, null, null));
		FSAsyncService podcast = server.addTask(new FSGetPodcast());
		// addTaskToFirst places the session check ahead of tasks that were queued earlier.
		FSAsyncService session = server.addTaskToFirst(new FSSessionExists(null, null, null));
		assertEquals(Arrays.asList(session, exists, info, podcast), server.getTasks());
		// Only the podcast task is removed; the rest keep their order.
		server.ClearGetPodcastTask();
		assertEquals(Arrays.asList(session, exists, info), server.getTasks());
		// removeTask takes out just the given task and leaves the others in order.
		server.removeTask(exists, false);
		assertEquals(Arrays.asList(session, info), server.getTasks());
		server.ClearTasks(); // user info survives
		assertEquals(Arrays.asList(info), server.getTasks());
	}

	@Test
	public void sessionIsCheckedAfterTwentyIdleMinutes() {
		FusoMainActivity main = host.login("demo", "demo123");
		FSServer server = main.getFsServer();
		int[] done = { 0 };
		Runnable d = () -> done[0]++, f = () -> fail("session check failed");
		// Times are in milliseconds counted back from now: 19 * 60000 is 19 minutes and 20 * 60000
		// is 20 minutes.
		long now = new Date().getTime();
		int requests = FusoServer.requests;
		// A last action of -1 and one 19 minutes ago both call done straight away, with the
		// request count unchanged.
		server.setLastSessionAction(-1);
		server.VerifySession(d, f);
		server.setLastSessionAction(now - 19 * 60000);
		server.VerifySession(d, f);
		assertEquals(2, done[0]);
		assertEquals(requests, FusoServer.requests); // no server call
		String session = main.getFsUser().getSessionId();
		// At 20 idle minutes VerifySession asks the server. rest lets the reply arrive; then done
		// has run a third time, the session id is unchanged, and the last-action time has moved to
		// now or later.
		server.setLastSessionAction(now - 20 * 60000);
		server.VerifySession(d, f);
		host.rest();
		assertEquals(3, done[0]);
		assertEquals(session, main.getFsUser().getSessionId());
		assertTrue(server.getLastSessionAction() >= now);
		// Expired, and the typed login was not saved: the session popup closes the app.
		FusoServer.expireSessions();
		server.setLastSessionAction(now - 20 * 60000);
		// The activity's own done and failed callbacks are passed, so the app's real reaction to a
		// refused session runs instead of the test's counters.
		server.VerifySession(server.getVerifySessionDone(), server.getVerifySessionFailed());
		host.rest();
		android.app.Dialog popup = LoginTest.popup("Session");
		assertEquals("Your session has expired. Please start the app again.", ((TextView) popup.findViewById(R.id.tInfoPopupMsg)).getText().toString());
		popup.findViewById(R.id.bInfoPopupOk).performClick();
		host.rest();
		// An empty stack after OK means the app closed.
		assertTrue(host.stack.isEmpty());
	}
}
