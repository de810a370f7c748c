// Stand-in for androidx.lifecycle:lifecycle-livedata-ktx's Flow.asLiveData (not served at the
// lifecycle family's 2.5.1): just that function. The flow is collected on the main thread while
// the LiveData has active observers.
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

fun <T> Flow<T>.asLiveData(): LiveData<T> = object : LiveData<T>() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var job: Job? = null

    override fun onActive() {
        if (job == null) job = scope.launch { collect { value = it } }
    }

    override fun onInactive() {
        job?.cancel()
        job = null
    }
}
