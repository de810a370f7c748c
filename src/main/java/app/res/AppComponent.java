/*
 * Builds the app's object graph and hands its parts to the application, activities, fragments,
 * services, background workers and view models. The outer component keeps the context and feature
 * modules and creates the shared objects on first request: the Room databases, their DAOs, the
 * location objects and one FeedCache. Nested inner classes form a chain (retained component,
 * activity component, fragment component, view model component), and each reaches the same outer
 * instance, so every level gets the same shared objects. Workers and view models are offered as
 * immutable maps from a class name to a provider whose integer index picks what get() builds, so
 * each key and its index must stay in step. Shared objects are made with a double check: read
 * without a lock, then read again inside a synchronized block before creating.
 */
package app.res;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;

import androidx.room.Room;
import androidx.fragment.app.Fragment;
import androidx.room.RoomDatabase;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.belmerix.gdpr.lib.ConsentManagerImpl;
import com.belmerix.launcher3.activity.LocationSelectActivity;
import com.belmerix.launcher3.activity.LocationSelectViewModel;
import com.belmerix.launcher3.activity.PlacesOverlayActivity;
import com.belmerix.launcher3.ads.inhouse.InHouseAdsViewModel;
import com.belmerix.launcher3.games.GameStartActivity;
import com.belmerix.launcher3.games.GamesCategoryActivity;
import com.belmerix.launcher3.games.GamesDatabase;
import com.belmerix.launcher3.games.GamesDatabase_Impl;
import com.belmerix.launcher3.games.GamesListActivity;
import com.belmerix.launcher3.games.GamesViewModel;
import com.belmerix.launcher3.location.GeolocationService;
import com.belmerix.launcher3.location.LocationManager;
import com.belmerix.news.NewsApplication;
import com.belmerix.news.activity.NotificationOptionsActivity;
import com.belmerix.news.activity.PreferredSourcesSelectActivity;
import com.belmerix.news.lib.activity.CustomContentActivity;
import com.belmerix.news.lib.activity.CustomContentViewModel;
import com.belmerix.news.lib.activity.DocCommentsListActivity;
import com.belmerix.news.lib.activity.FeedArticleActivity;
import com.belmerix.news.lib.activity.FeedArticleViewModel;
import com.belmerix.news.lib.activity.FeedSearchActivity;
import com.belmerix.news.lib.activity.FeedSearchViewModel;
import com.belmerix.news.lib.activity.LiveNewsActivity;
import com.belmerix.news.lib.activity.LiveNewsViewModel;
import com.belmerix.news.lib.activity.MyNewsSourcesActivity;
import com.belmerix.news.lib.activity.MyNewsViewModel;
import com.belmerix.news.lib.activity.NewsPushActivity;
import com.belmerix.news.lib.activity.NewsPushViewModel;
import com.belmerix.news.lib.activity.NewsSourcesViewModel;
import com.belmerix.news.lib.activity.ReaderModeActivity;
import com.belmerix.news.lib.activity.SearchRssFeedActivity;
import com.belmerix.news.lib.activity.ShareArticleDialogActivity;
import com.belmerix.news.lib.activity.SingleRssFeedActivity;
import com.belmerix.news.lib.activity.location.LocationSearchActivity;
import com.belmerix.news.lib.activity.settings.BlockedSourcesActivity;
import com.belmerix.news.lib.activity.settings.CustomContentSettingsActivity;
import com.belmerix.news.lib.activity.weather.WeatherDetailsActivity;
import com.belmerix.news.lib.activity.weather.WeatherDetailsViewModel;
import com.belmerix.news.lib.appwidget.NewsFeedAppWidgetActivity;
import com.belmerix.news.lib.appwidget.NewsFeedAppWidgetService;
import com.belmerix.news.lib.data.feed.RssFeedDatabase;
import com.belmerix.news.lib.data.feed.RssFeedDatabase_Impl;
import com.belmerix.news.lib.data.user.UserDatabase;
import com.belmerix.news.lib.data.user.UserDatabase_Impl;
import com.belmerix.news.lib.fragment.FeedContainerFragment;
import com.belmerix.news.lib.fragment.FeedContainerPagerFragment;
import com.belmerix.news.lib.fragment.FeedContainerViewModel;
import com.belmerix.news.lib.fragment.GameCategoriesFragment;
import com.belmerix.news.lib.fragment.LiveNewsFragment;
import com.belmerix.news.lib.fragment.LiveNewsPagerFragment;
import com.belmerix.news.lib.fragment.MyNewsArticleHistoryFragment;
import com.belmerix.news.lib.fragment.MyNewsNotificationsFragment;
import com.belmerix.news.lib.fragment.MyNewsPagerFragment;
import com.belmerix.news.lib.fragment.MyNewsSavedArticlesFragment;
import com.belmerix.news.lib.fragment.MyNewsSourcesFragment;
import com.belmerix.news.lib.fragment.NewsPodcastsFragment;
import com.belmerix.news.lib.notification.NotificationActionActivity;
import com.belmerix.news.lib.notification.NotificationActionReceiver;
import com.belmerix.news.lib.util.AppReviewService;
import com.belmerix.referrer.lib.InstallReferrerService;

import java.util.Map;

/**
 * Root of the graph. One instance is meant to live as long as the application, because the feed
 * cache and the worker and view model providers are kept in its fields, and every nested component
 * reads its dependencies back through AppComponent.this. The DAO, database and location providers
 * store their results in static or database-held fields, so those objects are shared even beyond
 * this instance.
 */
public final class AppComponent extends ApplicationComponentBase {

    /**
     * Supplies the application context to nearly every provider below, through
     * AppUtils.provideApplicationContext. It is also read directly as contextModule.context when
     * the activity component builds its view model factory.
     */
    public final ContextModule contextModule;
    /**
     * The feature modules are stored as passed in and are never replaced after construction.
     */
    public final UserDatabaseModule userDatabaseModule;
    public final RssFeedModule rssFeedModule;
    public final SettingsModule settingsModule;
    public final GamesModule gamesModule;
    public final GeolocationModule geolocationModule;

    /**
     * Holds an UninitializedMarker until provideFeedCache first runs, then the single FeedCache.
     * It is volatile so a thread reading it without the lock sees either the marker or a fully
     * built cache. The marker also serves as the lock object for that first creation.
     */
    public volatile Object feedCache;
    /**
     * The eight worker provider fields start as null and are filled by getWorkerFactory. Each is
     * volatile so a provider stored by one thread is seen by the others. A SwitchProvider keeps
     * nothing but its index, so two providers with the same index build the same kind of factory.
     */
    public volatile InstanceProvider<Object> weatherServiceProvider;
    public volatile InstanceProvider<Object> serverValuesWorkerProvider;
    public volatile InstanceProvider<Object> currentConditionsWorkerProvider;
    public volatile InstanceProvider<Object> trendingTopicsWorkerProvider;
    public volatile InstanceProvider<Object> syncFeedWorkerProvider;
    public volatile InstanceProvider<Object> oneSignalInitWorkerProvider;
    public volatile InstanceProvider<Object> syncFeedsWorkerProvider;
    public volatile InstanceProvider<Object> notificationServiceProvider;


