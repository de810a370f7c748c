/*
 * Declares the playback contract that a concrete media player must implement. This covers
 * data-source setup from URI arrays, optionally with a byte buffer, asynchronous prepare, surface
 * and volume control, seeking, looping and repeat modes, and queries for position, duration,
 * buffering and bitrate. Two static counters are shared by every subclass instance, and
 * getActiveCount reads activeCount.
 */
package app.res;

import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Player {
    /**
     * Static AtomicIntegers, so the counts are shared process-wide across all subclasses and can
     * be updated from any thread without locking.
     */
    public static final AtomicInteger createdCount = new AtomicInteger(0);
    public static final AtomicInteger activeCount = new AtomicInteger(0);

    public static int getActiveCount() {
        return activeCount.get();
    }
    public abstract long getCurrentPosition();
    public abstract long getBufferedPosition();
    public abstract long getDuration();
    public abstract int getVideoWidth();
    public abstract void setLooping(boolean looping);
    public abstract long getTotalBytes();
    public abstract long getBitrate();
    public abstract void setDataSource(Uri[] uris, String text);
    public abstract void setDataSourceWithBuffer(Uri[] uris, String text, ByteBuffer buffer, boolean flag);
    public abstract void setListener(PlayerListener playerListener);
    public abstract void prepareAsync();
    /**
     * Only setSurface and setVolume declare IOException, so callers of these two must handle it.
     */
    public abstract void setSurface(Surface surface, boolean flag) throws IOException;
    public abstract void setVolume(float volume, boolean flag) throws IOException;
    public abstract void start();
    public abstract void seekTo(long position);
    public abstract void setAudioStreamType(int streamType);
    public abstract void setBufferSize(int size);
    public abstract void setScaleMode(int mode);
    public abstract boolean isPlaying();
    public abstract int getState();
    public abstract long getPlaybackPosition();
    public abstract void setMuted(boolean muted);
    public abstract void setRepeatMode(int mode);
    public abstract void setPriority(int priority);

    public abstract long getLength();
}
