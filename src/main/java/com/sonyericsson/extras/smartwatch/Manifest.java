/*
 * Exposes the host-app permission name as a string constant for code to reference.
 */
package com.sonyericsson.extras.smartwatch;

public final class Manifest {
    public static final class permission {
        public static final String HOSTAPP_PERMISSION=
			"com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION";
    }
}
