/*
 * Reacts to ACL connection changes and adapter state changes for the BtScanner. An ACL change on a
 * device that BluetoothDeviceFilter reports as AirPods updates the scanner's connected flag and,
 * while it is not running, posts an empty AirPodsState; a change on any other device posts a
 * HeadsetState when the headset profile is connected. Adapter off or turning off stops an enabled
 * scan and clears the connected flag, and adapter on restarts it when enabled.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import app.controller.WorkHandler;
import app.model.AirPodsState;
import app.model.HeadsetState;
import app.power.BluetoothDeviceFilter;

public final class BluetoothStateReceiver extends BroadcastReceiver {

    public final BtScanner manager;

    public BluetoothStateReceiver(BtScanner manager) {
        this.manager = manager;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        BluetoothDevice device;

        switch (action) {
            case "android.bluetooth.device.action.ACL_CONNECTED":
            case "android.bluetooth.device.action.ACL_DISCONNECTED":
                // Both ACL actions need the device extra; without it nothing happens.
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                if (BluetoothDeviceFilter.INSTANCE.isAirPods(device)) {
                    // The flag comes from the action itself, so ACL_DISCONNECTED yields false.
                    boolean connected = "android.bluetooth.device.action.ACL_CONNECTED".equals(intent.getAction());
                    BtScanner.setConnected(this.manager, connected);
                    // While the scanner is not running, a default AirPodsState (every battery
                    // digit 15) is posted as WHAT_PROCESS_AIRPODS_DATA.
                    if (!this.manager.running) {
                        Handler handler = this.manager.handler;
                        if (handler != null) {
                            Message message = Message.obtain();
                            message.what = WorkHandler.WHAT_PROCESS_AIRPODS_DATA;
                            AirPodsState airPods = new AirPodsState();
                            message.obj = airPods;
                            handler.sendMessage(message);
                        }

                    }
                } else if (BluetoothProfile.STATE_CONNECTED == this.manager.getAdapter().getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    Handler handler = this.manager.handler;
                    if (handler != null) {
                        Message message = Message.obtain();
                        message.what = WorkHandler.WHAT_PROCESS_AIRPODS_DATA;
                        message.obj = new HeadsetState();
                        handler.sendMessage(message);
                    }
                }
                break;

            case "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED":
                intent.getIntExtra("android.bluetooth.device.extra.BATTERY_LEVEL", 0);
                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                break;

            case "android.bluetooth.adapter.action.STATE_CHANGED":
                // Integer.MIN_VALUE marks a missing extra and, like STATE_TURNING_ON, matches no
                // case, so nothing happens.
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                switch (state) {
                    // Either one stops the scan.
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.e("AirPodsPowerTool-" + Process.myTid(), "Bt is disable");
                        if (this.manager.enabled) {
                            this.manager.stopScan();
                        }
                        // The connected flag is cleared whether or not a scan was enabled.
                        BtScanner.setConnected(this.manager, false);
                        break;
                    // The scan restarts only if it is enabled.
                    case BluetoothAdapter.STATE_ON:
                        if (this.manager.enabled) {
                            this.manager.startScan();
                        }
                        break;
                }
        }

    }
}
