/*
 * Shows one named food picture from assets with drag and two-finger pinch zoom, a gallery strip of
 * thumbnails for switching pictures, and a title read from the bundled database. onCreate opens
 * the database, loads the picture named by the IMG extra and builds the gallery from the images1
 * array; tapping a thumbnail swaps the bitmap and title and refits the picture. Touch events
 * rebuild matrix from savedMatrix, the snapshot taken when a gesture starts, and each change is
 * then clamped by fitInView or filled by fitInViewZoom before being pushed to the ImageView.
 * Options menu items open an information screen or return to the tab host.
 */
package ir.quavevex.iranianfoods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class Touch extends Activity implements View.OnTouchListener, Constants {

    // These matrices will be used to scale points of the image
    Matrix matrix = new Matrix();
    /**
     * matrix is the live transform shown on the ImageView. savedMatrix is a copy taken at each
     * gesture start, so moves and scales are applied to that base instead of being compounded on
     * every MOVE event.
     */
    Matrix savedMatrix = new Matrix();
    /**
     * Readable handle from events, used by getEvents for the title lookup.
     */
    SQLiteDatabase db;
    String curImg;
    private Typeface mitra;
    private IranData events;
    // The 3 states (events) which the user is trying to perform
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    // To current state
    int mode = NONE;
    /**
     * bmpW and bmpH hold the picture's current on-screen size as mapped through matrix, refreshed
     * after each scale. myW and myH hold the visible display frame measured at the end of
     * onCreate.
     */
    int bmpW, bmpH, myW, myH;
    /**
     * Columns read by getEvents: the first two form the title text, and _ID is used only for
     * ordering.
     */
    private static String[] FROM = {OSTAN, TITLE, _ID};
    private static String ORDER_BY = _ID;

    // To contain the pixel info about the bmp
    Bitmap bmp;
    // To remember where we first touch the screen
    PointF start = new PointF();
    // The mid point between the two fingers when zooming
    PointF mid = new PointF();
    /**
     * Finger spacing when the second pointer went down; the zoom factor is the current spacing
     * divided by this value.
     */
    float oldDist = 1f;
    private String WHERE;
    private static final int MENU_DESCRIPTION = 1;
    private static final int MENU_MAIN = 2;
    // The touch activity tag
    private static final String TAG = "Touch";
    // The imageview we want to scale
    ImageView view;
    // To contain the resolution things
    RectF rect;
    // To contain the images
    String[] Imgid;
    private Gallery gallery;
    /**
     * Runs one deferred fit after onCreate. The ImageView has no width or height until layout, so
     * fitInViewZoom is reached through this handler 200 ms later rather than called directly. Any
     * message triggers it, because the what value is not checked.
     */
    Handler zoomHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            fitInViewZoom(true, true);
            view.setImageMatrix(matrix);
            view.postInvalidate();
            super.handleMessage(msg);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, and the custom title layout can
        // only be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.touch);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        view = (ImageView) findViewById(R.id.imageView);
        view.setOnTouchListener(Touch.this);

        // The database must be created and opened before getReadableDatabase. A failed creation
        // becomes an Error that ends the activity, and an SQLException is rethrown unchanged.
        events = new IranData(this);
        try {
            events.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            events.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        db = events.getReadableDatabase();
        try {
            // The IMG extra names the picture. curImg is assigned inside the path expression, so
            // the same name later keys the title query and the gallery selection. A missing asset
            // raises IOException, which is turned into an Error below.
            InputStream in = getAssets().open("Iranpics/" + (curImg = getIntent().getStringExtra("IMG")) + ".jpg" );
            bmp = BitmapFactory.decodeStream(in);
            in.close();
            view.setImageBitmap(bmp);
            getEvents(curImg);
            bmpW = bmp.getWidth();
            bmpH = bmp.getHeight();
            // setTranslate(0, 0) replaces the whole matrix with a plain translation, dropping any
            // earlier scale, before the delayed fit sizes the picture to the view.
            matrix.setTranslate(0f, 0f);
            zoomHandler.sendEmptyMessageDelayed(1, 200);
        } catch (IOException ioe) {
            throw new Error("Error decoding image" + ioe.getMessage());
        }
        // images1 gives the gallery's picture names in order. Thumbnails and full pictures share
        // these names under different asset folders.
        Imgid = new String[getIntent().getStringArrayExtra("images1").length];
        Imgid = getIntent().getStringArrayExtra("images1");
        gallery = (Gallery) findViewById(R.id.examplegallery);
        gallery.setAdapter(new AddImgAdp(this));
        // Selects the gallery entry whose name matches curImg, ignoring case. If several match,
        // the last one wins; if none match, the gallery keeps its default selection.
        for (int i = 0; i < Imgid.length; i++) {
            if (curImg.equalsIgnoreCase(Imgid[i])) {
                gallery.setSelection(i);
                Log.i(TAG, Integer.toString(i));
            }
        }
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // Same load as in onCreate, but the view already has its size by now, so the
                    // fit runs at once instead of through zoomHandler.
                    InputStream in = getAssets().open("Iranpics/" + (curImg = Imgid[position]) + ".jpg" );
                    bmp = BitmapFactory.decodeStream(in);
                    in.close();
                    view.setImageBitmap(bmp);
                    getEvents(curImg);
                    bmpW = bmp.getWidth();
                    bmpH = bmp.getHeight();
                    matrix.setTranslate(0f, 0f);
                    fitInViewZoom(true, true);
                    view.setImageMatrix(matrix);
                } catch (IOException ioe) {
                    throw new Error("Error decoding image" + ioe.getMessage());
                }
            }
        });
        Rect display = new Rect();
        view.getWindowVisibleDisplayFrame(display);
        myW = display.width();
        myH = display.height();
    }

    /**
     * Tracks a one-finger drag or a two-finger pinch as a small state machine held in mode.
     * Returning true consumes every event, which keeps MOVE and UP events arriving after DOWN.
     */
    public boolean onTouch(View v, MotionEvent event) {
        view = (ImageView) v;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Snapshots the transform, so every MOVE is computed from this base plus the total
                // finger offset since start.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG");
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                Log.d(TAG, "oldDist=" + oldDist);
                // A second finger within 10 px of the first is ignored, which keeps oldDist away
                // from tiny values that would make newDist / oldDist jump. In that case the drag
                // stays active.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                    Log.d(TAG, "mode=ZOOM");
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger ends the gesture, so after a pinch the remaining finger does
            // nothing until it is lifted and pressed again. The picture is then refit to fill the
            // view.
            case MotionEvent.ACTION_UP:
                savedMatrix.set(matrix);
                mode = NONE;
                Log.d(TAG, "mode=NONE");
                fitInViewZoom(true, true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // The offset is measured from the touch start, not the previous event: with
                    // start (100, 200) and the finger now at (130, 180), the saved picture moves
                    // by (30, -20).
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                    fitInView(true, true);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    Log.d(TAG, "newDist=" + newDist);
                    if (newDist > 10f) {
                        // Scale is relative to the gesture's start: fingers 100 px apart at first
                        // and 150 px apart now give 1.5, applied to savedMatrix around the
                        // midpoint.
                        float scale = newDist / oldDist;
                        if (scale > 1) {
                            rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
                            matrix.mapRect(rect);
                            // Zooming in is allowed only while the current size is at most twice
                            // the bitmap's pixel size in both directions, checked before this
                            // step. For example, a 400x300 bitmap shown at 600x450 passes and may
                            // grow further.
                            if (rect.height() <= 2 * bmp.getHeight() && rect.width() <= 2 * bmp.getWidth()) {
                                matrix.set(savedMatrix);
                                matrix.postScale(scale, scale, mid.x, mid.y);
                                rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
                                matrix.mapRect(rect);
                                bmpW = (int) (rect.width());
                                bmpH = (int) (rect.height());
                                fitInView(true, true);
                            }
                        } else {
                            rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
                            matrix.mapRect(rect);
                            // Zooming out is allowed only while the current size is at least the
                            // bitmap's own size in both directions. Otherwise this MOVE is ignored
                            // and matrix keeps its last value.
                            if (rect.height() >= bmp.getHeight() && rect.width() >= bmp.getWidth()) {
                                matrix.set(savedMatrix);
                                matrix.postScale(scale, scale, mid.x, mid.y);
                                rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
                                matrix.mapRect(rect);
                                bmpW = (int) (rect.width());
                                bmpH = (int) (rect.height());
                                fitInView(true, true);
                            }
                        }
                    }
                }
                break;
        }
        // Applied on every event, including events that changed nothing.
        view.setImageMatrix(matrix);
        return true;
    }

    /**
     * Finds the row whose IMG column equals the name, bound as a query argument, and shows its
     * first two selected columns as "a / b" in the custom title, using the BMITRA asset font. Only
     * the first row is used; with no match, the title keeps its previous text.
     */
    private void getEvents(String curImg) {
        WHERE = IMG + "=?";
        Cursor cursor = db.query(TABLE_NAME, FROM, WHERE, new String[]{curImg}, null, null, ORDER_BY);
        // Lets the activity deactivate and close the cursor together with its own lifecycle.
        startManagingCursor(cursor);
        if (cursor.moveToNext()) {
            Log.i(TAG, curImg);
            TextView rightText = (TextView) findViewById(R.id.right_text);
            mitra = Typeface.createFromAsset(getAssets(), "fonts/BMITRA.TTF");
            rightText.setTypeface(mitra);
            rightText.setText(cursor.getString(0) + " / " + cursor.getString(1));
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_DESCRIPTION, 0, getResources().getText(R.string.m_desc)).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, MENU_MAIN, 1, getResources().getText(R.string.m_main)).setIcon(R.drawable.m_home);
        return true;
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Description passes the current picture and the full name list to Information. Main
        // returns to TabHostActivity with FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities
        // above an existing instance in the task.
        switch (item.getItemId()) {
            case MENU_DESCRIPTION:
                startActivity(new Intent(this, Information.class).
                        putExtra("imgID", curImg).putExtra("images", Imgid));
                break;
            case MENU_MAIN:
                startActivity(new Intent(this, TabHostActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    protected void onDestroy() {
        // Closes the database helper opened in onCreate before the activity is torn down.
        events.close();
        super.onDestroy();
    }

    // Determine the space between the first two fingers
    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; for example, (0, 0) and (30, 40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    // Calculate the mid point of the first two fingers
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Moves the picture without scaling it. On each axis, a picture smaller than the view is
     * centred; otherwise a gap at the start edge is closed by shifting back, or else a gap at the
     * end edge is closed by shifting forward. For example, view height 800 and a 600-tall picture
     * with its top at 50 give translateY (800 - 600) / 2 - 50 = 50, putting the top at 100.
     */
    private final void fitInView(boolean translateHorizontal, boolean translateVertical) {
        RectF myRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
        matrix.mapRect(myRect);
        float translateX = 0;
        float translateY = 0;
        float imageHeight = myRect.height();
        float imageWidth = myRect.width();
        if (translateVertical) {
            int viewHeight = view.getHeight();
            if (imageHeight < viewHeight) {
                translateY = ((viewHeight - imageHeight) / 2) - myRect.top;
            } else if (myRect.top > 0) {
                translateY = -myRect.top;

            } else if (myRect.bottom < viewHeight) {
                translateY = view.getHeight() - myRect.bottom;
            }
        }
        if (translateHorizontal) {

            int viewWidth = view.getWidth();
            if (imageWidth < viewWidth) {
                translateX = ((viewWidth - imageWidth) / 2) - myRect.left;
            } else if (myRect.left > 0) {
                translateX = -myRect.left;
            } else if (myRect.right < viewWidth) {
                translateX = viewWidth - myRect.right;
            }
        }
        matrix.postTranslate(translateX, translateY);
    }

    /**
     * Like fitInView, except that a picture smaller than the view on an axis is first scaled up
     * around the view's centre until that axis fills the view; fitInView then places it. For
     * example, view height 800 and picture height 400 give scaleY 2. The rect is mapped again
     * before the width check, because the height scale also changes the width.
     */
    private final void fitInViewZoom(boolean translateHorizontal, boolean translateVertical) {

        float translateX = 0;
        float translateY = 0;
        RectF myRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
        matrix.mapRect(myRect);
        float imageHeight = myRect.height();

        if (translateVertical) {
            int viewHeight = view.getHeight();
            if (imageHeight < viewHeight) {
                float scaleY = viewHeight / imageHeight;
                matrix.postScale(scaleY, scaleY, (view.getWidth()) / 2, (viewHeight) / 2);
                // Remember the new recize to make the zoom correct
                rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
                matrix.mapRect(rect);
                // To had the new size in the variables
                bmpW = (int) (rect.width());
                bmpH = (int) (rect.height());
                fitInView(true, true);
            } else if (myRect.top > 0) {
                // In the scaled branch, translateY stays 0 because fitInView has already placed
                // the picture; only these clamp shifts reach the final translate.
                translateY = -myRect.top;
            } else if (myRect.bottom < viewHeight) {
                translateY = view.getHeight() - myRect.bottom;
            }
        }
        myRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
        matrix.mapRect(myRect);
        float imageWidth = myRect.width();
        if (translateHorizontal) {

            int viewWidth = view.getWidth();
            if (imageWidth < viewWidth) {
                float scaleX = viewWidth / imageWidth;
                matrix.postScale(scaleX, scaleX, (viewWidth) / 2, (view.getHeight()) / 2);
                // Remember the new recize to make the zoom correct
                rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
                matrix.mapRect(rect);
                // To had the new size in the variables
                bmpW = (int) (rect.width());
                bmpH = (int) (rect.height());
                fitInView(true, true);
            } else if (myRect.left > 0) {
                translateX = -myRect.left;
            } else if (myRect.right < viewWidth) {
                translateX = viewWidth - myRect.right;
            }
        }
        matrix.postTranslate(translateX, translateY);
    }

    /**
     * Supplies one thumbnail per name in Imgid from the Thumbnail asset folder, with the item
     * background taken from the GalleryTheme style (0 if the theme sets none).
     */
    public class AddImgAdp extends BaseAdapter {
        int GalItemBg;
        private Context cont;

        public AddImgAdp(Context c) {
            cont = c;
            TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
            GalItemBg = typArray.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 0);
            typArray.recycle();
        }

        public int getCount() {
            return Imgid.length;
        }

        /**
         * Items and ids are just the position; names are read directly from Imgid.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a fresh ImageView for each call, decodes its thumbnail, and stretches it to
            // 110x88 with FIT_XY.
            ImageView view = new ImageView(cont);
            try {
                InputStream in = getAssets().open("Thumbnail/" + Imgid[position] + ".jpg" );
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                view.setImageBitmap(bmp);
            } catch (IOException ioe) {
                throw new Error("Error decoding image" + ioe.getMessage());
            }
            view.setLayoutParams(new Gallery.LayoutParams(110, 88));
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setBackgroundResource(GalItemBg);
            return view;
        }
    }
}
