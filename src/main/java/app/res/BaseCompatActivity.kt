package app.res

import androidx.appcompat.app.AppCompatActivity

/** The AppCompat base of the screens that the graph hands their activity to (e.g. ConsentManagerImpl). */
open class BaseCompatActivity : AppCompatActivity()
