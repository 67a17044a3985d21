/*
 * Loads or creates a random UUID and caches it in a static field shared by every instance. The
 * first constructor call fills the cache from the preferences file or from a new random value.
 * Later constructors skip the work, and getDeviceUuid returns the cached value.
 */
package com.zentaria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random device id made once and kept in the app's preferences.
 */
public class DeviceUuidFactory {

    public static final String PREFS_FILE = "device_id.xml";
    public static final String PREFS_DEVICE_ID = "device_id";
    public static volatile UUID uuid;

    public DeviceUuidFactory(Context context) {
        // Double-checked locking on the class, with a volatile field, so when several constructors
        // run at once only the first reads or writes the preference.
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        // A stored value that isn't a valid UUID makes fromString throw
                        // IllegalArgumentException here.
                        uuid = UUID.fromString(id);
                    } else {
                        uuid = UUID.randomUUID();
                        // apply saves to disk in the background. The new uuid is already cached
                        // and used right away.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                    }
                }
            }
        }
    }

    /**
     * Returns the static value, so every instance gives the same UUID.
     */
    public UUID getDeviceUuid() {
        return uuid;
    }
}
