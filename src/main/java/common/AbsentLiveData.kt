package common

import androidx.lifecycle.LiveData

/** A LiveData that holds null: the value of a switchMap for an absent input. */
class AbsentLiveData<T> : LiveData<T>() {
    init {
        postValue(null)
    }
}
