/*
 * Shows newspaper rows from a cursor in a RecyclerView and handles taps, long presses and drag
 * reordering. bindNewspaper turns each cursor row into a Newspaper2 kept on its view holder, and
 * the holder's listeners act on that object. A tap counts the visit, highlights the row, opens the
 * site in another app or in NewsBrowserActivity, and logs an analytics event. In MainActivity a
 * long press opens an action mode for edit, delete and favorite. Moves started from the drag
 * handle are shown by onMove and stored by onRowMoved, and NewspaperListBinder.bind then rebuilds
 * the list from the database.
 */
package com.fenvonex.colombianewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import util.NewspaperListBinder;
import touchhelper.DragStartListener;
import touchhelper.ItemTouchAdapter;
import touchhelper.ItemTouchViewHolder;

public class NewspaperListAdapter extends CursorRecyclerAdapter implements ItemTouchAdapter {
    public final Activity activity;
    private final FirebaseAnalytics analytics;
    private final DragStartListener dragStartListener;
    /**
     * Static, so they hold the same drawable ids for all instances; every constructor call assigns
     * them again.
     */
    private static int favoritesIconRes;
    private static int newsIconRes;
    private static int techIconRes;
    private static int sportIconRes;
    private static int userIconRes;
    /**
     * The row view that is currently highlighted. A tap or a long press clears its highlight
     * before moving it to the new row, and bindNewspaper points it at whichever row shows the
     * selected key.
     */
    private View selectedView = null;
    /**
     * Static, so the selection survives the new adapter that a rebind creates; bindNewspaper
     * compares each row's key with it to decide the highlight.
     */
    private static String selectedNewspaperKey;

    public class NewspaperViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        final TextView nameView;
        final ImageView iconView;
        final ImageView handleView;
        /**
         * Replaced on every bind, so listeners set once in the constructor always act on the row
         * this holder currently shows.
         */
        Newspaper2 newspaper;
        /**
         * Non-null while this holder's action mode is open; onDestroyActionMode clears it.
         */
        ActionMode actionMode;
        final View rowView;

        public Newspaper2 getNewspaper() {
            return newspaper;
        }

        @Override
        public void onItemSelected() {
            System.out.println(itemView);
        }

        @Override
        public void onItemClear() {
        }

