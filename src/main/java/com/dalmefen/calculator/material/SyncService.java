/*
 * Receives Wearable Data Layer changes; when a "THEME" value arrives, it swaps which theme
 * component of the app is enabled, then sends ACTION_DATA_CHANGED through LocalBroadcastManager to
 * listeners in the same process. It disables the Orange component and the component of the stored
 * theme, saves the new theme, then enables the component of the newly stored theme.
 */
package com.dalmefen.calculator.material;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.WearableListenerService;
import com.dalmefen.watchface.clock.utils.CommUtils;

public class SyncService extends WearableListenerService {
    public static final String ACTION_DATA_CHANGED = "com.dalmefen.calculator.material.DATA_CHANGED";
    private static final String TAG = SyncService.class.getSimpleName();

    @Override
    public void onDataChanged(DataEventBuffer buffer) {
        boolean shouldNotify = false;
        String theme = CommUtils.get(buffer, "THEME");
        if (theme != null) {
            shouldNotify = true;

            // Stop displaying the Orange theme
            final ComponentName orangeComponentName = new ComponentName(
                    getPackageName(), "com.dalmefen.calculator.material.Theme.Orange");
            // Orange is disabled by its literal name on every theme change, whatever theme was
            // stored before.
            setComponentEnabled(orangeComponentName, false);

            // Stop displaying the current theme
            setComponentEnabled(getCurrentComponentName(), false);
            // This must sit between the two getCurrentComponentName calls, because that method
            // reads the saved setting: the first call names the old theme and the second names the
            // new one.
            CalculatorSettings.setTheme(this, theme);

            // Display the new theme
            setComponentEnabled(getCurrentComponentName(), true);
        }
        if (shouldNotify) {
            LocalBroadcastManager.getInstance(SyncService.this).sendBroadcast(new Intent(ACTION_DATA_CHANGED));
        }
    }

    private ComponentName getCurrentComponentName() {
        return new ComponentName(getPackageName(),
                "com.dalmefen.calculator.material." + CalculatorSettings.getThemeAsString(this));
    }

    private void setComponentEnabled(ComponentName component, boolean isEnabled) {
        try {
            getPackageManager().setComponentEnabledSetting(component,
                    isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (IllegalArgumentException e) {
            // The exception is logged rather than rethrown, so one failed toggle does not stop the
            // remaining steps or the broadcast.
            Log.e(TAG, String.format("Failed to %s component %s",
                    isEnabled ? "enable" : "disable", component), e);
        }
    }
}
