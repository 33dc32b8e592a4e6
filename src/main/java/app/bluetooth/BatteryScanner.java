/*
 * Gives its superclass the filter and receiver for plugging, unplugging and battery-change
 * broadcasts, all handled by one BatteryReceiver built with this scanner. It also reads the charge
 * percentage on demand through the superclass's context.
 */
package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Registers the BatteryReceiver for the phone's power and battery broadcasts.
 */
public final class BatteryScanner extends ReceiverRegistrar {

    public final String tag = "BatteryScanner";
    /**
     * Made once, so createReceiver hands back the same object on every call.
     */
    private final BatteryReceiver receiver = new BatteryReceiver(this);

    public BatteryScanner(Context ctx) {
        super(ctx);
    }

    public IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // A sticky broadcast: a registration for it gets the last battery state at once.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        return filter;
    }

    public BroadcastReceiver createReceiver() {
        return receiver;
    }

    /** The phone's battery level in percent, as BatteryManager reports it. */
    public static int readBatteryLevel(BatteryScanner scanner) {
        return scanner.context.getSystemService(BatteryManager.class)
                .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
