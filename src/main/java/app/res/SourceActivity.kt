package app.res

/** An activity that hosts news pages and names the source they are opened from. */
interface SourceActivity {
    fun sourceKey(): String
}
