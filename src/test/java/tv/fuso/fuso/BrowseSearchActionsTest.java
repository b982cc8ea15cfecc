/*
 * Robolectric tests that drive the app as a user would, against the stub server, and check titles,
 * rows, toasts and dialogs. The helpers act through the activity's own menus, list views and
 * popups. Each helper calls host.rest() after acting, and the assertions read the screen only
 * after that. rows() and titles() turn the current list into the texts a user sees, so each test
 * states what it expects as plain strings. The tests fall into two groups: one for what the user
 * does, and one for the rules and edge cases behind those actions.
 */
package tv.fuso.fuso;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.support.v4.view.GravityCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import tv.fuso.fuso.item.FSItemColumn;
import tv.fuso.fuso.scene.FSMainScene;
import tv.fuso.fuso.scene.epg.FSEPGMainScene;
import tv.fuso.stubserver.FusoServer;

/** Browse, search and item actions from the login on, and the rules they rest on. */
@RunWith(FSRunner.class)
public class BrowseSearchActionsTest {
	/**
	 * Each test gets its own host from setUp.
	 */
	FSHost host;
	/**
	 * The main activity under test. Every test assigns it before any helper runs, since the
	 * helpers all read it.
	 */
	FusoMainActivity a;

	@Before
	public void setUp() {
		host = new FSHost();
	}

	// ---- what the user does ----

	/** Opens the drawer and taps a menu point. */
	void drawer(int point) {
		// Opened without animation, and rest() runs before the click so the menu list exists.
		a.getDrawerLayout().openDrawer(GravityCompat.START, false);
		host.rest();
		ListView menu = a.getMainMenu().getListView();
		// Passes the row view, position and id as a real tap would.
		menu.performItemClick(menu.getChildAt(point), point, menu.getItemIdAtPosition(point));
		host.rest();
	}

	/** Picks an action-bar/overflow item, which must be shown. */
	void option(int id) {
		// Builds the menu and runs both create and prepare, so their visibility rules apply; an
		// item hidden by them fails the assertion instead of being selected.
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		assertTrue(item.getTitle() + " shown", item.isVisible());
		a.onOptionsItemSelected(item);
		host.rest();
	}

	/** Taps the row's "⋮", then the entry (title) of its menu. */
	void rowMenu(int row, String entry) {
		row(row).findViewById(R.id.itemMenu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// entries() lists visible items only, so this checks the entry is shown. The loop then
		// clicks every item with that title through the popup's listener.
		assertTrue(entries(popup).contains(entry));
		for (int i = 0; i < popup.getMenu().size(); i++)
			if (popup.getMenu().getItem(i).getTitle().equals(entry)) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
		host.rest();
	}

	void tapRow(int row) {
		list().performItemClick(row(row), row, 0);
		host.rest();
	}

	/** Types in the search popup (radio button given, or 0) and presses Enter. */
	void search(int radio, String text) {
		option(R.id.bsearchmini);
		Dialog d = ShadowDialog.getLatestDialog();
		// 0 leaves the popup's default search kind.
		if (radio != 0) d.findViewById(radio).performClick();
		EditText edit = d.findViewById(R.id.searchpopupedittext);
		edit.setText(text);
		// rest() lets any work started by the text change finish before Enter is pressed.
		host.rest();
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.rest();
	}

	// ---- what the user sees ----

	ListView list() {
		// The TV guide scene keeps its own column; any other scene is cast to FSMainScene.
		if (a.getCurrentScene() instanceof FSEPGMainScene) return ((FSEPGMainScene) a.getCurrentScene()).getEpgItemColumn().getListView();
		return column().getListView();
	}

	FSItemColumn column() {
		return ((FSMainScene) a.getCurrentScene()).getItemColumn();
	}

	View row(int i) {
		// A fresh view from the adapter with no view to reuse, so rows off screen are built too.
		return list().getAdapter().getView(i, null, list());
	}

	static void texts(View v, List<String> out) {
		// Hidden views and all their children are skipped, as are empty texts, so indexes count
		// shown texts only. rows().get(0).get(2) is the third text shown in the first row.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** Each row's texts, as the list shows them when scrolled through. */
	List<List<String>> rows() {
		List<List<String>> out = new ArrayList<>();
		for (int i = 0; i < list().getCount(); i++) {
			List<String> t = new ArrayList<>();
			texts(row(i), t);
			out.add(t);
		}
		return out;
	}

	/** First text of each row (the title of a video, news or folder cell). */
	List<String> titles() {
		List<String> out = new ArrayList<>();
		// A row with no shown text gives "".
		for (List<String> r : rows()) out.add(r.isEmpty() ? "" : r.get(0));
		return out;
	}

	String title() {
		// Concatenation makes a null title read "null" instead of throwing.
		return "" + a.getSupportActionBar().getTitle();
	}

	static List<String> entries(PopupMenu popup) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < popup.getMenu().size(); i++) if (popup.getMenu().getItem(i).isVisible()) out.add("" + popup.getMenu().getItem(i).getTitle());
		return out;
	}

