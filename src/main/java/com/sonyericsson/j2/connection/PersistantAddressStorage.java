package com.sonyericsson.j2.connection;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Bluetooth address of the last connected accessory in SharedPreferences, so every
 * instance and every restart sees the same address.
 */
public class PersistantAddressStorage {

    private static final String PREFERENCES_NAME = "connection";
    private static final String ADDRESS_KEY = "address";

    private final SharedPreferences preferences;

    public PersistantAddressStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored address, or null if none has been stored.
     */
    public String getAddress() {
        return preferences.getString(ADDRESS_KEY, null);
    }

    public void setAddress(String address) {
        preferences.edit().putString(ADDRESS_KEY, address).commit();
    }
}
