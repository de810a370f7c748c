/*
 * Turns each ad impression that MoPub reports into an "ad_impression" analytics event keyed by ad
 * unit id, adding format, network, currency and publisher revenue when impression data is present.
 */
package app.res;

import androidx.annotation.Nullable;

import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;

import java.util.HashMap;
import java.util.Map;

/** Logs MoPub's ad impressions to the app's analytics. One per process, set up at start. */
public class ImpressionTracker implements ImpressionListener {

    public static ImpressionTracker instance;

    public boolean isListening;

    private final AnalyticsTracker analyticsTracker;

    public ImpressionTracker(AnalyticsTracker analyticsTracker) {
        this.analyticsTracker = analyticsTracker;
    }

    @Override
    public void onImpression(String adUnitId, @Nullable ImpressionData impressionData) {
        // Without impression data the event carries only the ad unit id.
        Map<String, String> params = new HashMap<>();
        params.put("ad_unit_id", adUnitId);
        if (impressionData != null) {
            // String.valueOf turns a null getter result into the text "null" instead of failing.
            params.put("ad_unit_format", String.valueOf(impressionData.getAdUnitFormat()));
            params.put("network_name", String.valueOf(impressionData.getNetworkName()));
            params.put("currency", String.valueOf(impressionData.getCurrency()));
            // The revenue goes under "value" as its decimal string.
            params.put("value", String.valueOf(impressionData.getPublisherRevenue()));
        }
        analyticsTracker.logEventWithParams("ad_impression", params);
    }
}
