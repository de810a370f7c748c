/*
 * Ignores results; on failure, gets a holder from zzs.zzg() and reports the throwable under this
 * callback's tag to the exception reporter for that holder's context and info.
 */
package app.res;

import com.google.android.gms.ads.internal.zzs;
import com.google.common.util.concurrent.FutureCallback;

/**
 * Callback that ignores results and reports failures.
 */
public final class ErrorLoggingCallback implements FutureCallback<Object> {
  public final String tag;

  public ErrorLoggingCallback(String tag) {
    this.tag = tag;
  }

  @Override
  public final void onSuccess(Object result) {
  }

  @Override
  public final void onFailure(Throwable th) {
    CsiHolder holder = zzs.zzg();
    ExceptionReporter.getInstance(holder.context, holder.info).report(th, tag);
  }
}