    /**
     * The marker must be set before any caller can reach provideFeedCache, because that method
     * casts the field or locks on it. The provider fields stay null, and getWorkerFactory fills
     * them later.
     */
    public AppComponent(
            ContextModule contextModule,
            GamesModule gamesModule,
            GeolocationModule geolocationModule,
            RssFeedModule rssFeedModule,
            SettingsModule settingsModule,
            UserDatabaseModule userDatabaseModule,
            CurrentConditionsWorkerFactory notificationService) {
        // A fresh marker per component means the lock guarding the first FeedCache creation is
        // private to this instance. Two components therefore each create their own cache.
        this.feedCache = new UninitializedMarker();
        this.geolocationModule = geolocationModule;
        this.contextModule = contextModule;
        this.rssFeedModule = rssFeedModule;
        this.settingsModule = settingsModule;
        this.userDatabaseModule = userDatabaseModule;
        this.gamesModule = gamesModule;

    }

    /**
     * Builds an InstallReferrerService with the application context, then gives the application
     * its two feed DAOs. Both DAOs come from the same RssFeedDatabase, because
     * provideRssFeedDatabase returns the shared static instance.
     */
    @Override
    public void injectApplication(NewsApplication newsApplication) {
        new InstallReferrerService(AppUtils.provideApplicationContext(contextModule));
        // Either DAO call opens the RssFeedDatabase on first use, so the first injection pays for
        // creating the database.
        newsApplication.rssFeedDao = provideRssFeedDao();
        newsApplication.feedEntryDao = provideFeedEntryDao();
    }

    /**
     * The receiver is accepted but nothing is assigned to it.
     */
    @Override
    public void injectNotificationReceiver(NotificationActionReceiver notificationActionReceiver) {
    }

    /**
     * Returns a new FeedRepository on each call. The FeedCache inside it is shared, and so are the
     * two DAOs, because their providers reuse the instances already created.
     */
    @Override
    public FeedRepository feedRepository() {
        return new FeedRepository(AppUtils.provideApplicationContext(contextModule), provideFeedCache(this),
                provideFeedEntryDao(), provideRssFeedDao());
    }

    /**
     * Maps the fully qualified class name of each of the eight workers to a SwitchProvider.
     * AssistedWorkerFactory receives that map, and looking a name up gives the provider whose
     * index builds the matching factory. The map is rebuilt on each call, but the providers in it
     * are the ones kept in fields.
     */
    @SuppressWarnings("unchecked")
    @Override
    public AssistedWorkerFactory getWorkerFactory() {
        // Both lines use 8 because there are eight puts below. The number only sizes the builder,
        // so a ninth entry would still fit but would cause an extra resize.
        CollectionChecks.checkNonnegative(8, "expectedSize");
        ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(8);
        // Each worker provider is created on first use and then kept
        InstanceProvider<Object> currentConditionsWorkerProvider = this.currentConditionsWorkerProvider;
        // Pattern for all eight entries: read the volatile field once into a local, create a
        // provider only if it is still null, store it, and put the local into the map. Reading
        // into a local first means the map always gets a non-null value, even if another thread
        // writes the field in between.
        if (currentConditionsWorkerProvider == null) {
            // Index 0 here pairs with case 0 in SwitchProvider.get, which builds
            // CurrentConditionsWorkerFactory. Changing one number without the other would make
            // this key produce the wrong factory.
            currentConditionsWorkerProvider = new SwitchProvider<>(0);
            this.currentConditionsWorkerProvider = currentConditionsWorkerProvider;
        }
        // The key is the worker's full class name as a string. A rename or package move of that
        // worker class needs this string changed too, or the lookup finds nothing.
        builder.put("com.belmerix.news.lib.worker.CurrentConditionsWorker", currentConditionsWorkerProvider);
        InstanceProvider<Object> notificationServiceProvider = this.notificationServiceProvider;
        if (notificationServiceProvider == null) {
            // Index 1 builds NotificationServiceFactory, and the index moves up by one for each
            // entry that follows, ending at 7.
            notificationServiceProvider = new SwitchProvider<>(1);
            this.notificationServiceProvider = notificationServiceProvider;
        }
        builder.put("com.belmerix.news.lib.notification.NotificationService", notificationServiceProvider);
        InstanceProvider<Object> oneSignalInitWorkerProvider = this.oneSignalInitWorkerProvider;
        if (oneSignalInitWorkerProvider == null) {
            oneSignalInitWorkerProvider = new SwitchProvider<>(2);
            this.oneSignalInitWorkerProvider = oneSignalInitWorkerProvider;
        }
        builder.put("com.belmerix.news.worker.OneSignalInitWorker", oneSignalInitWorkerProvider);
        InstanceProvider<Object> serverValuesWorkerProvider = this.serverValuesWorkerProvider;
        if (serverValuesWorkerProvider == null) {
            // Index 3 is used for ServerValuesWorker. The order of the puts follows the index
            // order, but the map does not depend on that order.
            serverValuesWorkerProvider = new SwitchProvider<>(3);
            this.serverValuesWorkerProvider = serverValuesWorkerProvider;
        }
        builder.put("com.belmerix.launcher3.config.ServerValuesWorker", serverValuesWorkerProvider);
        InstanceProvider<Object> syncFeedWorkerProvider = this.syncFeedWorkerProvider;
        if (syncFeedWorkerProvider == null) {
            syncFeedWorkerProvider = new SwitchProvider<>(4);
            this.syncFeedWorkerProvider = syncFeedWorkerProvider;
        }
        builder.put("com.belmerix.news.lib.service.SyncFeedWorker", syncFeedWorkerProvider);
        InstanceProvider<Object> syncFeedsWorkerProvider = this.syncFeedsWorkerProvider;
        if (syncFeedsWorkerProvider == null) {
            syncFeedsWorkerProvider = new SwitchProvider<>(5);
            this.syncFeedsWorkerProvider = syncFeedsWorkerProvider;
        }
        builder.put("com.belmerix.news.lib.service.SyncFeedsWorker", syncFeedsWorkerProvider);
        InstanceProvider<Object> trendingTopicsWorkerProvider = this.trendingTopicsWorkerProvider;
        if (trendingTopicsWorkerProvider == null) {
            trendingTopicsWorkerProvider = new SwitchProvider<>(6);
            this.trendingTopicsWorkerProvider = trendingTopicsWorkerProvider;
        }
        builder.put("com.belmerix.news.lib.worker.TrendingTopicsWorker", trendingTopicsWorkerProvider);
        InstanceProvider<Object> weatherServiceProvider = this.weatherServiceProvider;
        if (weatherServiceProvider == null) {
            // Index 7 is the highest one SwitchProvider.get handles. An index of 8 would reach its
            // default branch and throw AssertionError.
            weatherServiceProvider = new SwitchProvider<>(7);
            this.weatherServiceProvider = weatherServiceProvider;
        }
        builder.put("com.belmerix.launcher3.weather.WeatherService", weatherServiceProvider);
        // buildOrThrow throws IllegalArgumentException if two puts share a key. The eight names
        // are all different, so this map builds without error.
        ImmutableMap map = builder.buildOrThrow();
        // The resulting map is immutable. Adding a worker therefore means editing this method and
        // SwitchProvider.get together, not changing the map afterwards.
        AssistedWorkerFactory workerFactory = new AssistedWorkerFactory(map);
        AppUtils.checkProvidesNotNull(workerFactory);
        return workerFactory;
    }

    /**
     * Collects the Service for a service-level component. The Service is the only input, and build
     * turns it into a ServiceInjector.
     */
    public final class ApplicationBuilder implements ApplicationComponentBuilder {

        /**
         * Stays null unless service() is called before build.
         */
        public Service service;

        public ApplicationBuilder(CurrentConditionsWorkerFactory marker) {
        }

