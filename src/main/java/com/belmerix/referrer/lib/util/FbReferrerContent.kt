/*
 * Gson model for referrer JSON shaped like {"source":{"data":…,"nonce":…}}; FbReferrerUtils reads
 * both strings as lowercase hex.
 */
package com.belmerix.referrer.lib.util

import com.google.gson.annotations.SerializedName

data class FbReferrerContent(
    @SerializedName("source") val source: Source
) {
    data class Source(
        @SerializedName("data") val data: String,
        @SerializedName("nonce") val nonce: String
    )
}
