/*
 * Gives the app a writable copy of the database shipped in its assets: createDataBase copies the
 * asset to the app's database path only when no file is there yet, openDataBase then opens that
 * copy read-write, and close releases it together with the helper's own connection. createDataBase
 * has to run before openDataBase, because OPEN_READWRITE without a create flag cannot open a
 * missing file.
 */
package ir.quavevex.iranianfoods;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The database shipped in assets as DB_NAME, copied once to the app's database path; the copy
 * also holds the "FAV" table, so it is never replaced.
 */
public class IranData extends SQLiteOpenHelper {
	private static final String DB_NAME = "iran.db";
	private final Context context;
	private SQLiteDatabase dataBase;

	public IranData(Context context) {
		// Version 1 with empty onCreate and onUpgrade: every table comes from the copied asset, so
		// the helper itself never builds or migrates a schema.
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	/**
	 * Copies the shipped database when the app has none yet; an existing one is kept.
	 */
	public void createDataBase() throws IOException {
		File path = context.getDatabasePath(DB_NAME);
		if (path.exists()) {
			return;
		}
		// The databases folder may not exist before the app opens its first database, and
		// FileOutputStream cannot create it.
		path.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int length;
			// read returns -1 at the end of the asset, which ends the loop; only the bytes read in
			// each pass are written.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	public void openDataBase() throws SQLException {
		dataBase = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {
		// Null until openDataBase has run, so close also works on a helper that was never opened.
		if (dataBase != null) {
			dataBase.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
