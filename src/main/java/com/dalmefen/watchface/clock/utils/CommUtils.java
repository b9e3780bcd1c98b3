/*
 * Pulls one String out of a batch of data-layer events by decoding each changed item's DataMap.
 */
package com.dalmefen.watchface.clock.utils;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

/**
 * Reads values sent over the Wearable data layer.
 */
public final class CommUtils {
    private CommUtils() {
    }

    /**
     * Returns the String stored under key in the changed data items of the buffer, the last one
     * that holds it winning, or null when none holds it.
     */
    public static String get(DataEventBuffer buffer, String key) {
        String value = null;
        for (DataEvent event : buffer) {
            // Deleted events are skipped even if they hold the key.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                // The loop keeps going after a match, so with two items holding Theme.Blue then
                // Theme.Green the result is Theme.Green.
                if (dataMap.containsKey(key)) {
                    value = dataMap.getString(key);
                }
            }
        }
        return value;
    }
}
