/*
 * Pairs an AppMeasurementDynamiteService with an AnalyticsListener in final fields; the
 * constructor stores both exactly as given, null included, without checks.
 */
package app.res;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class AnalyticsServiceBinding {
    public final AnalyticsListener eventListener;
    public final AppMeasurementDynamiteService service;

    public AnalyticsServiceBinding(AppMeasurementDynamiteService appMeasurementDynamiteService, AnalyticsListener analyticsListener) {
        this.service = appMeasurementDynamiteService;
        this.eventListener = analyticsListener;
    }
}
