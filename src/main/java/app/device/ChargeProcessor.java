/*
 * Turns a HeadsetState into a ViewController.ViewUpdate and applies it after the base refresh,
 * passing the state's icon and battery level with the charging flag always false.
 */
package app.device;

import android.content.Context;

import app.controller.ViewController;
import app.model.HeadsetState;

public final class ChargeProcessor extends DeviceDataProcessor<HeadsetState> {

    @Override
    public void refreshView(HeadsetState info) {
        super.refreshView(info);

        // This differs from CaseProcessor's update only in the leading 98 and the fixed false
        // charging value.
        ViewController.ViewUpdate headState = new ViewController.ViewUpdate(
                98,
                false,
                info.iconRes,
                info.batteryLevel,
                false,
                true,
                2);
        viewController.applyUpdate(headState);
    }

    public ChargeProcessor(Context ctx, ViewController view) {
        super(ctx, view);
    }
}
