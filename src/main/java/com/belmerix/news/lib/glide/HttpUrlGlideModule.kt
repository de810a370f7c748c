package com.belmerix.news.lib.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import java.io.InputStream
import com.bumptech.glide.module.AppGlideModule as GlideModuleBase
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory as UrlLoaderFactory
import com.bumptech.glide.load.model.GlideUrl as UrlModel

class HttpUrlGlideModule : GlideModuleBase() {
    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {
        val urlLoaderFactory = UrlLoaderFactory()
        // Prepending puts this factory ahead of loaders already registered for UrlModel to
        // InputStream.
        registry.prepend(
            UrlModel::class.java,
            InputStream::class.java,
            urlLoaderFactory
        )
    }
}
