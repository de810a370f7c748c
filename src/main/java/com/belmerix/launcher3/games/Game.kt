package com.belmerix.launcher3.games

import java.io.Serializable

/**
 * One row of games. A game is listed under each of its categories; lastOpened and ranking are the
 * columns that the migrations added.
 */
class Game(
    @JvmField var id: Long = 0L,
    @JvmField var categories: List<String> = emptyList(),
    @JvmField var lastOpened: Long = 0L,
    @JvmField var ranking: Double = 0.0
) : Serializable
