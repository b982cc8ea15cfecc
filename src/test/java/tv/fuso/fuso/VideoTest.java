/*
 * Drives the app under Robolectric through an FSHost. Each test logs in or launches as a guest,
 * moves through the drawer and item lists by title, presses landing-page and player controls, then
 * checks views, dialogs, toasts and the records FusoServer kept. The helpers share the `main`
 * activity field, which only login() or the test itself sets, so it must be set before any helper
 * that reads it. Every action is followed by host.rest() before results are read. Media never
 * really loads: prepared() fires the video view's prepared listener by hand.
 */
package tv.fuso.fuso;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.drm.DrmManagerClient;
import android.drm.DrmSupportInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v7.media.MediaRouter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.menu.FSMainMenuPoint;
import tv.fuso.fuso.scene.FSVideoPlayer;
import tv.fuso.fuso.scene.chromecast.SdkCastPlayerActivity;
import tv.fuso.fuso.view.FSVideoView;
import tv.fuso.stubserver.FusoServer;

/** Video landing page, gallery, playback, premium, player, subtitles, cast, news. */
@RunWith(FSRunner.class)
public class VideoTest {
	/**
	 * A new FSHost is made for each test in setUp; `main` is left from nothing and must be
	 * assigned by login() or by the test.
	 */
	FSHost host;
	FusoMainActivity main;

	@Before
	public void setUp() {
		host = new FSHost();
	}

	/** The cast device stays with the phone between tests: leave it unselected. */
	@After
	public void tearDown() {
		// getInstance hands back one shared router, so a cast route selected by castOn would carry
		// into the next test; selecting the default route unselects it and notifies the app's
		// callbacks.
		MediaRouter r = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
		r.selectRoute(r.getDefaultRoute());
	}

	void login() {
		main = host.login("demo", "demo123");
	}

