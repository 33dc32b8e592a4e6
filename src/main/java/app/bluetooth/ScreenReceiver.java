/*
 * Forwards screen on and off broadcasts to the handler held by the screen registrar.
 */
package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.controller.WorkHandler;

/**
 * Sends WHAT_CHECK_DEVICE for SCREEN_ON and WHAT_STOP_DEVICE for SCREEN_OFF to the registrar's
 * handler. Other actions, or a null handler, send nothing.
 */
public final class ScreenReceiver extends BroadcastReceiver {

    /**
     * Its handler field is the only registrar state this receiver uses.
     */
    public final ScreenReceiverRegistrar registrar;

    public ScreenReceiver(ScreenReceiverRegistrar registrar) {
        this.registrar = registrar;
    }

    public void onReceive(Context context, Intent intent) {
        String intentAction = intent != null ? intent.getAction() : null;
        if ("android.intent.action.SCREEN_ON".equals(intentAction)) {
            // The handler is read from the registrar at delivery time, so one set after
            // registration is used.
            if (registrar.handler == null) {
                return;
            }
            registrar.handler.sendEmptyMessage(WorkHandler.WHAT_CHECK_DEVICE);
        } else {
            if (!"android.intent.action.SCREEN_OFF".equals(intentAction)) {
                return;
            }
            if (registrar.handler == null) {
                return;
            }
            registrar.handler.sendEmptyMessage(WorkHandler.WHAT_STOP_DEVICE);
        }

    }
}
