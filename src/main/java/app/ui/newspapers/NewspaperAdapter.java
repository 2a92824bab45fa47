/*
 * Lists categories from parallel name and id arrays, each row with a matching icon. Tapping a row
 * sets the global Newspaper filter, fetches a cursor of newspapers of that type and swaps it into
 * the newspaper list's adapter. Inside MainActivity it updates the activity's list fragment and
 * closes the drawer. In any other host it updates the RecyclerView passed to the constructor and
 * makes it visible again. The title view and dropdown are optional and are only touched when a
 * title view is given.
 */
package app.ui.newspapers;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonex.colombianewspapers.MainActivity;
import com.fenvonex.colombianewspapers.Newspaper;
import com.fenvonex.colombianewspapers.NewspaperListAdapter;
import com.fenvonex.colombianewspapers.R;

public class NewspaperAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    private final String[] names;
    /**
     * Same positions as names, so ids[i] is the filter for the row labelled names[i].
     */
    private final String[] ids;
    /**
     * May be null; when it is set, dropdownLayout must be set too, because the click handler uses
     * both.
     */
    private final TextView titleView;
    private final LinearLayout dropdownLayout;
    private final RecyclerView recyclerView;

    // Category Icons
    private static int favoritesIconRes;
    /**
     * Static and reassigned by every constructor to the same drawables, so all instances share
     * these values.
     */
    private static int techIconRes;
    private static int sportIconRes;
    private static int newsIconRes;
    private static int userIconRes;


    public NewspaperAdapter(Activity activity, TextView titleView,
                            LinearLayout dropdownLayout, RecyclerView recyclerView,
                            String[] names, String[] ids) {
        this.activity = activity;
        this.names = names;
        this.ids = ids;
        this.titleView = titleView;
        this.dropdownLayout = dropdownLayout;
        this.recyclerView = recyclerView;
        techIconRes = R.drawable.tech;
        newsIconRes = R.drawable.news;
        sportIconRes = R.drawable.sport;
        userIconRes = R.drawable.user;
        favoritesIconRes = R.drawable.favorites;
    }

    /**
     * ViewHolder for category items
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView iconView;
        /**
         * Rewritten on every bind, so a recycled holder always reports the category of the row it
         * currently shows.
         */
        public String category; // Holds the category ID for click handling

        public CategoryViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.categoryName);
            iconView = view.findViewById(R.id.categoryIcon);

            // Handle click on entire item
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set category and refresh data
                    Newspaper.filter = category;

                    // Update the title only when there is one
                    if (titleView != null) {
                        titleView.setText(nameView.getText());
                        dropdownLayout.setVisibility(View.GONE);
                    }      // Fetch and display filtered newspapers
                    // The global filter is set before this fetch, and the returned cursor is
                    // handed to the list adapter's changeCursor.
                    Cursor c = Newspaper.getDatabase().fetchAllNewspapersWithType(category);

                    if (activity instanceof MainActivity) {
                        // This local shadows the field, so in MainActivity the list fragment's
                        // list is refreshed rather than the one given to the constructor.
                        RecyclerView recyclerView = ((MainActivity) activity).listFragment.recyclerView;
                        if (recyclerView.getAdapter() instanceof NewspaperListAdapter) {
                            ((NewspaperListAdapter) recyclerView.getAdapter()).changeCursor(c);
                        }
                        // Setting the same adapter again makes the RecyclerView drop its current
                        // item views and lay the list out afresh from the new cursor.
                        recyclerView.setAdapter(recyclerView.getAdapter());
                        // Refresh UI
                        if(recyclerView.getAdapter() != null){
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(
                                activity.findViewById(R.id.category_layout));
                    }else{
                        // Refresh the newspapers list with the selected category

                            ((NewspaperListAdapter)recyclerView.getAdapter()).changeCursor(c);

                        // Make the newspaper list visible again
                        recyclerView.setVisibility(View.VISIBLE);

                        // Refresh UI
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }

                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder.
        bindViewHolder((CategoryViewHolder) holder, position);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count comes from names alone; ids is indexed with the same positions.
        return names.length;
    }

    public void bindViewHolder(CategoryViewHolder holder, int position) {
        holder.nameView.setText(names[position]);
        holder.category = ids[position]; // Store category identifier

        int iconRes = iconForCategory(holder.category); // Set appropriate icon based on category
        // 0 means no icon, and the image view then keeps whatever it already shows; for example an
        // id of "weather" leaves the icon unchanged.
        if (iconRes != 0) {
            holder.iconView.setImageResource(iconRes);
        }
    }

    private int iconForCategory(String category){
       // Matching is exact and case-sensitive, so "Tech" falls to the default and gets no icon.
       switch(category) {
           case "favorites": return favoritesIconRes;
           case "news":  return newsIconRes;
           case "tech": return techIconRes;
           case "sport": return sportIconRes;
           case "user": return userIconRes;
           default: return 0; // No icon for unknown category
       }
    }


}