        /**
         * Returns this so the call can be chained straight into build().
         */
        @Override
        public ApplicationComponentBuilder service(Service service) {
            this.service = service;
            return this;
        }

        /**
         * Creates a new ServiceInjector on every call; nothing is cached between builds.
         */
        @Override
        public ServiceComponentBase build() {
            return new ServiceInjector(service);
        }
    }

    /**
     * Hands out a fresh builder each time, so one caller's service() setting is never seen by
     * another.
     */
    @Override
    public ApplicationComponentBuilder newComponentBuilder() {
        return new ApplicationBuilder(null);
    }

    /**
     * Each call returns a new builder, and every build from it makes a new
     * ActivityRetainedComponent with its own lazily created lifecycle.
     */
    @Override
    public ActivityRetainedComponentBuilder newRetainedBuilder() {
        return new ActivityRetainedBuilder(null);
    }

    /**
     * Takes no inputs, so build can be called at once.
     */
    public final class ActivityRetainedBuilder implements ActivityRetainedComponentBuilder {
        public ActivityRetainedBuilder(CurrentConditionsWorkerFactory marker) {
        }

        @Override
        public ActivityRetainedComponentBase build() {
            return new ActivityRetainedComponent(null);
        }
    }

    /**
     * Middle level between the application and its activities. It holds one RetainedLifecycle per
     * instance, and it creates activity builders whose components reach the outer AppComponent for
     * every dependency.
     */
    public final class ActivityRetainedComponent extends ActivityRetainedComponentBase {
        /**
         * Holds a per-instance UninitializedMarker until getRetainedLifecycle first runs. After
         * that it holds the RetainedLifecycleImpl, and later reads skip the lock.
         */
        public volatile Object retainedLifecycle;

        public ActivityRetainedComponent(CurrentConditionsWorkerFactory marker) {
            this.retainedLifecycle = new UninitializedMarker();
        }

        /**
         * Double-checked creation: an unlocked read, then a second read under the marker's
         * monitor. If two threads race, both lock the same marker, and the second thread finds the
         * lifecycle already stored, so both get the same object.
         */
        @Override
        public RetainedLifecycle getRetainedLifecycle() {
            Object obj = this.retainedLifecycle;
            if (obj instanceof UninitializedMarker) {
                // The lock is the marker object itself. It is unique to this component, so
                // different retained components never block one another.
                synchronized (obj) {
                    obj = this.retainedLifecycle;
                    if (obj instanceof UninitializedMarker) {
                        // Created only when the second read still sees the marker. A thread that
                        // waited on the lock skips this and returns the object the first thread
                        // stored.
                        obj = new RetainedComponentManager.RetainedLifecycleImpl();
                        SingletonChecks.checkReentrant(this.retainedLifecycle, obj);
                        this.retainedLifecycle = obj;
                    }
                }
            }
            // The cast is safe here, since the marker case has been replaced above.
            return (RetainedLifecycle) obj;
        }

        /**
         * Delegates to the outer component, so the DAO is the same instance shared with activities
         * and the application.
         */
        @Override
        public RssFeedDao getRssFeedDao() {
            return AppComponent.this.provideRssFeedDao();
        }

        @Override
        public LocationManager getLocationManager() {
            return AppComponent.this.provideLocationManager();
        }


        /**
         * A new ActivityBuilder each call. The activity must be set on it before build, or the
         * component gets a null activity.
         */
        @Override
        public ActivityComponentBuilder newActivityBuilder() {
            return new ActivityBuilder(null);
        }

        /**
         * Built per StateHandle by ViewModelBuilder. It publishes thirteen view model providers
         * keyed by class name, and each provider builds its view model from objects fetched from
         * the outer AppComponent through outerCon().outerAppComponent().
         */
        public final class ViewModelComponent extends ViewModelComponentBase {
            /**
             * Provider fields start null and are filled on the first viewModelFactories call for
             * this component. Other ViewModelComponent instances keep their own fields.
             */
            public volatile InstanceProvider<CustomContentViewModel> customContentViewModel;
            public volatile InstanceProvider<FeedArticleViewModel> feedArticleViewModel;
            public volatile InstanceProvider<FeedContainerViewModel> feedContainerViewModel;
            public volatile InstanceProvider<FeedSearchViewModel> feedSearchViewModel;
            public volatile InstanceProvider<GamesViewModel> gamesViewModel;
            public volatile InstanceProvider<InHouseAdsViewModel> inHouseAdsViewModel;
            public volatile InstanceProvider<LiveNewsViewModel> liveNewsViewModel;
            public volatile InstanceProvider<LocationSelectViewModel> locationSelectViewModel;
            public volatile InstanceProvider<MyNewsViewModel> myNewsViewModel;
            public volatile InstanceProvider<com.belmerix.news.lib.fragment.MyNewsViewModel> myNewsFragmentViewModel;
            public volatile InstanceProvider<NewsPushViewModel> newsPushViewModel;
            public volatile InstanceProvider<NewsSourcesViewModel> newsSourcesViewModel;
            public volatile InstanceProvider<WeatherDetailsViewModel> weatherDetailsViewModel;

            /**
             * The StateHandle is accepted but not kept, so no view model built here receives it.
             */
            public ViewModelComponent(StateHandle stateHandle) {
            }

