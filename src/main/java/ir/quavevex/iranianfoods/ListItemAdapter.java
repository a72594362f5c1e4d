/*
 * Adapts a list of ListItem to list rows, drawing each name in the Mitra font from the assets. The
 * row layout depends on the context's class: Ostans uses item_m and every other screen uses item.
 */
package ir.quavevex.iranianfoods;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ListItemAdapter extends BaseAdapter {

	private static final String CLASSTAG = ListItemAdapter.class
			.getSimpleName();

	private final List<ListItem> items;
	private final Context context;
	private Typeface mitra;

	public ListItemAdapter(Context context, List<ListItem> items) {
		super();

		this.context = context;
		// Keeps the caller's list itself, not a copy, so getCount and getView read that list.
		this.items = items;
		Log.v("AdapterAirline", " " + CLASSTAG + " reviews size - "
				+ this.items.size());
		// The font is loaded once per adapter and shared by every row it draws.
		mitra = Typeface.createFromAsset(context.getAssets(),
				"fonts/BMITRA.TTF");
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so onListItemClick gets the row index as id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row view and sets its title text from the item at this
		// position.
		ListItem li = items.get(position);
		View listItem;
		// The exact class is compared, so a subclass of Ostans would get the item layout.
		if (context.getClass() != Ostans.class)
			listItem = View.inflate(context, R.layout.item, null);
		else
			listItem = View.inflate(context, R.layout.item_m, null);
		TextView name = (TextView) listItem.findViewById(R.id.title);
		name.setTypeface(mitra);
		name.setText(li.name);
		return listItem;
	}
}
