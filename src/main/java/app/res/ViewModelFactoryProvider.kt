package app.res

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.savedstate.SavedStateRegistryOwner

/** Makes the view-model factory of an activity or fragment from the graph's view models. */
interface ViewModelFactoryProvider {
    fun create(owner: SavedStateRegistryOwner, defaultArgs: Bundle?, delegateFactory: ViewModelProvider.Factory): ViewModelProvider.Factory
}
