package app.res

import com.belmerix.news.lib.activity.LiveNewsResponse
import retrofit2.Response
import retrofit2.http.GET

/** The live-news backend API; [instance] holds the one client, built by LiveNewsViewModel. */
object LiveNewsApi {
    @Volatile
    var instance: Api? = null

    interface Api {
        @GET("live_news")
        suspend fun getLiveNews(): Response<LiveNewsResponse>
    }
}
