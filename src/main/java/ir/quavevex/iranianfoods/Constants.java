/*
 * Holds the table and column names that the screens use in queries. _ID is declared again here
 * with the same "_id" text that BaseColumns uses.
 */
package ir.quavevex.iranianfoods;

import android.provider.BaseColumns;

public interface Constants extends BaseColumns {
	public static final String TABLE_NAME = "INA";
	public static final String NATID = "NaturalID";
	public static final String OSTAN = "Ostan";
	public static final String OSTID = "OstanID";
	public static final String TITLE = "Title";
	public static final String DESC = "Description";
	public static final String IMG = "image";
	public static final String INGRED = "Ingredients";
	public static final String _ID = "_id";
}
