package app.res

import androidx.recyclerview.widget.RecyclerView

/** An adapter observer whose callbacks do nothing until overridden. */
open class SimpleAdapterDataObserver : RecyclerView.AdapterDataObserver()
