/*
 * Gives each activity or fragment a saved-state view-model factory that routes every requested
 * view-model class by its name. A class name found in keys gets a new view-model graph built
 * around that request's SavedStateHandle, and the instance comes from that graph's provider map;
 * any other class goes to the caller's delegate factory unchanged.
 */
package app.res;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.savedstate.SavedStateRegistryOwner;

import java.util.Set;

/**
 * The view-model factory of activities and fragments: a view model whose class the graph lists is
 * built by a view-model graph made for it; any other goes to the delegate factory.
 */
public final class ComponentFactory implements ViewModelFactoryProvider {
    private final Application application;
    /**
     * Compared with Class.getName, so nested classes appear here with a '$' in their names.
     */
    private final Set<String> keys;
    private final ViewModelComponentBuilder builder;

    public ComponentFactory(Application application, Set<String> keys, ViewModelComponentBuilder builder) {
        this.application = application;
        this.keys = keys;
        this.builder = builder;
    }

    @NonNull
    @Override
    public ViewModelProvider.Factory create(@NonNull SavedStateRegistryOwner owner, @Nullable Bundle defaultArgs,
            @NonNull ViewModelProvider.Factory delegateFactory) {
        return new AbstractSavedStateViewModelFactory(owner, defaultArgs) {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            protected <T extends ViewModel> T create(@NonNull String key, @NonNull Class<T> modelClass,
                    @NonNull SavedStateHandle handle) {
                if (!keys.contains(modelClass.getName())) {
                    return delegateFactory.create(modelClass);
                }
                // A new graph is built for each listed view model, so each one gets only its own
                // saved state from the shared builder.
                ViewModelComponentBase component = builder.savedStateHandle(new StateHandle(handle)).build();
                return (T) component.viewModelFactories().get(modelClass.getName()).get();
            }
        };
    }
}
