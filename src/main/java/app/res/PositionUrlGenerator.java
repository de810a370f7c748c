package app.res;

import android.content.Context;

import com.mopub.common.BaseUrlGenerator;
import com.mopub.common.ClientMetadata;

/**
 * Builds the position request URL for an ad unit. Set the ad unit with withAdUnitId before
 * generating.
 */
public class PositionUrlGenerator extends BaseUrlGenerator {
    public final Context context;

    public String adUnitId;

    public PositionUrlGenerator(Context context)
    {
        this.context = context;
    }

    /**
     * Returns this so the setter can be chained.
     */
    public PositionUrlGenerator withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    @Override
    public String generateUrlString(String serverHostname) {
        g(serverHostname, "/m/pos");

        // adUnitId is passed even when it is null because withAdUnitId was never called.
        setAdUnitId();
        setApiVersion();

        // The metadata is fetched once and shared by the SDK, device and app helpers below.
        final ClientMetadata clientMetadata = ClientMetadata.getInstance(context);
        setSdkVersion(clientMetadata);

        setDeviceInfo(clientMetadata);
        setAppInfo(clientMetadata);

        return f();
    }

    private void setApiVersion() {
        b("v", "1");
    }

    private void setAdUnitId() {
        b("id", adUnitId);
    }

    private void setSdkVersion(ClientMetadata clientMetadata) {
        b("nv", clientMetadata.getSdkVersion());
    }

    private void setDeviceInfo(ClientMetadata clientMetadata) {
        d();
        e();

        b("os", "android");

        h(
                clientMetadata.getDeviceOsVersion(),
                clientMetadata.getDeviceManufacturer(),
                clientMetadata.getDeviceModel(),
                clientMetadata.getDeviceProduct(),
                clientMetadata.getDeviceHardware());
    }

    private void setAppInfo(ClientMetadata clientMetadata) {
        b("av", clientMetadata.getAppVersion());

        c();
    }
}
