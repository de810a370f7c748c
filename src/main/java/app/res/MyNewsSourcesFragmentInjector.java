package app.res;

import com.belmerix.news.lib.fragment.MyNewsSourcesFragment;

/** Injects a {@link MyNewsSourcesFragment}; the fragment component of the app's graph implements it. */
public interface MyNewsSourcesFragmentInjector {
    void inject(MyNewsSourcesFragment fragment);
}
