/*
 * Turns each parsed earbuds state into three widget items after the base class's own refresh.
 * Their ids, 97, 96 and 95, sort after the phone and the headset.
 */
package app.device;

import android.content.Context;

import com.test.airpodspowertool.R;

import app.controller.ViewController;
import app.model.AirPodsState;

public final class AirPodsProcessor extends DeviceDataProcessor<AirPodsState> {

    @Override
    public void refreshView(AirPodsState info) {
        super.refreshView(info);

        // A part whose digit is 15 has not been seen, so its item is removed.
        viewController.applyUpdate(new ViewController.ViewUpdate(
                97, false, R.drawable.airpods_left, info.getLeftPercent(), info.leftCharging, info.isLeftKnown(), 2));
        viewController.applyUpdate(new ViewController.ViewUpdate(
                96, false, R.drawable.airpods_right, info.getRightPercent(), info.rightCharging, info.isRightKnown(), 2));
        // The case's visibility is judged by its raw value: anything up to 10 shows it, and 15
        // removes it. Mask 2 makes every item here draw its pictures again.
        viewController.applyUpdate(new ViewController.ViewUpdate(
                95, false, R.drawable.airpods_case, info.getCasePercent(), info.caseCharging, info.caseBattery <= 10, 2));
    }

    public AirPodsProcessor(Context ctx, ViewController view) {
        super(ctx, view);
    }
}
