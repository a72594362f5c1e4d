/*
 * Lists the dishes saved in the "FAV" table, sorted by title. The query and the list are rebuilt
 * on every resume, so favorites added or removed in Information show up when the user returns. A
 * tapped row opens Information with its image key and the current images array.
 */
package ir.quavevex.iranianfoods;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class Favorites extends ListActivity implements Constants {
	private static String[] FROM = { TITLE, IMG, _ID };
	private static String ORDER_BY = TITLE;
	private ListItemAdapter adapterA;
	private ListItem li;
	private List<ListItem> liList;
	private IranData events;
	SQLiteDatabase db;
	String[] images;
	private Typeface mitra;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.attr);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		// The helper stays open from creation to onDestroy, and every onResume reuses it.
		events = new IranData(this);
		db = events.getReadableDatabase();
	}

	@Override
	protected void onResume() {
		// A new list is built on each resume, so earlier rows are not shown twice.
		liList = new ArrayList<ListItem>();
		Cursor cursor = getEvents();
		showEvents(cursor);
		super.onResume();
	}

	private Cursor getEvents() {
		// Reads the same three columns as the province list, so index 0 is the title and index 1
		// is the image key.
		Cursor cursor = db.query("FAV", FROM, null, null, null, null,
				ORDER_BY);
		startManagingCursor(cursor);
		int nIndx = 0;
		// Rebuilt on every resume to match the rows now in "FAV", so positions stay in line with
		// the list.
		images = new String[cursor.getCount()];
		while (cursor.moveToNext()) {
			images[nIndx++] = cursor.getString(1);
		}
		return cursor;
	}

	private void showEvents(Cursor cursor) {
		// The adapter is set even when "FAV" is empty, so a removed favorite leaves the list.
		if (cursor.moveToFirst()) {
			do {
				li = new ListItem();
				li.name = cursor.getString(0);
				liList.add(li);
			} while (cursor.moveToNext());
		}
		adapterA = new ListItemAdapter(this, liList);
		setListAdapter(adapterA);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.i("Attractions", "list item selected.");
		Log.i("Attractions", Long.toString(id));
		// images is the array from the latest resume, which matches the rows on screen.
		startActivity(new Intent(this, Information.class).putExtra("imgID",
				images[position]).putExtra("images", images));
	}

	@Override
	protected void onDestroy() {
		events.close();
		super.onDestroy();
	}
}
