package app.res

import android.media.MediaCodec
import android.os.Build
import android.os.Looper
import androidx.media2.exoplayer.external.C
import androidx.media2.exoplayer.external.Format
import androidx.media2.exoplayer.external.drm.DrmInitData
import androidx.media2.exoplayer.external.drm.DrmSession
import androidx.media2.exoplayer.external.drm.ErrorStateDrmSession
import androidx.media2.exoplayer.external.drm.ExoMediaCrypto
import androidx.media2.exoplayer.external.drm.UnsupportedDrmException
import androidx.media2.exoplayer.external.extractor.ExtractorInput
import androidx.media2.exoplayer.external.extractor.TrackOutput
import androidx.media2.exoplayer.external.util.ParsableByteArray
import java.io.EOFException
import java.nio.Buffer
import java.nio.ByteBuffer

// The pieces that SampleQueueReader reads through: the sample queue that an extractor writes into,
// the buffers and holders that a read fills, and the manager of the DRM sessions.

/** Stores the bytes and the samples that an extractor writes, and reads them back at an offset. */
class SampleQueue : TrackOutput {
    @JvmField val metadataQueue = SampleMetadataQueue()
    @JvmField val extrasHolder = SampleMetadataQueue.SampleExtrasHolder()
    @JvmField val scratch = ParsableByteArray(32)
    /** The format last handed downstream by a read. */
    @JvmField var downstreamFormat: Format? = null

    private var bytes = ByteArray(4096)
    private var written = 0

    /** Copies [length] bytes from [position] of the written data into the start of [target]. */
    fun readBytes(position: Long, target: ByteArray, length: Int) =
        System.arraycopy(bytes, position.toInt(), target, 0, length)

    /** Puts [length] bytes from [position] of the written data into [target]. */
    fun readToBuffer(position: Long, target: ByteBuffer, length: Int) {
        target.put(bytes, position.toInt(), length)
    }

    override fun format(format: Format) {
        synchronized(metadataQueue) { metadataQueue.upstreamFormat = format }
    }

    override fun sampleData(input: ExtractorInput, length: Int, allowEndOfInput: Boolean): Int {
        room(length)
        val read = input.read(bytes, written, length)
        if (read == C.RESULT_END_OF_INPUT) {
            if (allowEndOfInput) return read
            throw EOFException()
        }
        written += read
        return read
    }

    override fun sampleData(data: ParsableByteArray, length: Int) {
        room(length)
        data.readBytes(bytes, written, length)
        written += length
    }

    /** The sample is the [size] bytes that end [offset] bytes before the end of the written data. */
    override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
        metadataQueue.commitSample(timeUs, flags, (written - size - offset).toLong(), size, cryptoData)
    }

    private fun room(length: Int) {
        if (written + length > bytes.size) bytes = bytes.copyOf(maxOf(bytes.size * 2, written + length))
    }
}

/** Per sample of a SampleQueue: its format, flags, time, size, offset and encryption, in write order. */
class SampleMetadataQueue {
    /** The number of samples queued. */
    @JvmField var length = 0
    /** The index of the next sample to read. */
    @JvmField var readPosition = 0
    @JvmField var isLastSampleQueued = false
    /** The format that the samples queued from now on have. */
    @JvmField var upstreamFormat: Format? = null
    @JvmField var formats = arrayOfNulls<Format>(CAPACITY)
    @JvmField var flags = IntArray(CAPACITY)
    @JvmField var timesUs = LongArray(CAPACITY)
    @JvmField var sizes = IntArray(CAPACITY)
    @JvmField var offsets = LongArray(CAPACITY)
    @JvmField var cryptoDatas = arrayOfNulls<TrackOutput.CryptoData>(CAPACITY)

    /** No sample is discarded, so the sample at [offset] from the first stands at that index. */
    fun getRelativeIndex(offset: Int) = offset

    @Synchronized fun hasNextSample() = readPosition != length

