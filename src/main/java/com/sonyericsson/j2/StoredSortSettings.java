package com.sonyericsson.j2;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sonyericsson.j2.content.Aea;

import java.util.List;

/**
 * Sort settings stored in SharedPreferences, one int per package name.
 */
public class StoredSortSettings implements SortSettings {

    private final SharedPreferences preferences;

    public StoredSortSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public int getOrder(String packageName, int defaultOrder) {
        return preferences.getInt(packageName, defaultOrder);
    }

    /**
     * Stores the order of one package.
     */
    public void setOrder(String packageName, int order) {
        preferences.edit().putInt(packageName, order).commit();
    }

    /**
     * Stores the order of a whole list: each AEA gets its index in the list.
     */
    public void setOrder(List<Aea> aeas) {
        Editor editor = preferences.edit();
        for (int i = 0; i < aeas.size(); i++) {
            editor.putInt(aeas.get(i).getPackageName(), i);
        }
        editor.commit();
    }

    /**
     * Removes the stored order of a package.
     */
    public void removeOrder(String packageName) {
        preferences.edit().remove(packageName).commit();
    }
}
