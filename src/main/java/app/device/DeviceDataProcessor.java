/*
 * Generic base that redraws only when the device state changes: updateData compares each new state
 * with the last one kept, and refreshView logs and flags the shared ViewController as updated
 * before subclasses apply their own ViewUpdate.
 */
package app.device;

import android.content.Context;
import android.util.Log;

import app.controller.ViewController;
import app.model.DeviceState;

public abstract class DeviceDataProcessor<T extends DeviceState> {

    public final Context context;
    public final ViewController viewController;

    public T currentInfo;
    public static int instanceCount;
    public final String tag = "DeviceDataProcessor";
    public void updateData(T info) {
        // The first call refreshes because currentInfo starts null, and a state equal to the
        // stored one is skipped; info itself must not be null or equals throws.
        if (!info.equals(currentInfo)) {
           Log.d("AirPodsPowerTool-" + tag + "-" + android.os.Process.myTid(), "Update data");
            refreshView(info);
            // This is stored after refreshView, so during the refresh currentInfo still holds the
            // previous state.
            currentInfo = info;
        }
    }

    public void refreshView(T info) {
        Log.d("AirPodsPowerTool-" + tag + "-" + android.os.Process.myTid(), "refresh view");
        viewController.setUpdated(true);
    }

    public DeviceDataProcessor(Context ctx, ViewController view) {
        context = ctx;
        viewController = view;
    }
}