        public NewspaperViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            nameView = itemView.findViewById(R.id.widget_name);
            iconView = itemView.findViewById(R.id.newspaper_list_item_icon);
            handleView = this.itemView.findViewById(R.id.img_drag_handle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewspaperListAdapter.NewspaperViewHolder holder = NewspaperListAdapter.NewspaperViewHolder.this;

                    if (!activity.isFinishing())
                        Toast.makeText(activity, holder.newspaper.name, Toast.LENGTH_SHORT).show();
                    // The visit is counted before the newspaper is opened, so the counter grows
                    // even when the external-app path later returns early for a missing web URL.
                    Newspaper.getDatabase().incrementCounter(holder.newspaper.key);
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is
                    // no longer tied to an adapter position.
                    Newspaper.selectedPosition = holder.getAdapterPosition();

                    if (selectedView != null) {
                        // On a tap the old row goes back to primary_color, whereas a long press
                        // resets it to white or black.
                        selectedView.setBackgroundColor(ContextCompat.getColor(activity, R.color.primary_color));
                    }
                    selectedView = view;
                    // Only the explicit day and night modes change the color. Any other default
                    // night mode, such as following the system, leaves the background as it was.
                    switch (AppCompatDelegate.getDefaultNightMode()) {
                        case AppCompatDelegate.MODE_NIGHT_NO:
                            view.setBackgroundColor(Color.parseColor("#CFD8DC"));
                            break;
                        case AppCompatDelegate.MODE_NIGHT_YES:
                            view.setBackgroundColor(Color.parseColor("#5d5d5d"));
                            break;
                    }

                    NewspaperListAdapter.selectedNewspaperKey = holder.newspaper.key;
                    // Inside NewsBrowserActivity the list lives in a drawer, so picking a
                    // newspaper retitles the screen and closes the drawer.
                    if (activity instanceof NewsBrowserActivity) {
                        activity.setTitle(holder.newspaper.name);
                        DrawerLayout d = activity.findViewById(R.id.drawer_layout);
                        d.closeDrawer(activity.findViewById(R.id.news_drawer));
                    }

                    // This branch hands the address to whatever app handles ACTION_VIEW instead of
                    // NewsBrowserActivity.
                    if (Newspaper.isDefaultIEBrowser) {
                        // If no app can handle the intent, startActivity throws ActivityNotFoundException.

                        if (holder.newspaper.webUrl == null) {
                            if (!activity.isFinishing())
                                Toast.makeText(activity, activity.getString(R.string.newspaper_list_web_url_in_empty), Toast.LENGTH_LONG).show();
                            // Returning here skips both the launch and the analytics event below.
                            return;
                        }

                        if (!holder.newspaper.webUrl.startsWith("http://") && !holder.newspaper.webUrl.startsWith("https://")){
                            holder.newspaper.webUrl = "http://" + holder.newspaper.webUrl;
                        }
                        if (!holder.newspaper.url.startsWith("http://") && !holder.newspaper.url.startsWith("https://")){
                            holder.newspaper.url = "http://" + holder.newspaper.url;
                        }
                        Intent i;
                        // When isNonMobileSiteActive is set the web URL is opened, otherwise the
                        // mobile url.
                        if (Newspaper.isNonMobileSiteActive) {
                            i = new Intent(Intent.ACTION_VIEW, Uri.parse(holder.newspaper.webUrl));
                        } else {
                            i = new Intent(Intent.ACTION_VIEW, Uri.parse(holder.newspaper.url));
                        }
                        activity.startActivity(i);
                    } else {
                        // When already in NewsBrowserActivity the page loads in place rather than
                        // starting a new activity.
                        if (activity instanceof NewsBrowserActivity) {
                            ((NewsBrowserActivity) activity).newspaper = holder.newspaper;
                            ((NewsBrowserActivity) activity).loadNewspaper(holder.newspaper);

                        } else {
                            Intent i = new Intent(activity, NewsBrowserActivity.class);
                            i.putExtra("com.example.colombianewspapers.URL_WEB", holder.newspaper.webUrl);
                            i.putExtra("com.example.colombianewspapers.URL_MOBILE", holder.newspaper.url);
                            i.putExtra(Intent.EXTRA_TITLE, holder.newspaper.name);
                            activity.startActivity(i);
                        }
                    }
                    // Reached by every path that does not return early, with the newspaper type as
                    // the content type and its key as the item id.
                    Bundle b = new Bundle();
                    b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, holder.newspaper.getType());
                    b.putString(FirebaseAnalytics.Param.ITEM_ID, holder.newspaper.key);
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
                }
            });

            // Only MainActivity gets the long press, since the action mode is started through
            // MainActivity and its callback casts the activity to it.
            if (activity instanceof MainActivity) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        NewspaperListAdapter.NewspaperViewHolder holder = NewspaperListAdapter.NewspaperViewHolder.this;

                        // Returning false leaves the long press unconsumed while this holder's
                        // action mode is already open.
                        if (holder.actionMode != null) {
                            return false;
                        }
                        holder.actionMode = ((MainActivity) activity).startSupportActionMode(holder.actionModeCallback);

                        // Unlike a tap, the previous row is reset to plain white or black,
                        // matching the unselected look from bindNewspaper.
                        if (selectedView != null) {
                            switch (AppCompatDelegate.getDefaultNightMode()) {
                                case AppCompatDelegate.MODE_NIGHT_NO:
                                    selectedView.setBackgroundColor(Color.WHITE);
                                    break;
                                case AppCompatDelegate.MODE_NIGHT_YES:
                                    selectedView.setBackgroundColor(Color.BLACK);
                                    break;
                            }
                        }

                        switch (AppCompatDelegate.getDefaultNightMode()) {
                            case AppCompatDelegate.MODE_NIGHT_NO:
                                view.setBackgroundColor(Color.parseColor("#CFD8DC"));
                                break;
                            case AppCompatDelegate.MODE_NIGHT_YES:
                                view.setBackgroundColor(Color.parseColor("#5d5d5d"));
                                break;
                        }

                        selectedView = view;
                        // The selection key changes too, so the highlight stays on this row after
                        // the list is rebound.
                        NewspaperListAdapter.selectedNewspaperKey = holder.newspaper.key;
                        return true;
                    }
                });
            }
        }

        private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu m) {
                // False tells the framework that the menu built in onCreateActionMode needs no
                // update.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clearing it lets the next long press on this holder start a new action mode.
                actionMode = null;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.action_edit) {
                    EditNewspaperDialogFragment dialog = new EditNewspaperDialogFragment();
                    Bundle bundle = new Bundle();
                    Gson gson = new Gson();
                    // The JSON under myListItem is what EditNewspaperDialogFragment.onCreateDialog
                    // parses back into a Newspaper2.
                    bundle.putString("myListItem", gson.toJson(newspaper));
                    dialog.setArguments(bundle);
                    if (activity instanceof MainActivity) {
                        // show only schedules the fragment transaction, so setting the listener
                        // right afterwards still happens before the dialog can be confirmed.
                        dialog.show(((MainActivity) activity).getSupportFragmentManager(), "editNewspaperDialogFragment");
                        dialog.setEditDoneListener(new EditNewspaperDialogFragment.EditDoneListener() {
                            @Override
                            public void onEditDone() {
                                // This rebind passes the list fragment as the DragStartListener,
                                // where the other actions pass the adapter's dragStartListener.
                                NewspaperListBinder.bind(
                                        activity,
                                        ((MainActivity) activity).listFragment.recyclerView,
                                        ((MainActivity) activity).listFragment);
                            }
                        });
                    }
                    // The edit branch does not finish the action mode, so it stays open while the
                    // dialog is shown.
                    return true;
                } else if (item.getItemId() == R.id.action_delete) {
                    // The action mode ends at once, before the user answers the delete dialog.
                    showDeleteDialog();
                    mode.finish();
                    return true;
                } else if (item.getItemId() == R.id.action_favorite) {
                    // Toggles the stored flag and rebinds so the row reloads with its new state.
                    // The local newspaper object is not changed here, but the next bind replaces
                    // it.
                    if (newspaper.favorite) {
                        Newspaper.getDatabase().setFavorite(newspaper.key, false);
                        NewspaperListBinder.bind(
                                activity,
                                ((MainActivity) activity).listFragment.recyclerView,
                                dragStartListener);
                        if (!activity.isFinishing())
                            Toast.makeText(activity, newspaper.name + " " +
                                            activity.getString(R.string.removed_from_fav),
                                    Toast.LENGTH_SHORT).show();
                    } else {
                        Newspaper.getDatabase().setFavorite(newspaper.key, true);
                        NewspaperListBinder.bind(
                                activity,
                                ((MainActivity) activity).listFragment.recyclerView,
                                dragStartListener);

                        if (!activity.isFinishing())
                            Toast.makeText(activity, newspaper.name + " " +
                                            activity.getString(R.string.added_to_fav),
                                    Toast.LENGTH_SHORT).show();
                    }
                    mode.finish();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu m) {
                MenuInflater inflater = mode.getMenuInflater();
                if (newspaper.favorite) {
                    // Picks one of four menus from two tests: the favorite flag, and whether the
                    // type equals user.
                    if (newspaper.type.equals("user")) {
                        inflater.inflate(R.menu.menu_editable_fav, m);
                    } else {
                        inflater.inflate(R.menu.menu_single_user_fav, m);
                    }
                } else {
                    if (newspaper.type.equals("user")) {
                        inflater.inflate(R.menu.menu_editable, m);
                    } else {
                        inflater.inflate(R.menu.menu_single_user, m);
                    }
                }
                return true;
            }

            public void showDeleteDialog() {
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int choice) {
                        // Only the positive button deletes; the negative button matches no case
                        // and simply lets the dialog close.
                        switch (choice) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Deletes by key, then rebinds so the removed row disappears from
                                // the list.
                                Newspaper.getDatabase().deleteNewspaper(newspaper.key);
                                NewspaperListBinder.bind(
                                        activity,
                                        ((MainActivity) activity).listFragment.recyclerView,
                                        dragStartListener);
                                if (!activity.isFinishing())
                                    Toast.makeText(activity, newspaper.name + " " + activity.getString(R.string.removed),
                                            Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.delete_newspaper) + " - " + newspaper.name);
                builder.setMessage(R.string.delete_newspaper_confirm);
                builder.setPositiveButton(R.string.dialog_ok, dialogListener)
                        .setNegativeButton(R.string.dialog_cancel, dialogListener).show();
            }
        };
    }

    public NewspaperListAdapter(Activity activity, Cursor cursor, DragStartListener dragStartListener) {
        super(cursor);
        this.activity = activity;
        // This one analytics object logs the event for every tap in this adapter.
        analytics = FirebaseAnalytics.getInstance(activity);
        this.dragStartListener = dragStartListener;

        techIconRes = R.drawable.tech;
        newsIconRes = R.drawable.news;
        sportIconRes = R.drawable.sport;
        userIconRes = R.drawable.user;
        favoritesIconRes = R.drawable.favorites;
    }

    /**
     * Returns 0 for any type not listed, e.g. world; bindNewspaper then leaves the image view as
     * it was.
     */
    private int getIconResource(String type) {
        int icon = 0;
        switch (type) {
            case "news":
                icon = newsIconRes;
                break;
            case "favorites":
                icon = favoritesIconRes;
                break;
            case "tech":
                icon = techIconRes;
                break;
            case "sport":
                icon = sportIconRes;
                break;
            case "user":
                icon = userIconRes;
                break;
        }
        return icon;
    }

    @Override
    public NewspaperListAdapter.NewspaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // list_item_newspaper_3 is used only in MainActivity when the sort order is user and the
        // filter is all; every other case uses list_item_newspaper_2.
        if (activity instanceof MainActivity) {
            if (Newspaper.sortOrder.equals("user")) {
                if (Newspaper.filter.equals("all")) {
                    itemView = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.list_item_newspaper_3, parent, false);
                } else {
                    itemView = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.list_item_newspaper_2, parent, false);
                }
            } else {
                itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.list_item_newspaper_2, parent, false);
            }
        } else {
            itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_item_newspaper_2, parent, false);
        }
        return new NewspaperViewHolder(itemView);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        bindNewspaper((NewspaperViewHolder) holder, cursor, position);
    }

    public void bindNewspaper(final NewspaperViewHolder holder, Cursor cursor, int position) {
        // onBindViewHolder has already moved the cursor to this position, so fromCursor reads the
        // matching row.
        Newspaper2 newspaper = Newspaper2.fromCursor(cursor);
        holder.newspaper = newspaper;
        holder.nameView.setText(newspaper.getName());

        final int iconRes = getIconResource(newspaper.getType());
        if (iconRes != 0)
            holder.iconView.setImageResource(iconRes);

        // equals is called on the row's key, so a null selectedNewspaperKey matches no row.
        if (holder.newspaper.key.equals(selectedNewspaperKey)) {
            switch (AppCompatDelegate.getDefaultNightMode()) {
                case AppCompatDelegate.MODE_NIGHT_NO:
                    holder.rowView.setBackgroundColor(Color.parseColor("#CFD8DC"));
                    break;
                case AppCompatDelegate.MODE_NIGHT_YES:
                    holder.rowView.setBackgroundColor(Color.parseColor("#5d5d5d"));
                    break;
            }
            // Moves selectedView onto whichever holder now shows the selected key, so a later tap
            // resets the right row.
            selectedView = holder.rowView;
        } else {
            // Only the unselected branch sets text colors; a selected row keeps the text color it
            // already had.
            switch (AppCompatDelegate.getDefaultNightMode()) {
                case AppCompatDelegate.MODE_NIGHT_NO:
                    holder.rowView.setBackgroundColor(Color.WHITE);
                    holder.nameView.setTextColor(Color.BLACK);
                    break;
                case AppCompatDelegate.MODE_NIGHT_YES:
                    holder.rowView.setBackgroundColor(Color.BLACK);
                    holder.nameView.setTextColor(Color.WHITE);
                    break;
            }
        }

        // findViewById returns null when the inflated layout has no img_drag_handle, so rows
        // without a handle get no drag listener.
        if (null != holder.handleView) {
            holder.handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch down on the handle starts the drag at once, with no long press
                    // needed.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        dragStartListener.onStartDrag(holder);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // Calling performClick on release keeps the handle's click behavior for
                        // accessibility services.
                        v.performClick();
                    }
                    // Returning false leaves the event unconsumed, so the handle's other touch
                    // handling still receives it.
                    return false;
                }
            });
        }
    }

    /**
     * Adapter positions start at 0, but the stored order starts at 1. A move from 0 to 2 passes 1
     * and 3 to changeOrder, and selectedPosition keeps the 0-based position.
     */
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        int newOrderFromPos = fromPosition + 1;
        int newOrderToPos = toPosition + 1;

        Log.d("exampledebug", "fromPosition:" + newOrderFromPos + ", toPosition:" + newOrderToPos);

        // Writes the new order to the database before the rebind reads it back.
        Newspaper.getDatabase().changeOrder(activity, newOrderFromPos, newOrderToPos);
        Newspaper.selectedPosition = toPosition;
        // Rebinding reloads the rows from the database so the list shows the stored order; this
        // line casts the activity to MainActivity.
        NewspaperListBinder.bind(
                activity,
                ((MainActivity) activity).listFragment.recyclerView,
                dragStartListener);
    }

    @Override
    public void onRowSelected(int position) {

    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        // Rejects moves outside the list, e.g. with 5 rows a move from 4 to 5 returns false
        // because 5 is not less than getItemCount.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= getItemCount() || toPosition >= getItemCount()) {
            return false;
        }

        // Only the on-screen rows move here; nothing is stored until onRowMoved.
        notifyItemMoved(fromPosition, toPosition);

        // Keeps selectedPosition on the dragged row's new 0-based position while the drag goes on.
        Newspaper.selectedPosition = toPosition;
        return true;
    }
}
