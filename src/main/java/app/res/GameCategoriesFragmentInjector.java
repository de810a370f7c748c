package app.res;

import com.belmerix.news.lib.fragment.GameCategoriesFragment;

/** Injects a {@link GameCategoriesFragment}; the fragment component of the app's graph implements it. */
public interface GameCategoriesFragmentInjector {
    void inject(GameCategoriesFragment fragment);
}
