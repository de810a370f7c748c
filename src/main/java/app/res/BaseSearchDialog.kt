package app.res

import android.content.Context
import androidx.appcompat.app.AppCompatDialog

/** A dialog that hosts a search; a search result picked outside such a dialog reports none. */
open class BaseSearchDialog(context: Context) : AppCompatDialog(context)
