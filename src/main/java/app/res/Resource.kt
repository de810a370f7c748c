package app.res

import com.belmerix.launcher3.vo.Status

/** A value being loaded: its status, the data once loaded and the error message on failure. */
class Resource<T>(val status: Status, val data: T?, val error: String?) {

    companion object {
        @JvmStatic
        fun <T> success(data: T?) = Resource(Status.SUCCESS, data, null)

        @JvmStatic
        fun <T> error(message: String?, data: T? = null) = Resource(Status.ERROR, data, message)

        @JvmStatic
        fun <T> loading(data: T? = null) = Resource(Status.LOADING, data, null)
    }
}
