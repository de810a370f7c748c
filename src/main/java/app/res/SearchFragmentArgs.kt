package app.res

import android.os.Bundle
import androidx.navigation.NavArgs

/** The arguments of the podcast search (podcast_search): the query that fills its box. */
class SearchFragmentArgs(val query: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SearchFragmentArgs(bundle.getString("query"))
    }
}