            /**
             * Returns an immutable map from a view model's class name to a ViewModelProvider. Keys
             * and indices run from index 0 for CustomContentViewModel to 12 for
             * WeatherDetailsViewModel, matching the cases in ViewModelProvider.get.
             */
            @SuppressWarnings("unchecked")
            @Override
            public Map<String, InstanceProvider<AppViewModel>> viewModelFactories() {
                // Thirteen here equals both the number of puts below and the number of names in
                // the set that getViewModelFactory builds.
                CollectionChecks.checkNonnegative(13, "expectedSize");
                ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(13);
                InstanceProvider<CustomContentViewModel> customContentViewModel = this.customContentViewModel;
                // Same read, create and store pattern as the worker map. A provider holds only its
                // index, so a duplicate created by a racing thread behaves the same.
                if (customContentViewModel == null) {
                    customContentViewModel = new ViewModelProvider<>(0);
                    this.customContentViewModel = customContentViewModel;
                }
                builder.put("com.belmerix.news.lib.activity.CustomContentViewModel", customContentViewModel);
                InstanceProvider<FeedArticleViewModel> feedArticleViewModel = this.feedArticleViewModel;
                if (feedArticleViewModel == null) {
                    feedArticleViewModel = new ViewModelProvider<>(1);
                    this.feedArticleViewModel = feedArticleViewModel;
                }
                builder.put("com.belmerix.news.lib.activity.FeedArticleViewModel", feedArticleViewModel);
                InstanceProvider<FeedContainerViewModel> feedContainerViewModel = this.feedContainerViewModel;
                if (feedContainerViewModel == null) {
                    feedContainerViewModel = new ViewModelProvider<>(2);
                    this.feedContainerViewModel = feedContainerViewModel;
                }
                builder.put("com.belmerix.news.lib.fragment.FeedContainerViewModel", feedContainerViewModel);
                InstanceProvider<FeedSearchViewModel> feedSearchViewModel = this.feedSearchViewModel;
                if (feedSearchViewModel == null) {
                    feedSearchViewModel = new ViewModelProvider<>(3);
                    this.feedSearchViewModel = feedSearchViewModel;
                }
                builder.put("com.belmerix.news.lib.activity.FeedSearchViewModel", feedSearchViewModel);
                InstanceProvider<GamesViewModel> gamesViewModel = this.gamesViewModel;
                if (gamesViewModel == null) {
                    // Example: the key for GamesViewModel gets index 4, and get() on that provider
                    // builds a GamesViewModel around a new GamesRepository.
                    gamesViewModel = new ViewModelProvider<>(4);
                    this.gamesViewModel = gamesViewModel;
                }
                builder.put("com.belmerix.launcher3.games.GamesViewModel", gamesViewModel);
                InstanceProvider<InHouseAdsViewModel> inHouseAdsViewModel = this.inHouseAdsViewModel;
                if (inHouseAdsViewModel == null) {
                    inHouseAdsViewModel = new ViewModelProvider<>(5);
                    this.inHouseAdsViewModel = inHouseAdsViewModel;
                }
                builder.put("com.belmerix.launcher3.ads.inhouse.InHouseAdsViewModel", inHouseAdsViewModel);
                InstanceProvider<LiveNewsViewModel> liveNewsViewModel = this.liveNewsViewModel;
                if (liveNewsViewModel == null) {
                    liveNewsViewModel = new ViewModelProvider<>(6);
                    this.liveNewsViewModel = liveNewsViewModel;
                }
                builder.put("com.belmerix.news.lib.activity.LiveNewsViewModel", liveNewsViewModel);
                InstanceProvider<LocationSelectViewModel> locationSelectViewModel = this.locationSelectViewModel;
                if (locationSelectViewModel == null) {
                    locationSelectViewModel = new ViewModelProvider<>(7);
                    this.locationSelectViewModel = locationSelectViewModel;
                }
                builder.put("com.belmerix.launcher3.activity.LocationSelectViewModel", locationSelectViewModel);
                InstanceProvider<MyNewsViewModel> myNewsViewModel = this.myNewsViewModel;
                if (myNewsViewModel == null) {
                    myNewsViewModel = new ViewModelProvider<>(8);
                    this.myNewsViewModel = myNewsViewModel;
                }
                builder.put("com.belmerix.news.lib.activity.MyNewsViewModel", myNewsViewModel);
                // Two classes share the simple name MyNewsViewModel. This one is the fragment
                // package's, so it has its own field, its own full-name key and index 9, while the
                // activity package's version uses index 8.
                InstanceProvider<com.belmerix.news.lib.fragment.MyNewsViewModel> myNewsFragmentViewModel = this.myNewsFragmentViewModel;
                if (myNewsFragmentViewModel == null) {
                    myNewsFragmentViewModel = new ViewModelProvider<>(9);
                    this.myNewsFragmentViewModel = myNewsFragmentViewModel;
                }
                builder.put("com.belmerix.news.lib.fragment.MyNewsViewModel", myNewsFragmentViewModel);
                InstanceProvider<NewsPushViewModel> newsPushViewModel = this.newsPushViewModel;
                if (newsPushViewModel == null) {
                    newsPushViewModel = new ViewModelProvider<>(10);
                    this.newsPushViewModel = newsPushViewModel;
                }
                builder.put("com.belmerix.news.lib.activity.NewsPushViewModel", newsPushViewModel);
                InstanceProvider<NewsSourcesViewModel> newsSourcesViewModel = this.newsSourcesViewModel;
                if (newsSourcesViewModel == null) {
                    newsSourcesViewModel = new ViewModelProvider<>(11);
                    this.newsSourcesViewModel = newsSourcesViewModel;
                }
                builder.put("com.belmerix.news.lib.activity.NewsSourcesViewModel", newsSourcesViewModel);
                InstanceProvider<WeatherDetailsViewModel> weatherDetailsViewModel = this.weatherDetailsViewModel;
                if (weatherDetailsViewModel == null) {
                    weatherDetailsViewModel = new ViewModelProvider<>(12);
                    this.weatherDetailsViewModel = weatherDetailsViewModel;
                }
                builder.put("com.belmerix.news.lib.activity.weather.WeatherDetailsViewModel", weatherDetailsViewModel);
                // Throws IllegalArgumentException on a duplicate key. The two MyNewsViewModel keys
                // differ by package, so they do not clash.
                return builder.buildOrThrow();
            }

            /**
             * Builds one view model per get() call. The index picks the class and its constructor
             * arguments, and nothing is cached, so each call returns a new instance.
             */
            public final class ViewModelProvider<T> implements InstanceProvider<T> {
                /**
                 * Fixed at construction; it must be one of 0 to 12, or get() throws.
                 */
                public final int index;

                public ViewModelProvider(int i) {
                    this.index = i;
                }

				@SuppressWarnings("unchecked")
				@Override
				public T get() {
					// Every case reaches shared objects through outerCon().outerAppComponent(), so
					// all view models from any activity share the same DAOs, FeedCache and
					// location objects.
					switch (this.index) {
						case 0:
							return (T) new CustomContentViewModel(
									AppUtils.provideApplicationContext(ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.contextModule));
						// FeedArticleViewModel gets a new ArticleMetadataParser for each instance,
						// together with the shared FeedEntryDao.
						case 1:
							return (T) new FeedArticleViewModel(
									AppUtils.provideApplicationContext(ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.contextModule),
									new ArticleMetadataParser(),
									ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.provideFeedEntryDao());
						// Builds a new FeedRepository just for this view model. The FeedCache and
						// DAOs inside it are shared, and the view model also gets the same two
						// DAOs directly.
						case 2:
							return (T) new FeedContainerViewModel(
									AppUtils.provideApplicationContext(ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.contextModule),
									new FeedRepository(
											AppUtils.provideApplicationContext(ViewModelComponent.this.outerCon()
													.outerAppComponent()
													.contextModule),
											provideFeedCache(ViewModelComponent.this.outerCon().outerAppComponent()),
											ViewModelComponent.this.outerCon()
													.outerAppComponent()
													.provideFeedEntryDao(),
											ViewModelComponent.this.outerCon()
													.outerAppComponent()
													.provideRssFeedDao()),
									ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.provideFeedEntryDao(),
									ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.provideRssFeedDao());
						case 3:
							return (T) new FeedSearchViewModel(
									AppUtils.provideApplicationContext(ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.contextModule),
									ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.provideRssFeedDao());
						// A new GamesRepository per view model, built on the shared FeedCache and
						// on the GamesDao taken from the shared games database.
						case 4:
							return (T) new GamesViewModel(new GamesRepository(AppUtils.provideApplicationContext(ViewModelComponent.this.outerCon()
									.outerAppComponent()
									.contextModule),
									provideFeedCache(ViewModelComponent.this.outerCon().outerAppComponent()),
									provideGamesDao(ViewModelComponent.this.outerCon()
											.outerAppComponent())));
						case 5:
							return (T) new InHouseAdsViewModel(AppUtils.provideApplicationContext(ViewModelComponent.this.outerCon()
									.outerAppComponent()
									.contextModule));
						case 6:
							return (T) new LiveNewsViewModel(AppUtils.provideApplicationContext(ViewModelComponent.this.outerCon()
									.outerAppComponent()
									.contextModule));
						// Gets only the shared GeolocationService. Creating this view model does
						// not create the LocationManager.
						case 7:
							return (T) new LocationSelectViewModel(ViewModelComponent.this.outerCon()
									.outerAppComponent()
									.provideGeolocationService());
						// This is the only view model that needs both databases: the RSS feed DAO
						// from the feed database, and the article and notification DAOs from the
						// user database. Building it therefore opens both.
						case 8:
							return (T) new MyNewsViewModel(
									AppUtils.provideApplicationContext(ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.contextModule),
									ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.provideRssFeedDao(),
									ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.provideArticleDao(),
									ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.newsNotificationDao());
						case 9:
							return (T) new com.belmerix.news.lib.fragment.MyNewsViewModel(
									AppUtils.provideApplicationContext(ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.contextModule),
									ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.provideFeedEntryDao(),
									ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.provideRssFeedDao());
						case 10:
							return (T) new NewsPushViewModel(AppUtils.provideApplicationContext(ViewModelComponent.this.outerCon()
									.outerAppComponent()
									.contextModule),
									ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.provideFeedEntryDao());
						// Takes the NewsSourceDao from the static helper, which reuses the
						// instance kept in the feed database.
						case 11:
							return (T) new NewsSourcesViewModel(provideNewsSourceDao(ViewModelComponent.this.outerCon()
									.outerAppComponent()));
						// Calling provideLocationManager also creates the GeolocationService
						// first, if it does not exist yet.
						case 12:
							return (T) new WeatherDetailsViewModel(AppUtils.provideApplicationContext(ViewModelComponent.this.outerCon()
									.outerAppComponent()
									.contextModule),
									ViewModelComponent.this.outerCon()
											.outerAppComponent()
											.provideLocationManager());
						// Any index outside 0 to 12 ends up here. The error carries the bad index
						// as its message.
						default:
							throw new AssertionError(this.index);
					}
				}
			}

