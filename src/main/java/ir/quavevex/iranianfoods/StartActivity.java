/*
 * Shows a splash screen while the database is prepared, then moves to TabHostActivity. onStart
 * creates and opens the database through IranData, and any failure ends the app. A delayed message
 * then opens the main screen after three seconds. onPause closes the helper, and the next onStart
 * opens a new one.
 */
package ir.quavevex.iranianfoods;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class StartActivity extends Activity {
	/**
	 * Created while the activity is built, so it handles messages on that thread; it opens the
	 * main screen and finishes the splash, so Back does not return to it.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			startActivity(new Intent(StartActivity.this, TabHostActivity.class));
			finish();
		}
	};
	private IranData events;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.start_activity);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		events = new IranData(this);
		try {
			events.createDataBase();
		} catch (IOException ioe) {
			// Without the database no screen can load, so startup stops here.
			throw new Error("Unable to create database");
		}
		try {
			events.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		// Open the main screen after three seconds; a message left by an earlier start is dropped
		// so the main screen opens once.
		handler.removeMessages(0);
		// The thread only posts a delayed message, and the three seconds are counted from when it
		// is sent.
		Thread t = new Thread() {
			public void run() {
				Message m = handler.obtainMessage();
				handler.sendMessageDelayed(m, 3000);
			}
		};
		t.start();
	}
	@Override
	public void onPause() {
		// Closes the helper opened in onStart, so every onStart and onPause pair opens and closes
		// one helper.
		events.close();
		super.onPause();
	}
}
