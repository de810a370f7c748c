package app.res;

import androidx.lifecycle.ViewModel;

/** A view model that the graph builds. */
public abstract class AppViewModel extends ViewModel {
}
