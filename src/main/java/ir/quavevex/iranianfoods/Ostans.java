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

/**
 * Lists each distinct OSTAN value once; tapping one opens Attractions with its id and name.
 */
public class Ostans extends ListActivity implements Constants {
	private static String[] FROM = { OSTAN, OSTID, _ID };
	private static String ORDER_BY = OSTAN;
	private static String GROUP_BY = OSTAN;
	private ListItemAdapter adapterA;
	private ListItem li;
	private List<ListItem> liList;
	private IranData events;
	SQLiteDatabase db;
	private Typeface mitra;
	/**
	 * One entry per group, indexed by list position; getEvents sizes them to the groups found.
	 */
	int[] ostanID;
	String[] ostan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		liList = new ArrayList<ListItem>();
		events = new IranData(this);
		db = events.getReadableDatabase();
		// A failure while reading is logged, closes the helper and restarts Ostans with CLEAR_TOP
		// once; a restarted Ostans that fails again stays with an empty screen.
		try {
			Cursor cursor = getEvents();
			showEvents(cursor);
		} catch (Exception e) {
			Log.e("Ostans", "loading the provinces failed", e);
			events.close();
			if (!getIntent().getBooleanExtra("restarted", false)) {
				startActivity(new Intent(this, Ostans.class).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("restarted", true));
			}
		}
	}

	private Cursor getEvents() {
		// GROUP_BY keeps one row per OSTAN, so every row sharing a name should share one OSTID;
		// only one row's OSTID survives per group.
		Cursor cursor = db.query(TABLE_NAME, FROM, null, null, GROUP_BY, null,
				ORDER_BY);
		startManagingCursor(cursor);
		int nIndx = 0;
		ostanID = new int[cursor.getCount()];
		ostan = new String[cursor.getCount()];
		while (cursor.moveToNext()) {
			ostan[nIndx] = cursor.getString(0);
			ostanID[nIndx++] = cursor.getInt(1);
		}
		return cursor;
	}

	private void showEvents(Cursor cursor) {
		// Rewinds the cursor that getEvents left past the end; an empty table gets an empty list.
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
		Log.i("Ostans", "list item selected.");
		Log.i("Ostans", Integer.toString(position));
		// ostanID and ostan are filled in list order, so position indexes the tapped group.
		startActivity(new Intent(this, Attractions.class).putExtra("ostanID",
				ostanID[position]).putExtra("ostan", ostan[position]));
	}

	@Override
	protected void onDestroy() {
		events.close();
		super.onDestroy();
	}
}
