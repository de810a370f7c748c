/*
 * Builds the URL for the "/m/pos" position request on a given host. A caller sets the ad unit id
 * through withAdUnitId, which returns this for chaining, then calls generateUrlString. That call
 * appends, in this order, the ad unit id, API version "1", SDK version, engine and wrapper info,
 * OS "android", device details, app version and advertising templates, reading the metadata for
 * the stored context.
 */
package app.res;

import android.content.Context;
import android.os.Build;

import com.mopub.common.BaseUrlGenerator;
import com.mopub.common.ClientMetadata;

public class PositionUrlGenerator extends BaseUrlGenerator {
    public final Context context;

    public String adUnitId;

    public PositionUrlGenerator(Context context)
    {
        this.context = context;
    }

    /**
     * If this is never called, adUnitId is still null when generateUrlString adds the "id"
     * parameter.
     */
    public PositionUrlGenerator withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    @Override
    public String generateUrlString(String serverHostname) {
        initUrlString(serverHostname, "/m/pos");

        setAdUnitId();
        setApiVersion();

        final ClientMetadata clientMetadata = ClientMetadata.getInstance(context);
        setSdkVersion(clientMetadata);

        setDeviceInfo(clientMetadata);
        setAppInfo(clientMetadata);

        return getFinalUrlString();
    }

    private void setApiVersion() {
        addParam("v", "1");
    }

    private void setAdUnitId() {
        addParam("id", adUnitId);
    }

    private void setSdkVersion(ClientMetadata clientMetadata) {
        addParam("nv", clientMetadata.getSdkVersion());
    }

    private void setDeviceInfo(ClientMetadata clientMetadata) {
        appendAppEngineInfo();
        appendWrapperVersion();

        addParam("os", "android");

        // The hardware name comes from Build, not from the client metadata.
        setDeviceInfo(
                clientMetadata.getDeviceOsVersion(),
                clientMetadata.getDeviceManufacturer(),
                clientMetadata.getDeviceModel(),
                clientMetadata.getDeviceProduct(),
                Build.HARDWARE);
    }

    private void setAppInfo(ClientMetadata clientMetadata) {
        addParam("av", clientMetadata.getAppVersion());

        appendAdvertisingInfoTemplates();
    }
}
