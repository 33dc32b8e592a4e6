/*
 * Keeps a home-screen widget and a background power-watching service in step. Adding the first
 * widget starts the service and removing the last one stops it. ACL connect and disconnect
 * broadcasts for devices accepted by BluetoothDeviceFilter also start or stop it. Content goes
 * through one shared RemoteViews built from four_item_widget: callers get it with getRemoteViews,
 * fill it in, then push it to every placed widget with updateWidget.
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

public class FourItemWidget extends AppWidgetProvider {
    /**
     * Created on first getRemoteViews call; being static, the same instance is shared by every
     * provider object of this class.
     */
    public static RemoteViews remoteViews;
    public static ComponentName componentName;

    public FourItemWidget() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call comes first so the standard widget broadcasts still reach onUpdate,
        // onEnabled and onDisabled; the switch below only adds Bluetooth handling.
        super.onReceive(context, intent);

        if(intent == null)return;

        String action = intent.getAction();

        switch(action) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only devices accepted by the filter affect the service; connects and disconnects
                // of any other device are ignored.
                if(device != null && BluetoothDeviceFilter.INSTANCE.isTargetDevice(device)) {
                    if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                        // On Connected
                        Log.d("AirPodsPowerTool-FourItemWidget-" + Process.myTid(), "target device connected");
                        PowerWatcherService.serviceControl.start(context);
                    } else {
                        // On Disconnected
                        Log.d("AirPodsPowerTool-FourItemWidget-" + Process.myTid(), "target device disconnected");
                        PowerWatcherService.serviceControl.stop(context);
                    }
                }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int count = appWidgetIds.length;

        for (int i = 0; i < count; i++) {
            int widgetId = appWidgetIds[i];

            // Each id gets a fresh view tree from the bare layout rather than the shared
            // remoteViews, so after a system update the widget shows the plain layout until
            // updateWidget pushes the shared views again.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.four_item_widget);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    public static RemoteViews getRemoteViews(Context context) {
        if(remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.four_item_widget);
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
        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, FourItemWidget.class));

        // An empty id array means no instance of this provider is currently placed.
        return ids.length != 0;
    }

    public static void updateWidget(Context context) {
        if(componentName == null) {
            componentName = new ComponentName(context, FourItemWidget.class);
        }
        // Addressing the ComponentName instead of single ids applies the same views to every
        // placed instance at once.
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, getRemoteViews(context));
    }

    @Override
    public void onDisabled(Context context) {
        // The service is stopped only when no widget of this provider remains.
        if(!hasWidgets(context)) {
            PowerWatcherService.serviceControl.stop(context);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Called for the first instance added, not for each later one.
        PowerWatcherService.serviceControl.start(context);
    }
}
