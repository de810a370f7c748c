/*
 * Exercises stand-alone library classes by hand, with no app start: GzipSink checked against the
 * JDK's GZIPInputStream, the choice of executor made by the scheduled-executor factory, the URL
 * built by the position URL generator, and how the format stack tracks indentation as levels are
 * pushed and popped.
 */
package com.belmerix.news.library

import app.res.Buffer
import app.res.FormatStack
import app.res.GzipSink
import app.res.ListenerSetProvider
import app.res.ListeningExecutor
import app.res.PositionUrlGenerator
import app.res.ScheduledExecutorServiceFactory
import app.res.ScheduledListenerDispatcher
import dagger.internal.SetFactory
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream
import org.jdom2.output.Format
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The first commit's library pieces that have behaviour of their own, called as their callers would. */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    @Test
    fun gzipSinkOutputUnzipsToItsInput() {
        // Over two segments, written in two parts, so the CRC runs across segments.
        val input = (1..3000).joinToString(",").toByteArray()
        val out = Buffer()
        val gzip = GzipSink(out)
        val source = Buffer().write(input)
        // The first write takes 10 000 bytes; the second takes what source.size reports at that
        // point, the remaining 3 892.
        gzip.write(source, 10_000)
        gzip.write(source, source.size)
        // close() writes the gzip trailer with the CRC and length; without it GZIPInputStream
        // fails at the end of the stream.
        gzip.close()

        val unzipped = GZIPInputStream(out.readByteArray().inputStream()).readBytes()
        assertArrayEquals(input, unzipped)
    }

    @Test
    fun theListenerDispatcherRunsOnTheExecutorThatItsFactoryIsGiven() {
        val executor = ListeningExecutor { it.run() }
        // The first lambda supplies the executor under test, the second a scheduled executor, and
        // the listener set is built empty.
        val factory = ScheduledExecutorServiceFactory({ executor }, { Executors.newSingleThreadScheduledExecutor() },
            ListenerSetProvider(SetFactory.builder<Any>(0, 0).build()))

        // The cast expects get() to return a ScheduledListenerDispatcher, whose executor must be
        // the very instance given.
        assertSame(executor, (factory.get() as ScheduledListenerDispatcher).executor)
    }

    @Test
    fun positionUrlAsksForTheAdUnitsPositions() {
        val url = PositionUrlGenerator(RuntimeEnvironment.getApplication())
            .withAdUnitId("unit-1")
            .generateUrlString("ads.test")

        assertTrue(url, url.startsWith("https://ads.test/m/pos?id=unit-1&v=1&nv="))
        assertTrue(url, url.contains("&os=android"))
        // Only the presence of dn and ifa is checked, because their values depend on the device.
        assertTrue(url, url.contains("&dn=") && url.contains("&ifa="))
    }

    @Test
    fun formatStackIndentsEachLevelAndPreserveTurnsItOff() {
        val stack = FormatStack(Format.getPrettyFormat())
        // The pretty format ends lines with CRLF and indents by two spaces per level, so at depth
        // 2 the prefix is CRLF followed by four spaces.
        assertEquals("\r\n", stack.currentPrefix)
        stack.push()
        assertEquals("\r\n  ", stack.currentPrefix)
        assertEquals("\r\n", stack.currentSuffix)
        stack.push()
        assertEquals("\r\n    ", stack.currentPrefix)
        stack.setTextMode(Format.TextMode.PRESERVE)
        // In PRESERVE mode there is no prefix at all; popping returns to the parent level, where
        // indentation applies again.
        assertNull(stack.currentPrefix)
        stack.pop()
        assertEquals("\r\n  ", stack.currentPrefix)

        // Without an indent nothing is indented at any level.
        val raw = FormatStack(Format.getRawFormat())
        raw.push()
        // The raw format has no indent, so the prefix stays null even one level down.
        assertNull(raw.currentPrefix)
    }
}
