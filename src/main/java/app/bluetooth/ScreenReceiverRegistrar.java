/*
 * Registers a single ScreenReceiver for SCREEN_ON and SCREEN_OFF, created lazily on first use.
 */
package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ScreenReceiverRegistrar extends ReceiverRegistrar {
    /**
     * Kotlin's lazy builds the receiver once, so register and unregister pass the same instance to
     * the context and unregistering can find the registration.
     */
    public final Lazy receiverLazy;

    public ScreenReceiverRegistrar(Context ctx) {
        super(ctx);

        class ReceiverFactory extends Lambda implements Function0 {
            ReceiverFactory() {
                super(0);
            }

            public final ScreenReceiver invoke() {
                // The receiver holds this registrar and reads its handler on each broadcast.
                return new ScreenReceiver(ScreenReceiverRegistrar.this);
            }
        }

        this.receiverLazy = LazyKt.lazy(new ReceiverFactory());
    }

    public IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        return filter;
    }

    public BroadcastReceiver createReceiver() {
        return (ScreenReceiver) this.receiverLazy.getValue();
    }

}
