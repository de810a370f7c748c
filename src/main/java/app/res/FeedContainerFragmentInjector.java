package app.res;

import com.belmerix.news.lib.fragment.FeedContainerFragment;

/** Injects a {@link FeedContainerFragment}; the fragment component of the app's graph implements it. */
public interface FeedContainerFragmentInjector {
    void inject(FeedContainerFragment fragment);
}
