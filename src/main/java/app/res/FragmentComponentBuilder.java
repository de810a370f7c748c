package app.res;

import androidx.fragment.app.Fragment;

/** Builds the graph that injects one fragment (the builder that Hilt's fragment bases ask for). */
public interface FragmentComponentBuilder extends dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    @Override
    FragmentComponentBuilder fragment(Fragment fragment);

    @Override
    FragmentComponentBase build();
}
