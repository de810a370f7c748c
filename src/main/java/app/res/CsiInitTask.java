/*
 * Builds CSI parameters from the holder's context and version, then configures the holder's
 * reporter with them while holding the holder's lock. An IllegalArgumentException from
 * configuration is logged and the task still ends normally.
 */
package app.res;

import com.google.android.gms.ads.internal.util.zzb;
import com.google.android.gms.ads.internal.zzs;

/**
 * Initializes the CSI reporter corresponding to this holder.
 */
public final class CsiInitTask extends zzb {
    public final CsiHolder csiHolder;

    public CsiInitTask(CsiHolder csiHolder) {
        this.csiHolder = csiHolder;
    }

    @Override
    public final void zza() {
        CsiParams params = new CsiParams(this.csiHolder.context, this.csiHolder.info.version);
        // Other code synchronizing on the same lock cannot run in the middle of this
        // configuration.
        synchronized (this.csiHolder.lock) {
            try {
                zzs.zzl();
                CsiReporter.configure(this.csiHolder.reporter, params);
            }
            catch (IllegalArgumentException illegalArgumentException) {
                ErrorLogger.logError("Cannot config CSI reporter.", illegalArgumentException);
            }
        }
    }
}
