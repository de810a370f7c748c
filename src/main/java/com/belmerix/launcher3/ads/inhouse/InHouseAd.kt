/*
 * Holds one in-house ad as parsed by Gson and lets it pass between Android components as a
 * Parcelable. writeToParcel and CREATOR must use the same field order: size, asset URL, click URL,
 * then impression URL. Only the impression URL may be null.
 */
package com.belmerix.launcher3.ads.inhouse

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class InHouseAd(
    @SerializedName("adSize")
    var adSize: String,
    @SerializedName("assetUrl")
    var assetUrl: String,
    @SerializedName("clickUrl")
    var clickUrl: String,
    @SerializedName("impressionUrl")
    var impressionUrl: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adSize)
        parcel.writeString(assetUrl)
        parcel.writeString(clickUrl)
        parcel.writeString(impressionUrl)
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<InHouseAd> = object : Parcelable.Creator<InHouseAd> {

            // The first three reads use !!, so a parcel holding null for the size, asset URL or
            // click URL throws here; only the fourth read may return null.
            override fun createFromParcel(source: Parcel): InHouseAd = InHouseAd(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()
            )

            override fun newArray(size: Int): Array<InHouseAd?> = arrayOfNulls(size)

        }
    }
}
