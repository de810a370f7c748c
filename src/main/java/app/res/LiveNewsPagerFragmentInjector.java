package app.res;

import com.belmerix.news.lib.fragment.LiveNewsPagerFragment;

/** Injects a {@link LiveNewsPagerFragment}; the fragment component of the app's graph implements it. */
public interface LiveNewsPagerFragmentInjector {
    void inject(LiveNewsPagerFragment fragment);
}
