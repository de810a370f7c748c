/*
 * Registers Glide's OkHttp-backed URL loader when Glide builds its registry, so images loaded from
 * URLs through Glide are fetched with OkHttp.
 */
package com.belmerix.news.lib.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import java.io.InputStream
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule

class HttpUrlGlideModule : AppGlideModule() {
    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {
        // A new factory is made here rather than one passed in.
        val urlLoaderFactory = OkHttpUrlLoader.Factory()
        // Prepending puts this factory ahead of loaders already registered for GlideUrl to
        // InputStream.
        registry.prepend(
            GlideUrl::class.java,
            InputStream::class.java,
            urlLoaderFactory
        )
    }
}
