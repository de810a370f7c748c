package app.res

import android.graphics.Bitmap
import com.bumptech.glide.request.RequestListener

/** Artwork to load: its URL and the listener that sees the loaded bitmap. */
interface ArtworkSource {
    fun url(): String

    fun listener(): RequestListener<Bitmap>
}
