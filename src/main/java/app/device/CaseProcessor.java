/*
 * Turns a PhoneState into a ViewController.ViewUpdate and applies it, after the base class has
 * logged and marked the controller updated.
 */
package app.device;

import android.content.Context;

import app.controller.ViewController;
import app.model.PhoneState;

public final class CaseProcessor extends DeviceDataProcessor<PhoneState> {
    @Override
    public void refreshView(PhoneState info) {
        super.refreshView(info);

        // The state's icon, battery level and charging flag are the only inputs that vary; 100,
        // false, true and 2 are the same on every call.
        ViewController.ViewUpdate phoneState = new ViewController.ViewUpdate(
                100,
                false,
                info.iconRes,
                info.batteryLevel,
                info.charging,
                true,
                2);
        viewController.applyUpdate(phoneState);
    }

    public CaseProcessor(Context ctx, ViewController viewController) {
        super(ctx, viewController);
    }
}
