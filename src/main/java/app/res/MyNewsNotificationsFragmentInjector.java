package app.res;

import com.belmerix.news.lib.fragment.MyNewsNotificationsFragment;

/** Injects a {@link MyNewsNotificationsFragment}; the fragment component of the app's graph implements it. */
public interface MyNewsNotificationsFragmentInjector {
    void inject(MyNewsNotificationsFragment fragment);
}
