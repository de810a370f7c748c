/*
 * Retrofit declarations of four directory queries. Each is a suspend call that returns the raw
 * Response, so callers check the status and read the PodcastsList body themselves.
 */
package app

import com.garvolor.casts.mediaplayer.network.PodcastsList
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The podcast directory's API.
 */
interface PodcastApiService {
    @GET("podcasts/genre")
    suspend fun genre(@Query("genre") genre: String): Response<PodcastsList>

    @GET("podcasts/popular")
    suspend fun popular(@Query("limit") limit: Int): Response<PodcastsList>

    /**
     * Both arguments go into the query string, so categories "news" and limit 20 request
     * podcasts/news?categories=news&limit=20.
     */
    @GET("podcasts/news")
    suspend fun news(@Query("categories") categories: String, @Query("limit") limit: Int): Response<PodcastsList>

    @GET("podcasts/search")
    suspend fun search(@Query("q") query: String): Response<PodcastsList>
}
