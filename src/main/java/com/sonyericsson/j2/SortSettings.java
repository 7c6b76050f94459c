package com.sonyericsson.j2;

/**
 * The stored sort order of AEA:s, by package name.
 */
public interface SortSettings {

    /**
     * Returns the sort order stored for a package.
     *
     * @param packageName The package name of the AEA.
     * @param defaultOrder The order to return when none is stored.
     * @return The stored order, or defaultOrder.
     */
    int getOrder(String packageName, int defaultOrder);
}
