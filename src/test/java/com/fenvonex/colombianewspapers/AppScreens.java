package com.fenvonex.colombianewspapers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: a fresh process for each test, and the steps a person takes on the
 * screens.
 */
abstract class AppScreens {
    /**
     * Robolectric keeps static fields from one test to the next, where a real process would start
     * afresh.
     */
    @Before
    public void freshProcess() {
        Newspaper.filter = "all";
        Newspaper.ratingCount = 30;
        Newspaper.needsRefresh = false;
        Newspaper.needsRecreate = false;
    }

    static Newspaper app() {
        return (Newspaper) RuntimeEnvironment.getApplication();
    }

    /** The app's start again, as after a restart of its process. */
    static void restart() {
        app().onCreate();
    }

    static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Robolectric draws no frames: computeScroll is what each frame would call on the drawer. */
    static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 3; i++) {
            idle();
            drawer.computeScroll();
        }
    }

    static RecyclerView list(MainActivity activity) {
        return activity.listFragment.recyclerView;
    }

    /** The names of all the rows, bound by the list's own adapter. */
    static List<String> names(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            NewspaperListAdapter.NewspaperViewHolder holder =
                    (NewspaperListAdapter.NewspaperViewHolder) adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            names.add(holder.nameView.getText().toString());
        }
        return names;
    }

    /** The names that a query of the store gives, in its order. */
    static List<String> stored(Cursor cursor) {
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(Newspaper2.fromCursor(cursor).getName());
        }
        cursor.close();
        return names;
    }

    static NewspaperListAdapter.NewspaperViewHolder row(RecyclerView list, String name) {
        int position = names(list).indexOf(name);
        list.scrollToPosition(position);
        idle();
        return (NewspaperListAdapter.NewspaperViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    static void tap(RecyclerView list, String name) {
        row(list, name).itemView.performClick();
        idle();
    }

    static void selectMenu(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static MenuItem menuItem(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(itemId);
    }

    /** The settings screen as the main menu's item opens it. */
    static ActivityController<SettingsActivity> settings(MainActivity main) {
        selectMenu(main, R.id.menuSettings);
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started).setup();
        idle();
        return settings;
    }

    static PreferenceFragmentCompat preferences(ActivityController<SettingsActivity> settings) {
        return (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static void read(String key, int times) {
        for (int i = 0; i < times; i++) {
            Newspaper.getDatabase().incrementCounter(key);
        }
    }
}
