package com.belmerix.launcher3.games

import java.io.Serializable

/**
 * One game of the games feed: its name and the address that plays it. A game is listed under each
 * of its categories; lastOpened and ranking are the columns that the migrations added.
 */
class Game(
    @JvmField var id: Long = 0L,
    @JvmField var name: String? = null,
    @JvmField var url: String? = null,
    @JvmField var categories: List<String> = emptyList(),
    @JvmField var lastOpened: Long = 0L,
    @JvmField var ranking: Double = 0.0
) : Serializable
