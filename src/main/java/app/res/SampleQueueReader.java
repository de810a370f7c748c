package app.res;

import android.media.MediaCodec;
import android.os.Looper;

import androidx.media2.exoplayer.external.C;
import androidx.media2.exoplayer.external.Format;
import androidx.media2.exoplayer.external.drm.DrmInitData;
import androidx.media2.exoplayer.external.drm.DrmSession;
import androidx.media2.exoplayer.external.extractor.TrackOutput;
import androidx.media2.exoplayer.external.util.Assertions;
import androidx.media2.exoplayer.external.util.Util;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A {@link SampleQueue} consumer that manages decryption resources, and can read from a {@link
 * SampleQueue}.
 */
public final class SampleQueueReader {

  public final DrmSessionManager<?> drmSessionManager;
  public final SampleQueue sampleQueue;
  public final FormatHolder upstreamFormatHolder;
  public final boolean playClearSamplesWithoutKeys;

  public Format currentFormat;
  public DrmSession<?> drmSession;

  /**
   * Constructs a SampleQueueReader, which consumes the provided {@link SampleQueue} and reads
   * samples.
   *
   * @param sampleQueue The {@link SampleQueue} to consume.
   * @param drmSessionManager The {@link DrmSessionManager} to obtain {@link DrmSession
   *     DrmSessions} from.
   */
  public SampleQueueReader(SampleQueue sampleQueue, DrmSessionManager<?> drmSessionManager) {
    this.sampleQueue = sampleQueue;
    this.drmSessionManager = drmSessionManager;
    upstreamFormatHolder = new FormatHolder();
    // Flag 1 allows clear samples to be played before the keys are available.
    playClearSamplesWithoutKeys = (drmSessionManager.getFlags() & 1) != 0;
  }

  /**
   * Returns whether data is available to be read from the queue.
   *
   * @param loadingFinished True if no more data will be added to the SampleQueue, in which case
   *     {@code false} will be returned immediately if the queue is empty. False if more data
   *     may be added to the SampleQueue.
   * @return True if data is available to be read from the queue. False otherwise.
   */
  public boolean isReady(boolean loadingFinished) {
    // The state is computed under the metadata queue lock and acted on after the lock is released.
    SampleMetadataQueue metadataQueue = sampleQueue.metadataQueue;
    Format downstreamFormat = sampleQueue.downstreamFormat;
    // 0: nothing to read, 1: format, 2: clear sample, 3: encrypted sample
    int state;
    synchronized (metadataQueue) {
      // readPosition equal to length means every queued sample has been read.
      if (metadataQueue.readPosition == metadataQueue.length) {
        state = 0;
      } else {
        int relativeIndex = metadataQueue.getRelativeIndex(metadataQueue.readPosition);
        // The formats are compared by reference. A different format must be read before any
        // sample.
        if (metadataQueue.formats[relativeIndex] != downstreamFormat) {
          state = 1;
        } else if ((metadataQueue.flags[relativeIndex] & C.BUFFER_FLAG_ENCRYPTED) != 0) {
          state = 3;
        } else {
          state = 2;
        }
      }
    }
    if (state == 0) {
      // If the queue is empty then readData will not read the end of stream flag for free, so
      // we're not ready if loading has not finished.
      return loadingFinished;
    } else if (state == 1) {
      // The queue has a format to read, so we're ready.
      return true;
    } else if (state == 2) {
      // The queue has a clear sample to read.
      return drmSession == null || playClearSamplesWithoutKeys;
    } else if (state == 3) {
      // The queue has an encrypted sample, which needs keys unless DRM is not used.
      if (drmSessionManager != DrmSessionManager.DUMMY) {
        Assertions.checkNotNull(drmSession);
        // An encrypted sample counts as ready only in session state 4.
        if (drmSession.getState() != DrmSession.STATE_OPENED_WITH_KEYS) {
          return false;
        }
      }
      return true;
    }
    // Reached only if state falls outside 0 to 3, which the block above never assigns.
    throw new IllegalStateException();
  }

  /** Maybe throws an error if the {@link DrmSession} is in its error state. */
  public void maybeThrowError() throws IOException {
    // Only state 1 throws; every other state returns normally.
    if (drmSession != null && drmSession.getState() == DrmSession.STATE_ERROR) {
      DrmSession.DrmSessionException error = drmSession.getError();
      Assertions.checkNotNull(error);
      // The served DrmSessionException is no IOException, so it goes out as the cause of one.
      throw new IOException(error);
    }
  }

  /** Release the resources owned by this class. */
  public void releaseSession() {
    // A second call does nothing because the session is cleared after its release.
    if (drmSession != null) {
      drmSessionManager.releaseSession(drmSession);
      drmSession = null;
    }
  }

