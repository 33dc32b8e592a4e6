/*
 * Two-item variant of the widget provider, using two_item_widget and its own shared RemoteViews
 * and ComponentName. Placing the first widget starts the power-watching service, and removing the
 * last one stops it. Bluetooth ACL broadcasts for devices accepted by BluetoothDeviceFilter also
 * drive the service, with a disconnect request counted as a disconnect. Callers fill the views
 * from getRemoteViews and then call updateWidget.
 */
package com.test.airpodspowertool.controller.widgetController;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;
import android.widget.RemoteViews;

import com.test.airpodspowertool.PowerWatcherService;
import com.test.airpodspowertool.R;

import app.power.BluetoothDeviceFilter;

public class TwoItemWidget extends AppWidgetProvider {
    /**
     * Shared by all provider objects of this class and built once, on the first getRemoteViews
     * call.
     */
    public static RemoteViews remoteViews;
    public static ComponentName componentName;

    public TwoItemWidget() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so update, enable and disable broadcasts are still routed to the overrides
        // below.
        super.onReceive(context, intent);

        if(context == null || intent == null) return;

        String action = intent.getAction();

        switch(action) {
            // A disconnect request falls through to the else branch, so for a target device the
            // service is stopped as soon as the request is broadcast, without waiting for
            // ACTION_ACL_DISCONNECTED.
            case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
            case BluetoothDevice.ACTION_ACL_CONNECTED:
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(device != null && BluetoothDeviceFilter.INSTANCE.isTargetDevice(device)) {
                    // Only ACTION_ACL_CONNECTED starts the service; the other two actions both
                    // stop it.
                    if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                        // On Connected
                        Log.d("AirPodsPowerTool-TwoItemWidget-" + Process.myTid(), "target device connected");
                        PowerWatcherService.serviceControl.start(context);
                    } else {
                        // On Disconnected
                        Log.d("AirPodsPowerTool-TwoItemWidget-" + Process.myTid(), "target device disconnected");
                        PowerWatcherService.serviceControl.stop(context);
                    }
                }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,  int[] appWidgetIds) {
        final int count = appWidgetIds.length;

        for (int i = 0; i < count; i++) {
            int widgetId = appWidgetIds[i];

            // A fresh, unfilled layout per id, not the shared remoteViews; content set on the
            // shared instance reappears only after the next updateWidget call.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.two_item_widget);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    public static RemoteViews getRemoteViews(Context context) {
        if(remoteViews == null) {
            // Lazy creation means the layout is inflated into a RemoteViews once; later calls
            // return and mutate the same object.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.two_item_widget);
        }
        return remoteViews;
    }

    /**
     * Method which checks if there are App Widgets (instances of this App Widget provider) in the home screen
     *
     * @param context
     *            Context of the application
     * @return True if this provider has App Widget instances in the home screen, false otherwise
     */
    public static boolean hasWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, TwoItemWidget.class));

        // True as soon as at least one instance of this provider is placed.
        return ids.length != 0;
    }

    public static void updateWidget(Context context) {
        if(componentName == null) {
            componentName = new ComponentName(context, TwoItemWidget.class);
        }
        // One call updates every placed instance of this provider with the shared views.
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, getRemoteViews(context));
    }

    @Override
    public void onDisabled(Context context) {
        // Checked again so the service keeps running while any instance of this provider is still
        // placed.
        if(!hasWidgets(context)) {
            PowerWatcherService.serviceControl.stop(context);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Runs once when the first instance is placed.
        PowerWatcherService.serviceControl.start(context);
    }
}
