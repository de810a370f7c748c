package com.belmerix.weather.api.model

import java.io.Serializable

/** The hurricane payload's models; Serializable, so a storm travels as an intent extra. */
interface HurricaneModel : Serializable