            /**
             * Lets the nested provider classes climb two levels to the enclosing retained
             * component and from there to AppComponent.
             */
            final ActivityRetainedComponent outerCon() {
                return ActivityRetainedComponent.this;
            }
        }

        /**
         * Builds a ViewModelComponent from a StateHandle. getViewModelFactory passes a fresh
         * instance of this builder to each ComponentFactory.
         */
        public final class ViewModelBuilder implements ViewModelComponentBuilder {
            /**
             * Null until savedStateHandle is called. build passes whatever is set, null included.
             */
            public StateHandle owner;

            public ViewModelBuilder(CurrentConditionsWorkerFactory marker) {
            }

            @Override
            public ViewModelComponentBuilder savedStateHandle(StateHandle handle) {
                this.owner = handle;
                return this;
            }

            /**
             * A new component per build, so its provider fields start empty each time.
             */
            @Override
            public ViewModelComponentBase build() {
                return new ViewModelComponent(owner);
            }
        }

        /**
         * Collects the Activity for an ActivityComponent.
         */
        public final class ActivityBuilder implements ActivityComponentBuilder {

            public Activity activity;

            public ActivityBuilder(CurrentConditionsWorkerFactory marker) {
            }

            @Override
            public ActivityComponentBuilder activity(Activity activity) {
                this.activity = activity;
                return this;
            }

            /**
             * Each build makes new AppReviewModule and ConsentModule instances, so no two activity
             * components share module objects.
             */
            @Override
            public ActivityComponentBase build() {
                return new ActivityComponent(new AppReviewModule(), new ConsentModule(), activity, null);
            }
        }

        /**
         * Builds a FragmentComponent as an inner instance of a specific ActivityComponent.
         */
        public final class FragmentBuilder implements FragmentComponentBuilder {

            public Fragment fragment;

            /**
             * Must be set before build, because build uses it as the outer instance.
             * newFragmentBuilder sets it. A builder made any other way leaves it null, and build
             * then throws NullPointerException.
             */
            public ActivityComponent parent;

            public FragmentBuilder(CurrentConditionsWorkerFactory marker) {
            }

            @Override
            public FragmentComponentBuilder fragment(Fragment fragment) {
                this.fragment = fragment;
                return this;
            }

            @Override
            public FragmentComponentBase build() {
                // The parent.new syntax ties the fragment component to that activity component.
                // Its getViewModelFactory then reaches the activity through
                // ActivityComponent.this.
                return parent.new FragmentComponent(fragment);
            }
        }

        /**
         * Per-activity component. It injects activity fields from the shared objects of
         * AppComponent and creates the view model factory and fragment builders.
         */
        public final class ActivityComponent extends ActivityComponentBase {
            public final ConsentModule activityModule;
            /**
             * Used for the consent manager and, through fragment components, the app review
             * service. Both cast it to a specific activity base class.
             */
            public final Activity activity;
            public final AppReviewModule reviewModule;

            public ActivityComponent(AppReviewModule reviewModule, ConsentModule activityModule, Activity activity,
                    CurrentConditionsWorkerFactory marker) {
                this.activityModule = activityModule;
                this.activity = activity;
                this.reviewModule = reviewModule;
            }

            /**
             * Returns a new GamesRepository on each call, so every games activity gets its own
             * repository over the shared FeedCache and GamesDao.
             */
            public final GamesRepository createGamesRepository() {
                return new GamesRepository(AppUtils.provideApplicationContext(AppComponent.this.contextModule),
                        provideFeedCache(AppComponent.this),
                        provideGamesDao(AppComponent.this));
            }

            /**
             * Builds a ComponentFactory from the Application, the set of thirteen view model class
             * names, and a new ViewModelBuilder. The set must hold exactly the keys returned by
             * viewModelFactories.
             */
            @Override
            public ComponentFactory getViewModelFactory() {
                // Application is reached through the context module, not through this activity.
                // getApplicationContext on an Android Context returns the application-level
                // context, and the cast assumes it is the Application.
                Application app = (Application) AppComponent.this.contextModule.context.getApplicationContext();
                AppUtils.checkProvidesNotNull(app);
                AppUtils.checkProvidesNotNull("com.belmerix.news.lib.activity.CustomContentViewModel");
                AppUtils.checkProvidesNotNull("com.belmerix.news.lib.activity.FeedArticleViewModel");
                AppUtils.checkProvidesNotNull("com.belmerix.news.lib.fragment.FeedContainerViewModel");
                AppUtils.checkProvidesNotNull("com.belmerix.news.lib.activity.FeedSearchViewModel");
                AppUtils.checkProvidesNotNull("com.belmerix.launcher3.games.GamesViewModel");
                AppUtils.checkProvidesNotNull("com.belmerix.launcher3.ads.inhouse.InHouseAdsViewModel");
                AppUtils.checkProvidesNotNull("com.belmerix.news.lib.activity.LiveNewsViewModel");
                AppUtils.checkProvidesNotNull("com.belmerix.launcher3.activity.LocationSelectViewModel");
                AppUtils.checkProvidesNotNull("com.belmerix.news.lib.activity.MyNewsViewModel");
                AppUtils.checkProvidesNotNull("com.belmerix.news.lib.fragment.MyNewsViewModel");
                AppUtils.checkProvidesNotNull("com.belmerix.news.lib.activity.NewsPushViewModel");
                AppUtils.checkProvidesNotNull("com.belmerix.news.lib.activity.NewsSourcesViewModel");
                AppUtils.checkProvidesNotNull("com.belmerix.news.lib.activity.weather.WeatherDetailsViewModel");

                // ImmutableSet.of takes six single names and then a varargs array for the rest.
                // Here that is 6 + 7 = 13 names, the same thirteen keys put in viewModelFactories.
                ImmutableSet set = ImmutableSet.of(
                        "com.belmerix.news.lib.activity.CustomContentViewModel",
                        "com.belmerix.news.lib.activity.FeedArticleViewModel",
                        "com.belmerix.news.lib.fragment.FeedContainerViewModel",
                        "com.belmerix.news.lib.activity.FeedSearchViewModel",
                        "com.belmerix.launcher3.games.GamesViewModel",
                        "com.belmerix.launcher3.ads.inhouse.InHouseAdsViewModel",
                        new String[]{"com.belmerix.news.lib.activity.LiveNewsViewModel", "com.belmerix.launcher3.activity.LocationSelectViewModel", "com.belmerix.news.lib.activity.MyNewsViewModel", "com.belmerix.news.lib.fragment.MyNewsViewModel", "com.belmerix.news.lib.activity.NewsPushViewModel", "com.belmerix.news.lib.activity.NewsSourcesViewModel", "com.belmerix.news.lib.activity.weather.WeatherDetailsViewModel"});
                return new ComponentFactory(app, set, new ViewModelBuilder(null));
            }

