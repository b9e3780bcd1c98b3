/*
 * Drives the app's data-layer service inside Robolectric without Play services: the service class
 * is found through the manifest, mock DataEvents carry a real serialized DataMap, and the main
 * looper is drained so local broadcasts land. run() prints what one THEME value did to settings,
 * components and broadcasts; the static helpers are shared with SyncServiceTest.
 */
package com.dalmefen.calculator.material;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.WearableListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app's theme sync as a watch does: this example plays the Wearable data layer's part
 * (Google Play services, not run here) and hands the service the phone's theme as one data event.
 * Start: mvn -B test -Dtest=ThemeSyncExample -Dtheme=Theme.Blue (an empty -Dtheme= sends no THEME).
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSyncExample {
    private static final String DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    /**
     * Component names are this prefix plus a theme, e.g.
     * com.dalmefen.calculator.material.Theme.Blue.
     */
    private static final String PACKAGE = "com.dalmefen.calculator.material.";

    @Test
    public void run() throws Exception {
        // Without -Dtheme the value is empty, so no THEME key is sent.
        String theme = System.getProperty("theme", "");
        Context context = RuntimeEnvironment.getApplication();
        // Read before sending so the stored value can be compared afterwards; on fresh settings it
        // is the default Theme.Orange.
        String oldTheme = CalculatorSettings.getThemeAsString(context);
        AtomicInteger broadcasts = countBroadcasts(context);

        send(startSyncService(), changed(theme));

        String storedTheme = CalculatorSettings.getThemeAsString(context);
        System.out.println("THEME sent: " + (theme.isEmpty() ? "none" : theme));
        System.out.println("stored theme: " + storedTheme
                + (storedTheme.equals(oldTheme) ? " (nothing changed)" : " (was " + oldTheme + ")"));
        System.out.println("Theme.Orange component: " + state(context, "Theme.Orange"));
        System.out.println("old theme component (" + oldTheme + "): " + state(context, oldTheme));
        if (!theme.isEmpty()) {
            System.out.println("new theme component (" + theme + "): " + state(context, theme));
        }
        System.out.println("ACTION_DATA_CHANGED broadcast: "
                + (broadcasts.get() > 0 ? "sent" : "not sent"));
    }

    static String state(Context context, String theme) {
        int state = context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(context, PACKAGE + theme));
        // Any other state, such as the default one of a component never set, prints as untouched.
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? "enabled"
                : state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? "disabled"
                : "untouched";
    }

    /** Finds the service that the manifest declares for the data layer and has Robolectric create it. */
    static WearableListenerService startSyncService() throws ClassNotFoundException {
        Intent intent = new Intent(DATA_CHANGED, Uri.parse("wear://*/theme"));
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(intent, 0);
        // The first match wins; an empty list throws IndexOutOfBoundsException and a class that is
        // not a WearableListenerService throws ClassCastException.
        Class<? extends WearableListenerService> serviceClass = Class.forName(
                services.get(0).serviceInfo.name).asSubclass(WearableListenerService.class);
        // create() runs the service's onCreate before it is returned.
        return Robolectric.buildService(serviceClass, intent).create().get();
    }

    /** A changed data item as the data layer hands it, with THEME = theme unless theme is empty. */
    static DataEvent changed(String theme) {
        // The map is serialized for real so decoding it with DataMapItem.fromDataItem, as
        // CommUtils.get does, yields the same keys.
        PutDataMapRequest request = PutDataMapRequest.create("/theme");
        if (!theme.isEmpty()) {
            request.getDataMap().putString("THEME", theme);
        }
        DataItem item = mock(DataItem.class);
        // freeze() returns the same mock, so a frozen copy keeps all these stubs.
        when(item.freeze()).thenReturn(item);
        when(item.getUri()).thenReturn(Uri.parse("wear://phone/theme"));
        when(item.getData()).thenReturn(request.asPutDataRequest().getData());
        when(item.getAssets()).thenReturn(Collections.emptyMap());
        return event(DataEvent.TYPE_CHANGED, item);
    }

    static DataEvent event(int type, DataItem item) {
        DataEvent event = mock(DataEvent.class);
        when(event.getType()).thenReturn(type);
        when(event.getDataItem()).thenReturn(item);
        return event;
    }

    /** Hands the service the events as the data layer does, then lets local broadcasts arrive. */
    static void send(WearableListenerService service, DataEvent... events) {
        service.onDataChanged(buffer(events));
        // LocalBroadcastManager delivers through a handler on the main looper, so broadcasts only
        // reach the counter after idle() runs what is queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DataEventBuffer buffer(DataEvent... events) {
        DataEventBuffer buffer = mock(DataEventBuffer.class);
        // A fresh iterator on each call lets the buffer be walked more than once, e.g. when the
        // service reads several keys with CommUtils.get.
        when(buffer.iterator()).thenAnswer(invocation -> Arrays.asList(events).iterator());
        return buffer;
    }

    static AtomicInteger countBroadcasts(Context context) {
        AtomicInteger count = new AtomicInteger();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter(SyncService.ACTION_DATA_CHANGED));
        return count;
    }
}
