package app.res

import android.net.Uri
import android.os.Handler
import androidx.media2.exoplayer.external.Timeline
import androidx.media2.exoplayer.external.extractor.Extractor
import androidx.media2.exoplayer.external.source.MediaSourceEventListener
import androidx.media2.exoplayer.external.upstream.Allocator
import androidx.media2.exoplayer.external.upstream.DataSource
import androidx.media2.exoplayer.external.util.Util
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.FutureTask

// The pieces that ProgressiveMediaSource, Player and ItemArray are written against.

/** An item of an ItemArray. */
interface Item

/** Hears a Player's events. */
interface PlayerListener

/** Media that a Player plays, in periods. */
interface MediaSource {
    fun prepareSource(player: Player?, isTopLevelSource: Boolean, listener: MediaSourceCaller)

    @Throws(IOException::class)
    fun maybeThrowSourceInfoRefreshError()

    fun createPeriod(index: Int, allocator: Allocator): MediaPeriod

    fun releasePeriod(mediaPeriod: MediaPeriod)

    fun releaseSource()
}

/** Hears a MediaSource's timeline each time that it is refreshed. */
interface MediaSourceCaller {
    fun onSourceInfoRefreshed(timeline: Timeline, manifest: Any?)
}

/** A period of a MediaSource, made by its createPeriod. */
interface MediaPeriod

/**
 * The period of a ProgressiveMediaSource: the media at [uri], read through [dataSource] with one of
 * the extractors, loaded by its [loader]; [handler] runs its callbacks on the thread that made it.
 */
class ProgressiveMediaPeriod(
    val uri: Uri,
    val dataSource: DataSource,
    extractors: Array<Extractor>,
    val continueLoadingCheckIntervalBytes: Int,
    val eventHandler: Handler?,
    val eventListener: MediaSourceEventListener?,
    val listener: MediaSourceCaller,
    val allocator: Allocator,
    val eventSourceId: Int,
) : MediaPeriod {
    @JvmField val extractorHolder = ExtractorHolder(extractors)
    @JvmField val loader = Loader("Loader:ProgressiveMediaPeriod")
    @JvmField val handler = Handler(Util.getLooper())
    @JvmField var released = false
}

/** Runs loads one at a time on a thread of its own. */
class Loader(threadName: String) {
    @JvmField val downloadExecutorService: ExecutorService = Util.newSingleThreadExecutor(threadName)
    /** The load that runs now, or null. */
    @JvmField var currentTask: LoadTask? = null
}

/** A load that a Loader runs; cancel(true) interrupts it while it runs. */
class LoadTask(load: Runnable) : FutureTask<Unit>(load, Unit)

/** The extractors that a period may read its media with. */
class ExtractorHolder(@JvmField val extractors: Array<Extractor>) {
    fun release() = extractors.forEach { it.release() }
}

/** Releases a period's extractors, on its loader's thread. */
class ExtractorReleaseTask(val period: ProgressiveMediaPeriod, val extractorHolder: ExtractorHolder) : Runnable {
    override fun run() = extractorHolder.release()
}
