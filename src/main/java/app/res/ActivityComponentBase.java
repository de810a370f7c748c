/*
 * Base for a dependency graph scoped to one activity. inject records the activity, then dispatches
 * it by type to one of the abstract inject methods that an implementing subclass provides. The
 * entry-point methods hand out the view-model factory, the fragment graph builder and a click
 * repository. getClickRepository reads its preferences through the activity that inject stored, so
 * inject has to run before it. The type checks run in a fixed order and the first match wins, so
 * an activity whose class extends more than one listed class gets only the earlier branch's
 * injection.
 */
package app.res;

import android.app.Activity;

import com.belmerix.launcher3.location.LocationManager;
import com.belmerix.launcher3.activity.LocationSelectActivity;
import com.belmerix.launcher3.activity.PlacesOverlayActivity;
import com.belmerix.launcher3.games.GameStartActivity;
import com.belmerix.launcher3.games.GamesCategoryActivity;
import com.belmerix.launcher3.games.GamesListActivity;
import com.belmerix.news.activity.NotificationOptionsActivity;
import com.belmerix.news.activity.PreferredSourcesSelectActivity;
import com.belmerix.news.lib.activity.CustomContentActivity;
import com.belmerix.news.lib.activity.CustomContentHostImpl;
import com.belmerix.news.lib.activity.DocCommentsListActivity;
import com.belmerix.news.lib.activity.FeedArticleActivity;
import com.belmerix.news.lib.activity.FeedSearchActivity;
import com.belmerix.news.lib.activity.LiveNewsActivity;
import com.belmerix.news.lib.activity.MyNewsSourcesActivity;
import com.belmerix.news.lib.activity.NewsPushActivity;
import com.belmerix.news.lib.activity.ReaderModeActivity;
import com.belmerix.news.lib.activity.SearchRssFeedActivity;
import com.belmerix.news.lib.activity.ShareArticleDialogActivity;
import com.belmerix.news.lib.activity.SingleRssFeedActivity;
import com.belmerix.news.lib.activity.location.LocationSearchActivity;
import com.belmerix.news.lib.activity.settings.BlockedSourcesActivity;
import com.belmerix.news.lib.activity.settings.CustomContentSettingsActivity;
import com.belmerix.news.lib.activity.weather.WeatherDetailsActivity;
import com.belmerix.news.lib.appwidget.NewsFeedAppWidgetActivity;
import com.belmerix.news.lib.notification.NotificationActionActivity;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * The graph that injects one activity and builds the graphs of its fragments. {@link #inject}
 * hands an activity to the inject method of its class.
 */
public abstract class ActivityComponentBase implements ComponentHolder, ActivityFactoryEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent,
        CustomContentHostImpl.Services {

    /** The activity that this graph injected. */
    private Activity host;

    /**
     * getViewModelFactoryProvider forwards to this, so its return type must also serve as a
     * ViewModelFactoryProvider, and that entry point exposes whatever this returns.
     */
    public abstract ComponentFactory getViewModelFactory();

    /**
     * Supplies the fragment graph builder that fragmentComponentBuilder forwards, delegating again
     * on each call.
     */
    public abstract FragmentComponentBuilder newFragmentBuilder();

    /**
     * The feed DAO and location manager are offered for lookup through this graph, just as the
     * retained graph offers the same two getters.
     */
    public abstract RssFeedDao getRssFeedDao();

    public abstract LocationManager getLocationManager();

    /**
     * Each inject method from here on takes one activity class. The dispatching inject below
     * chooses among them after its type check, and the implementation performs the injection
     * itself.
     */
    public abstract void injectCustomContent(CustomContentActivity customContentActivity);

    public abstract void injectAppWidget(NewsFeedAppWidgetActivity newsFeedAppWidgetActivity);

    public abstract void injectWeatherDetails(WeatherDetailsActivity weatherDetailsActivity);

    public abstract void injectLocationSearch(LocationSearchActivity locationSearchActivity);

    public abstract void injectGameStart(GameStartActivity gameStartActivity);

    public abstract void injectGamesList(GamesListActivity gamesListActivity);

    public abstract void injectGamesCategory(GamesCategoryActivity gamesCategoryActivity);

    public abstract void injectNotificationAction(NotificationActionActivity notificationActionActivity);

    public abstract void injectNotificationOptions(NotificationOptionsActivity notificationOptionsActivity);

    public abstract void injectShareArticle(ShareArticleDialogActivity shareArticleDialogActivity);

    public abstract void injectNewsPush(NewsPushActivity newsPushActivity);

    public abstract void injectCustomContentSettings(CustomContentSettingsActivity customContentSettingsActivity);

    public abstract void injectSingleRssFeed(SingleRssFeedActivity singleRssFeedActivity);

    public abstract void injectMyNewsSources(MyNewsSourcesActivity myNewsSourcesActivity);

    public abstract void injectDocComments(DocCommentsListActivity docCommentsListActivity);

    public abstract void injectFeedArticle(FeedArticleActivity feedArticleActivity);

    public abstract void injectFeedSearch(FeedSearchActivity feedSearchActivity);

    public abstract void injectLiveNews(LiveNewsActivity liveNewsActivity);

    public abstract void injectBlockedSources(BlockedSourcesActivity blockedSourcesActivity);

    public abstract void injectSearchRssFeed(SearchRssFeedActivity searchRssFeedActivity);

    public abstract void injectReaderMode(ReaderModeActivity readerModeActivity);

    public abstract void injectPreferredSources(PreferredSourcesSelectActivity preferredSourcesSelectActivity);

    public abstract void injectLocationSelect(LocationSelectActivity locationSelectActivity);

    public abstract void injectPlacesOverlay(PlacesOverlayActivity placesOverlayActivity);

    /** Counts the taps on each feed's articles, in the app's preferences. */
    @Override
    public ClickRepository getClickRepository() {
        // Builds a new repository on every call, from the preference store of the activity that
        // inject last stored. Before any inject, host is still null and that null is what gets
        // passed to PreferenceStore.getInstance.
        return new ClickRepository(PreferenceStore.getInstance(host));
    }

    @Override
    public ViewModelFactoryProvider getViewModelFactoryProvider() {
        // Forwards, so the activity-factory entry point and the graph's own getter share one
        // source.
        return getViewModelFactory();
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        // Same forwarding for the fragment-builder entry point that Hilt's
        // FragmentComponentManager looks up.
        return newFragmentBuilder();
    }

    /** Injects an activity of one of the classes above; others have nothing to inject. */
    public void inject(Activity activity) {
        // The activity is stored even when its class matches none of the branches, so
        // getClickRepository reads from it afterwards as well.
        host = activity;
        // Checks go in this fixed order and stop at the first match. For an activity whose class
        // extends two listed classes, only the earlier branch's inject runs.
        if (activity instanceof CustomContentActivity) {
            // Each branch casts to the type that its instanceof has just proved, then calls the
            // inject method for that type.
            injectCustomContent((CustomContentActivity) activity);
        } else if (activity instanceof NewsFeedAppWidgetActivity) {
            injectAppWidget((NewsFeedAppWidgetActivity) activity);
        } else if (activity instanceof WeatherDetailsActivity) {
            injectWeatherDetails((WeatherDetailsActivity) activity);
        } else if (activity instanceof LocationSearchActivity) {
            injectLocationSearch((LocationSearchActivity) activity);
        } else if (activity instanceof GameStartActivity) {
            injectGameStart((GameStartActivity) activity);
        } else if (activity instanceof GamesListActivity) {
            injectGamesList((GamesListActivity) activity);
        } else if (activity instanceof GamesCategoryActivity) {
            injectGamesCategory((GamesCategoryActivity) activity);
        } else if (activity instanceof NotificationActionActivity) {
            injectNotificationAction((NotificationActionActivity) activity);
        } else if (activity instanceof NotificationOptionsActivity) {
            injectNotificationOptions((NotificationOptionsActivity) activity);
        } else if (activity instanceof ShareArticleDialogActivity) {
            injectShareArticle((ShareArticleDialogActivity) activity);
        } else if (activity instanceof NewsPushActivity) {
            injectNewsPush((NewsPushActivity) activity);
        } else if (activity instanceof CustomContentSettingsActivity) {
            injectCustomContentSettings((CustomContentSettingsActivity) activity);
        } else if (activity instanceof SingleRssFeedActivity) {
            injectSingleRssFeed((SingleRssFeedActivity) activity);
        } else if (activity instanceof MyNewsSourcesActivity) {
            injectMyNewsSources((MyNewsSourcesActivity) activity);
        } else if (activity instanceof DocCommentsListActivity) {
            injectDocComments((DocCommentsListActivity) activity);
        } else if (activity instanceof FeedArticleActivity) {
            injectFeedArticle((FeedArticleActivity) activity);
        } else if (activity instanceof FeedSearchActivity) {
            injectFeedSearch((FeedSearchActivity) activity);
        } else if (activity instanceof LiveNewsActivity) {
            injectLiveNews((LiveNewsActivity) activity);
        } else if (activity instanceof BlockedSourcesActivity) {
            injectBlockedSources((BlockedSourcesActivity) activity);
        } else if (activity instanceof SearchRssFeedActivity) {
            injectSearchRssFeed((SearchRssFeedActivity) activity);
        } else if (activity instanceof ReaderModeActivity) {
            injectReaderMode((ReaderModeActivity) activity);
        } else if (activity instanceof PreferredSourcesSelectActivity) {
            injectPreferredSources((PreferredSourcesSelectActivity) activity);
        } else if (activity instanceof LocationSelectActivity) {
            injectLocationSelect((LocationSelectActivity) activity);
        } else if (activity instanceof PlacesOverlayActivity) {
            // Last branch: an activity of any other class falls through with nothing injected and
            // no error.
            injectPlacesOverlay((PlacesOverlayActivity) activity);
        }
    }
}
