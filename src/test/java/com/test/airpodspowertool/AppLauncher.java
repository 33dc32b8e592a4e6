package com.test.airpodspowertool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.test.airpodspowertool.controller.widgetController.FourItemWidget;
import com.test.airpodspowertool.controller.widgetController.TwoItemWidget;
import com.test.airpodspowertool.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

/**
 * Starts the app on Robolectric's phone and does the host's part as a person and the phone would:
 * settings, home-screen widgets, the battery and the Bluetooth radio. Prints what a person sees.
 * mvn -q test -Dtest=AppLauncher [-Dphone=LEVEL[+]] [-Dads=HEX[@RSSI],...]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class AppLauncher {

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== Main screen");
        for (int id : new int[]{R.id.permissionBattery, R.id.permissionLocation, R.id.permissionBackground, R.id.permissionOwnStart}) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }

        // In Settings: location, battery optimisation, Bluetooth
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        activity.findViewById(R.id.checkPermission).performClick();
        System.out.println("== After granting and checking again");
        for (int id : new int[]{R.id.permissionBattery, R.id.permissionLocation, R.id.permissionBackground}) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int four = widgets.createWidget(FourItemWidget.class, R.layout.four_item_widget);
        int two = widgets.createWidget(TwoItemWidget.class, R.layout.two_item_widget);

        String phone = System.getProperty("phone", "80");
        boolean charging = phone.endsWith("+");
        int level = Integer.parseInt(phone.replace("+", ""));
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));

        activity.findViewById(R.id.startBtn).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            System.out.println("The service was not started");
            return;
        }
        PowerWatcherService service = Robolectric.buildService(PowerWatcherService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("== Notification: " + (notification == null ? "none" : notification.extras.getCharSequence(Notification.EXTRA_TITLE)));

        String ads = System.getProperty("ads", "");
        for (String ad : ads.split(",")) {
            if (ad.isEmpty()) continue;
            String[] parts = ad.split("@");
            int rssi = parts.length > 1 ? Integer.parseInt(parts[1]) : -50;
            byte[] payload = new byte[parts[0].length() / 2];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) Integer.parseInt(parts[0].substring(2 * i, 2 * i + 2), 16);
            }
            // Flags AD, then the manufacturer AD for Apple (0x004C), as the radio hears them
            byte[] bytes = new byte[7 + payload.length];
            bytes[0] = 2; bytes[1] = 0x01; bytes[2] = 0x06;
            bytes[3] = (byte) (3 + payload.length); bytes[4] = (byte) 0xFF; bytes[5] = 0x4C; bytes[6] = 0x00;
            System.arraycopy(payload, 0, bytes, 7, payload.length);
            ScanResult result = new ScanResult(adapter.getRemoteDevice("11:22:33:44:55:66"), ScanRecord.parseFromBytes(bytes),
                    rssi, SystemClock.elapsedRealtimeNanos());
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        print("Four-item widget", widgets.getViewFor(four), 4);
        print("Two-item widget", widgets.getViewFor(two), 2);
    }

    private static void print(String title, View root, int slots) {
        System.out.println("== " + title);
        int[] items = {R.id.item1, R.id.item2, R.id.item3, R.id.item4};
        int[] icons = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4};
        int[] levels = {R.id.level1, R.id.level2, R.id.level3, R.id.level4};
        for (int i = 0; i < slots; i++) {
            if (root.findViewById(items[i]).getVisibility() != View.VISIBLE) {
                System.out.println("slot " + (i + 1) + ": empty");
                continue;
            }
            ImageView icon = root.findViewById(icons[i]);
            int res = shadowOf(icon.getDrawable()).getCreatedFromResId();
            System.out.println("slot " + (i + 1) + ": " + root.getResources().getResourceEntryName(res) + " "
                    + ((TextView) root.findViewById(levels[i])).getText());
        }
    }
}
