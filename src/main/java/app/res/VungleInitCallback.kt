package app.res

/** Vungle's init callback: onSuccess, onError(VungleException), onAutoCacheAdAvailable(placement). */
typealias VungleInitCallback = com.vungle.warren.InitCallback
