package com.fenvonex.colombianewspapers;

import app.ui.newspapers.NewspaperPickerFragment;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

/**
 * Shows one newspaper in a WebViewFragment. Name and URLs come from intent extras or from saved
 * state.
 */
public class NewsBrowserActivity extends AppCompatActivity {
    WebViewFragment webFragment = null;
    Newspaper2 newspaper;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Empty until the intent supplies a title. onResume reads it.
     */
    private String title = "";

    private Menu menu;

    private OnBackPressedCallback backCallback;

    FragmentManager fragmentManager;

    @Override
    public void finish() {

        super.finish();
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    public void setLoadingIndicator(boolean isLoading) {
        MenuItem refreshButton;
        if (menu != null) {
            refreshButton = menu.findItem(R.id.menuUpdateDatabase);
            if (refreshButton != null) {
                if (isLoading) {
                    refreshButton.setActionView(R.layout.actionbar_loadingview);
                } else {
                    refreshButton.setActionView(null);
                }
            }
        }

    }

    /**
     * Each call creates a new fragment with both URLs under "urlWeb" and "urlMobile". It replaces
     * the container and pushes an entry named after the newspaper, and back navigation later reads
     * that name as the title.
     */
    public void loadNewspaper(Newspaper2 newspaper) {
        webFragment = new WebViewFragment();

        Bundle urlPass = new Bundle();
        urlPass.putString("urlWeb", newspaper.webUrl);
        urlPass.putString("urlMobile", newspaper.url);
        webFragment.setArguments(urlPass);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragment_container, webFragment).addToBackStack(newspaper.name).commit();
    }




    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register back button handler
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                WebViewFragment frag = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (frag != null) {
                    // Web history is used up first. Only when the page cannot go back does back
                    // act on the fragment back stack.
                    if (frag.canGoBack()) {

                        frag.goBack();
                        return;
                    }
                    int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
                    if (backStackCount != 1) {

                        getSupportFragmentManager().popBackStack();
                        // After the pop, the top entry sits at index count - 2. With 3 entries,
                        // the pop leaves 2 and the title comes from index 1.
                        String title = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 2).getName();
                        setTitle(title);
                        return;
                    }

                    finish();
                }
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        setContentView(R.layout.webview_container);
        View mainContainer = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(mainContainer, (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), bottom);
            return insets;
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if ( getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        NewspaperPickerFragment newspaperMenuFragment = new NewspaperPickerFragment();
        // A recreation restores the picker, so it is only added on the first create.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.drawer, newspaperMenuFragment)
                    .commit();
        }

        // Still inside onCreate here, before the options menu is built.
        setLoadingIndicator(true);
        Intent intent = getIntent();
        // A recreation restores the pages and their back stack, and onRestoreInstanceState the
        // newspaper.
        if (intent != null && savedInstanceState == null) {
            // These keys must match the sender exactly. A missing extra leaves the matching field
            // null.
            String mobile = intent.getStringExtra("com.example.colombianewspapers.URL_MOBILE");
            String web = intent.getStringExtra("com.example.colombianewspapers.URL_WEB");
            title = intent.getStringExtra(Intent.EXTRA_TITLE);

            newspaper = new Newspaper2();
            newspaper.name = title;
            newspaper.url = mobile;
            newspaper.webUrl = web;
            setTitle(newspaper.name);
            loadNewspaper(newspaper);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();

        // The menu variant is fixed when the menu is inflated. A later change to
        // isNonMobileSiteActive needs invalidateOptionsMenu() to take effect.
        if (Newspaper.isNonMobileSiteActive) {
            inflater.inflate(R.menu.web_nonmobile_option_menu, menu);
        } else {
            inflater.inflate(R.menu.web_option_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        WebViewFragment frag = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // The drawer toggle gets the first chance at the item. If it consumes it, nothing below
        // runs.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();
        if (id == android.R.id.home) {

            // Only with the "usage" sort order does Home start MainActivity before finishing. Any
            // other order just finishes.
            if (!Newspaper.sortOrder.equals("usage")) {
                finish();
                return true;
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();

        } else if (id == R.id.menuMobileVersion) {
            if (frag != null) {
                frag.loadMobileVersion();
            }
        } else if (id == R.id.menuUpdateDatabase) {
            if (frag != null) {
                frag.webView.reload();
            }
        } else if (id == R.id.menuNonMobileVersion) {
            if (frag != null) {
                frag.updateMenuItem(item);
            }
            frag.loadWebVersion();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // These keys must match those written in onSaveInstanceState. The newspaper is loaded again
        // only when no restored back stack shows it already.
        newspaper = new Newspaper2();
        newspaper.name = savedInstanceState.getString("name");
        newspaper.url = savedInstanceState.getString("mobile");
        newspaper.webUrl = savedInstanceState.getString("web");
        setTitle(newspaper.name);
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            loadNewspaper(newspaper);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(getActionBar()!= null){
            getActionBar().setTitle(title);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Read back in onRestoreInstanceState under the same keys.
        outState.putString("name", newspaper.name);
        outState.putString("mobile", newspaper.url);
        outState.putString("web", newspaper.webUrl);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
    }

    @Override
    protected void onStop() {
        super.onStop();
        
    }


}
