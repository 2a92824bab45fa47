package com.fenvonex.colombianewspapers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * Application object whose static fields carry app-wide settings. onCreate loads them from shared
 * preferences, and most setters write them back.
 */
public class Newspaper extends Application {
    final static String TAG = Newspaper.class.getCanonicalName();
    public static int webDbVersion;
    public static String sortOrder = "user";

    public static boolean isDefaultIEBrowser;
    public static boolean isNonMobileSiteActive;
    public static boolean isHomeFavorites;
    public static String filter;
    public static boolean isDarkTheme;

    public static boolean isRated;
    /**
     * The default of 30 holds until onCreate reads the stored value. Each incrementRatingCount()
     * adds 80 and persists it: 30, then 110, then 190.
     */
    public static int ratingCount = 30;
    public static int noValue = -1;

    public static boolean needsRefresh;
    public static boolean needsRecreate;
    public static int selectedPosition;

    private static NewspapersDbAdapter database;

    /**
     * Both are null until onCreate, so the persisting setters need the application to be created
     * first.
     */
    static SharedPreferences preferences;
    static SharedPreferences.Editor preferencesEditor;

    private static Newspaper instance;

    static {
        // filter starts as "all" and only becomes "favorites" in onCreate.
        filter = "all";
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    public Newspaper() {
        instance = this;
    }

    public static NewspapersDbAdapter getDatabase() {
        return database;
    }

    public static void incrementRatingCount() {
        ratingCount = ratingCount + 80;
        preferencesEditor.putInt("ratingCount", ratingCount);
        preferencesEditor.apply();
    }

    /**
     * Renames the database file without an extension to "newspapersdata.db". A failed rename is
     * only logged.
     */
    private void renameLegacyDatabase() {
        File legacyFile = getDatabasePath("newspapersdata");
        if (legacyFile.exists()) {
            File newFile = new File(legacyFile.getParentFile(), "newspapersdata.db");
            if (!legacyFile.renameTo(newFile)) {
                Log.w(TAG, "Failed to rename database file");
            }
        }
    }

    /**
     * Kept in memory only. This value is not written to preferences here.
     */
    public static void setDefaultIEBrowser(boolean value) {
        isDefaultIEBrowser = value;
    }

    public static void setDarkTheme(boolean value) {
        preferencesEditor.putBoolean("isDarkTheme", value);
        isDarkTheme = value;
        preferencesEditor.apply();

        if (isDarkTheme) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public static void setHomeFavorites(boolean value) {
        preferencesEditor.putBoolean("isHomeFavorites", value);
        isHomeFavorites = value;
        preferencesEditor.apply();
    }

    public static void setNonMobileSiteActive(boolean value) {
        preferencesEditor.putBoolean("isNonMobileSiteActive", value);
        isNonMobileSiteActive = value;
        preferencesEditor.apply();
    }

    /**
     * Values other than "user", "az" and "usage" are ignored. The choice is not written to
     * "orderBy" here.
     */
    public static void setSortOrder(String value) {
        switch (value) {
            case "user":
                sortOrder = "user";
                break;
            case "az":
                sortOrder = "az";
                break;
            case "usage":
                sortOrder = "usage";
                break;
        }
    }

    public static void setRated(boolean value) {
        isRated = value;

        SharedPreferences.Editor editor = Newspaper.preferences.edit();
        editor.putBoolean("isRated",value);
        editor.apply();

    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);

        setTheme(R.style.AppTheme);
        preferences = this.getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Runs before the adapter is created and opened, while the file is not in use.
        renameLegacyDatabase();
        database = new NewspapersDbAdapter(this);
        database.open();

        webDbVersion = preferences.getInt("versionWebDB", 0);

        sortOrder = preferences.getString("orderBy", "az");
        // A stored value outside the three known orders is reset to "az" and written back.
        if (!sortOrder.equals("az") && !sortOrder.equals("usage") && !sortOrder.equals("user")) {
            preferencesEditor.putString("orderBy", "az");
            sortOrder = "az";
            preferencesEditor.apply();
        }

        isDefaultIEBrowser = preferences.getBoolean("isDefaultIEBrowser", false);
        isNonMobileSiteActive = preferences.getBoolean("isNonMobileSiteActive", false);

        isHomeFavorites = preferences.getBoolean("isHomeFavorites", false);
        // The favorites filter applies only if at least one favorite exists. Otherwise it stays
        // "all".
        if (isHomeFavorites && database.hasFavoriteNewspapers()) {
            filter = "favorites";
        }

        isDarkTheme = preferences.getBoolean("isDarkTheme", false);
        if (isDarkTheme) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        isRated = preferences.getBoolean("isRated", false);
        // A stored count replaces the default of 30.
        ratingCount = preferences.getInt("ratingCount", ratingCount);
    }
}
