package com.belmerix.launcher3.vo

/** The state of a loaded resource. */
enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
