/*
 * Lists the dishes of one province, chosen by the "ostanID" extra, with the province name from the
 * "ostan" extra shown in the title bar. onCreate opens the database, then getEvents runs the query
 * and fills images, and showEvents walks the same cursor again to build the rows. A tapped row
 * opens Information with that row's image key and the full images array.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Attractions extends ListActivity implements Constants {
	/**
	 * The order matters: index 0 is read as the row title and index 1 as the image key.
	 */
	private static String[] FROM = { TITLE, IMG, _ID };
	private static String ORDER_BY = TITLE;
	private ListItemAdapter adapterA;
	private ListItem li;
	private List<ListItem> liList;
	private IranData events;
	SQLiteDatabase db;
	String[] images;
	private Typeface mitra;
	/**
	 * getEvents appends the province ID, so an ID of 7 gives "OstanID=7"; a missing extra gives 0.
	 */
	private String WHERE = OSTID + "=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.attr);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		TextView rightText = (TextView) findViewById(R.id.right_text);
		mitra = Typeface.createFromAsset(getAssets(), "fonts/BMITRA.TTF");
		rightText.setTypeface(mitra);
		rightText.setText(getIntent().getStringExtra("ostan"));

		liList = new ArrayList<ListItem>();
		events = new IranData(this);
		db = events.getReadableDatabase();
		Cursor cursor = getEvents();
		showEvents(cursor);
	}

	private Cursor getEvents() {
		WHERE += getIntent().getIntExtra("ostanID", 0);
		Cursor cursor = db.query(TABLE_NAME, FROM, WHERE, null, null, null, ORDER_BY);
		startManagingCursor(cursor);
		int nIndx = 0;
		// Sized to the row count, so images[position] is the image key of the row at that list
		// position. Both come from the same cursor in TITLE order.
		images = new String[cursor.getCount()];
		while (cursor.moveToNext()) {
			images[nIndx++] = cursor.getString(1);
		}
		return cursor;
	}

	private void showEvents(Cursor cursor) {

		// The loop above left the cursor past the last row, so it is rewound before building the
		// list; a province with no rows gets an empty list.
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
		// Information needs the key to load the dish and the array to pass on to Touch.
		startActivity(new Intent(this, Information.class).putExtra("imgID",
				images[position]).putExtra("images", images));
	}

	@Override
	protected void onDestroy() {
		// Closes the database helper opened in onCreate.
		events.close();
		super.onDestroy();
	}
}
