/*
 * Packs the enabled flag, the entry count and each id-value pair of the map, in the map's
 * iteration order, into the payload.
 */
package com.sonyericsson.j2.commands;

import java.util.Map;

/**
 * Outgoing double knock parameters: [enabled 1/0][count][count x (id, value)], one byte each.
 */
public class DebugSetAccValues extends Command {

    public DebugSetAccValues(boolean enabled, Map<Integer, Integer> params) {
        // Three entries need 2 + 2 * 3 = 8 bytes; each cast keeps only the low 8 bits, so 300 is
        // sent as 44.
        super(COMMAND_DEBUG_SET_ACC_VALUES, 2 + 2 * params.size());
        data[0] = (byte) (enabled ? 1 : 0);
        data[1] = (byte) params.size();
        int i = 2;
        for (Map.Entry<Integer, Integer> param : params.entrySet()) {
            data[i++] = (byte) param.getKey().intValue();
            data[i++] = (byte) param.getValue().intValue();
        }
    }

}
