/*
 * Checks the service that takes the phone's theme: a THEME value must be stored, switch which
 * theme component is enabled and fire one local broadcast, while events without a theme change
 * nothing. A PackageManager that throws checks that storing and broadcasting still happen.
 */
package com.dalmefen.calculator.material;

import static com.dalmefen.calculator.material.ThemeSyncExample.changed;
import static com.dalmefen.calculator.material.ThemeSyncExample.countBroadcasts;
import static com.dalmefen.calculator.material.ThemeSyncExample.event;
import static com.dalmefen.calculator.material.ThemeSyncExample.send;
import static com.dalmefen.calculator.material.ThemeSyncExample.startSyncService;
import static com.dalmefen.calculator.material.ThemeSyncExample.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.WearableListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new instance per test registers a fresh receiver, so the count starts at zero.
     */
    private final AtomicInteger broadcasts = countBroadcasts(context);

    @Test
    public void themeFromThePhoneIsStoredSwitchedAndBroadcast() throws Exception {
        WearableListenerService service = startSyncService();
        send(service, changed("Theme.Blue"));
        assertEquals("Theme.Blue", CalculatorSettings.getThemeAsString(context));
        // Nothing was stored before, so the old theme is the default Theme.Orange, whose component
        // gets disabled.
        assertEquals("disabled", state(context, "Theme.Orange"));
        assertEquals("enabled", state(context, "Theme.Blue"));
        assertEquals(1, broadcasts.get());

        send(service, changed("Theme.Green"));
        assertEquals("disabled", state(context, "Theme.Blue"));
        assertEquals("enabled", state(context, "Theme.Green"));
        assertEquals(2, broadcasts.get());
    }

    @Test
    public void eventsWithoutThemeChangeNothing() throws Exception {
        // The deleted event has a null item, so this passes only if the service checks the type
        // before reading the item; changed("") has no THEME key.
        send(startSyncService(), event(DataEvent.TYPE_DELETED, null), changed(""));
        // Not even the default theme may be written when no theme arrives.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getAll().isEmpty());
        assertEquals("untouched", state(context, "Theme.Orange"));
        assertEquals(0, broadcasts.get());
    }

    @Test
    public void rejectedComponentIsLoggedAndTheSwitchGoesOn() throws Exception {
        PackageManager packageManager = mock(PackageManager.class);
        doThrow(new IllegalArgumentException("no such component"))
                .when(packageManager).setComponentEnabledSetting(any(), anyInt(), anyInt());
        WearableListenerService service = spy(startSyncService());
        // doReturn stubs the spy without calling the real getPackageManager, which when(...) would
        // do.
        doReturn(packageManager).when(service).getPackageManager();

        send(service, changed("Theme.Blue"));
        assertEquals("Theme.Blue", CalculatorSettings.getThemeAsString(context));
        assertEquals(1, broadcasts.get());
        // The exact count of log entries under this tag is asserted, so any added or removed log
        // line in the service breaks the test.
        assertEquals(3, ShadowLog.getLogsForTag("SyncService").size());
    }
}
