/*
 * Fetches search suggestions over HTTP with Retrofit and turns the JSON reply into a
 * SearchSuggestionsResponse. The constructor builds the client once, and
 * getSearchSuggestionsResponse then calls the Api endpoint and parses the raw body itself.
 */
package com.belmerix.launcher3.search

import app.res.LocalServer
import app.res.SearchSuggestionsResponse
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import org.json.JSONArray

class SearchSuggestionsApi {

    val api: Api

    init {
        val builder = Retrofit.Builder()
        // Uses the host from LocalServer when it gives one and falls back to the public suggestion
        // host when it returns null.
        builder.baseUrl(LocalServer.baseUrl() ?: "https://suggestqueries.google.com/")
        builder.addConverterFactory(GsonConverterFactory.create())
        val retrofit = builder.build()

        api = retrofit.create(Api::class.java)
    }

    suspend fun getSearchSuggestionsResponse(query : String): SearchSuggestionsResponse {
        // Guard against null response -> return safe fallback
        val response = api.fetchSuggestions(query)
            ?: return SearchSuggestionsResponse(query, emptyList())

        val json = response.string()

        // The body must be an array holding the echoed query at index 0 and the suggestion array
        // at index 1, such as ["cat",["cat","cats"]]; any other shape throws JSONException to the
        // caller.
        val jsonArray = JSONArray(json)
        val originalQuery = jsonArray.getString(0)
        val suggestions = jsonArray.getJSONArray(1)

        // Manual JSONArray -> List<String>
        val arrayList = ArrayList<String>()
        var i = 0
        val len = suggestions.length()
        while (i < len) {
            arrayList.add(suggestions.getString(i))
            i += 1
        }

        // Returns the query as the server echoed it, not the argument.
        return SearchSuggestionsResponse(originalQuery, arrayList)
    }

    interface Api {
        /**
         * Retrofit appends the q parameter to this fixed client query.
         */
        @GET("complete/search?client=firefox")
        suspend fun fetchSuggestions(
            @Query("q") query: String
        ): ResponseBody?
    }
}
