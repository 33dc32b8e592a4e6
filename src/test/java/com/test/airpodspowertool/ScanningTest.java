/*
 * Drives PowerWatcherService through Robolectric broadcasts, fake scan results and clock advances,
 * then checks the resulting item map and the service's scanner state. Each test starts or creates
 * the service, sends its input, and calls idle before asserting, with a larger argument where time
 * must pass. The item map is keyed by integers, and these tests check keys 95 to 98 and 100. The
 * tests cover battery and power broadcasts, advertisement filtering, choosing among devices, scan
 * errors, and Bluetooth, screen and link changes that turn the scan off and on.
 */
package com.test.airpodspowertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.BatteryManager;

import com.test.airpodspowertool.controller.widgetController.FourItemWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.bluetooth.BtScanner;

public class ScanningTest extends AppTest {

    @Test
    public void phoneItemFollowsBatteryBroadcasts() {
        startService();
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 64);
        // No level extra is sent, so the asserted 64 can only come from the capacity set on the
        // shadow BatteryManager; the charging state comes from the status extra.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        idle(0);
        assertEquals(64, items().get(100).level);
        assertTrue(items().get(100).charging);
        // Plug and unplug broadcasts carry no extras, yet they still flip the charging flag of the
        // same item.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle(0);
        assertFalse(items().get(100).charging);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        assertTrue(items().get(100).charging);
    }

    @Test
    public void earbudsAdvertisementBecomesTheirItems() {
        startService();
        // A signal of -60 is accepted here, and the next test shows that -61 is dropped, so -60 is
        // the weakest signal that counts.
        advertise("11:22:33:44:55:66", EARBUDS, -60);
        idle(0);
        assertEquals(90, items().get(97).level);
        assertEquals(70, items().get(96).level);
        assertEquals(50, items().get(95).level);
        assertTrue(items().get(95).charging);
    }

    @Test
    public void otherLengthsAndWeakSignalsAreDropped() {
        startService();
        // A payload one byte too long and one a byte too short are both dropped, even with a
        // strong -50 signal.
        advertise("11:22:33:44:55:66", EARBUDS + "00", -50);
        advertise("11:22:33:44:55:66", EARBUDS.substring(2), -50);
        // This payload has the right length, but its signal is one dBm below the -60 that the
        // previous test accepts.
        advertise("11:22:33:44:55:66", EARBUDS, -61);
        idle(0);
        assertTrue(items().isEmpty());
    }

    @Test
    public void strongestDeviceOfTheLastTenSecondsWins() {
        startService();
        // Only characters 12 and 13 of the hex payload change, to 33, and the left reading
        // asserted below turns from 90 into 30.
        String other = EARBUDS.substring(0, 12) + "33" + EARBUDS.substring(14);
        advertise("11:22:33:44:55:66", EARBUDS, -40);
        advertise("66:55:44:33:22:11", other, -55);
        // Both devices are seen inside the window, so the -40 device beats the -55 one and the
        // left level stays 90.
        idle(0);
        assertEquals(90, items().get(97).level);
        // 11 000 ms passes, more than the ten seconds in the test name, so the -40 sighting no
        // longer counts and the fresh -55 advertisement alone decides, giving 30.
        idle(11_000);
        advertise("66:55:44:33:22:11", other, -55);
        idle(0);
        assertEquals(30, items().get(97).level);
    }

    @Test
    public void scanFailureStopsTheServiceButCodeZeroIsIgnored() {
        PowerWatcherService service = startService();
        // Code 0 matches none of the ScanCallback SCAN_FAILED constants, which start at 1, so it
        // must leave no toast and keep the service running.
        scanCallbacks().iterator().next().onScanFailed(0);
        idle(0);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(shadowOf(service).isStoppedBySelf());
        scanCallbacks().iterator().next().onScanFailed(2);
        idle(0);
        // The toast is the scan_error_exit text with the code appended, so code 2 gives that text
        // followed by 2.
        assertEquals(app.getString(R.string.scan_error_exit) + 2, ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bluetoothOffStopsTheScanAndOnStartsItAgain() {
        PowerWatcherService service = startService();
        BtScanner scanner = service.getBtScanner();
        BluetoothDevice buds = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(buds).setName("AirPods Pro");
        // A linked device named AirPods Pro sets the scanner's connected flag.
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, buds);
        assertTrue(scanner.connected);
        // 13 is BluetoothAdapter.STATE_TURNING_OFF: the scan stops, its callbacks are released and
        // connected is cleared.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, 13));
        idle(0);
        assertFalse(scanner.isScanning());
        assertTrue(scanCallbacks().isEmpty());
        assertFalse(scanner.connected);
        // 12 is STATE_ON, and after it exactly one scan callback is registered again.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, 12));
        idle(0);
        assertEquals(1, scanCallbacks().size());
    }

    @Test
    public void bluetoothOffAtStartStopsTheService() {
        allowAll();
        // The adapter is disabled before the service is created, so the service stops itself once
        // idle(0) runs.
        shadowOf(adapter).setEnabled(false);
        PowerWatcherService service = createService();
        idle(0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bluetoothOffAtStartKeepsTheServiceForAPlacedFourItemWidget() {
        allowAll();
        shadowOf(adapter).setEnabled(false);
        // The only difference from the previous test is a placed FourItemWidget, which keeps the
        // service alive with Bluetooth off.
        widgets.createWidget(FourItemWidget.class, R.layout.four_item_widget);
        PowerWatcherService service = createService();
        idle(0);
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void earbudsLinkSetsConnectedAndHidesTheirItemsWhileNotScanning() {
        PowerWatcherService service = startService();
        advertise("11:22:33:44:55:66", EARBUDS, -50);
        idle(0);
        BluetoothDevice buds = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(buds).setName("AirPods Pro");
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, buds);
        assertTrue(service.getBtScanner().connected);
        // Screen off stops the scan, so the disconnect below happens while the service is not
        // scanning.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, buds);
        assertFalse(service.getBtScanner().connected);
        // The earbud items created from the advertisement above are removed on this disconnect.
        assertFalse(items().containsKey(97));
        assertFalse(items().containsKey(95));
    }

    @Test
    public void otherHeadsetLinkShowsTheHeadsetItem() {
        startService();
        // The linked device has no name but a connected HEADSET profile, and it still yields an
        // item under key 98 with level 0.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, adapter.getRemoteDevice("66:55:44:33:22:11"));
        assertEquals(0, items().get(98).level);
    }

    @Test
    public void screenOffStopsTheScanAndScreenOnStartsIt() {
        startService();
        // Screen off must release every scan callback, and screen on must register exactly one
        // again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertTrue(scanCallbacks().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertEquals(1, scanCallbacks().size());
    }
}