  /**
   * Reads from the enclosed {@link SampleQueue}.
   *
   * @param formatHolder A {@link FormatHolder} to populate in the case of reading a format.
   * @param buffer A {@link DecoderInputBuffer} to populate in the case of reading a sample or the
   *     end of the stream.
   * @param formatRequired Whether to always populate {@code formatHolder}, regardless of whether we
   *     are reading from the buffer.
   * @param loadingFinished True to indicate that no more data will be added to the SampleQueue,
   *     false otherwise.
   * @param decodeOnlyUntilUs If a buffer is read, its timestamp will be checked against this value.
   *     If the timestamp is earlier, the buffer will be flagged as decode only.
   * @return -4 if a buffer was read, -5 if a format was read, or -3 if nothing was read.
   */
  public int readData(
      FormatHolder formatHolder,
      DecoderInputBuffer buffer,
      boolean formatRequired,
      boolean loadingFinished,
      long decodeOnlyUntilUs) {
    // The read flags are decided before locking. formatRequired forces a format read. When a
    // session is not in state 4, either only clear buffers are allowed or only format changes are
    // passed on.
    boolean readFlagFormatRequired = false;
    boolean readFlagAllowOnlyClearBuffers = false;
    boolean onlyPropagateFormatChanges = false;
    if (formatRequired || currentFormat == null) {
      readFlagFormatRequired = true;
    } else if (drmSessionManager != DrmSessionManager.DUMMY
        && currentFormat.drmInitData != null) {
      Assertions.checkNotNull(drmSession);
      if (drmSession.getState() != DrmSession.STATE_OPENED_WITH_KEYS) {
        if (playClearSamplesWithoutKeys) {
          // Read clear samples without keys.
          readFlagAllowOnlyClearBuffers = true;
        } else {
          readFlagFormatRequired = true;
          onlyPropagateFormatChanges = true;
        }
      }
    }

    SampleMetadataQueue metadataQueue = sampleQueue.metadataQueue;
    Format downstreamFormat = sampleQueue.downstreamFormat;
    SampleMetadataQueue.SampleExtrasHolder extrasHolder = sampleQueue.extrasHolder;
    int peekResult;
    synchronized (metadataQueue) {
      if (!metadataQueue.hasNextSample()) {
        // An empty queue reports end of stream through buffer flag 4 once loading has finished or
        // the last sample was queued.
        if (loadingFinished || metadataQueue.isLastSampleQueued) {
          // end of stream
          buffer.flags = C.BUFFER_FLAG_END_OF_STREAM;
          peekResult = C.RESULT_BUFFER_READ;
        } else if (metadataQueue.upstreamFormat != null
            && (readFlagFormatRequired || metadataQueue.upstreamFormat != downstreamFormat)) {
          // A pending upstream format is still delivered when one is required or when it differs
          // from the downstream format.
          upstreamFormatHolder.format = metadataQueue.upstreamFormat;
          peekResult = C.RESULT_FORMAT_READ;
        } else {
          peekResult = C.RESULT_NOTHING_READ;
        }
      } else {
        int relativeIndex = metadataQueue.getRelativeIndex(metadataQueue.readPosition);
        // A format change is delivered before the sample that uses it, and readPosition does not
        // advance.
        if (readFlagFormatRequired || metadataQueue.formats[relativeIndex] != downstreamFormat) {
          upstreamFormatHolder.format = metadataQueue.formats[relativeIndex];
          peekResult = C.RESULT_FORMAT_READ;
        } else if (readFlagAllowOnlyClearBuffers
            && (metadataQueue.flags[relativeIndex] & C.BUFFER_FLAG_ENCRYPTED) != 0) {
          // An encrypted sample is held back and the read position is left unchanged.
          peekResult = C.RESULT_NOTHING_READ;
        } else {
          buffer.flags = metadataQueue.flags[relativeIndex];
          buffer.timeUs = metadataQueue.timesUs[relativeIndex];
          // A buffer with no data and replacement mode 0 gets only the flags and time. The sample
          // is not consumed, so the next call returns it again.
          if (!(buffer.data == null && buffer.bufferReplacementMode == 0)) {
            extrasHolder.size = metadataQueue.sizes[relativeIndex];
            extrasHolder.offset = metadataQueue.offsets[relativeIndex];
            extrasHolder.cryptoData = metadataQueue.cryptoDatas[relativeIndex];
            // The position advances only after the extras are copied, all under the lock.
            metadataQueue.readPosition++;
          }
          peekResult = C.RESULT_BUFFER_READ;
        }
      }
    }

    int result;
    if (peekResult == C.RESULT_FORMAT_READ) {
      // The downstream format is updated outside the lock from the peeked value.
      sampleQueue.downstreamFormat = upstreamFormatHolder.format;
      result = C.RESULT_FORMAT_READ;
    } else if (peekResult == C.RESULT_BUFFER_READ) {
      if (!buffer.isEndOfStream()) {
        // A time earlier than decodeOnlyUntilUs, such as 900 against 1000, gains flag 0x80000000;
        // an equal time does not.
        if (buffer.timeUs < decodeOnlyUntilUs) {
          // decode only
          buffer.flags = C.BUFFER_FLAG_DECODE_ONLY | buffer.flags;
        }
        if (!(buffer.data == null && buffer.bufferReplacementMode == 0)) {
          SampleMetadataQueue.SampleExtrasHolder holder = sampleQueue.extrasHolder;
          // Header layout: one signal byte (top bit for subsample encryption, low 7 bits for IV
          // size), then the IV, then, if subsampled, a 2-byte count and 6 bytes per subsample.
          if (buffer.getFlag(C.BUFFER_FLAG_ENCRYPTED)) {
            // Read the encryption data that precedes the sample.
            long offset = holder.offset;
            sampleQueue.scratch.reset(1);
            sampleQueue.readBytes(offset, sampleQueue.scratch.data, 1);
            offset++;
            byte signalByte = sampleQueue.scratch.data[0];
            boolean subsampleEncryption = (signalByte & 0x80) != 0;
            int ivSize = signalByte & 0x7f;
            CryptoInfo cryptoInfo = buffer.cryptoInfo;
            if (cryptoInfo.iv == null) {
              // The 16-byte IV array is allocated once and reused. Shorter IVs fill only its
              // start.
              cryptoInfo.iv = new byte[16];
            }
            sampleQueue.readBytes(offset, buffer.cryptoInfo.iv, ivSize);
            offset += ivSize;
            int subsampleCount;
            if (subsampleEncryption) {
              sampleQueue.scratch.reset(2);
              sampleQueue.readBytes(offset, sampleQueue.scratch.data, 2);
              offset += 2L;
              subsampleCount = sampleQueue.scratch.readUnsignedShort();
            } else {
              subsampleCount = 1;
            }
            int[] clearDataSizes = buffer.cryptoInfo.numBytesOfClearData;
            // Existing arrays are reused when long enough. Slots past subsampleCount keep their
            // old values.
            if (clearDataSizes == null || clearDataSizes.length < subsampleCount) {
              clearDataSizes = new int[subsampleCount];
            }
            int[] encryptedDataSizes = buffer.cryptoInfo.numBytesOfEncryptedData;
            if (encryptedDataSizes == null || encryptedDataSizes.length < subsampleCount) {
              encryptedDataSizes = new int[subsampleCount];
            }
            if (subsampleEncryption) {
              // Each entry is a 2-byte clear size followed by a 4-byte encrypted size, so 3
              // subsamples read 18 bytes.
              int subsampleDataLength = subsampleCount * 6;
              sampleQueue.scratch.reset(subsampleDataLength);
              sampleQueue.readBytes(offset, sampleQueue.scratch.data, subsampleDataLength);
              offset += (long) subsampleDataLength;
              sampleQueue.scratch.setPosition(0);
              for (int i = 0; i < subsampleCount; i++) {
                clearDataSizes[i] = sampleQueue.scratch.readUnsignedShort();
                encryptedDataSizes[i] = sampleQueue.scratch.readUnsignedIntToInt();
              }
            } else {
              clearDataSizes[0] = 0;
              // Without subsamples, everything after the header is encrypted. A size of 100 with a
              // 9-byte header (1 signal byte and an 8-byte IV) gives 91.
              encryptedDataSizes[0] = holder.size - (int) (offset - holder.offset);
            }
            TrackOutput.CryptoData cryptoData = holder.cryptoData;
            CryptoInfo bufferCryptoInfo = buffer.cryptoInfo;
            byte[] key = cryptoData.encryptionKey;
            byte[] iv = bufferCryptoInfo.iv;
            int mode = cryptoData.cryptoMode;
            int encryptedBlocks = cryptoData.encryptedBlocks;
            int clearBlocks = cryptoData.clearBlocks;
            bufferCryptoInfo.numBytesOfClearData = clearDataSizes;
            bufferCryptoInfo.numBytesOfEncryptedData = encryptedDataSizes;
            bufferCryptoInfo.iv = iv;
            MediaCodec.CryptoInfo frameworkCryptoInfo = bufferCryptoInfo.frameworkCryptoInfo;
            frameworkCryptoInfo.numSubSamples = subsampleCount;
            frameworkCryptoInfo.numBytesOfClearData = clearDataSizes;
            frameworkCryptoInfo.numBytesOfEncryptedData = encryptedDataSizes;
            frameworkCryptoInfo.key = key;
            frameworkCryptoInfo.iv = iv;
            frameworkCryptoInfo.mode = mode;
            // The encryption pattern is set only on API 24 and above.
            if (Util.SDK_INT >= 24) {
              CryptoInfo.PatternHolder patternHolder = bufferCryptoInfo.patternHolder;
              patternHolder.pattern.set(encryptedBlocks, clearBlocks);
              patternHolder.frameworkCryptoInfo.setPattern(patternHolder.pattern);
            }
            long start = holder.offset;
            // Skipping the header leaves offset and size covering only the sample payload.
            int bytesRead = (int) (offset - start);
            holder.offset = start + bytesRead;
            holder.size -= bytesRead;
          }
          if (buffer.getFlag(268435456)) {
            // The sample is followed by supplemental data.
            sampleQueue.scratch.reset(4);
            sampleQueue.readBytes(holder.offset, sampleQueue.scratch.data, 4);
            // Layout: a 4-byte sample size, the sample, then the remainder as supplemental data. A
            // size of 120 with a 100-byte sample leaves 16 supplemental bytes.
            int sampleSize = sampleQueue.scratch.readUnsignedIntToInt();
            holder.offset += 4L;
            holder.size -= 4;
            buffer.ensureSpaceForWrite(sampleSize);
            sampleQueue.readToBuffer(holder.offset, buffer.data, sampleSize);
            holder.offset += (long) sampleSize;
            int supplementalSize = holder.size - sampleSize;
            holder.size = supplementalSize;
            ByteBuffer supplementalData = buffer.supplementalData;
            // The supplemental buffer is replaced only when it is too small. Its position and
            // limit are then reset to exactly supplementalSize.
            if (supplementalData == null || supplementalData.capacity() < supplementalSize) {
              buffer.supplementalData = ByteBuffer.allocate(supplementalSize);
            }
            ((Buffer) buffer.supplementalData).position(0);
            ((Buffer) buffer.supplementalData).limit(supplementalSize);
            sampleQueue.readToBuffer(holder.offset, buffer.supplementalData, holder.size);
          } else {
            // A plain sample copies all holder.size bytes into buffer.data.
            buffer.ensureSpaceForWrite(holder.size);
            sampleQueue.readToBuffer(holder.offset, buffer.data, holder.size);
          }
        }
      }
      result = C.RESULT_BUFFER_READ;
    } else if (peekResult == C.RESULT_NOTHING_READ) {
      result = C.RESULT_NOTHING_READ;
    } else {
      throw new IllegalStateException();
    }

    if (result == C.RESULT_FORMAT_READ) {
      // When only format changes pass through, re-reading the current format returns -3 instead of
      // -5.
      if (onlyPropagateFormatChanges && currentFormat == upstreamFormatHolder.format) {
        return C.RESULT_NOTHING_READ;
      }
      Format readFormat = upstreamFormatHolder.format;
      Assertions.checkNotNull(readFormat);
      Format format = readFormat;
      formatHolder.format = format;
      Format previousFormat = currentFormat;
      // The DRM data is compared by equality, so equal data in a new format keeps the existing
      // session.
      DrmInitData previousDrmInitData = previousFormat != null ? previousFormat.drmInitData : null;
      currentFormat = format;
      if (drmSessionManager != DrmSessionManager.DUMMY) {
        // The session fields are filled only with a manager other than DUMMY.
        formatHolder.includesDrmSession = true;
        formatHolder.drmSession = drmSession;
        if (!Util.areEqual(previousDrmInitData, format.drmInitData)) {
          // The DRM data changed, so acquire a new session before releasing the old one.
          DrmSession<?> previousSession = drmSession;
          DrmInitData drmInitData = currentFormat.drmInitData;
          if (drmInitData != null) {
            // The session is tied to the calling thread's looper; myLooper() returns null on a
            // thread without one.
            Looper looper = Looper.myLooper();
            Assertions.checkNotNull(looper);
            drmSession = drmSessionManager.acquireSession(looper, drmInitData);
          } else {
            // A format without DRM data drops the session, and the old session is still released
            // below.
            drmSession = null;
          }
          formatHolder.drmSession = drmSession;
          if (previousSession != null) {
            drmSessionManager.releaseSession(previousSession);
          }
        }
      }
    }
    return result;
  }
}
