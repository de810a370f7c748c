/*
 * Lets one fragment graph serve every role that resolveComponent may cast it to: the ten
 * per-fragment injector interfaces and the view-model factory entry point. Each inject overload
 * only forwards to an abstract injectX method with its own name, which the graph's subclass
 * implements, so both names inject the same way. FragmentComponentBuilder.build returns this type
 * once fragment(...) has been set. The settings fragment and the saved-articles fragment have
 * abstract inject methods but no injector interface here, so they are injected only when those
 * methods are called directly.
 */
package app.res;

import com.belmerix.news.lib.activity.settings.CustomContentSettingsActivity;
import com.belmerix.news.lib.fragment.FeedContainerFragment;
import com.belmerix.news.lib.fragment.FeedContainerPagerFragment;
import com.belmerix.news.lib.fragment.GameCategoriesFragment;
import com.belmerix.news.lib.fragment.LiveNewsFragment;
import com.belmerix.news.lib.fragment.LiveNewsPagerFragment;
import com.belmerix.news.lib.fragment.MyNewsArticleHistoryFragment;
import com.belmerix.news.lib.fragment.MyNewsNotificationsFragment;
import com.belmerix.news.lib.fragment.MyNewsPagerFragment;
import com.belmerix.news.lib.fragment.MyNewsSavedArticlesFragment;
import com.belmerix.news.lib.fragment.MyNewsSourcesFragment;
import com.belmerix.news.lib.fragment.NewsPodcastsFragment;

/**
 * The graph that injects one fragment. Hilt's fragment bases ask it for their injector, which hands
 * the fragment to the graph's inject method of its class.
 */
public abstract class FragmentComponentBase implements ComponentHolder, FragmentFactoryEntryPoint,
        dagger.hilt.android.components.FragmentComponent,
        FeedContainerPagerFragmentInjector, LiveNewsPagerFragmentInjector, NewsPodcastsFragmentInjector,
        MyNewsArticleHistoryFragmentInjector, MyNewsSourcesFragmentInjector, MyNewsPagerFragmentInjector,
        MyNewsNotificationsFragmentInjector, GameCategoriesFragmentInjector, FeedContainerFragmentInjector,
        LiveNewsFragmentInjector {

    /**
     * ComponentFactory implements ViewModelFactoryProvider, so getViewModelFactoryProvider can
     * return it as it is.
     */
    public abstract ComponentFactory getViewModelFactory();

    public abstract void injectSettingsFragment(CustomContentSettingsActivity.SettingsFragment settingsFragment);

    public abstract void injectFeedContainerPager(FeedContainerPagerFragment feedContainerPagerFragment);

    public abstract void injectLiveNewsPager(LiveNewsPagerFragment liveNewsPagerFragment);

    public abstract void injectNewsPodcasts(NewsPodcastsFragment newsPodcastsFragment);

    public abstract void injectArticleHistory(MyNewsArticleHistoryFragment myNewsArticleHistoryFragment);

    public abstract void injectMyNewsSourcesFragment(MyNewsSourcesFragment myNewsSourcesFragment);

    public abstract void injectMyNewsPager(MyNewsPagerFragment myNewsPagerFragment);

    public abstract void injectNotifications(MyNewsNotificationsFragment myNewsNotificationsFragment);

    public abstract void injectGameCategories(GameCategoriesFragment gameCategoriesFragment);

    public abstract void injectFeedContainer(FeedContainerFragment feedContainerFragment);

    public abstract void injectLiveNewsFragment(LiveNewsFragment liveNewsFragment);

    /**
     * Like injectSettingsFragment, no injector interface above leads here.
     */
    public abstract void injectSavedArticles(MyNewsSavedArticlesFragment myNewsSavedArticlesFragment);

    @Override
    public ViewModelFactoryProvider getViewModelFactoryProvider() {
        return getViewModelFactory();
    }

    /**
     * Which inject overload runs is chosen at compile time from the argument's declared type, so a
     * fragment held as a plain Fragment matches none of them.
     */
    @Override
    public void inject(FeedContainerPagerFragment fragment) {
        injectFeedContainerPager(fragment);
    }

    @Override
    public void inject(LiveNewsPagerFragment fragment) {
        injectLiveNewsPager(fragment);
    }

    @Override
    public void inject(NewsPodcastsFragment fragment) {
        injectNewsPodcasts(fragment);
    }

    @Override
    public void inject(MyNewsArticleHistoryFragment fragment) {
        injectArticleHistory(fragment);
    }

    @Override
    public void inject(MyNewsSourcesFragment fragment) {
        injectMyNewsSourcesFragment(fragment);
    }

    @Override
    public void inject(MyNewsPagerFragment fragment) {
        injectMyNewsPager(fragment);
    }

    @Override
    public void inject(MyNewsNotificationsFragment fragment) {
        injectNotifications(fragment);
    }

    @Override
    public void inject(GameCategoriesFragment fragment) {
        injectGameCategories(fragment);
    }

    @Override
    public void inject(FeedContainerFragment fragment) {
        injectFeedContainer(fragment);
    }

    @Override
    public void inject(LiveNewsFragment fragment) {
        injectLiveNewsFragment(fragment);
    }
}