    @Synchronized fun commitSample(timeUs: Long, sampleFlags: Int, offset: Long, size: Int, cryptoData: TrackOutput.CryptoData?) {
        if (length == flags.size) {
            val capacity = length * 2
            formats = formats.copyOf(capacity)
            flags = flags.copyOf(capacity)
            timesUs = timesUs.copyOf(capacity)
            sizes = sizes.copyOf(capacity)
            offsets = offsets.copyOf(capacity)
            cryptoDatas = cryptoDatas.copyOf(capacity)
        }
        formats[length] = upstreamFormat
        flags[length] = sampleFlags
        timesUs[length] = timeUs
        sizes[length] = size
        offsets[length] = offset
        cryptoDatas[length] = cryptoData
        length++
        isLastSampleQueued = (sampleFlags and C.BUFFER_FLAG_LAST_SAMPLE) != 0
    }

    /** The size, offset and encryption of the sample that a read takes. */
    class SampleExtrasHolder {
        @JvmField var size = 0
        @JvmField var offset = 0L
        @JvmField var cryptoData: TrackOutput.CryptoData? = null
    }

    private companion object {
        const val CAPACITY = 64
    }
}

/** A format that a read hands on, with the DRM session that its samples are decrypted with. */
class FormatHolder {
    @JvmField var format: Format? = null
    @JvmField var includesDrmSession = false
    @JvmField var drmSession: DrmSession<*>? = null
}

/**
 * The buffer that a sample is read into. [bufferReplacementMode] says how [data] is grown: 0 never (a
 * buffer without data takes only the flags and the time), 1 on the heap, 2 as a direct buffer.
 */
class DecoderInputBuffer(@JvmField val bufferReplacementMode: Int) {
    @JvmField var flags = 0
    @JvmField var timeUs = 0L
    @JvmField var data: ByteBuffer? = null
    @JvmField var supplementalData: ByteBuffer? = null
    @JvmField val cryptoInfo = CryptoInfo()

    fun getFlag(flag: Int) = (flags and flag) == flag

    fun isEndOfStream() = getFlag(C.BUFFER_FLAG_END_OF_STREAM)

    /** Makes room for [length] bytes after the data's position, keeping what the data holds. */
    fun ensureSpaceForWrite(length: Int) {
        val old = data
        val needed = (old?.position() ?: 0) + length
        if (old != null && old.capacity() >= needed) return
        val grown = when (bufferReplacementMode) {
            1 -> ByteBuffer.allocate(needed)
            2 -> ByteBuffer.allocateDirect(needed)
            else -> throw IllegalStateException("Buffer too small (${old?.capacity() ?: 0} < $needed)")
        }
        if (old != null) {
            (old as Buffer).flip()
            grown.put(old)
        }
        data = grown
    }
}

/** How a sample is encrypted, kept as well in the framework's form that a codec takes. */
class CryptoInfo {
    @JvmField var iv: ByteArray? = null
    @JvmField var numBytesOfClearData: IntArray? = null
    @JvmField var numBytesOfEncryptedData: IntArray? = null
    @JvmField val frameworkCryptoInfo = MediaCodec.CryptoInfo()
    /** The encryption pattern, which the framework takes from API 24 on; null below it. */
    @JvmField val patternHolder = if (Build.VERSION.SDK_INT >= 24) PatternHolder(frameworkCryptoInfo) else null

    class PatternHolder(@JvmField val frameworkCryptoInfo: MediaCodec.CryptoInfo) {
        @JvmField val pattern = MediaCodec.CryptoInfo.Pattern(0, 0)
    }
}

/** Hands out the DRM sessions that samples are decrypted with, for the DRM data of a format. */
interface DrmSessionManager<T : ExoMediaCrypto> {
    /** Flag 1 lets clear samples be played before the keys are available. */
    fun getFlags(): Int

    fun acquireSession(looper: Looper, drmInitData: DrmInitData): DrmSession<T>

    fun releaseSession(session: DrmSession<*>)

    companion object {
        /** The manager of media without DRM: the session that it gives is in its error state. */
        @JvmField
        val DUMMY: DrmSessionManager<ExoMediaCrypto> = object : DrmSessionManager<ExoMediaCrypto> {
            override fun getFlags() = 0

            override fun acquireSession(looper: Looper, drmInitData: DrmInitData): DrmSession<ExoMediaCrypto> =
                ErrorStateDrmSession(DrmSession.DrmSessionException(
                    UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME)))

            override fun releaseSession(session: DrmSession<*>) {}
        }
    }
}
