package app.res;

import com.belmerix.news.lib.fragment.LiveNewsFragment;

/** Injects a {@link LiveNewsFragment}; the fragment component of the app's graph implements it. */
public interface LiveNewsFragmentInjector {
    void inject(LiveNewsFragment fragment);
}
