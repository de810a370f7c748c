package app.res;

import com.belmerix.news.lib.fragment.MyNewsArticleHistoryFragment;

/** Injects a {@link MyNewsArticleHistoryFragment}; the fragment component of the app's graph implements it. */
public interface MyNewsArticleHistoryFragmentInjector {
    void inject(MyNewsArticleHistoryFragment fragment);
}
