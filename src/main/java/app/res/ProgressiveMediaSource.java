/*
 * Media source that exposes one period, which loads from a single Uri. prepareSource stores the
 * caller and at once reports a single-period timeline of unknown duration. createPeriod accepts
 * only index 0 and builds a ProgressiveMediaPeriod with this source as its MediaSourceCaller, so
 * the period's timeline updates come back through onSourceInfoRefreshed. That method filters them
 * with isTimelinePending and forwards them to the stored caller. releasePeriod cancels any running
 * load, queues extractor release on the loader's executor, shuts that executor down and clears the
 * period's handler.
 */
package app.res;

import android.net.Uri;
import android.os.Handler;

import androidx.media2.exoplayer.external.C;
import androidx.media2.exoplayer.external.Timeline;
import androidx.media2.exoplayer.external.extractor.ExtractorsFactory;
import androidx.media2.exoplayer.external.source.MediaSourceEventListener;
import androidx.media2.exoplayer.external.source.SinglePeriodTimeline;
import androidx.media2.exoplayer.external.upstream.Allocator;
import androidx.media2.exoplayer.external.upstream.DataSource;
import androidx.media2.exoplayer.external.util.Assertions;

import java.io.IOException;

/**
 * Provides a single period that loads media from a {@link Uri}.
 */
public final class ProgressiveMediaSource implements MediaSource, MediaSourceCaller {

  public final Uri uri;
  public final DataSource.Factory dataSourceFactory;
  public final ExtractorsFactory extractorsFactory;
  public final int continueLoadingCheckIntervalBytes;
  public final Handler eventHandler;
  public final MediaSourceEventListener eventListener;
  public final int eventSourceId;

  public final Timeline.Window timelineWindow;

  public MediaSourceCaller sourceInfoListener;
  public Timeline timeline;
  /**
   * Set after a timeline with a known duration is forwarded; while it is set, timelines with
   * unknown duration are dropped.
   */
  public boolean isTimelinePending;

  public ProgressiveMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
      ExtractorsFactory extractorsFactory, int continueLoadingCheckIntervalBytes,
      Handler eventHandler, MediaSourceEventListener eventListener,
      int eventSourceId) {
    this.uri = uri;
    this.dataSourceFactory = dataSourceFactory;
    this.extractorsFactory = extractorsFactory;
    this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
    this.eventSourceId = eventSourceId;
    timelineWindow = new Timeline.Window();
  }

  @Override
  public void prepareSource(Player player, boolean isTopLevelSource, MediaSourceCaller listener) {
    // Kept so that later timelines can be forwarded; releaseSource sets it back to null.
    sourceInfoListener = listener;
    // The duration is not known yet.
    timeline = new SinglePeriodTimeline(C.TIME_UNSET, false, false);
    // Reported synchronously, so the listener has this placeholder before prepareSource returns.
    listener.onSourceInfoRefreshed(timeline, /* manifest= */ null);
  }

  @Override
  public void maybeThrowSourceInfoRefreshError() throws IOException {
    // Do nothing.
  }

  @Override
  public MediaPeriod createPeriod(int index, Allocator allocator) {
    Assertions.checkArgument(index == 0);
    // Each period gets a new data source and extractor array, and this source as its listener.
    return new ProgressiveMediaPeriod(uri, dataSourceFactory.createDataSource(),
        extractorsFactory.createExtractors(), continueLoadingCheckIntervalBytes, eventHandler,
        eventListener, this, allocator, eventSourceId);
  }

  @Override
  public void releasePeriod(MediaPeriod mediaPeriod) {
    ProgressiveMediaPeriod period = (ProgressiveMediaPeriod) mediaPeriod;
    ExtractorHolder extractorHolder = period.extractorHolder;
    Loader loader = period.loader;
    ExtractorReleaseTask releaseTask = new ExtractorReleaseTask(period, extractorHolder);
    LoadTask currentTask = loader.currentTask;
    if (currentTask != null) {
      currentTask.cancel(true);
    }
    // Release the extractors on the loader thread, then stop it.
    loader.downloadExecutorService.execute(releaseTask);
    // The release task is submitted before shutdown, so the executor still accepts it and runs it
    // after its queued work.
    loader.downloadExecutorService.shutdown();
    // A null token removes every pending callback and message on the period's handler.
    period.handler.removeCallbacksAndMessages(null);
    period.released = true;
  }

  @Override
  public void releaseSource() {
    sourceInfoListener = null;
  }

  // MediaSourceCaller implementation.

  @Override
  public void onSourceInfoRefreshed(Timeline timeline, Object manifest) {
    // Make sure we only report information for the current timeline.
    timeline.getWindow(0, timelineWindow, false);
    boolean isResetTimelineToDynamic = timelineWindow.durationUs != C.TIME_UNSET;
    // For example, an unknown-duration timeline first passes while nothing is pending, and a later
    // 10 s timeline passes and sets pending. After that, another unknown-duration timeline is
    // dropped, and any known-duration timeline still passes.
    if (!isTimelinePending || isResetTimelineToDynamic) {
      this.timeline = timeline;
      isTimelinePending = isResetTimelineToDynamic;
      sourceInfoListener.onSourceInfoRefreshed(timeline, /* manifest= */ null);
    }
  }
}
