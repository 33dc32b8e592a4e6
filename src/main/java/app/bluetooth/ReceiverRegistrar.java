/*
 * Registers and unregisters a broadcast receiver with its filter on the given context; subclasses
 * supply both.
 */
package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

public abstract class ReceiverRegistrar {

    public final Context context;
    public Handler handler;
    public abstract IntentFilter createIntentFilter();

    public abstract BroadcastReceiver createReceiver();

    public ReceiverRegistrar(Context ctx) {
        this.context = ctx;
    }

    public final void register() {
        // Unregistering first makes a repeated register call replace the registration instead of
        // adding another, which needs createReceiver to return the same instance each time.
        this.unregister();
        this.context.registerReceiver(this.createReceiver(), this.createIntentFilter());
    }

    public final void unregister() {
        try {
            this.context.unregisterReceiver(this.createReceiver());
        } catch (Throwable ignored) {
            // the receiver was not registered
        }
    }
}
