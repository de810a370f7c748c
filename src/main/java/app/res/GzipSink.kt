package app.res

import java.io.IOException
import java.util.zip.CRC32
import java.util.zip.Deflater
import okio.Timeout

/**
 * A [Sink] that gzips the data it receives and writes it to another sink. Use this wherever you
 * need to compress data on-the-fly as you write it. This class buffers its output, which may
 * require a call to [close] to guarantee that all data is flushed to the underlying
 * [Sink].
 */
class GzipSink(sink: Sink) : Sink {
    /** The deflater used to compress the gzipped data. */
    val deflater: Deflater

    /** The destination that holds the gzipped data. */
    private val sink: RealSink

    /** Moves data through the deflater into [sink]. */
    private val deflaterSink: DeflaterSink

    /** True after this sink has been closed. */
    private var closed = false

    /** The CRC32 of the uncompressed input. */
    private val crc: CRC32 = CRC32()

    init {
        // nowrap=true gives raw deflate with no zlib header or trailer, because this class writes
        // the gzip header and footer itself.
        this.deflater = Deflater(Deflater.DEFAULT_COMPRESSION, /* nowrap= */true)
        this.sink = RealSink(sink)
        this.deflaterSink = DeflaterSink(this.sink, deflater)

        // The header must reach the sink before any compressed bytes.
        writeHeader()
    }

    @Throws(IOException::class)
    override fun write(source: Buffer, byteCount: Long) {
        require(byteCount >= 0) { "byteCount < 0: $byteCount" }
        if (byteCount == 0L) return

        // The CRC is taken before the deflater write because that write consumes the bytes from
        // source.
        updateCrc(source, byteCount)
        deflaterSink.write(source, byteCount)
    }

    private fun updateCrc(buffer: Buffer, byteCount: Long) {
        var byteCount = byteCount
        // head is non-null here because byteCount is at least 1, so source holds data.
        var s = buffer.head!!
        while (byteCount > 0) {
            val toHash = minOf(byteCount, (s.limit - s.pos).toLong()).toInt()
            crc.update(s.data, s.pos, toHash)
            byteCount -= toHash.toLong()
            s = s.next!!
        }
    }

    @Throws(IOException::class)
    override fun flush() {
        deflaterSink.flush()
    }

    override fun timeout(): Timeout = sink.timeout()

    @Throws(IOException::class)
    override fun close() {
        if (closed) return

        // The first failure is kept, but the deflater is still ended and the sink still closed.
        var thrown: Throwable? = null
        try {
            deflater.finish()
            deflaterSink.deflate(false)
            writeFooter()
        } catch (e: Throwable) {
            thrown = e
        }

        try {
            deflater.end()
        } catch (e: Throwable) {
            if (thrown == null) thrown = e
        }

        try {
            sink.close()
        } catch (e: Throwable) {
            if (thrown == null) thrown = e
        }

        // Set even when a step threw, so a second close neither retries nor throws.
        closed = true

        if (thrown != null) throw thrown
    }

    /** Writes the 10-byte gzip header */
    private fun writeHeader() {
        sink.buffer
            .writeShort(0x1f8b)
            .writeByte(0x08) // compression method 8 = deflate
            .writeByte(0x00) // flag bits
            .writeInt(0x00) // mtime
            .writeByte(0x00) // extra flag bits
            .writeByte(0x00) // operating system
    }

    /** Writes the 8-byte gzip trailer with the CRC-32 checksum and bytes read. */
    private fun writeFooter() {
        sink.writeIntLe(crc.value.toInt()) // CRC-32 of uncompressed data
        // ISIZE is the input length mod 2^32. A 5 GiB input (5368709120 bytes) is written as
        // 1073741824.
        sink.writeIntLe(deflater.bytesRead.toInt()) // Total bytes in uncompressed data
    }
}
