package tv.fuso.fuso;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's calendar provider (another program of the phone, not the real one; Robolectric has none):
 * one calendar, and it keeps what is inserted. The host (FSHost) registers it as com.android.calendar, as a phone has it.
 */
public class FSCalendarProvider extends ContentProvider {
	static final List<ContentValues> rows = new ArrayList<>();
	static boolean none;
	public boolean onCreate() { rows.clear(); none = false; return true; }
	public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
		MatrixCursor c = new MatrixCursor(p);
		if (!none) c.addRow(new Object[] { 1, "Phone" });
		return c;
	}
	public Uri insert(Uri u, ContentValues v) {
		rows.add(v);
		return Uri.withAppendedPath(u, "" + rows.size());
	}
	public String getType(Uri u) { return null; }
	public int delete(Uri u, String s, String[] a) { return 0; }
	public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
