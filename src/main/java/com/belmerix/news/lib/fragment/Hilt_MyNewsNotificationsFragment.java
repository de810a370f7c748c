package com.belmerix.news.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.internal.managers.ViewComponentManager$FragmentContextWrapper;

import app.res.MyNewsNotificationsFragmentInjector;

import app.res.fdc;
import app.res.n2d;
import app.res.r2d;
import app.res.yi;

public abstract class Hilt_MyNewsNotificationsFragment extends Fragment implements
        r2d {
    public ContextWrapper contextWrapper;

    public volatile n2d componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    /**
     * This stays null until inject runs from onAttach, so no context is available before attach.
     */
    @Override
    public Context getContext() {
        return contextWrapper;
    }

    @Override
    public yi.con getDefaultViewModelProviderFactory() {
        return fdc.R(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * The attach context is wrapped only once. The injected flag limits the injector call to at
     * most one per instance, even across repeated attaches.
     */
    public final void inject() {
        if (contextWrapper == null) {
            contextWrapper = new ViewComponentManager$FragmentContextWrapper(super.getContext(), this);
            if (!injected) {
                injected = true;
                ((MyNewsNotificationsFragmentInjector) s()).inject((MyNewsNotificationsFragment) this);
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
        // Each call wraps the inflater, so inflated views get a context tied to this fragment.
        return LayoutInflater.from(new ViewComponentManager$FragmentContextWrapper(inflater, this));
    }

    @Override
    public final Object s() {
        // Double-checked locking on a volatile field, so n2d is created only once even if threads
        // race.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new n2d(this);
                }
            }
        }
        return componentManager.s();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final ContextWrapper wrapper = contextWrapper;
        // A second attach must come from the same activity as the existing wrapper; otherwise
        // fdc.k rejects it with this message.
        fdc.k(
                        wrapper == null || n2d.b(wrapper) == activity,
                        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        inject();
    }
}
