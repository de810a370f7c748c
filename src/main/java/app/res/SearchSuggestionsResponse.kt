package app.res

/** The search box's suggestions for [query], best first. */
data class SearchSuggestionsResponse(val query: String, val suggestions: List<String>)
