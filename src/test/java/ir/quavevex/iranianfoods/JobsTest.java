/*
 * Drives the app under Robolectric the way a user would, so that each test checks both a screen
 * and the path to it. The helpers chain: splash waits for the splash screen's delayed start, tabs
 * follows it to TabHostActivity, tab opens one tab's content intent, and tehran, chelokabab and
 * viewer click rows and pictures further in. Every step builds the next activity from the intent
 * the previous one actually started, and start fails at once if that intent names another screen.
 * database opens the copied iran.db on its own connection to check what the menus wrote into FAV.
 */
package ir.quavevex.iranianfoods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTabHost;

/**
 * One test for each job in JOBS.md, each reached the way the app reaches it: from the launcher
 * activity, then from the intent that the previous screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * The running application, which the start-up tests cast to IranianFoodsApp to rerun its
	 * onCreate.
	 */
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity, as Android does, and waits out the splash's three seconds. */
	static StartActivity splash() throws InterruptedException {
		// The launch intent comes from the package manager, so the test starts from the same
		// intent a launcher would send.
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		StartActivity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		// The splash queues its delayed message from a thread of its own.
		long deadline = System.currentTimeMillis() + 5000;
		// Polls until the main looper holds a task due at least three seconds ahead of now or five
		// real seconds have passed; without this, setup can return before the message is queued
		// and idling would run nothing. With uptime at 100 ms, the loop ends once a task is due at
		// 3100 ms or later.
		while (shadowMainLooper().getLastScheduledTaskTime().toMillis() < SystemClock.uptimeMillis() + 3000
				&& System.currentTimeMillis() < deadline) {
			// A short real sleep gives the splash's own thread time to post.
			Thread.sleep(5);
		}
		return splash;
	}

	static TabHostActivity tabs() throws InterruptedException {
		StartActivity splash = splash();
		// Idling the paused looper through three seconds runs the delayed message, which starts
		// the tabs.
		shadowMainLooper().idleFor(Duration.ofSeconds(3));
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call would
		// return the next one or null.
		return start(TabHostActivity.class, shadowOf(splash).getNextStartedActivity());
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// buildActivity would create cls whatever the intent named, so this assert is what makes a
		// wrong navigation fail.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static ShadowTabHost.ShadowTabSpec spec(TabHostActivity host, String tag) {
		// The inner shadow finds the spec by its tag, and the outer one exposes that spec's
		// content intent and indicator view.
		return shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag));
	}

	static <T extends Activity> T tab(Class<T> cls, String tag) throws InterruptedException {
		// Each call builds a new splash and tab host before opening the tab.
		return start(cls, spec(tabs(), tag).getContentAsIntent());
	}

	static Intent click(ListView list, int position) {
		// The position also serves as the row id, and no row view is passed; the list's click
		// listener then starts the next screen.
		list.performItemClick(null, position, position);
		// Returns null if the click started nothing.
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	static String row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new row, so rows can be read without any
		// layout pass; the row must hold a TextView with id title.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Tehran's dishes: the first province's row in Ostans, sorted by name. */
	static Attractions tehran() throws InterruptedException {
		Ostans ostans = tab(Ostans.class, TabHostActivity.TAB_HOME);
		// Row 2 of the four province rows counted in the provinces test.
		return start(Attractions.class, click(ostans.getListView(), 2));
	}

	/** Chelokabab, the second of Tehran's dishes by title. */
	static Information chelokabab() throws InterruptedException {
		// Row 1 of the two dishes the province test lists.
		return start(Information.class, click(tehran().getListView(), 1));
	}

	static Touch viewer() throws InterruptedException {
		Information info = chelokabab();
		// Clicking the picture is what starts the full-screen viewer.
		info.findViewById(R.id.sImage).performClick();
		Touch touch = start(Touch.class, shadowOf(info).getNextStartedActivity());
		// Lets work the viewer posted to the main looper run before tests read its image matrix.
		shadowMainLooper().idleFor(Duration.ofMillis(200));
		return touch;
	}

	static RectF shown(Touch touch) {
		ImageView view = (ImageView) touch.findViewById(R.id.imageView);
		// The big picture's own bounds, 640 by 480 pixels; mapping them through the image matrix
		// gives where it lands in the view, so a scale of 3 gives a width of 1920.
		RectF rect = new RectF(0, 0, 640, 480);
		view.getImageMatrix().mapRect(rect);
		return rect;
	}

	static void assertCovers(RectF rect, View view) {
		// The rectangle is the failure message, so a gap shows its exact edges.
		assertTrue(rect.toString(), rect.left <= 0 && rect.top <= 0);
		assertTrue(rect.toString(), rect.right >= view.getWidth() && rect.bottom >= view.getHeight());
	}

	static SQLiteDatabase database() {
		// Same path IranData copies to; read-only because the checks only read FAV.
		return SQLiteDatabase.openDatabase(context().getDatabasePath("iran.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	@Test
	public void deviceCheckKillsTheProcessOnlyOffSamsung() {
		// Robolectric's device is no Samsung: the app asked to be killed as it started.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Clears the kill recorded at start-up, so the next check sees only the rerun below.
		ShadowProcess.clearKilledProcesses();
		ShadowBuild.setManufacturer("samsung");
		((IranianFoodsApp) context()).onCreate();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void versionComesFromTheManifest() {
		// Both values come from the app's manifest, read through the activity's package.
		assertEquals("1.0", IranianFoodsApp.getVersionName(context(), StartActivity.class));
		assertEquals(1, IranianFoodsApp.getVersionCode(context(), StartActivity.class));
	}

	@Test
	public void splashCopiesTheDatabaseAndOpensTheTabsAfterThreeSeconds() throws InterruptedException {
		StartActivity splash = splash();
		assertTrue(context().getDatabasePath("iran.db").exists());
		// At 2900 ms nothing may have started; peek leaves the queue alone, so the extra 100 ms
		// then reaches exactly three seconds.
		shadowMainLooper().idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowMainLooper().idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tabsAreHomeSearchAndFavoritesInThatOrder() throws InterruptedException {
		TabHostActivity host = tabs();
		// The four arrays are parallel: index i holds tab i's tag, label and content class.
		String[] tags = { TabHostActivity.TAB_HOME, TabHostActivity.TAB_SEARCH, TabHostActivity.TAB_FAVORITES };
		String[] labels = { "صفحه اصلی", "جستجو", "مورد علاقه" };
		Class<?>[] contents = { Ostans.class, Search.class, Favorites.class };
		TabHost tabHost = host.getTabHost();
		for (int i = 0; i < tags.length; i++) {
			ShadowTabHost.ShadowTabSpec spec = spec(host, tags[i]);
			assertEquals(contents[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
			View indicator = spec.getIndicatorAsView();
			assertEquals(labels[i], ((TextView) indicator.findViewById(R.id.title)).getText().toString());
			assertNotNull(((ImageView) indicator.findViewById(R.id.icon)).getDrawable());
			// Selecting by index and reading the tag back checks the order, not just that each tag
			// exists.
			tabHost.setCurrentTab(i);
			assertEquals(tags[i], tabHost.getCurrentTabTag());
		}
		host.setCurrentTab(TabHostActivity.TAB_SEARCH_INDEX);
		assertEquals(TabHostActivity.TAB_SEARCH_INDEX, host.getCurrentTab());
		InputMethodManager keyboard = context().getSystemService(InputMethodManager.class);
		// The keyboard is shown first so that hideVirtualKeyboard has something to hide.
		keyboard.showSoftInput(tabHost, 0);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		host.hideVirtualKeyboard();
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void provincesAreListedOnceEachAndOpenTheirDishes() throws InterruptedException {
		Ostans ostans = tab(Ostans.class, TabHostActivity.TAB_HOME);
		ListView list = ostans.getListView();
		// The shipped table holds four provinces, one row each.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("آذربایجان شرقی", row(list, 0));
		assertEquals("گیلان", row(list, 3));
		View first = list.getAdapter().getView(0, null, list);
		assertNotNull(((TextView) first.findViewById(R.id.title)).getTypeface());
		Intent next = click(list, 1);
		assertEquals(Attractions.class.getName(), next.getComponent().getClassName());
		// The extra carries the province's OstanID from the table, 4 here, not the row position.
		assertEquals(4, next.getIntExtra("ostanID", 0));
		assertEquals("اصفهان", next.getStringExtra("ostan"));
		// All of Iran's 31 provinces are listed, and an emptied table lists none.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("iran.db").getPath(), null, 0);
		// 27 inserted rows plus the 4 shipped rows make 31.
		for (int id = 5; id <= 31; id++) {
			db.execSQL("INSERT INTO INA (Ostan, OstanID) VALUES (?, ?)", new Object[] { "استان " + id, id });
		}
		// Starting Ostans again with the same intent queries the table afresh, so the count shows
		// its current contents.
		assertEquals(31, start(Ostans.class, ostans.getIntent()).getListAdapter().getCount());
		db.execSQL("DELETE FROM INA");
		db.close();
		assertEquals(0, start(Ostans.class, ostans.getIntent()).getListAdapter().getCount());
	}

	@Test
	public void aProvinceListsItsDishesAndOpensOne() throws InterruptedException {
		Attractions tehran = tehran();
		// The header shows the province name passed in with the click.
		assertEquals("تهران", text(tehran, R.id.right_text));
		ListView list = tehran.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("آش رشته", row(list, 0));
		assertEquals("چلوکباب", row(list, 1));
		Intent next = click(list, 0);
		assertEquals("ashreshteh", next.getStringExtra("imgID"));
		// Besides the dish's own image name, the next screen gets every image name of the province
		// in row order; the viewer's gallery later shows those two.
		assertArrayEquals(new String[] { "ashreshteh", "chelokabab" }, next.getStringArrayExtra("images"));
		// A province with no dishes lists none.
		Intent empty = new Intent(context(), Attractions.class).putExtra("ostanID", 9);
		assertEquals(0, start(Attractions.class, empty).getListAdapter().getCount());
	}

	@Test
	public void searchListsDishesWhoseDescriptionHoldsTheText() throws InterruptedException {
		Search search = tab(Search.class, TabHostActivity.TAB_SEARCH);
		((TextView) search.findViewById(R.id.edit_search)).setText("  سیر  ");
		search.findViewById(R.id.btn_search).performClick();
		ListView list = search.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("باقلا قاتق", row(list, 0));
		assertEquals("میرزا قاسمی", row(list, 1));
		Intent next = click(list, 1);
		assertEquals(Information.class.getName(), next.getComponent().getClassName());
		assertEquals("mirzaghasemi", next.getStringExtra("imgID"));
	}

	@Test
	public void aDishShowsItsDescriptionProvinceTitlePictureAndIngredients() throws InterruptedException {
		Information info = chelokabab();
		// Only the start of the description is pinned, so longer text still passes.
		assertTrue(text(info, R.id.Desc).startsWith("گوشت چرخ‌کرده را با پیاز"));
		assertEquals("تهران", text(info, R.id.right_text));
		assertEquals("چلوکباب", text(info, R.id.Ostan));
		ImageView picture = (ImageView) info.findViewById(R.id.sImage);
		// 110 px is the small picture on this screen, unlike the 640 px picture in the viewer.
		assertEquals(110, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		// Each ingredient is on its own line, and the last also ends with a newline.
		assertEquals("گوشت چرخ‌کرده\nپیاز\nبرنج\nگوجه فرنگی\nنمک و فلفل\n", text(info, R.id.Ingred));
		picture.performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(Touch.class.getName(), next.getComponent().getClassName());
		assertEquals("chelokabab", next.getStringExtra("IMG"));
	}

	@Test
	public void theMenuAddsOrRemovesTheFavoriteAndReturnsToTheMainScreen() throws InterruptedException {
		Information info = chelokabab();
		// onPrepareOptionsMenu is called again before each read, so item 0's title follows whether
		// the dish is in FAV.
		Menu menu = new RoboMenu(info);
		info.onPrepareOptionsMenu(menu);
		assertEquals(info.getString(R.string.m_add_fav), menu.getItem(0).getTitle().toString());
		shadowOf(info).clickMenuItem(menu.getItem(0).getItemId());
		// A separate connection sees the row, so the menu's insert was already written to the
		// file.
		Cursor fav = database().rawQuery("SELECT image, Title FROM FAV", null);
		assertTrue(fav.moveToFirst());
		assertEquals("chelokabab", fav.getString(0));
		assertEquals("چلوکباب", fav.getString(1));
		fav.close();
		info.onPrepareOptionsMenu(menu);
		assertEquals(info.getString(R.string.m_del_fav), menu.getItem(0).getTitle().toString());
		shadowOf(info).clickMenuItem(menu.getItem(0).getItemId());
		fav = database().rawQuery("SELECT image FROM FAV", null);
		assertEquals(0, fav.getCount());
		fav.close();
		info.onPrepareOptionsMenu(menu);
		assertEquals(info.getString(R.string.m_add_fav), menu.getItem(0).getTitle().toString());
		assertEquals(info.getString(R.string.m_main), menu.getItem(1).getTitle().toString());
		shadowOf(info).clickMenuItem(menu.getItem(1).getItemId());
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		// CLEAR_TOP makes the tabs come back in place of the screens stacked above them.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void favoritesListTheFavTableEachTimeTheTabShows() throws InterruptedException {
		Information info = chelokabab();
		// Menu item id 1 adds the dish to FAV, and id 2 below removes it; these are the ids the
		// menu test reads through getItem.
		shadowOf(info).clickMenuItem(1);
		// tabs builds a new tab host; the Information screen above stays alive to remove the
		// favorite later.
		Intent favoritesTab = spec(tabs(), TabHostActivity.TAB_FAVORITES).getContentAsIntent();
		ActivityController<Favorites> favorites = Robolectric.buildActivity(Favorites.class, favoritesTab).setup();
		ListView list = favorites.get().getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("چلوکباب", row(list, 0));
		Intent next = click(list, 0);
		assertEquals(Information.class.getName(), next.getComponent().getClassName());
		assertEquals("chelokabab", next.getStringExtra("imgID"));
		// Removed in Information, gone when the tab shows again.
		shadowOf(info).clickMenuItem(2);
		// Pausing and resuming stands for leaving the tab and showing it again; the list is read
		// anew on resume.
		favorites.pause().resume();
		assertEquals(0, favorites.get().getListView().getAdapter().getCount());
	}

	@Test
	public void viewerShowsTheBigPictureAndSwitchesItFromTheGallery() throws InterruptedException {
		Touch touch = viewer();
		ImageView view = (ImageView) touch.findViewById(R.id.imageView);
		// The viewer loads the 640 px picture, not the 110 px one.
		assertEquals(640, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertCovers(shown(touch), view);
		assertEquals("تهران / چلوکباب", text(touch, R.id.right_text));
		Gallery gallery = (Gallery) touch.findViewById(R.id.examplegallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// The gallery opens on the dish that was clicked, index 1 of the images extra.
		assertEquals(1, gallery.getSelectedItemPosition());
		// Clicking another gallery item changes the picture, the header and curImg together.
		gallery.performItemClick(null, 0, 0);
		assertEquals("تهران / آش رشته", text(touch, R.id.right_text));
		assertEquals("ashreshteh", touch.curImg);
		// Menu id 1 opens the details of the picture now shown, and id 2 returns to the tabs.
		shadowOf(touch).clickMenuItem(1);
		Intent next = shadowOf(touch).getNextStartedActivity();
		assertEquals(Information.class.getName(), next.getComponent().getClassName());
		assertEquals("ashreshteh", next.getStringExtra("imgID"));
		shadowOf(touch).clickMenuItem(2);
		next = shadowOf(touch).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
	}
}
