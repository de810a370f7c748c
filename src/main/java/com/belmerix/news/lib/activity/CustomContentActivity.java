package com.belmerix.news.lib.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.belmerix.news.lib.R;
import com.belmerix.news.lib.activity.settings.CustomContentSettingsActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import app.res.AppResourceIds;
import app.res.BaseFragmentActivity;
import app.res.InterstitialRepository;
import app.res.SourceActivity;
import com.belmerix.news.lib.fragment.FeedContainerPagerFragment;
import com.belmerix.news.lib.fragment.GameCategoriesFragment;
import com.belmerix.news.lib.fragment.LiveNewsPagerFragment;
import com.belmerix.news.lib.fragment.MyNewsPagerFragment;
import com.belmerix.news.lib.fragment.NewsPodcastsFragment;
import com.belmerix.launcher3.location.LocationManager;
import app.res.ContentState;
import com.belmerix.utilities.ads.services.DefaultInterstitialScreenConfig;
import com.belmerix.utilities.ads.services.DefaultInterstitialService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The main screen: a bottom bar of sections (news, videos, games, podcasts, more) and, above the
 * section's page, a tab bar whose tabs the shown section publishes through
 * {@link CustomContentViewModel}'s state.
 */
public class CustomContentActivity extends BaseFragmentActivity
        implements BottomNavigationView.OnItemSelectedListener, TabLayout.OnTabSelectedListener, SourceActivity {
    /** Set by the graph. */
    public LocationManager locationManager;


    /** The screen's name in its interstitials' records and Remote Config. */
    public static final String INTERSTITIAL_SCREEN = "custom_content_activity";

    /** The interstitials shown between this screen and the articles that it opens. */
    public DefaultInterstitialService interstitialService;

    /** Opens the screen ready to search. */
    public static final String EXTRA_SEARCH = "search";

    /** A section page that shows its own tabs in the main screen's tab bar. */
    public interface TabbedContent {
        void onTabSelected(TabLayout.Tab tab);

        default void attachTabLayout(TabLayout tabLayout) {
        }
    }

    /** A section page that binds the main screen's tab bar itself. */
    public interface TabsCallback {
        void onTabSelected(TabLayout.Tab tab);

        void bindTabLayout(TabLayout tabLayout);
    }

    /** Told when the main screen's tab bar is created. */
    public interface TabLayoutCallback {
    }

    private TabLayout tabLayout;
    private BottomNavigationView bottomNavigation;
    private CustomContentViewModel viewModel;

    public static Intent createIntent(Context context) {
        return createIntent(context, false);
    }

    public static Intent createIntent(Context context, boolean search) {
        return new Intent(context, CustomContentActivity.class).putExtra(EXTRA_SEARCH, search);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_content);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(this);
        bottomNavigation = findViewById(R.id.bottom_nav);
        bottomNavigation.setOnItemSelectedListener(this);
        // My News shows over the section that stays selected: a tap on that section shows it again.
        bottomNavigation.setOnItemReselectedListener(item -> {
            if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyNewsPagerFragment) {
                showSection(item.getItemId());
            }
        });

        viewModel = new ViewModelProvider(this).get(CustomContentViewModel.class);
        viewModel.getState().observe(this, this::showTabs);
        showTabs(viewModel.getDefaultState());

        if (savedInstanceState == null) {
            showSection(R.id.nav_item_home);
        }
        if (getIntent().getBooleanExtra(EXTRA_SEARCH, false)) {
            showSearch(toolbar);
        }
        interstitialService = new DefaultInterstitialService(this, new InterstitialRepository(this),
                new DefaultInterstitialScreenConfig(FirebaseRemoteConfig.getInstance()));
    }

    /**
     * Search mode: the toolbar's search box, open and focused. While the user types, it offers the
     * text's search suggestions; a submitted query or a picked suggestion opens its news search.
     */
    private void showSearch(Toolbar toolbar) {
        SearchView searchView = new SearchView(toolbar.getContext());
        searchView.setId(R.id.search);
        searchView.setQueryHint(getString(R.string.search_with_, getString(R.string.app_name)));
        searchView.setIconified(false);
        toolbar.addView(searchView, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
        searchView.requestFocus();
        SimpleCursorAdapter suggestions = new SimpleCursorAdapter(searchView.getContext(), android.R.layout.simple_list_item_1, null,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1}, 0);
        // a suggestion chosen with the keys shows its text in the box
        suggestions.setStringConversionColumn(1);
        searchView.setSuggestionsAdapter(suggestions);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                startActivity(SearchRssFeedActivity.createIntent(CustomContentActivity.this, query));
                // not handled: the search box then hides its keyboard and suggestions
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                viewModel.suggestions(text).observe(CustomContentActivity.this, list -> {
                    // a late answer for an earlier text is dropped
                    if (!text.contentEquals(searchView.getQuery())) {
                        return;
                    }
                    MatrixCursor rows = new MatrixCursor(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1});
                    for (String suggestion : list) {
                        rows.addRow(new Object[]{rows.getCount(), suggestion});
                    }
                    suggestions.changeCursor(rows);
                });
                return true;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Cursor row = suggestions.getCursor();
                row.moveToPosition(position);
                startActivity(SearchRssFeedActivity.createIntent(CustomContentActivity.this, row.getString(1)));
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.item_settings, Menu.NONE, R.string.activity_title_settings)
                .setIcon(R.drawable.ic_settings_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.item_settings) {
            startActivity(new Intent(this, CustomContentSettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen's next interstitial loads ahead, again after one has shown.
        interstitialService.loadInterstitial(getString(AppResourceIds.interstitial_custom_content_activity),
                INTERSTITIAL_SCREEN);
    }

    /** Replaces the tab bar's tabs with the state's and selects its tab; no tabs hide the bar. */
    private void showTabs(ContentState state) {
        tabLayout.removeOnTabSelectedListener(this);
        tabLayout.removeAllTabs();
        for (TabLayout.Tab tab : state.getTabs()) {
            // the tabs of this screen's instance before it was recreated stay out: its pages publish their own again
            if (tab.parent == tabLayout) tabLayout.addTab(tab, false);
        }
        TabLayout.Tab selected = tabLayout.getTabAt(state.getSelectedTab());
        if (selected != null) {
            selected.select();
        }
        tabLayout.setVisibility(state.getTabs().isEmpty() ? View.GONE : View.VISIBLE);
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.nav_item_more) {
            CustomContentBottomSheet sheet = new CustomContentBottomSheet();
            getLifecycle().addObserver(sheet);
            sheet.show(getSupportFragmentManager(), CustomContentBottomSheet.class.getName());
            return false;
        }
        showSection(item.getItemId());
        return true;
    }

    /** Shows the page of a bottom-bar section and hands it the tab bar. */
    private void showSection(int itemId) {
        MenuItem item = bottomNavigation.getMenu().findItem(itemId);
        setTitle(itemId == R.id.nav_item_home ? getString(R.string.app_name) : item.getTitle());
        showPage(createSection(itemId));
    }

    /**
     * Shows My News (the followed sources, the saved articles, the history, the notifications) on
     * the page of that position, as the More sheet's rows open it.
     */
    public void showMyNews(int page) {
        setTitle(R.string.nav_title_my_news);
        showPage(new MyNewsPagerFragment());
        TabLayout.Tab tab = tabLayout.getTabAt(page);
        if (tab != null) {
            tab.select();
        }
    }

    /** Shows a page and hands it the tab bar; no page empties the container. */
    private void showPage(@Nullable Fragment fragment) {
        showTabs(viewModel.getDefaultState());
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            if (current != null) {
                getSupportFragmentManager().beginTransaction().remove(current).commitNow();
            }
            return;
        }
        // The page gets the tab bar before its view is made, so that it can publish its tabs then.
        if (fragment instanceof TabbedContent) {
            ((TabbedContent) fragment).attachTabLayout(tabLayout);
        } else if (fragment instanceof TabsCallback) {
            ((TabsCallback) fragment).bindTabLayout(tabLayout);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    /** The page of a bottom-bar section; a section whose page is not part of the app shows none. */
    @Nullable
    protected Fragment createSection(int itemId) {
        if (itemId == R.id.nav_item_home) {
            return new FeedContainerPagerFragment();
        }
        if (itemId == R.id.nav_item_videos) {
            return new LiveNewsPagerFragment();
        }
        if (itemId == R.id.nav_item_games) {
            return new GameCategoriesFragment();
        }
        if (itemId == R.id.nav_item_podcasts) {
            return new NewsPodcastsFragment();
        }
        return null;
    }

    @Override
    public String sourceKey() {
        return getContentKey();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // A page that listens to the tab bar itself hears the selection directly.
        if (current instanceof TabLayout.OnTabSelectedListener) {
            return;
        }
        if (current instanceof TabbedContent) {
            ((TabbedContent) current).onTabSelected(tab);
        } else if (current instanceof TabsCallback) {
            ((TabsCallback) current).onTabSelected(tab);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