	static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		// null when the latest dialog is no longer shown.
		return d.isShowing() ? "" + ((TextView) d.findViewById(R.id.tInfoPopupTitle)).getText() : null;
	}

	/**
	 * Drawer point 1 lists these: three videos and the folder at row 3.
	 */
	static final List<String> FILMS = asList("A régi malom", "Éjféli vonat", "A malom titka", "Klasszikusok");

	// ---- jobs ----

	@Test
	public void drawerPointShowsItsColumn() {
		a = host.login("demo", "demo123");
		drawer(1);
		assertFalse(a.getDrawerLayout().isDrawerOpen(GravityCompat.START));
		assertEquals("Filmek", title());
		assertEquals(FILMS, titles());
		// The third shown text of the first row holds the duration and the publication time.
		assertEquals("01:30:00 - 2024. 03. 01. 20:00", rows().get(0).get(2));
	}

	@Test
	public void openChannelAndFolderThenBack() {
		a = host.login("demo", "demo123");
		assertEquals("Videók", title());
		// The first screen has three rows; row 0 opens the same column as drawer point 1.
		assertEquals(3, list().getCount());
		tapRow(0);
		assertEquals("Filmek", title());
		assertEquals(FILMS, titles());
		tapRow(3);
		assertEquals("Klasszikusok", title());
		assertEquals(asList("Hajnali séta"), titles());
		// The first back press leaves the folder, and the second leaves the channel.
		a.onBackPressed();
		host.rest();
		assertEquals(FILMS, titles());
		a.onBackPressed();
		host.rest();
		assertEquals("Videók", title());
	}

	@Test
	public void refreshShowsWhatTheServerHasNow() throws Exception {
		a = host.login("demo", "demo123");
		drawer(1);
		// This item is added only after the column first loaded, so seeing it after refresh shows
		// the column was fetched again.
		FusoServer.addItem("{\"Id\": 1104, \"Type\": \"vi\", \"ParentId\": 110, \"Title\": \"Új film\", \"PubDate\": \"2024-07-01T20:00:00\", \"HD\": true, \"Duration\": 60000}");
		option(R.id.brefreshmini);
		assertEquals(asList("A régi malom", "Éjféli vonat", "A malom titka", "Klasszikusok", "Új film"), titles());
	}

	@Test
	public void filterPopupHidesUntickedQuality() {
		a = host.login("demo", "demo123");
		drawer(1);
		option(R.id.bmodemini);
		Dialog d = ShadowDialog.getLatestDialog();
		// Unticks SD, so the rows left are the HD videos and the folder.
		d.findViewById(R.id.cbsd).performClick();
		d.findViewById(R.id.bfilter).performClick();
		host.rest();
		assertFalse(d.isShowing());
		assertEquals(asList("A régi malom", "A malom titka", "Klasszikusok"), titles());
	}

	@Test
	public void textSearchVideoNewsGuideAndSuggestion() {
		a = host.login("demo", "demo123");
		search(0, "mal");
		assertEquals("Search: mal", title());
		assertEquals(asList("A régi malom", "A malom titka"), titles());

		search(R.id.searchradionews, "híd");
		assertEquals(asList("Megnyílt az új híd"), titles());

		// In guide search every row must contain the searched title.
		search(R.id.searchradioepg, "malom");
		assertEquals("TV guide search: malom", title());
		assertFalse(rows().isEmpty());
		for (List<String> r : rows()) assertTrue(r.toString(), r.contains("A régi malom"));

		drawer(1);
		option(R.id.bsearchmini);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.searchpopupedittext)).setText("mal");
		host.rest();
		ListView suggestions = d.findViewById(R.id.searchadaptivelist);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < suggestions.getAdapter().getCount(); i++) texts(suggestions.getAdapter().getView(i, null, suggestions), shown);
		assertEquals(asList("A régi malom", "A malom titka"), shown);
		// Tapping the second suggestion's button runs a search for that text.
		suggestions.getAdapter().getView(1, null, suggestions).findViewById(R.id.searchadaptive_btn).performClick();
		host.rest();
		assertEquals("Search: A malom titka", title());
		assertEquals(asList("A malom titka"), titles());
	}

	@Test
	public void voiceSearch() {
		// Registers a speech recogniser so the voice action has somewhere to go; the guest test
		// leaves it out and gets the toast.
		ResolveInfo recogniser = new ResolveInfo();
		recogniser.activityInfo = new ActivityInfo();
		recogniser.activityInfo.packageName = "voice.example";
		recogniser.activityInfo.name = "voice.example.Recogniser";
		shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
		a = host.login("demo", "demo123");
		option(R.id.bvoicesearchmini);
		// host.external records intents sent outside the app; the newest is the one just sent.
		Intent asked = host.external.get(host.external.size() - 1);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		// The recogniser answers with two phrases; the popup lists them, and index 1 is tapped.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(asList("hajnali szél", "hajnali séta"))));
		host.rest();
		ListView phrases = ShadowDialog.getLatestDialog().findViewById(R.id.lvVoiceSearchList);
		phrases.getAdapter().getView(1, null, phrases).findViewById(R.id.searchadaptive_btn).performClick();
		host.rest();
		assertEquals("Search: hajnali séta", title());
		assertEquals(asList("Hajnali séta"), titles());
	}

	@Test
	public void bookmarkAppearsInSavedAndGoesAgain() {
		a = host.login("demo", "demo123");
		drawer(1);
		rowMenu(0, "Save");
		assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
		// Drawer point 5 is the saved list.
		drawer(5);
		assertEquals("Kedvencek", title());
		assertEquals(asList("A régi malom"), titles());
		rowMenu(0, "Remove from saved");
		assertEquals("Removed.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list().getCount());
		assertEquals("No items", column().getGridcolumnProgressText().getText().toString());
		assertEquals(asList(), FusoServer.bookmarks("demo"));
		// The stub server logs anything sent without https, and this log must be empty.
		assertEquals("[]", FusoServer.cleartext().toString()); // passwords and session ids went over https only
	}

	@Test
	public void similarVideos() {
		a = host.login("demo", "demo123");
		drawer(1);
		rowMenu(0, "Videos");
		assertEquals("Similar: A régi malom", title());
		assertEquals(asList("A malom titka"), titles());
	}

	@Test
	public void findInTvGuide() {
		a = host.login("demo", "demo123");
		drawer(6);
		// The guide search title uses the programme name without the repeat mark, so the mark is
		// removed before comparing.
		String programme = ((TextView) row(0).findViewById(R.id.programTitle)).getText().toString().replace(" (repeat)", "");
		rowMenu(0, "TV guide");
		assertEquals("TV guide: " + programme, title());
		assertFalse(rows().isEmpty());
		for (List<String> r : rows()) assertTrue(r.toString(), r.toString().contains(programme));
	}

	@Test
	public void shareSendsTheItemsLink() {
		a = host.login("demo", "demo123");
		drawer(1);
		rowMenu(0, "Share");
		Intent chooser = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("http://vod-portal.example/item/1101", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// A folder row's menu offers only Save.
		row(3).findViewById(R.id.itemMenu).performClick();   // a folder has nothing to share
		assertEquals(asList("Save"), entries(ShadowPopupMenu.getLatestPopupMenu()));
	}

	// ---- rules and branches ----

	@Test
	public void filterPopupKeepsIncompleteChoicesOpen() {
		a = host.login("demo", "demo123");
		drawer(1);
		option(R.id.bmodemini);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.cbhd).performClick();
		d.findViewById(R.id.cbsd).performClick();
		d.findViewById(R.id.bfilter).performClick();
		// Unticking both qualities is refused with a toast.
		assertEquals("Select at least one video quality.", ShadowToast.getTextOfLatestToast());
		// Unticking all five option boxes is refused too, with a second message.
		for (int id : new int[] { R.id.cbpremium, R.id.cbvideo, R.id.cbnotwatched, R.id.cbinprogress, R.id.cbnews }) d.findViewById(id).performClick();
		d.findViewById(R.id.bfilter).performClick();
		assertEquals("Select at least one option.", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		// Neither refusal closes the popup or changes the list.
		assertEquals(FILMS, titles());
	}

	@Test
	public void shortFilteredPageLoadsTheNextPageUpToTheLast() {
		a = host.login("demo", "demo123");
		// With two items a page, removing SD items leaves the page short, so further pages load
		// until the last one.
		a.getFsUser().setItemPerPage(2);
		drawer(1);
		assertEquals(asList("A régi malom", "Éjféli vonat"), titles());
		option(R.id.bmodemini);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.cbsd).performClick();
		d.findViewById(R.id.bfilter).performClick();
		host.rest();
		assertEquals(asList("A régi malom", "A malom titka", "Klasszikusok"), titles());
		assertFalse(a.getCurrentColumn().isMorePage());
	}

	@Test
	public void searchTextShorterThanThreeAsksNothingAndEmptySearchFindsNothing() {
		a = host.login("demo", "demo123");
		option(R.id.bsearchmini);
		Dialog d = ShadowDialog.getLatestDialog();
		EditText edit = d.findViewById(R.id.searchpopupedittext);
		// A request counter snapshot: two letters must send nothing and keep the suggestion layout
		// GONE.
		int requests = FusoServer.requests;
		edit.setText("ma");
		host.rest();
		assertEquals(requests, FusoServer.requests);
		assertEquals(View.GONE, d.findViewById(R.id.searchadaptivelayout).getVisibility());
		// An empty text still runs a search, which ends in an empty list and the "No items" text.
		edit.setText("");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.rest();
		assertEquals("Search: ", title());
		assertEquals(0, list().getCount());
		assertEquals("No items", column().getGridcolumnProgressText().getText().toString());
	}

	@Test
	public void guestGetsTheGuestPopupInPlaceOfActions() {
		// Launching without a login leaves the app in guest mode.
		host.launch(null);
		a = host.top(FusoMainActivity.class);
		option(R.id.bmodemini);
		assertEquals("Guest mode", dialogTitle());
		ShadowDialog.getLatestDialog().dismiss();
		drawer(1);
		rowMenu(0, "Save");
		assertEquals("Guest mode", dialogTitle());
		ShadowDialog.getLatestDialog().dismiss();
		// No recogniser is registered in this test.
		option(R.id.bvoicesearchmini);   // no recogniser on this phone
		assertEquals("Voice recognition is not available on this device.", ShadowToast.getTextOfLatestToast());
	}
}
