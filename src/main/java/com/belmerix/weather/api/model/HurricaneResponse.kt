/*
 * Gson deserializes a hurricane feed into these immutable Kotlin data classes, matching each JSON
 * key to a property through @SerializedName. The outer response holds a list of Hurricane records.
 * Each record branches into a profile, a current position, track and forecast point lists, and an
 * error cone; every class, nested or not, implements HurricaneModel. Data-class equality is
 * structural, so two responses are equal only when every nested list matches element by element.
 */
package com.belmerix.weather.api.model

import com.google.gson.annotations.SerializedName
import java.sql.Timestamp

/**
 * The list is non-nullable in Kotlin, but Gson fills fields reflectively, so a payload without
 * "hurricanes" can still leave it null.
 */
data class HurricaneResponse(
    @SerializedName("hurricanes")
    val hurricanes: List<Hurricane>,
) : HurricaneModel {
    /**
     * The two top-level times use java.sql.Timestamp, while every nested time is a Long paired
     * with an ISO string. profile, currentPosition, track, forecast and errorCones are nullable,
     * so callers must handle any of them being absent.
     */
    data class Hurricane(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String,
        @SerializedName("lambdaFetchTimestamp") val lambdaFetchTimestamp: Timestamp,
        @SerializedName("category") val category: String,
        @SerializedName("birthTimestamp") val birthTimestamp: Timestamp,
        @SerializedName("profile") val profile: HurricaneProfile?,
        @SerializedName("currentPosition") val currentPosition: HurricaneData?,
        @SerializedName("track") val track: List<HurricaneData>?,
        @SerializedName("forecast") val forecast: List<HurricaneData>?,
        @SerializedName("error_cones") val errorCones: HurricaneErrorCone?,
        @SerializedName("isActive") val isActive: Boolean,
    ) : HurricaneModel

    /**
     * boundingBox is a plain list whose length nothing here checks. basinOrigin and basinCurrent
     * may be null while basins stays a non-null list.
     */
    data class HurricaneProfile(
        @SerializedName("basinOrigin") val basinOrigin: String?,
        @SerializedName("basinCurrent") val basinCurrent: String?,
        @SerializedName("basins") val basins: List<String>,
        @SerializedName("name") val name: String,
        @SerializedName("year") val year: Int,
        @SerializedName("event") val event: Int,
        @SerializedName("isActive") val isActive: Boolean,
        @SerializedName("lifespan") val lifespan: HurricaneLifespan,
        @SerializedName("maxStormType") val maxStormType: String?,
        @SerializedName("maxStormCat") val maxStormCat: String?,
        @SerializedName("windSpeed") val windSpeed: HurricaneWindSpeed,
        @SerializedName("pressure") val pressure: HurricanePressure,
        @SerializedName("boundingBox") val boundingBox: List<Double>,
        @SerializedName("tz") val tz: String,
    ) : HurricaneModel

    /**
     * A point carries its position twice: location is required, while loc and its two fields are
     * optional. The same class serves current position, track and forecast.
     */
    data class HurricaneData(
        @SerializedName("location") val location: HurricaneLocation,
        @SerializedName("details") val details: HurricaneDetails?,
        @SerializedName("timestamp") val timestamp: Long?,
        @SerializedName("dateTimeISO") val dateTimeISO: String,
        @SerializedName("loc") val loc: HurricaneLoc?,
    ) : HurricaneModel

    /**
     * Coordinates nest three lists deep: an outer list of lists, each holding coordinate lists of
     * numbers.
     */
    data class HurricaneErrorCone(
        @SerializedName("type") val type: String,
        @SerializedName("coordinates") val coordinates: List<List<List<Double>>>,
    ) : HurricaneModel

    /**
     * endTimestamp may be null while endDateTimeISO is declared non-null, so the two end fields
     * can disagree in presence.
     */
    data class HurricaneLifespan(
        @SerializedName("startTimestamp") val startTimestamp: Long,
        @SerializedName("startDateTimeISO") val startDateTimeISO: String,
        @SerializedName("endTimestamp") val endTimestamp: Long?,
        @SerializedName("endDateTimeISO") val endDateTimeISO: String,
    ) : HurricaneModel

    /**
     * The three speeds are parsed independently and never converted, so a payload sending 100
     * knots keeps whatever kph and mph values it also sends.
     */
    data class HurricaneWindSpeed(
        @SerializedName("maxKTS") val maxKTS: Double,
        @SerializedName("maxKPH") val maxKPH: Double,
        @SerializedName("maxMPH") val maxMPH: Double,
        @SerializedName("maxTimestamp") val maxTimestamp: Long,
        @SerializedName("maxDateTimeISO") val maxDateTimeISO: String,
    ) : HurricaneModel

    /**
     * Minimum pressure arrives in two units, each taken as given rather than derived from the
     * other.
     */
    data class HurricanePressure(
        @SerializedName("minMB") val minMB: Double,
        @SerializedName("minIN") val minIN: Double,
        @SerializedName("minTimestamp") val minTimestamp: Long,
        @SerializedName("minDateTimeISO") val minDateTimeISO: String,
    ) : HurricaneModel

    /**
     * coordinates is an unconstrained list of numbers; its order and length are not checked here.
     */
    data class HurricaneLocation(
        @SerializedName("type") val type: String,
        @SerializedName("coordinates") val coordinates: List<Double>,
    ) : HurricaneModel

    data class HurricaneLoc(
        @SerializedName("long") val long: Double?,
        @SerializedName("lat") val lat: Double?,
    ) : HurricaneModel

    /**
     * Sustained wind and pressure are required, while gusts and movement are nullable, so gusts
     * can be missing while wind is present.
     */
    data class HurricaneDetails(
        @SerializedName("basin") val basin: String,
        @SerializedName("stormType") val stormType: String,
        @SerializedName("stormCat") val stormCat: String,
        @SerializedName("stormName") val stormName: String,
        @SerializedName("stormShortName") val stormShortName: String,
        @SerializedName("advisoryNumber") val advisoryNumber: String,
        @SerializedName("movement") val movement: HurricaneMovement?,
        @SerializedName("windSpeedKTS") val windSpeedKTS: Double,
        @SerializedName("windSpeedKPH") val windSpeedKPH: Double,
        @SerializedName("windSpeedMPH") val windSpeedMPH: Double,
        @SerializedName("gustSpeedKTS") val gustSpeedKTS: Double?,
        @SerializedName("gustSpeedKPH") val gustSpeedKPH: Double?,
        @SerializedName("gustSpeedMPH") val gustSpeedMPH: Double?,
        @SerializedName("pressureMB") val pressureMB: Double,
        @SerializedName("pressureIN") val pressureIN: Double,
    ) : HurricaneModel

    /**
     * directionDEG and direction express the same heading, numeric and textual, both read straight
     * from the payload.
     */
    data class HurricaneMovement(
        @SerializedName("directionDEG") val directionDEG: Double,
        @SerializedName("direction") val direction: String,
        @SerializedName("speedKTS") val speedKTS: Double,
        @SerializedName("speedKPH") val speedKPH: Double,
        @SerializedName("speedMPH") val speedMPH: Double,
    ) : HurricaneModel
}
