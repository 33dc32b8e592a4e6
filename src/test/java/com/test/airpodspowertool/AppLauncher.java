/*
 * A walkthrough rather than a check: it asserts nothing. In order, it prints the main screen's
 * permission lines, the same lines after everything is allowed, the service's notification title
 * and every slot of both widgets. Each step uses the same helpers as the tests, so the output
 * follows the app's real path from button to widget.
 */
package com.test.airpodspowertool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.test.airpodspowertool.controller.widgetController.FourItemWidget;
import com.test.airpodspowertool.controller.widgetController.TwoItemWidget;
import com.test.airpodspowertool.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app on Robolectric's phone and does the host's part as a person and the phone would:
 * settings, home-screen widgets, the battery and the Bluetooth radio. Prints what a person sees.
 * mvn -q test -Dtest=AppLauncher [-Dphone=LEVEL[+]] [-Dads=HEX[@RSSI],...]
 */
public class AppLauncher extends AppTest {

    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== Main screen");
        print(activity, R.id.permissionBattery, R.id.permissionLocation, R.id.permissionBackground, R.id.permissionOwnStart);

        allowAll();
        activity.findViewById(R.id.checkPermission).performClick();
        System.out.println("== After allowing in Settings and checking again");
        print(activity, R.id.permissionBattery, R.id.permissionLocation, R.id.permissionBackground);

        // Placed before the service starts, since HomeScreen forwards an update only to widgets
        // placed at that moment.
        int four = widgets.createWidget(FourItemWidget.class, R.layout.four_item_widget);
        int two = widgets.createWidget(TwoItemWidget.class, R.layout.two_item_widget);

        String phone = System.getProperty("phone", "80");
        // 80+ gives level 80 while charging and 35 gives level 35 discharging; anything else that
        // is not a number makes parseInt throw.
        boolean charging = phone.endsWith("+");
        int level = Integer.parseInt(phone.replace("+", ""));
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        // Sent sticky, so a receiver the service registers later still gets this state when it
        // registers.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));

        activity.findViewById(R.id.startBtn).performClick();
        // The tap only asks for the service; this builds and starts it as Android would.
        PowerWatcherService service = createRequestedService();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("== Notification: " + (notification == null ? "none" : notification.extras.getCharSequence(Notification.EXTRA_TITLE)));

        // An empty property splits to one empty string, which the isEmpty check skips. X@-70
        // delivers X at RSSI -70, a bare X uses -50, and all come from one address.
        for (String ad : System.getProperty("ads", "").split(",")) {
            if (!ad.isEmpty()) {
                String[] parts = ad.split("@");
                advertise("11:22:33:44:55:66", parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : -50);
            }
        }

        // Moves the clock 1.5 seconds and runs the main-looper work due by then, so delayed
        // messages land before the widgets are read.
        idle(1500);
        System.out.println("== Four-item widget");
        slots(four, 4).forEach(System.out::println);
        System.out.println("== Two-item widget");
        slots(two, 2).forEach(System.out::println);
    }

    private static void print(MainActivity activity, int... ids) {
        for (int id : ids) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
    }
}
