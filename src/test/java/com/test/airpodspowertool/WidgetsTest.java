/*
 * Checks how PowerWatcherService and the FourItemWidget and TwoItemWidget providers drive each
 * other. The widgets render the service's items in a fixed order, and placing or removing widgets
 * starts or stops the service. Bluetooth links and a lost permission also decide whether the
 * service runs. createWidget returns the widget id, and slots(id, n) gives n strings for that
 * widget, each an item name with its percent or the word empty. Tests advance the clock with
 * idle(1000) where the widgets must be redrawn.
 */
package com.test.airpodspowertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.test.airpodspowertool.controller.widgetController.FourItemWidget;
import com.test.airpodspowertool.controller.widgetController.TwoItemWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class WidgetsTest extends AppTest {

    @Test
    public void refreshShowsTheSortedItemsOnBothWidgets() {
        int four = widgets.createWidget(FourItemWidget.class, R.layout.four_item_widget);
        int two = widgets.createWidget(TwoItemWidget.class, R.layout.two_item_widget);
        startService();
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 55);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        advertise("11:22:33:44:55:66", EARBUDS, -50);
        // The order is phone, left, right, then case, and the two-item widget shows the first two
        // entries of that same list.
        idle(1000);
        assertEquals(Arrays.asList("phone 55%", "airpods_left 90%", "airpods_right 70%", "airpods_case 50%"), slots(four, 4));
        assertEquals(Arrays.asList("phone 55%", "airpods_left 90%"), slots(two, 2));

        // Nothing marked updated: the widgets stay as they are
        items().clear();
        idle(1000);
        assertEquals(Arrays.asList("phone 55%", "airpods_left 90%"), slots(two, 2));
    }

    @Test
    public void earbudPartsShowTheirPercentAndUnseenPartsAreHidden() {
        int four = widgets.createWidget(FourItemWidget.class, R.layout.four_item_widget);
        startService();
        // left digit 10 (100 %), right 15 (not seen), case 3
        advertise("11:22:33:44:55:66", EARBUDS.substring(0, 12) + "FA13" + EARBUDS.substring(16), -50);
        // Four hex characters from position 12 are replaced. The unseen right part gets no slot,
        // so the case moves up beside the left part and the last two slots show empty.
        idle(1000);
        assertEquals(Arrays.asList("airpods_left 100%", "airpods_case 30%", "empty", "empty"), slots(four, 4));
        // The left item reports charging with this payload.
        assertTrue(items().get(97).charging);
    }

    @Test
    public void leftAndRightSwapWhenTheFlagBitIsClear() {
        startService();
        // Characters 10 to 15 are replaced. With EARBUDS, key 97 gets 90 and key 96 gets 70; with
        // this payload the readings land swapped, key 97 charges, and nothing is stored under 95.
        advertise("11:22:33:44:55:66", EARBUDS.substring(0, 10) + "0B792F" + EARBUDS.substring(16), -50);
        idle(0);
        assertEquals(70, items().get(97).level);
        assertTrue(items().get(97).charging);
        assertEquals(90, items().get(96).level);
        assertNull(items().get(95));
    }

    @Test
    public void placingTheFirstWidgetStartsTheServiceInTheForegroundAndRemovingTheLastStopsIt() {
        // Disabling a provider while no widget is placed requests a service stop.
        new TwoItemWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNotNull(shadowOf(app).getNextStoppedService());

        // Android 9 lets a widget start the service from the background only in the foreground
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        // Placing the first widget is enough to request a start of PowerWatcherService, and the
        // service built from that request has posted a foreground notification.
        int two = widgets.createWidget(TwoItemWidget.class, R.layout.two_item_widget);
        assertEquals(PowerWatcherService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(createRequestedService()).getLastForegroundNotification());
        assertNotNull(widgets.getViewFor(two).findViewById(R.id.item2));

        // The last four-item widget goes while a two-item one stays
        new FourItemWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void targetDeviceLinkStartsAndStopsTheServiceUnlessAFourItemWidgetIsPlaced() {
        BluetoothDevice phone = adapter.getRemoteDevice("66:55:44:33:22:11");
        shadowOf(phone).setName("Phone");
        // A device named Phone, with no Bluetooth class set, starts nothing.
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, phone);
        assertNull(shadowOf(app).getNextStartedService());

        BluetoothDevice headset = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(headset).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET));
        // A device with the wearable-headset class starts the service, and a disconnect request
        // from it stops the service.
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, headset);
        assertNotNull(shadowOf(app).getNextStartedService());
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED, headset);
        assertNotNull(shadowOf(app).getNextStoppedService());

        // Once a FourItemWidget is placed, the same headset disconnecting leaves the service
        // running.
        widgets.createWidget(FourItemWidget.class, R.layout.four_item_widget);
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, headset);
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void lostPermissionReleasesTheWidgetStateAndStopsTheService() {
        PowerWatcherService service = startService();
        advertise("11:22:33:44:55:66", EARBUDS, -50);
        idle(0);
        // Background location is revoked while the service runs. By the next 1000 ms advance, the
        // service shows the permission_exit toast, clears every item and stops itself.
        shadowOf(app).denyPermissions("android.permission.ACCESS_BACKGROUND_LOCATION");
        idle(1000);
        assertEquals(app.getString(R.string.permission_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(items().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
