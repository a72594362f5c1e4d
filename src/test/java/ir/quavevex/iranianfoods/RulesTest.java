/*
 * Checks the edge cases behind the jobs, reusing JobsTest's helpers to reach each screen the way
 * the app does: the Samsung check by brand, a second start keeping the copied database, search's
 * minimum length and empty result, and the viewer's drag and zoom limits. touch and pinch build
 * multi-pointer MotionEvents by hand, so the viewer's touch handling runs without a real screen.
 */
package ir.quavevex.iranianfoods;

import static ir.quavevex.iranianfoods.JobsTest.assertCovers;
import static ir.quavevex.iranianfoods.JobsTest.chelokabab;
import static ir.quavevex.iranianfoods.JobsTest.context;
import static ir.quavevex.iranianfoods.JobsTest.database;
import static ir.quavevex.iranianfoods.JobsTest.shown;
import static ir.quavevex.iranianfoods.JobsTest.splash;
import static ir.quavevex.iranianfoods.JobsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

/**
 * The rules and branches that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void aSamsungBrandAloneIsEnoughToGoOn() {
		// Clears the kill recorded when the app started under Robolectric's default device.
		ShadowProcess.clearKilledProcesses();
		// Only the brand changes, in mixed case; the manufacturer keeps Robolectric's default.
		ShadowBuild.setBrand("Samsung");
		((IranianFoodsApp) context()).onCreate();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aSecondStartKeepsTheDatabaseWithItsFavorites() throws InterruptedException {
		// Id 1 adds the dish to FAV; the second splash finds iran.db already there, so IranData
		// skips the copy and the row survives.
		shadowOf(chelokabab()).clickMenuItem(1);
		splash();
		Cursor fav = database().rawQuery("SELECT image FROM FAV", null);
		assertEquals(1, fav.getCount());
		fav.close();
	}

	@Test
	public void searchNeedsTwoCharactersAndShowsNothingWhenNothingMatches() throws InterruptedException {
		Search search = tab(Search.class, TabHostActivity.TAB_SEARCH);
		TextView edit = (TextView) search.findViewById(R.id.edit_search);
		View button = search.findViewById(R.id.btn_search);
		// One letter once the spaces are trimmed: the click sets no adapter at all.
		edit.setText(" س ");
		button.performClick();
		assertNull(search.getListAdapter());
		edit.setText("سیر");
		button.performClick();
		assertEquals(2, search.getListAdapter().getCount());
		edit.setText("پیتزا");
		// A word with no match gives an empty adapter, not a null one.
		button.performClick();
		assertEquals(0, search.getListAdapter().getCount());
	}

	static MotionEvent touch(int action, float... xy) {
		// xy holds one x, y pair per pointer; integer division drops an odd last value.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids 0 to count - 1 match each pointer's index.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Times, meta and button state, device, edge flags, source and flags are all 0, with
		// precision 1 on both axes.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Pinches from 100 px between the fingers to each given spacing in turn. */
	static void pinch(View view, float... spacings) {
		// First finger at (100, 100), then a second at (200, 100), so the pinch starts with the
		// fingers 100 px apart.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				100, 100, 200, 100));
		for (float spacing : spacings) {
			// Only the second finger moves, to spacing px right of the first.
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100 + spacing, 100));
		}
	}

	@Test
	public void viewerZoomStaysBetweenOnceAndTwiceThePictureAndSnapsBackToFit() throws InterruptedException {
		Touch viewer = JobsTest.viewer();
		View view = viewer.findViewById(R.id.imageView);
		// A drag far to the right and down leaves no gap at the top or the left.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 500, 500));
		assertCovers(shown(viewer), view);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 500, 500));

		// Zooming in goes on while the picture is at most twice its size, then stops.
		pinch(view, 150, 300);
		// 1920 is three times the picture's 640 px width; the next pinch to 150 leaves it there.
		assertEquals(1920, shown(viewer).width(), 1);
		pinch(view, 150);
		assertEquals(1920, shown(viewer).width(), 1);
		// ACTION_UP lifts every finger and ends the zoom.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
		assertEquals(1920, shown(viewer).width(), 1);
		assertCovers(shown(viewer), view);

		// Zooming out goes on while the picture is at least its own size, then stops.
		pinch(view, 50, 20, 15);
		// From 1920 the steps to 50 and 20 px bring the width to 384, and the step to 15 px is
		// refused.
		assertEquals(384, shown(viewer).width(), 1);
		// Released, the picture smaller than the view grows to fill it again.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				100, 100, 120, 100));
		assertCovers(shown(viewer), view);
		// A picture that has grown back to fit fills the view's full height.
		assertEquals(view.getHeight(), shown(viewer).height(), 1);
	}
}