            /**
             * Returns a builder whose parent is already this component, which meets the
             * precondition of FragmentBuilder.build.
             */
            @Override
            public FragmentComponentBuilder newFragmentBuilder() {
                FragmentBuilder builder = new FragmentBuilder(null);
                builder.parent = this;
                return builder;
            }

            @Override
            public void injectCustomContent(CustomContentActivity customContentActivity) {
                // The same LocationManager instance for every activity, because
                // provideLocationManager keeps it in a static field.
                customContentActivity.locationManager = AppComponent.this.provideLocationManager();
            }

            /**
             * Only the RSS feed DAO is assigned to this activity.
             */
            @Override
            public void injectAppWidget(NewsFeedAppWidgetActivity newsFeedAppWidgetActivity) {
                newsFeedAppWidgetActivity.rssFeedDao = AppComponent.this.provideRssFeedDao();
            }

            @Override
            public void injectWeatherDetails(WeatherDetailsActivity weatherDetailsActivity) {
                AppComponent.this.provideLocationManager();
            }

            @Override
            public void injectLocationSearch(LocationSearchActivity locationSearchActivity) {
                locationSearchActivity.locationManager = AppComponent.this.provideLocationManager();
            }

            /**
             * Each of the three games activities gets its own new repository from
             * createGamesRepository.
             */
            @Override
            public void injectGameStart(GameStartActivity gameStartActivity) {
                gameStartActivity.gamesRepository = createGamesRepository();
            }

            @Override
            public void injectGamesList(GamesListActivity gamesListActivity) {
                gamesListActivity.gamesRepository = createGamesRepository();
            }

            @Override
            public void injectGamesCategory(GamesCategoryActivity gamesCategoryActivity) {
                gamesCategoryActivity.gamesRepository = createGamesRepository();
            }

            /**
             * The article DAO comes from the user database, while the feed entry and news source
             * DAOs come from the feed database. Injecting this activity therefore opens both
             * databases.
             */
            @Override
            public void injectNotificationAction(NotificationActionActivity notificationActionActivity) {
                notificationActionActivity.articleEntryDao = AppComponent.this.provideArticleDao();
                notificationActionActivity.feedEntryDao = AppComponent.this.provideFeedEntryDao();
                notificationActionActivity.newsSourceDao = provideNewsSourceDao(AppComponent.this);
            }

            /**
             * Creates a ConsentManagerImpl around this component's activity. The cast needs that
             * activity to be a BaseCompatActivity; any other activity type throws
             * ClassCastException here.
             */
            @Override
            public void injectNotificationOptions(NotificationOptionsActivity notificationOptionsActivity) {
                Activity activity = this.activity;
                // A new consent manager for each injection; nothing ties it to earlier instances.
                ConsentManagerImpl consentManagerImpl = new ConsentManagerImpl((BaseCompatActivity) activity);
                AppUtils.checkProvidesNotNull(consentManagerImpl);
                notificationOptionsActivity.consentManager = consentManagerImpl;
            }

            /**
             * The following activity inject methods take their targets and assign nothing.
             */
            @Override
            public void injectShareArticle(ShareArticleDialogActivity shareArticleDialogActivity) {

            }

            @Override
            public void injectNewsPush(NewsPushActivity newsPushActivity) {

            }

            @Override
            public void injectCustomContentSettings(CustomContentSettingsActivity customContentSettingsActivity) {

            }

            @Override
            public void injectSingleRssFeed(SingleRssFeedActivity singleRssFeedActivity) {

            }

            @Override
            public void injectMyNewsSources(MyNewsSourcesActivity myNewsSourcesActivity) {

            }

            @Override
            public void injectDocComments(DocCommentsListActivity docCommentsListActivity) {

            }

            @Override
            public void injectFeedArticle(FeedArticleActivity feedArticleActivity) {

            }

            @Override
            public void injectFeedSearch(FeedSearchActivity feedSearchActivity) {

            }

            @Override
            public void injectLiveNews(LiveNewsActivity liveNewsActivity) {

            }

            @Override
            public void injectBlockedSources(BlockedSourcesActivity blockedSourcesActivity) {

            }

            @Override
            public void injectSearchRssFeed(SearchRssFeedActivity searchRssFeedActivity) {

            }

            @Override
            public void injectReaderMode(ReaderModeActivity readerModeActivity) {

            }

            @Override
            public void injectPreferredSources(PreferredSourcesSelectActivity preferredSourcesSelectActivity) {

            }

            @Override
            public void injectLocationSelect(LocationSelectActivity locationSelectActivity) {

            }

            @Override
            public void injectPlacesOverlay(PlacesOverlayActivity placesOverlayActivity) {

            }

            /**
             * Same shared DAO as the retained component returns.
             */
            @Override
            public RssFeedDao getRssFeedDao() {
                return AppComponent.this.provideRssFeedDao();
            }

            @Override
            public LocationManager getLocationManager() {
                return AppComponent.this.provideLocationManager();
            }

            /**
             * Per-fragment component. It shares the activity component's view model factory and
             * builds fragment-level objects from the activity.
             */
            public final class FragmentComponent extends FragmentComponentBase {
                /**
                 * The fragment is accepted but not kept.
                 */
                public FragmentComponent(Fragment fragment) {
                }

                /**
                 * Builds a new ComponentFactory on each call through the activity component, with
                 * the same thirteen names.
                 */
                @Override
                public ComponentFactory getViewModelFactory() {
                    return ActivityComponent.this.getViewModelFactory();
                }

                @Override
                public void injectFeedContainerPager(FeedContainerPagerFragment feedContainerPagerFragment) {
                }

                @Override
                public void injectSettingsFragment(CustomContentSettingsActivity.SettingsFragment settingsFragment) {
                }

                @Override
                public void injectLiveNewsPager(LiveNewsPagerFragment liveNewsPagerFragment) {
                }

                @Override
                public void injectNewsPodcasts(NewsPodcastsFragment newsPodcastsFragment) {
                }

                @Override
                public void injectArticleHistory(MyNewsArticleHistoryFragment myNewsArticleHistoryFragment) {
                }

                /**
                 * Builds an AppReviewService around the owning activity. The cast needs that
                 * activity to be a BaseFragmentActivity, or it throws ClassCastException.
                 */
                @Override
                public void injectMyNewsSourcesFragment(MyNewsSourcesFragment myNewsSourcesFragment) {
                    Activity activity = ActivityComponent.this.activity;
                    // A new service for each fragment injection, so two fragments in one activity
                    // get separate instances.
                    final AppReviewService appReviewService = new AppReviewService((BaseFragmentActivity) activity);
                    AppUtils.checkProvidesNotNull(appReviewService);
                    myNewsSourcesFragment.appReviewService = appReviewService;
                }

