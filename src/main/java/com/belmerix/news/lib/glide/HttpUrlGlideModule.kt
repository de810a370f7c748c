package com.belmerix.news.lib.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import java.io.InputStream
import app.res.GlideModuleBase
import app.res.UrlLoaderFactory
import app.res.UrlModel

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
