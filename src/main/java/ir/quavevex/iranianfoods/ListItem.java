/*
 * A single row's text, filled from the first column of a query and drawn by ListItemAdapter.
 */
package ir.quavevex.iranianfoods;

public class ListItem {
	public String name;
}
