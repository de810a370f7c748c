package app.res

import okio.Timeout
import java.io.Closeable
import java.io.Flushable
import java.util.zip.Deflater

/** Receives bytes: what [GzipSink] writes its compressed data to. */
interface Sink : Closeable, Flushable {
    /** Moves [byteCount] bytes from the head of [source] into this sink. */
    fun write(source: Buffer, byteCount: Long)

    fun timeout(): Timeout
}

/** A piece of a [Buffer]: the bytes of [data] from [pos] up to [limit] are its content. */
class Segment {
    @JvmField val data = ByteArray(SIZE)
    @JvmField var pos = 0
    @JvmField var limit = 0
    @JvmField var next: Segment? = null

    companion object {
        const val SIZE = 8192
    }
}

/**
 * Bytes in a ring of [Segment]s, read from [head] and written at the tail, the segment whose next
 * is the head.
 */
class Buffer : Sink {
    var head: Segment? = null
    var size = 0L
        private set

    private fun last(head: Segment): Segment {
        var tail = head
        while (tail.next !== head) tail = tail.next!!
        return tail
    }

    private fun tail(minimumCapacity: Int): Segment {
        val head = this.head ?: return Segment().also { it.next = it; this.head = it }
        val tail = last(head)
        if (tail.limit + minimumCapacity <= Segment.SIZE) return tail
        return Segment().also { it.next = head; tail.next = it }
    }

    fun write(source: ByteArray, offset: Int = 0, byteCount: Int = source.size - offset): Buffer {
        var written = 0
        while (written < byteCount) {
            val tail = tail(1)
            val n = minOf(byteCount - written, Segment.SIZE - tail.limit)
            System.arraycopy(source, offset + written, tail.data, tail.limit, n)
            tail.limit += n
            written += n
        }
        size += byteCount
        return this
    }

    fun writeByte(b: Int): Buffer = write(byteArrayOf(b.toByte()))

    /** Big-endian, as the gzip header's magic number is written. */
    fun writeShort(s: Int): Buffer = write(byteArrayOf((s ushr 8).toByte(), s.toByte()))

    fun writeInt(i: Int): Buffer =
        write(byteArrayOf((i ushr 24).toByte(), (i ushr 16).toByte(), (i ushr 8).toByte(), i.toByte()))

    /** Removes [byteCount] bytes from the head and returns them. */
    fun readByteArray(byteCount: Long = size): ByteArray {
        require(byteCount in 0..size) { "byteCount $byteCount of $size" }
        val result = ByteArray(byteCount.toInt())
        var read = 0
        while (read < result.size) {
            val s = head!!
            val n = minOf(result.size - read, s.limit - s.pos)
            System.arraycopy(s.data, s.pos, result, read, n)
            s.pos += n
            read += n
            if (s.pos == s.limit) {
                head = if (s.next === s) null else s.next.also { last(s).next = it }
            }
        }
        size -= byteCount
        return result
    }

    override fun write(source: Buffer, byteCount: Long) {
        write(source.readByteArray(byteCount))
    }

    override fun flush() {}

    override fun close() {}

    override fun timeout(): Timeout = Timeout.NONE
}

/** Collects what is written in its [buffer] and hands it to [sink] on flush and close. */
class RealSink(private val sink: Sink) : Sink {
    val buffer = Buffer()

    /** Little-endian, as the gzip trailer's numbers are written. */
    fun writeIntLe(i: Int): RealSink {
        buffer.writeInt(Integer.reverseBytes(i))
        return this
    }

    override fun write(source: Buffer, byteCount: Long) {
        buffer.write(source, byteCount)
    }

    override fun flush() {
        sink.write(buffer, buffer.size)
        sink.flush()
    }

    override fun close() {
        try {
            sink.write(buffer, buffer.size)
        } finally {
            sink.close()
        }
    }

    override fun timeout(): Timeout = sink.timeout()
}

/** Compresses what is written to it with [deflater] into [sink]'s buffer. */
class DeflaterSink(private val sink: RealSink, private val deflater: Deflater) : Sink {
    override fun write(source: Buffer, byteCount: Long) {
        deflater.setInput(source.readByteArray(byteCount))
        deflate(false)
    }

    /** Drains the deflater's output; [syncFlush] also pushes out what it holds back. */
    fun deflate(syncFlush: Boolean) {
        val out = ByteArray(Segment.SIZE)
        while (true) {
            val n = if (syncFlush) deflater.deflate(out, 0, out.size, Deflater.SYNC_FLUSH) else deflater.deflate(out)
            if (n == 0) return
            sink.buffer.write(out, 0, n)
        }
    }

    override fun flush() {
        deflate(true)
        sink.flush()
    }

    override fun close() {
        deflater.finish()
        deflate(false)
        deflater.end()
        sink.close()
    }

    override fun timeout(): Timeout = sink.timeout()
}
