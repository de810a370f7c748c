// Stand-in for the Vungle SDK's init callback (com.vungle:publisher-sdk-android, not served).
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);

    void onAutoCacheAdAvailable(String placementId);
}
