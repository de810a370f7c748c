package app.res;

import com.belmerix.news.lib.fragment.MyNewsPagerFragment;

/** Injects a {@link MyNewsPagerFragment}; the fragment component of the app's graph implements it. */
public interface MyNewsPagerFragmentInjector {
    void inject(MyNewsPagerFragment fragment);
}
