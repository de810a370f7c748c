package app.res;

import androidx.lifecycle.SavedStateHandle;

/** The saved state of the view model that a view-model graph is built for. */
public final class StateHandle {
    public final SavedStateHandle handle;

    public StateHandle(SavedStateHandle handle) {
        this.handle = handle;
    }
}
