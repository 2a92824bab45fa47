/*
 * Plain holder for one newspaper row, filled from a Cursor by fromCursor and also passed between
 * screens as JSON through Gson. Every value is kept as a String, including counter and order,
 * except favorite. The fields have package access, so NewspaperListAdapter and
 * EditNewspaperDialogFragment read and change them directly.
 */
package com.fenvonex.colombianewspapers;

import android.database.Cursor;

public class Newspaper2 {
    String key;
    String counter;
    String name;
    String url;
    String webUrl;
    String order;
    String type;
    boolean favorite;

    /**
     * Reads only the columns the cursor has. A missing column leaves its field null, or favorite
     * false, so a partial projection still yields an object.
     */
    public static Newspaper2 fromCursor(Cursor cursor) {
        Newspaper2 newspaper = new Newspaper2();
        int columnIndex;
        if ((columnIndex = cursor.getColumnIndex("newspaper_key")) != -1) {
            newspaper.key = cursor.getString(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("newspaper_name")) != -1) {
            newspaper.name = cursor.getString(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("counter")) != -1) {
            newspaper.counter = cursor.getString(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("newspaper_order")) != -1) {
            newspaper.order = cursor.getString(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("newspaper_type")) != -1) {
            newspaper.type = cursor.getString(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("newspaper_web_url")) != -1) {
            newspaper.webUrl = cursor.getString(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("newspaper_url")) != -1) {
            newspaper.url = cursor.getString(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("newspaper_is_favorite")) != -1) {
            // Any nonzero stored value counts as a favorite, e.g. 1 or 2 both give true and 0
            // gives false.
            newspaper.favorite = cursor.getInt(columnIndex) != 0;
        }
        return newspaper;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
