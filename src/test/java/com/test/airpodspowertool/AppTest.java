/*
 * Base for the Robolectric tests. Before each test it clears the static state that would otherwise
 * carry over in the same process. It also offers helpers that play the phone's part: granting
 * permissions, starting the service as Android would, delivering scan results and broadcasts,
 * moving the main looper's clock and reading widgets back as text. The class's Config gives every
 * subclass the HomeScreen widget manager.
 */
package com.test.airpodspowertool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.test.airpodspowertool.controller.widgetController.FourItemWidget;
import com.test.airpodspowertool.controller.widgetController.TwoItemWidget;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Set;
import java.util.List;
import java.util.Map;

import app.controller.ViewController;

/** The phone as the tests set it up: a new application, no static state left from the last test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public abstract class AppTest {
    /** The earbuds' payload of the README's example: left 90, right 70, case 50, pro model. */
    static final String EARBUDS = "0719010E202B794500000000000000000000000000000000000000";

    Application app;
    BluetoothAdapter adapter;
    ShadowAppWidgetManager widgets;

    @Before
    public void freshPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PowerWatcherService.serviceControl.setInstance(null);
        PowerWatcherService.useTestFunction = false;
        // The singleton's field is private with no setter, so reflection clears it; otherwise
        // getInstance would keep the last test's application context and items.
        Field controller = ViewController.class.getDeclaredField("instance");
        controller.setAccessible(true);
        controller.set(null, null);
        // Nulled so no views or component name from the last test's application remain.
        FourItemWidget.remoteViews = null;
        FourItemWidget.componentName = null;
        TwoItemWidget.remoteViews = null;
        TwoItemWidget.componentName = null;
        adapter = BluetoothAdapter.getDefaultAdapter();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** What a person allows in Settings: locations, no battery optimisation, Bluetooth on. */
    void allowAll() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(adapter).setEnabled(true);
    }

    /** Starts the service as the app asks for it, and creates it as Android does. */
    PowerWatcherService startService() {
        allowAll();
        return createService();
    }

    PowerWatcherService createService() {
        PowerWatcherService.serviceControl.start(app);
        return createRequestedService();
    }

    /** Creates the service that the app asked for, as Android does. */
    PowerWatcherService createRequestedService() {
        // getNextStartedService takes the oldest start request not yet consumed, and
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1.
        return Robolectric.buildService(PowerWatcherService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
    }

    Set<ScanCallback> scanCallbacks() {
        return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
    }

    /** An Apple advertisement as the radio delivers it to the app's scan callback. */
    void advertise(String address, String payloadHex, int rssi) {
        // Two hex digits make one byte, so 0719 gives {0x07, 0x19}; an odd last digit is dropped.
        byte[] payload = new byte[payloadHex.length() / 2];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) Integer.parseInt(payloadHex.substring(2 * i, 2 * i + 2), 16);
        }
        // Two advertising structures, each a length byte counting the bytes after it, then a type.
        // The first is the 3-byte flags structure, and the second, type 0xFF, carries two
        // company-id bytes and the payload. A 2-byte payload gives length 5 and a 9-byte record.
        byte[] bytes = new byte[7 + payload.length];
        bytes[0] = 2; bytes[1] = 0x01; bytes[2] = 0x06;
        bytes[3] = (byte) (3 + payload.length); bytes[4] = (byte) 0xFF; bytes[5] = 0x4C; bytes[6] = 0x00;
        System.arraycopy(payload, 0, bytes, 7, payload.length);
        // Timestamped by Robolectric's clock, which idle moves forward.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(bytes), rssi,
                SystemClock.elapsedRealtimeNanos());
        // Handed straight to every registered callback, so nothing arrives unless a callback is
        // registered.
        for (ScanCallback callback : scanCallbacks()) {
            callback.onScanResult(1, result);
        }
    }

    void broadcast(String action, BluetoothDevice device) {
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Robolectric queues broadcasts on the main looper; idling it runs the receivers before
        // this returns.
        idle(0);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Each slot of a placed widget as the home screen shows it: icon name and level, or "empty". */
    List<String> slots(int widgetId, int count) {
        View root = widgets.getViewFor(widgetId);
        int[] items = {R.id.item1, R.id.item2, R.id.item3, R.id.item4};
        int[] icons = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4};
        int[] levels = {R.id.level1, R.id.level2, R.id.level3, R.id.level4};
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Hidden slots, which the controller sets GONE, read as empty.
            if (root.findViewById(items[i]).getVisibility() != View.VISIBLE) {
                slots.add("empty");
                continue;
            }
            ImageView icon = root.findViewById(icons[i]);
            // The icon's resource entry name plus its level text, for example airpods_left 90%.
            slots.add(app.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())
                    + " " + ((TextView) root.findViewById(levels[i])).getText());
        }
        return slots;
    }

    Map<Integer, ViewController.Item> items() {
        // The singleton's live map, which applyUpdate fills and release empties.
        return ViewController.getInstance(app).getItemMap();
    }
}
