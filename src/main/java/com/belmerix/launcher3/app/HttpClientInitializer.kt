/*
 * Builds the app's shared OkHttpClient once and returns it both as the App Startup result and
 * through getInstance, so both paths get the same client. The client uses OkHostnameVerifier and a
 * logging interceptor whose level depends on debuggability. When a user agent can be found, a
 * user-agent interceptor is added as well.
 */
package com.belmerix.launcher3.app

import android.content.Context
import android.webkit.WebSettings
import androidx.annotation.Keep
import androidx.startup.Initializer
import app.res.isDebuggable
import okhttp3.internal.tls.OkHostnameVerifier
import app.res.UserAgentInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

@Keep
class HttpClientInitializer : Initializer<OkHttpClient> {

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    override fun create(context: Context): OkHttpClient {
        return getInstance(context)
    }

    companion object {

        /**
         * getInstance reads this without a lock and checks it again inside synchronized, so
         * concurrent first calls build only one client.
         */
        @JvmField
        var INSTANCE: OkHttpClient? = null

        @JvmStatic
        fun getInstance(context: Context): OkHttpClient {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: createClient(context).also {
                    INSTANCE = it
                }
            }
        }

        fun createClient(context: Context): OkHttpClient {
            val builder = OkHttpClient.Builder()

            builder.hostnameVerifier(OkHostnameVerifier)

            val logging = HttpLoggingInterceptor()
            // BASIC logs request and response lines in debuggable builds; NONE leaves the
            // interceptor silent in other builds.
            val logLevel = if (context.isDebuggable()) {
                HttpLoggingInterceptor.Level.BASIC
            } else {
                HttpLoggingInterceptor.Level.NONE
            }
            logging.level = logLevel
            builder.addInterceptor(logging)

            // The WebView default user agent is tried first and the http.agent system property
            // second. If both throw or yield null or an empty string, no user-agent interceptor is
            // added.
            var userAgent: String? = null
            try {
                userAgent = WebSettings.getDefaultUserAgent(context.applicationContext)
            } catch (e: Exception) {
                try {
                    userAgent = System.getProperty("http.agent")
                } catch (e: Exception) {
                    //ignore and move on
                }
            }
            if (!userAgent.isNullOrEmpty()) {
                builder.addInterceptor(UserAgentInterceptor(userAgent))
            }

            return builder.build()
        }
    }
}
