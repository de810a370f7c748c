package app.res;

import com.belmerix.news.lib.fragment.FeedContainerPagerFragment;

/** Injects a {@link FeedContainerPagerFragment}; the fragment component of the app's graph implements it. */
public interface FeedContainerPagerFragmentInjector {
    void inject(FeedContainerPagerFragment fragment);
}
