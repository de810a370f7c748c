package app.res

import com.belmerix.launcher3.vo.Status

/** A value being loaded: its state, the result once loaded and the error message on failure. */
class Resource<T>(val state: STATE, val result: T?, val error: String?) {

    enum class STATE {
        SUCCESS,
        ERROR,
        LOADING
    }

    val status: Status
        get() = when (state) {
            STATE.SUCCESS -> Status.SUCCESS
            STATE.ERROR -> Status.ERROR
            STATE.LOADING -> Status.LOADING
        }

    val data: T?
        get() = result

    companion object {
        @JvmStatic
        fun <T> success(result: T?) = Resource(STATE.SUCCESS, result, null)

        @JvmStatic
        fun <T> error(message: String?, result: T? = null) = Resource(STATE.ERROR, result, message)

        @JvmStatic
        fun <T> loading(result: T? = null) = Resource(STATE.LOADING, result, null)
    }
}
