// Stand-in for firebase-config's FirebaseRemoteConfig (firebase-config is not served). It keeps the defaults,
// settings and values in memory. The values that the Remote Config server holds are set with setServerValues
// (no Remote Config server is part of this build); a fetch activates them when they differ from the active ones.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> serverValues = new HashMap<>();
    private final Map<String, Object> active = new HashMap<>();
    private long fetchTimeMillis = -1;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The values that the Remote Config server holds for the app, as its console sets them. */
    public synchronized void setServerValues(Map<String, Object> values) {
        serverValues.clear();
        serverValues.putAll(values);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        defaults.putAll(values);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Fetches the server's values and activates them: true when that changed the active values. */
    public synchronized Task<Boolean> fetchAndActivate() {
        fetchTimeMillis = System.currentTimeMillis();
        if (active.equals(serverValues)) {
            return Tasks.forResult(false);
        }
        active.clear();
        active.putAll(serverValues);
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        Object value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        return TRUE.matcher(getString(key)).matches();
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        final long time = fetchTimeMillis;
        return () -> time;
    }
}
