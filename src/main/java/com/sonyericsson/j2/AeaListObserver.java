package com.sonyericsson.j2;

import com.sonyericsson.j2.content.Aea;

/**
 * Observes the list of AEA:s of an AeaProvider.
 */
public interface AeaListObserver {

    /**
     * Called when an AEA has been added to the list.
     *
     * @param aea The added AEA.
     */
    void onAeaAdded(Aea aea);

    /**
     * Called when an AEA has been removed from the list.
     *
     * @param aea The removed AEA.
     */
    void onAeaRemoved(Aea aea);

    /**
     * Called when the list has been synced, after all adds and removes.
     */
    void onAeaListSynced();
}
