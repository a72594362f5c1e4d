/*
 * Hosts the app's main screen as tabs, each tab running its own activity: a home tab showing
 * Ostans, a search tab and a favorites tab. onCreate sets a titleless layout and then calls
 * initContent, which builds the tabs. Other screens can read or switch the shown tab by index
 * through getCurrentTab and setCurrentTab, and hideVirtualKeyboard closes the soft keyboard over
 * the tab window.
 */
package ir.quavevex.iranianfoods;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class TabHostActivity extends TabActivity {

    public static final String TAG = TabHostActivity.class.getName();

    private static final String GET_SELECTED_TAB = "GET_SELECTED_TAB";

    public static final String TAB_HOME = "home";
    public static final String TAB_SEARCH = "browse";
    public static final String TAB_FAVORITES = "search";
    public static final String TAB_CART = "cart";
    public static final String TAB_PROFILE = "profile";
    public static final String TAB_SERVICE = "service";

    /**
     * Indices are positions in the order initContent adds tabs: home is 0, search is 1, favorites
     * is 2.
     */
    public static final int TAB_HOME_INDEX = 0;
    public static final int TAB_SEARCH_INDEX = 1;
    public static final int TAB_FAVORITES_INDEX = 2;
    public static final int TAB_CART_INDEX = 3;
    public static final int TAB_PROFILE_INDEX = 4;
    public static final int TAB_SERVICE_INDEX = 5;

    private TabHost tabHost;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because window features can no longer be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_host);

        initContent();
    }

    /**
     * Each tab gets an indicator view inflated from R.layout.tab with its own title and icon, plus
     * an Intent that the TabHost starts as that tab's content. getTabHost finds the host in the
     * layout set in onCreate, so this must run after setContentView.
     */
    public final void initContent() {

        tabHost = getTabHost();
        TabHost.TabSpec tabSpec;
        View view;
        TextView title;
        ImageView icon;

        tabSpec = tabHost.newTabSpec(TAB_HOME);
        view = View.inflate(this, R.layout.tab, null);
        title = (TextView) view.findViewById(R.id.title);
        title.setText("صفحه اصلی");
        icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.icon_home);
        tabSpec.setIndicator(view);
        tabSpec.setContent(new Intent(this, Ostans.class));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec(TAB_SEARCH);
        view = View.inflate(this, R.layout.tab, null);
        title = (TextView) view.findViewById(R.id.title);
        title.setText("جستجو");
        icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.icon_search);
        tabSpec.setIndicator(view);
        tabSpec.setContent(new Intent(this, Search.class));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec(TAB_FAVORITES);
        view = View.inflate(this, R.layout.tab, null);
        title = (TextView) view.findViewById(R.id.title);
        title.setText("مورد علاقه");
        icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.icon_fav);
        tabSpec.setIndicator(view);
        tabSpec.setContent(new Intent(this, Favorites.class));

        tabHost.addTab(tabSpec);

    }

    public final void hideVirtualKeyboard() {
        // Does nothing until initContent has set tabHost. HIDE_NOT_ALWAYS leaves a keyboard open
        // if the user explicitly brought it up.
        if (tabHost != null) {
            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(tabHost.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public final int getCurrentTab() {
        // Reads the field, so initContent must have run first; setCurrentTab below asks getTabHost
        // instead.
        return tabHost.getCurrentTab();
    }

    public final void setCurrentTab(int tabIndex) {
        getTabHost().setCurrentTab(tabIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
