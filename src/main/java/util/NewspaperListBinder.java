package util;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonex.colombianewspapers.Newspaper;
import com.fenvonex.colombianewspapers.NewspaperListAdapter;

import touchhelper.DragStartListener;

/**
 * Fills a list with the newspapers of the category that Newspaper.filter names, in the chosen
 * sort order.
 */
public class NewspaperListBinder {
    public static void bind(Activity activity, RecyclerView recyclerView, DragStartListener dragStartListener) {
        recyclerView.setAdapter(new NewspaperListAdapter(activity,
                Newspaper.getDatabase().fetchAllNewspapersWithType(Newspaper.filter), dragStartListener));
    }
}
