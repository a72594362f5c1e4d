/*
 * Shows one dish, found by the "imgID" extra in the image column: its description, province,
 * title, thumbnail and ingredients. getEvents does all the loading and sets title and img, which
 * the options menu and the image tap then use. The menu adds the dish to the "FAV" table or
 * removes it from there. Tapping the image opens Touch with this image and the "images" array from
 * the caller.
 */
package ir.quavevex.iranianfoods;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class Information extends Activity implements Constants,
		View.OnClickListener {
	/**
	 * The cursor indexes follow this order: 1 is the description, 2 the province, 3 the title, 4
	 * the image key and 5 the ingredients.
	 */
	private static String[] FROM = { _ID, DESC, OSTAN, TITLE, IMG, INGRED };
	/**
	 * Menu order values 1, 2 and 5 place the favorite item before the home item.
	 */
	private static final int MENU_ADD_FAV = Menu.FIRST;
	private static final int MENU_DELETE_FAV = Menu.FIRST + 1;
	private static final int MENU_MAIN = Menu.FIRST + 4;
	private static String ORDER_BY = _ID;
	private IranData events;
	String[] images1;
	private Typeface lotus;
	private Typeface mitra;
	/**
	 * title and img are set only when the query finds a row; otherwise they stay null.
	 */
	private String title;
	private String img;
	SQLiteDatabase db;
	/**
	 * The key is bound as an argument, not joined into the SQL text.
	 */
	private String WHERE = IMG + "=?";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		lotus = Typeface.createFromAsset(getAssets(), "fonts/LOTUSB.TTF");
		mitra = Typeface.createFromAsset(getAssets(), "fonts/BMITRA.TTF");
		TextView mavad = (TextView) findViewById(R.id.mavad);
		TextView tahie = (TextView) findViewById(R.id.tahie);
		mavad.setTypeface(mitra);
		tahie.setTypeface(mitra);

		images1 = new String[getIntent().getStringArrayExtra("images").length];
		images1 = getIntent().getStringArrayExtra("images");
		events = new IranData(this);
		db = events.getReadableDatabase();

		Cursor cursor = getEvents();
		showEvents(cursor);
	}

	private Cursor getEvents() {
		Cursor cursor = db.query(TABLE_NAME, FROM, WHERE,
				new String[] { String.valueOf(getIntent().getStringExtra("imgID")) },
				null, null, ORDER_BY);
		startManagingCursor(cursor);
		TextView desc = (TextView) findViewById(R.id.Desc);
		TextView ingred = (TextView) findViewById(R.id.Ingred);
		TextView ostan = (TextView) findViewById(R.id.Ostan);
		ImageView sImage = (ImageView) findViewById(R.id.sImage);
		sImage.setOnClickListener(this);
		// Only the first matching row is shown; with no match the views keep their layout
		// defaults.
		if (cursor.moveToNext()) {

			desc.setTypeface(lotus);
			desc.setText(cursor.getString(1));

			TextView rightText = (TextView) findViewById(R.id.right_text);
			rightText.setTypeface(mitra);
			rightText.setText(cursor.getString(2));

			ostan.setTypeface(mitra);
			ostan.setText(title = cursor.getString(3));

			try {
				AssetManager assets = getAssets();
				img = cursor.getString(4);
				// For an image key of "kabab" this opens "Thumbnail/kabab.jpg" from the assets. If
				// the file cannot be opened, the failure is rethrown as an Error.
				InputStream istr = assets.open("Thumbnail/" + img + ".jpg");
				Bitmap bmp = BitmapFactory.decodeStream(istr);
				istr.close();
				sImage.setImageBitmap(bmp);
			} catch (IOException e) {
				{
					throw new Error("Error decoding image" + e.getMessage());
				}
			}

			// Ingredients are stored as a ';'-separated list
			StringTokenizer stoken = new StringTokenizer(cursor.getString(5),
					";");
			StringBuffer ingreds = new StringBuffer("");
			// For "rice;salt" this builds "rice\nsalt\n". StringTokenizer skips empty pieces
			// between ';' characters.
			while (stoken.hasMoreTokens()) {
				ingreds.append(stoken.nextToken()).append("\n");
			}
			ingred.setTypeface(lotus);
			ingred.setText(ingreds.toString());
		}

		return cursor;
	}

	private void showEvents(Cursor cursor) {
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, Touch.class).putExtra("IMG", img).putExtra(
				"images1", images1));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Only one of the two favorite items is added, depending on whether the image is already
		// in "FAV".
		if (isFavorite(img)) {
			menu.add(0, MENU_DELETE_FAV, 1,
					getResources().getText(R.string.m_del_fav)).setIcon(
					android.R.drawable.ic_menu_delete);
		} else {
			menu.add(0, MENU_ADD_FAV, 2,
					getResources().getText(R.string.m_add_fav)).setIcon(
					android.R.drawable.ic_menu_add);
		}
		menu.add(0, MENU_MAIN, 5, getResources().getText(R.string.m_main))
				.setIcon(R.drawable.m_home);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it opens, so the add or delete item matches
		// the state after the last insert or delete.
		menu.clear();
		onCreateOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ADD_FAV:
			insert(img);
			break;
		case MENU_DELETE_FAV:
			// Checks again right before deleting; if the row is already gone, nothing is deleted.
			if (isFavorite(img)) {
				delete(img);
			}
			break;
		case MENU_MAIN:
			startActivity(new Intent(this, TabHostActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	protected boolean isFavorite(String img) {
		Cursor c = null;
		boolean result = false;
		try {
			// Selects every column of matching "FAV" rows; any row at all counts as a favorite.
			c = db.query(true, "FAV", null, "image = ?",
					new String[] { String.valueOf(img) },
					null, null, null, null);
			if (c.getCount() > 0)
				result = true;
		} catch (SQLException e) {
			// A query failure is logged and reported as "not a favorite".
			Log.e("Information", e.getMessage());
		} finally {
			if (c != null && c.isClosed() == false) {
				c.close();
			}
		}
		return result;
	}

	protected void delete(String img) {
		db.delete("FAV", "image=?", new String[] { String.valueOf(img) });
	}

	protected void insert(String img) {
		ContentValues values = new ContentValues();
		values.put(IMG, img);
		values.put(TITLE, title);
		// Stores the image key and the title read by getEvents, which the Favorites list shows and
		// sorts on.
		db.insert("FAV", null, values);
	}

	@Override
	protected void onDestroy() {
		events.close();
		super.onDestroy();
	}
}
