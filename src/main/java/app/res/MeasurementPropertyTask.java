/*
 * Stores or removes a user property through the measurement service when run. If the service has
 * no current interface, it logs a warning and drops the data. Otherwise it stores the property, or
 * null for a removal, with the metadata, and then flushes the service.
 */
package app.res;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.zzkv;
import com.google.android.gms.measurement.internal.zzp;

/**
 * Task that passes a user property on to the measurement service.
 */
public final class MeasurementPropertyTask implements Runnable {
  public final zzp metadata;
  public final boolean removeProperty;
  public final zzkv userProperty;
  public final MeasurementService service;

  public MeasurementPropertyTask(MeasurementService service, zzp metadata, boolean removeProperty, zzkv userProperty) {
    this.service = service;
    this.metadata = metadata;
    this.removeProperty = removeProperty;
    this.userProperty = userProperty;
  }

  @Override
  public final void run() {
    MeasurementInterface serviceInterface = this.service.latestUserProperty;
    if (serviceInterface == null) {
      this.service.services.getLogger().warn.log("Discarding data. Failed to set user property");
      return;
    }

    // Checked only after the interface check, so dropped data never reaches this check.
    Preconditions.checkNotNull(metadata);
    // A removal passes null in place of the property.
    this.service.storeUserProperty(serviceInterface, this.removeProperty ? null : this.userProperty, this.metadata);
    this.service.flush();
  }
}
