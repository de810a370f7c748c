/*
 * Base for a fragment whose fields Hilt fills from a fragment component. Each onAttach overload
 * ends by calling inject(). On its first run inject() builds a wrapped context with
 * FragmentComponentManager, then has the lazily created component inject this instance, cast to
 * NewsPodcastsFragment. getContext and onGetLayoutInflater expose wrapped contexts, not the host's
 * own, and the view-model factory comes from AppUtils.
 */
package com.belmerix.news.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.res.AppUtils;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

import app.res.NewsPodcastsFragmentInjector;

public abstract class Hilt_NewsPodcastsFragment extends Fragment implements
        GeneratedComponentManager<Object> {
    /**
     * Null until the first inject(); getContext returns it directly, so before then the fragment's
     * context is null.
     */
    public ContextWrapper contextWrapper;

    public volatile FragmentComponentManager componentManager;

    public final Object componentLock = new Object();

    /**
     * Set ahead of the injector call, so the injection happens no more than once for this
     * instance.
     */
    public boolean injected = false;

    @Override
    public Context getContext() {
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // AppUtils receives the superclass's factory and returns the one this fragment's view
        // models are created with.
        return AppUtils.getFragmentViewModelFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void inject() {
        // If a wrapper is already present, a previous attach has done both steps and this call is
        // a no-op.
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            if (!injected) {
                injected = true;
                ((NewsPodcastsFragmentInjector) generatedComponent()).inject((NewsPodcastsFragment) this);
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Context context) {
        super.onAttach(context);
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated here get a context wrapped for this fragment, built on top of the
        // inflater's context.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking on a volatile field, so the manager is created only once even if threads
        // race.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken before inject() can fill it in, so the check tests the wrapper from an earlier
        // attach.
        final ContextWrapper wrapper = contextWrapper;
        // A second attach must come from the same activity as the existing wrapper; otherwise
        // checkState rejects it with this message.
        Preconditions.checkState(
                        wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        inject();
    }
}
