/*
 * Lists the unit systems whose lowercase value is sent as the units query.
 */
package com.belmerix.weather.api.core

object OWM
{
    enum class Unit(val value: String)
    {
        IMPERIAL("imperial"),
        METRIC("metric"),
        STANDARD("standard");
    }
}
