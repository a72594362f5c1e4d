/*
 * Searches dish descriptions for the text the user types and lists the matching titles. A button
 * tap with at least two non-space characters runs getEvents, which queries and fills images.
 * showEvents then rebuilds the list from the same cursor, and the cursor is closed after that. A
 * tapped row opens Information with its image key and the images array from the last search.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class Search extends ListActivity implements Constants, View.OnClickListener {
	private static String[] FROM = { TITLE, IMG, _ID };
	private static String ORDER_BY = TITLE;
	/**
	 * Set in getEvents to a LIKE clause whose pattern is bound as an argument.
	 */
	private String WHERE;
	private ListItemAdapter adapterA;
	private ListItem li;
	private List<ListItem> liList;
	private IranData events;
	SQLiteDatabase db;
	String[] images;
	private Typeface mitra;
	EditText editSearch;
	Button btnSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.search);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		btnSearch = (Button) findViewById(R.id.btn_search);
		editSearch = (EditText) findViewById(R.id.edit_search);
		btnSearch.setOnClickListener(this);

		events = new IranData(this);
		db = events.getReadableDatabase();
	}

	private Cursor getEvents() {
		WHERE = DESC + " like ?";
		// The trimmed input is wrapped in '%', so "rice" becomes "%rice%" and matches any
		// description that contains it.
		Cursor cursor = db.query(TABLE_NAME, FROM, WHERE,
				new String[] { "%" + editSearch.getText().toString().trim() + "%" },
				null, null, ORDER_BY);
		startManagingCursor(cursor);
		int nIndx = 0;
		// Sized to the match count, so images[position] lines up with the rows that showEvents
		// builds from the same cursor.
		images = new String[cursor.getCount()];
		while (cursor.moveToNext()) {
			images[nIndx++] = cursor.getString(1);
		}
		return cursor;
	}

	private void showEvents(Cursor cursor) {
		// A new list is made per search, so a search that matches nothing shows an empty list.
		liList = new ArrayList<ListItem>();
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
		// images is replaced by each search, so the lookup matches the list now shown.
		startActivity(new Intent(this, Information.class).putExtra("imgID",
				images[position]).putExtra("images", images));
	}

	@Override
	protected void onDestroy() {
		events.close();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Input shorter than two characters after trimming does nothing, and the earlier results
		// stay on screen.
		if (editSearch.getText().toString().trim().length() >= 2) {
			Cursor cursor = getEvents();
			showEvents(cursor);
			// The list and images now hold what the search found, so its cursor is closed.
			stopManagingCursor(cursor);
			cursor.close();
		}
	}
}
