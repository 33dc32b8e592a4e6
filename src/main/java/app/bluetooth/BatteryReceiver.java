/*
 * Converts three battery broadcasts into phone-state messages for the scanner's handler. For each
 * recognised action it reads the level through BatteryScanner.readBatteryLevel, pairs it with a
 * charging flag and wraps both in a PhoneState sent as WHAT_PROCESS_PHONE_DATA. Power connected
 * always means charging, power disconnected always means not charging, and a battery-changed
 * broadcast takes the flag from its status extra. Nothing is sent while the scanner's handler is
 * null.
 */
package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import app.controller.WorkHandler;
import app.model.PhoneState;

/**
 * Turns power connect, power disconnect and battery-changed broadcasts into WHAT_PROCESS_PHONE_DATA
 * messages carrying a PhoneState.
 */
public final class BatteryReceiver extends BroadcastReceiver {

    /**
     * Supplies the log tag, the target handler and the battery reading; the handler is read on
     * every broadcast, so it can be set or cleared after construction.
     */
    public final BatteryScanner scanner;

    public BatteryReceiver(BatteryScanner scanner) {
        this.scanner = scanner;
    }

    public void onReceive(Context context, Intent intent) {
        Log.d("AirPodsPowerTool-" + this.scanner.tag + "-" + Process.myTid(), "Receive battery changed");

        Handler handle;
        Message message;
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            // Switches on the action's hash code first, then each case checks the exact string
            // with equals, so a different action whose hash happens to match still returns without
            // sending.
            switch (action.hashCode()) {
                case -1886648615:
                    if (!action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                        return;
                    }

                    handle = this.scanner.handler;
                    if (handle == null) {
                        return;
                    }

                    message = Message.obtain();
                    message.what = WorkHandler.WHAT_PROCESS_PHONE_DATA;
                    // The level is read through the scanner, not from this intent's extras.
                    message.obj = new PhoneState(BatteryScanner.readBatteryLevel(this.scanner), false);
                    break;
                case -1538406691:
                    if (!action.equals("android.intent.action.BATTERY_CHANGED")) {
                        return;
                    }

                    // A missing status (-1), or any other value including full, counts as not
                    // charging.
                    boolean charging = intent.getIntExtra("status", -1) == BatteryManager.BATTERY_STATUS_CHARGING;
                    handle = this.scanner.handler;
                    if (handle == null) {
                        return;
                    }

                    message = Message.obtain();
                    message.what = WorkHandler.WHAT_PROCESS_PHONE_DATA;
                    message.obj = new PhoneState(BatteryScanner.readBatteryLevel(this.scanner), charging);
                    break;
                case 1019184907:
                    if (!action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                        return;
                    }

                    handle = this.scanner.handler;
                    if (handle == null) {
                        return;
                    }

                    message = Message.obtain();
                    message.what = WorkHandler.WHAT_PROCESS_PHONE_DATA;
                    message.obj = new PhoneState(BatteryScanner.readBatteryLevel(this.scanner), true);
                    break;
                default:
                    return;
            }

            // Reached only after one of the three cases built a message and found a non-null
            // handler; every other path has already returned.
            handle.sendMessage(message);
        }
    }
}