                @Override
                public void injectMyNewsPager(MyNewsPagerFragment myNewsPagerFragment) {
                }

                @Override
                public void injectNotifications(MyNewsNotificationsFragment myNewsNotificationsFragment) {
                }

                @Override
                public void injectGameCategories(GameCategoriesFragment gameCategoriesFragment) {
                }

                @Override
                public void injectFeedContainer(FeedContainerFragment feedContainerFragment) {

                }

                @Override
                public void injectLiveNewsFragment(LiveNewsFragment liveNewsFragment) {
                }

                @Override
                public void injectSavedArticles(MyNewsSavedArticlesFragment myNewsSavedArticlesFragment) {


                }
            }
        }

        /**
         * Used by the view model providers to reach the shared objects of AppComponent.
         */
        final AppComponent outerAppComponent() {
            return AppComponent.this;
        }
    }

    /**
     * Returns the NewsSourceDao stored in the feed database implementation, creating it on first
     * request. It is static and takes the component, so code without an AppComponent.this
     * reference can call it.
     */
    public static NewsSourceDao provideNewsSourceDao(AppComponent component) {
        RssFeedDatabase database = component.provideRssFeedDatabase();
        // The cast needs the shared RssFeedDatabase to be an RssFeedDatabase_Impl; any other
        // subclass throws ClassCastException.
        RssFeedDatabase_Impl impl = (RssFeedDatabase_Impl) database;
        NewsSourceDao dao;
        // Unlocked fast path: once the field is set, callers skip the lock.
        if (impl.newsSourceDao != null) {
            dao = impl.newsSourceDao;
        } else {
            // The lock is the database object, the same one the other feed DAO getters use.
            // Creating any feed DAO briefly blocks creation of the others.
            synchronized (impl) {
                // Re-checked inside the lock, so two callers that both missed the fast path end up
                // with one NewsSourceDao_Impl.
                if (impl.newsSourceDao == null) {
                    impl.newsSourceDao = new NewsSourceDao_Impl(impl);
                }
                dao = impl.newsSourceDao;
            }
        }
        AppUtils.checkProvidesNotNull(dao);
        return dao;
    }

    /**
     * Returns the component's single FeedCache. Every repository built by this component, whether
     * for feeds or for games, shares it.
     */
    public static FeedCache provideFeedCache(AppComponent component) {
        // The cache is created once; until then the field holds the marker
        Object cache = component.feedCache;
        if (cache instanceof UninitializedMarker) {
            // Locks on the marker seen in the unlocked read. A thread that reaches here after the
            // cache was stored reads the field again and finds the FeedCache.
            synchronized (cache) {
                Object current = component.feedCache;
                // Example: the first caller sees the marker, takes the lock, builds the cache and
                // stores it. A second caller blocked on the same lock then reads the cache and
                // builds nothing.
                if (current instanceof UninitializedMarker) {
                    current = new FeedCache();
                    AppUtils.checkProvidesNotNull(current);
                    SingletonChecks.checkReentrant(component.feedCache, current);
                    component.feedCache = current;
                }
                cache = current;
            }
        }
        // At this point cache is the FeedCache, either from the unlocked read or from inside the
        // lock.
        return (FeedCache) cache;
    }

    /**
     * Returns the GamesDao from the static games database, opening the database on first use and
     * creating the DAO once per database object.
     */
    public static GamesDao provideGamesDao(AppComponent component) {
        Context context = AppUtils.provideApplicationContext(component.contextModule);
        GamesDatabase.Companion companion = GamesDatabase.Companion;
        // GamesDatabase.instance is static, so every component and caller in the process shares
        // one games database.
        GamesDatabase database = GamesDatabase.instance;
        if (database == null) {
            // Creation is guarded by the Companion object. Callers of other code that locks on
            // GamesDatabase.Companion wait on the same monitor.
            synchronized (companion) {
                database = GamesDatabase.instance;
                if (database == null) {
                    // Uses the application context, so the database does not hold on to any
                    // activity. The file name is games.db.
                    RoomDatabase.Builder builder = Room.databaseBuilder(context.getApplicationContext(),
                            GamesDatabase.class, "games.db");
                    // Both migrations are registered before build so that Room can upgrade across
                    // the versions they cover.
                    builder.addMigrations(GamesDatabase.firstMigration);
                    builder.addMigrations(GamesDatabase.secondMigration);
                    // For a version change with no registered migration path, Room drops and
                    // recreates the tables, losing stored games data, instead of throwing.
                    builder.fallbackToDestructiveMigration();
                    RoomDatabase built = builder.build();
                    database = GamesDatabase.instance = (GamesDatabase) built;
                }
            }
        }
        AppUtils.checkProvidesNotNull(database);
        // The cast needs Room's built object to be a GamesDatabase_Impl. The DAO field is then
        // read from it with the same double check as the other DAOs.
        GamesDatabase_Impl impl = (GamesDatabase_Impl) database;
        GamesDao dao;
        if (impl.gamesDao != null) {
            dao = impl.gamesDao;
        } else {
            synchronized (impl) {
                if (impl.gamesDao == null) {
                    impl.gamesDao = new GamesDao_Impl(impl);
                }
                dao = impl.gamesDao;
            }
        }
        AppUtils.checkProvidesNotNull(dao);
        return dao;
    }

    /**
     * Returns the notification DAO of the user database, created once and shared like the other
     * DAOs.
     */
    @Override
    public NewsNotificationDao newsNotificationDao() {
        // Opens the user database on first use, then checks the notification DAO field without the
        // lock and again inside it.
        UserDatabase database = provideUserDatabase();
        UserDatabase_Impl impl = (UserDatabase_Impl) database;
        NewsNotificationDao dao;
        if (impl._notificationDao != null) {
            dao = impl._notificationDao;
        } else {
            // Locks on the user database object, the same lock provideArticleDao uses.
            synchronized (impl) {
                if (impl._notificationDao == null) {
                    impl._notificationDao = new NewsNotificationDao_Impl(impl);
                }
                dao = impl._notificationDao;
            }
        }
        AppUtils.checkProvidesNotNull(dao);
        return dao;
    }

    /**
     * Returns the ArticleDao of the shared user database. MyNewsViewModel and the notification
     * action activity both get the same instance.
     */
    public ArticleDao provideArticleDao() {
        UserDatabase database = provideUserDatabase();
        UserDatabase_Impl impl = (UserDatabase_Impl) database;
        ArticleDao dao;
        // The field is read without locking first. Under the database lock it is checked again, so
        // concurrent callers receive the same ArticleDao_Impl.
        if (impl._articleDao != null) {
            dao = impl._articleDao;
        } else {
            synchronized (impl) {
                if (impl._articleDao == null) {
                    impl._articleDao = new ArticleDao_Impl(impl);
                }
                dao = impl._articleDao;
            }
        }
        AppUtils.checkProvidesNotNull(dao);
        return dao;
    }

    /**
     * Returns the FeedEntryDao of the shared feed database, created once. The application, the
     * widget service, several view models and every FeedRepository use the same object.
     */
    public final FeedEntryDao provideFeedEntryDao() {
        RssFeedDatabase database = provideRssFeedDatabase();
        RssFeedDatabase_Impl impl = (RssFeedDatabase_Impl) database;
        FeedEntryDao dao;
        if (impl.feedEntryDao != null) {
            dao = impl.feedEntryDao;
        } else {
            // Locks on the feed database object, the same lock as the other feed DAO providers.
            synchronized (impl) {
                if (impl.feedEntryDao == null) {
                    impl.feedEntryDao = new FeedEntryDaoImpl(impl);
                }
                dao = impl.feedEntryDao;
            }
        }
        AppUtils.checkProvidesNotNull(dao);
        return dao;
    }