	/**
	 * Depth-first walk that collects every view of cls that isShown(). Hidden subtrees are still
	 * walked, but because isShown also checks ancestors, none of their views are added. Returns
	 * out so calls can be chained.
	 */
	static <T extends View> List<T> views(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v) && v.isShown()) out.add(cls.cast(v));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), cls, out);
		return out;
	}

	<T extends View> List<T> views(Class<T> cls) {
		// Starts at the activity's decor view, so views inside dialogs, which have their own
		// windows, are not searched.
		return views(main.getWindow().getDecorView(), cls, new ArrayList<T>());
	}

	/** Taps the row of a drawer point or an item column with this title. */
	void tap(String title) {
		// Checks every shown ListView in traversal order and clicks the first row whose FSItem
		// title or FSMainMenuPoint title (getTitle(false)) matches. The click passes no view and
		// uses the position as the id. The test fails if no row matches.
		for (ListView l : views(ListView.class))
			for (int i = 0; i < l.getCount(); i++) {
				Object o = l.getItemAtPosition(i);
				// && binds tighter than ||, so this reads as two typed alternatives: an FSItem
				// match or a menu-point match.
				if (o instanceof FSItem && title.equals(((FSItem) o).getTitle()) || o instanceof FSMainMenuPoint && title.equals(((FSMainMenuPoint) o).getTitle(false))) {
					l.performItemClick(null, i, i);
					host.rest();
					return;
				}
			}
		fail("no row " + title);
	}

	void menu(String title) {
		// Opened without animation, so the drawer's list is shown at once and tap() can find it.
		main.getDrawerLayout().openDrawer(main.getMainMenuLayout(), false);
		tap(title);
	}

	void click(int id) {
		main.findViewById(id).performClick();
		host.rest();
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static String popupText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Joins title and message with "|" so that one assertEquals checks both parts of the
		// latest dialog.
		return ((TextView) d.findViewById(R.id.tInfoPopupTitle)).getText() + "|" + ((TextView) d.findViewById(R.id.tInfoPopupMsg)).getText();
	}

	/** Plays the landing page's item; the device's media engine reports it prepared. */
	FSVideoView play() {
		click(R.id.videolandingplay);
		return prepared();
	}

	FSVideoView prepared() {
		FSVideoView v = views(FSVideoView.class).get(0);
		// Takes the first shown FSVideoView and calls its stored prepared listener with a fresh
		// MediaPlayer, in place of the player finishing its load.
		shadowOf(v).getOnPreparedListener().onPrepared(new MediaPlayer());
		host.rest();
		return v;
	}

	@Test
	public void landingShowsTitleLicenceBadgeAndButtons() throws Exception {
		// A 30-day subscription licence ("s"); the item id 0 is ignored for subscriptions, so
		// every premium item counts as licensed.
		FusoServer.grantLicence("demo", "s", 0, 30);
		login();
		menu("Prémium");
		tap("Hegyek között");
		assertEquals("Hegyek között", text(R.id.videotitle));
		assertEquals("Between the Mountains - színes, magyar kalandfilm, 110 perc", text(R.id.videosubtitle));
		ImageView badge = (ImageView) main.findViewById(R.id.topinfosubscription);
		assertEquals(R.drawable.status_premium_active, shadowOf(badge.getDrawable()).getCreatedFromResId());
		assertTrue(main.findViewById(R.id.videolandingplay).isShown());
		assertEquals("A tó kapitánya", text(R.id.nextvideotitle));
	}

	@Test
	public void imagesButtonOpensGalleryOfMoviePictures() {
		login();
		menu("Prémium");
		tap("Hegyek között");
		click(R.id.bvideolandingmenuimages);
		ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.imageGalleryPager);
		assertEquals(2, pager.getAdapter().getCount());
	}

	void password(String pwd) {
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.eInfoPopupInput)).setText(pwd);
		d.findViewById(R.id.bInfoPopupOk).performClick();
		host.rest();
	}

	@Test
	public void guestIsStoppedAboveAge12() {
		// Launched without a login, so the app runs as a guest.
		main = host.launch(null).top(FusoMainActivity.class);
		tap("Filmek");
		tap("Éjféli vonat");
		// Kept so the test can prove that the play click opened a new dialog.
		Dialog atStart = ShadowDialog.getLatestDialog();
		click(R.id.videolandingplay);
		assertNotSame(atStart, ShadowDialog.getLatestDialog());
		assertEquals(main.getString(R.string.guest_popup_title) + "|" + main.getString(R.string.guest_popup_msg), popupText());
		assertTrue(views(FSVideoView.class).isEmpty());
	}

	@Test
	public void parentalPasswordThenResumePrompt() throws Exception {
		// Limit 12 makes this item ask for the account password before it plays.
		FusoServer.setParentalAge("demo", 12);
		login();
		tap("Filmek");
		tap("Éjféli vonat");
		click(R.id.videolandingplay);
		assertEquals(main.getString(R.string.parental_check_title) + "|" + main.getString(R.string.parental_check_msg), popupText());
		// A wrong password must give the wrong-data toast and start no player.
		password("rossz");
		assertEquals(main.getString(R.string.setupuserdata_wrong), ShadowToast.getTextOfLatestToast());
		assertTrue(views(FSVideoView.class).isEmpty());
		click(R.id.videolandingplay);
		password("demo123");
		FSVideoView v = prepared();
		// 1200000 ms is 1200 s; ending the view stores that position, so the next play asks
		// whether to resume.
		v.seekTo(1200000);
		main.onBackPressed();
		host.rest();
		click(R.id.videolandingplay);
		assertEquals(main.getString(R.string.play_check_title) + "|" + main.getString(R.string.play_check_msg), popupText());
		// cleartext() lists the methods that reached plain http carrying a password or sessionId;
		// an empty list prints as "[]".
		assertEquals("[]", FusoServer.cleartext().toString()); // passwords and session ids went over https only
	}

	/** Sent to the background while the media still loads: the place it would resume from is kept and reported. */
	@Test
	public void backgroundWhileLoadingKeepsThePlace() {
		login();
		tap("Filmek");
		tap("Éjféli vonat");
		play().seekTo(1200000);
		main.onBackPressed();
		host.rest();
		click(R.id.videolandingplay);
		popupOk();   // continue from there
		// Drives the top activity through pause, stop, restart and resume, which is the lifecycle
		// of going to the background and coming back.
		host.stack.get(host.stack.size() - 1).pause().stop().restart().resume();
		host.rest();
		List<String> r = FusoServer.reports();
		// The last report must be a FeedViewEnd whose value is "1200", the seconds of the 1200000
		// ms seek. The message prints every report if the check fails.
		assertTrue(r.toString(), r.get(r.size() - 1).contains("\"method\":\"FeedViewEnd\"") && r.get(r.size() - 1).contains("\"value\":\"1200\""));
	}

	@Test
	public void licensedPremiumPlayRegistersDeviceAndPlays() throws Exception {
		FusoServer.grantLicence("demo", "s", 0, 30);
		login();
		menu("Prémium");
		tap("Hegyek között");
		click(R.id.videolandingplay);
		popupOk();   // register this device; the phone's Widevine engine takes the server's licence URL
		// Premium items get a .wvm media URL; 2001 is this item's id.
		assertEquals("http://media.example/video/2001.wvm", shadowOf(prepared()).getVideoPath());
		String r = FusoServer.reports().get(0);
		assertTrue(r, r.contains("\"method\":\"FeedView\"") && r.contains("\"id\":2001"));
	}

	/** Stand-in for a phone without DRM plug-ins (the DRM service's native part lists none). */
	@Implements(DrmManagerClient.class)
	public static class NoDrmEngines {
		@Implementation
		protected DrmSupportInfo[] _getAllSupportInfo(int uniqueId) { return new DrmSupportInfo[0]; }
	}

	@Test
	@Config(shadows = NoDrmEngines.class)
	public void premiumPlayIsRefusedWithoutWidevine() {
		login();
		menu("Prémium");
		tap("Hegyek között");
		click(R.id.videolandingplay);
		assertEquals(main.getString(R.string.widevine_check_title) + "|" + main.getString(R.string.widevine_check_msg_none), popupText());
	}

	void castOn() {
		List<View> cast = new ArrayList<>();
		// Finds the cast button by its content description. The list is cast through List<?>
		// because findViewsWithText takes an ArrayList<View>.
		main.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) cast, "Cast", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		cast.get(0).performClick();
		host.rest();
	}

	void popupOk() {
		ShadowDialog.getLatestDialog().findViewById(R.id.bInfoPopupOk).performClick();
		host.rest();
	}

	@Test
	public void premiumToCastNeedsRentalThenRegistersDevice() throws Exception {
		login();
		castOn();
		menu("Prémium");
		tap("A tó kapitánya");
		click(R.id.videolandingplay);
		assertEquals(main.getString(R.string.subscription_check_title) + "|" + main.getString(R.string.subscription_check_msg_not_rented), popupText());
		popupOk();
		// OK on the not-rented popup opens an outside page, which shows up in host.external.
		assertEquals("http://vod-portal.example/about", host.external.get(0).getDataString());
		// A 3-day rental ("t") of item 2002 only.
		FusoServer.grantLicence("demo", "t", 2002, 3);
		click(R.id.videolandingplay);
		popupOk();   // register this device
		// Registration adds this device to the user's VodDevices on the server.
		assertTrue(FusoServer.user("demo").contains("\"VodDevices\":[\"robolectric"));
		assertEquals(2002, host.top(SdkCastPlayerActivity.class).getIntent().getIntExtra("itemId", 0));
	}

	@Test
	public void playerPlaysMediaAndReportsViews() {
		login();
		// Leaves the state the settings' premium test would leave, so the test checks that the
		// tapped item plays and not the test item.
		FSVideoPlayer.getTestItem(main);   // as after the settings' premium test: its item must not play here
		tap("Filmek");
		tap("A régi malom");
		FSVideoView v = play();
		assertEquals("http://media.example/video/1101.mp4", shadowOf(v).getVideoPath());
		v.seekTo(61500);
		main.onBackPressed();
		host.rest();
		List<String> r = FusoServer.reports();
		assertTrue(r.toString(), r.get(0).contains("\"method\":\"FeedView\"") && r.get(0).contains("\"id\":1101"));
		// The 61500 ms seek must be reported as "62", so the half second is rounded up.
		assertTrue(r.toString(), r.get(r.size() - 1).contains("\"method\":\"FeedViewEnd\"") && r.get(r.size() - 1).contains("\"value\":\"62\""));
		assertEquals("[]", FusoServer.cleartext().toString()); // passwords and session ids went over https only
	}

	@Test
	public void chosenSubtitleShowsAtPosition() {
		login();
		tap("Filmek");
		tap("A régi malom");
		FSVideoView v = play();
		View screen = main.getWindow().getDecorView();
		// A touch at the centre shows the player controls, so ctl_subtitle can be clicked.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screen.getWidth() / 2, screen.getHeight() / 2, 0));
		click(R.id.ctl_subtitle);
		Dialog d = ShadowDialog.getLatestDialog();
		Spinner s = (Spinner) d.findViewById(R.id.sSubSpinner);
		// Picks the second subtitle entry; idling the main looper lets the spinner's selection
		// callback run before the dialog is used further.
		s.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		d.findViewById(R.id.lFontSizeTextLayout).performClick();
		// The colour picker has no view ids: the content's first child is its layout, and row 0,
		// child 2 is the third colour in ColorPickerDialog's array (initial, white, yellow).
		ViewGroup swatches = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) swatches.getChildAt(0)).getChildAt(2).performClick();   // yellow
		d.findViewById(R.id.bOk).performClick();
		v.seekTo(4000);   // a line shows from its start to its end, both included; between lines nothing
		host.rest();
		assertEquals("Jó estét!", text(R.id.videosubtitle));
		v.seekTo(4500);
		host.rest();
		assertEquals("", text(R.id.videosubtitle));
		v.seekTo(5500);
		host.rest();
		assertEquals("Holnap megjavítjuk a kereket.", text(R.id.videosubtitle));
		assertEquals(Color.YELLOW, ((TextView) main.findViewById(R.id.videosubtitle)).getCurrentTextColor());
	}

	@Test
	public void castRemoteGetsItemAndReturnsRoute() {
		login();
		castOn();
		// Kept so the test can check that returning from the remote replaces the client.
		Object client = main.getmApiClient();
		tap("Filmek");
		tap("A régi malom");
		click(R.id.videolandingplay);
		SdkCastPlayerActivity remote = host.top(SdkCastPlayerActivity.class);
		assertEquals(1101, remote.getIntent().getIntExtra("itemId", 0));
		assertEquals("A régi malom", ((TextView) remote.findViewById(R.id.casttitletext)).getText().toString());
		remote.finish();
		host.rest();
		assertSame(main, host.top());
		assertNotSame(client, main.getmApiClient());   // the returned route's device, connected anew
		assertTrue(main.getmApiClient().isConnected());
	}

	@Test
	public void newsReaderShowsTextWithPicture() {
		login();
		menu("Hírek");
		tap("Megnyílt az új híd");
		List<TextView> texts = views(TextView.class);
		String all = "";
		for (TextView t : texts) all += t.getText() + "\n";
		assertTrue(all, all.contains("Ma reggel átadták az új gyalogos hidat.") && all.contains("Az első napon ezrek sétáltak át rajta."));
		ImageView picture = null;
		// The article's picture is the shown ImageView whose tag is Integer 0; if there is none,
		// the next line throws.
		for (ImageView i : views(ImageView.class)) if (Integer.valueOf(0).equals(i.getTag())) picture = i;
		assertNotNull(picture.getDrawable());
		picture.performClick();
		ViewPager gallery = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.imageGalleryPager);
		assertEquals(1, gallery.getAdapter().getCount());
	}

	/** A news item without a date, its picture between two paragraphs: its row and its page show, each paragraph once. */
	@Test
	public void newsWithoutDateShowsEachParagraphOnce() throws Exception {
		// Added under parent 300 with no PubDate, so the row and page have no date to show.
		FusoServer.addItem("{\"Id\": 3004, \"Type\": \"ri\", \"ParentId\": 300, \"Title\": \"Új buszjárat\", \"Description\": \"<p>Holnaptól új busz jár.</p><img src='http://media.example/pic/news_3004_1.png'/><p>A megálló a tér sarkán van.</p>\"}");
		login();
		menu("Hírek");
		tap("Új buszjárat");
		String all = "";
		for (TextView t : views(TextView.class)) all += t.getText() + "\n";
		assertTrue(all, all.contains("Holnaptól új busz jár."));
		// indexOf equal to lastIndexOf means the paragraph appears at most once; the next line
		// rules out zero times.
		assertEquals(all, all.indexOf("A megálló a tér sarkán van."), all.lastIndexOf("A megálló a tér sarkán van."));
		assertNotEquals(-1, all.indexOf("A megálló a tér sarkán van."));
	}
}
