package app.res;

import com.belmerix.news.lib.fragment.NewsPodcastsFragment;

/** Injects a {@link NewsPodcastsFragment}; the fragment component of the app's graph implements it. */
public interface NewsPodcastsFragmentInjector {
    void inject(NewsPodcastsFragment fragment);
}
