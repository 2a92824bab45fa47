package util;

import android.app.Activity;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonex.colombianewspapers.Newspaper;
import com.fenvonex.colombianewspapers.NewspaperListAdapter;

import touchhelper.DragStartListener;

/**
 * Fills a list with the newspapers of the category that Newspaper.filter names, in the chosen
 * sort order. A list that already shows newspapers keeps its adapter, which takes the new rows.
 */
public class NewspaperListBinder {
    public static void bind(Activity activity, RecyclerView recyclerView, DragStartListener dragStartListener) {
        Cursor cursor = Newspaper.getDatabase().fetchAllNewspapersWithType(Newspaper.filter);
        if (recyclerView.getAdapter() instanceof NewspaperListAdapter) {
            ((NewspaperListAdapter) recyclerView.getAdapter()).changeCursor(cursor);
        } else {
            recyclerView.setAdapter(new NewspaperListAdapter(activity, cursor, dragStartListener));
        }
    }
}
