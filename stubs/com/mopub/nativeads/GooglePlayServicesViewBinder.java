// Stand-in for the view binder of MoPub's AdMob adapter (the served adapter, 17.2.1.0, has no such class).
// It holds the layout and the view ids that the AdMob renderer binds.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayServicesViewBinder {
    public final int layoutId;
    public final Map<String, Integer> ids;

    GooglePlayServicesViewBinder(int layoutId, Map<String, Integer> ids) {
        this.layoutId = layoutId;
        this.ids = ids;
    }

    public static class Builder {
        private final int layoutId;
        private final Map<String, Integer> ids = new HashMap<>();

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) { return addExtra("title", id); }

        public Builder textId(int id) { return addExtra("text", id); }

        public Builder mediaLayoutId(int id) { return addExtra("media", id); }

        public Builder iconImageId(int id) { return addExtra("icon", id); }

        public Builder callToActionId(int id) { return addExtra("call_to_action", id); }

        public Builder privacyInformationIconImageId(int id) { return addExtra("privacy_information_icon", id); }

        public Builder addExtra(String key, int id) {
            ids.put(key, id);
            return this;
        }

        public GooglePlayServicesViewBinder build() {
            return new GooglePlayServicesViewBinder(layoutId, new HashMap<>(ids));
        }
    }
}