    /**
     * Returns the process-wide LocationManager. The GeolocationService is fetched before the
     * check, so it is created even when the manager already exists.
     */
    public final LocationManager provideLocationManager() {
        Context context = AppUtils.provideApplicationContext(contextModule);
        GeolocationService service = provideGeolocationService();
        LocationManager.Companion companion = LocationManager.Companion;
        LocationManager manager = LocationManager.instance;
        // Static field guarded by LocationManager.Companion. Once created, the manager keeps the
        // context and service it was first given for the rest of the process.
        if (manager == null) {
            synchronized (companion) {
                manager = LocationManager.instance;
                if (manager == null) {
                    // Because the service was fetched first, the manager gets the same
                    // GeolocationService that provideGeolocationService returns.
                    manager = new LocationManager(context, service, null);
                    LocationManager.instance = manager;
                }
            }
        }
        AppUtils.checkProvidesNotNull(manager);
        return manager;
    }

    /**
     * One RssFeedDao per feed database. The application, the widget activity and service, several
     * view models and both retained and activity components all get this instance.
     */
    public final RssFeedDao provideRssFeedDao() {
        RssFeedDatabase database = provideRssFeedDatabase();
        RssFeedDatabase_Impl impl = (RssFeedDatabase_Impl) database;
        RssFeedDao dao;
        // RssFeedDao follows the same rule: one instance per RssFeedDatabase, created on first
        // request.
        if (impl.rssFeedDao != null) {
            dao = impl.rssFeedDao;
        } else {
            synchronized (impl) {
                if (impl.rssFeedDao == null) {
                    impl.rssFeedDao = new RssFeedDao_Impl(impl);
                }
                dao = impl.rssFeedDao;
            }
        }
        AppUtils.checkProvidesNotNull(dao);
        return dao;
    }

    /**
     * Returns the static RssFeedDatabase, asking the companion's create method to build it on
     * first use and storing the result so later calls return it unchanged.
     */
    public final RssFeedDatabase provideRssFeedDatabase() {
        Context context = AppUtils.provideApplicationContext(contextModule);
        RssFeedDatabase.Companion companion = RssFeedDatabase.Companion;
        RssFeedDatabase database = RssFeedDatabase.instance;
        if (database == null) {
            // Guarded by RssFeedDatabase.Companion. A second caller waiting here reads the stored
            // instance and does not create another.
            synchronized (companion) {
                database = RssFeedDatabase.instance;
                if (database == null) {
                    database = RssFeedDatabase.instance = RssFeedDatabase.Companion.create(context);
                }
            }
        }
        AppUtils.checkProvidesNotNull(database);
        return database;
    }

    /**
     * Delegates to PreferenceStore.Companion.getInstance with the application context. Any caching
     * is left to that method, as nothing is stored here.
     */
    public final PreferenceStore providePrefsStore() {
        Context context = AppUtils.provideApplicationContext(contextModule);
        PreferenceStore store = PreferenceStore.Companion.getInstance(context);
        AppUtils.checkProvidesNotNull(store);
        return store;
    }

    /**
     * Returns the process-wide GeolocationService, created once with the application context and
     * kept in a static field guarded by its Companion.
     */
    public final GeolocationService provideGeolocationService() {
        Context context = AppUtils.provideApplicationContext(this.contextModule);
        GeolocationService.Companion companion = GeolocationService.Companion;
        GeolocationService service = GeolocationService.instance;
        if (service == null) {
            synchronized (companion) {
                service = GeolocationService.instance;
                if (service == null) {
                    service = new GeolocationService(context, null);
                    GeolocationService.instance = service;
                }
            }
        }
        AppUtils.checkProvidesNotNull(service);
        return service;
    }

    /**
     * Returns the static user database file user.db, built with Room on first use under a lock on
     * UserDatabase.Companion.
     */
    public final UserDatabase provideUserDatabase() {
        Context context = AppUtils.provideApplicationContext(contextModule);
        UserDatabase.Companion companion = UserDatabase.Companion;
        UserDatabase database = UserDatabase.instance;
        if (database == null) {
            synchronized (companion) {
                database = UserDatabase.instance;
                if (database == null) {
                    RoomDatabase.Builder builder = Room.databaseBuilder(context.getApplicationContext(),
                            UserDatabase.class, "user.db");
                    // No migrations are registered, so under Room's destructive fallback any
                    // schema version change recreates user.db and loses saved articles and
                    // notifications.
                    builder.fallbackToDestructiveMigration();
                    RoomDatabase built = builder.build();
                    // The built object is stored before the lock is released, so the next caller
                    // takes the unlocked path.
                    database = UserDatabase.instance = (UserDatabase) built;
                }
            }
        }
        AppUtils.checkProvidesNotNull(database);
        return database;
    }

    /**
     * Service-level component created by ApplicationBuilder.build. It gives the widget service
     * both feed DAOs.
     */
    public final class ServiceInjector extends ServiceComponentBase {

        /**
         * The Service passed from the builder is accepted but not kept.
         */
        public ServiceInjector(Service notificationService) {
        }

        /**
         * Both DAOs come from the same feed database, the same instances the application receives
         * in injectApplication.
         */
        @Override
        public void injectAppWidgetService(NewsFeedAppWidgetService newsFeedAppWidgetService) {
            newsFeedAppWidgetService.rssFeedDao = AppComponent.this.provideRssFeedDao();
            newsFeedAppWidgetService.feedEntryDao = AppComponent.this.provideFeedEntryDao();
        }
    }

    /**
     * Makes the worker factory picked by index. getWorkerFactory keeps one of these per worker and
     * puts it in the map under that worker's class name.
     */
    public final class SwitchProvider<T> implements InstanceProvider<T> {
        /**
         * Set once at construction. It must match the index used for the same key in
         * getWorkerFactory.
         */
        public final int index;

        public SwitchProvider(int switchId) {
            this.index = switchId;
        }

        /**
         * Each factory is given this AppComponent, so workers it builds can reach the same shared
         * databases, DAOs and location objects as the rest of the app.
         */
        @SuppressWarnings("unchecked")
		@Override
		public T get() {
			// The index must match the one getWorkerFactory gives for the same key: 0 for
			// CurrentConditionsWorker through 7 for WeatherService. Every get() builds a new
			// factory; only the provider object is cached. Any index outside 0 to 7 fails with
			// AssertionError.
			switch (this.index) {
				case 0:
					return (T) new CurrentConditionsWorkerFactory(AppComponent.this);
				case 1:
					return (T) new NotificationServiceFactory(AppComponent.this);
				case 2:
					return (T) new OneSignalInitWorkerFactory(AppComponent.this);
				case 3:
					return (T) new ServerValuesWorkerFactory(AppComponent.this);
				case 4:
					return (T) new SyncFeedWorkerFactory(AppComponent.this);
				case 5:
					return (T) new SyncFeedsWorkerFactory(AppComponent.this);
				case 6:
					return (T) new TrendingTopicsWorkerFactory(AppComponent.this);
				case 7:
					return (T) new WeatherServiceFactory(AppComponent.this);
				default:
					throw new AssertionError(this.index);
			}
		}
	}
}
