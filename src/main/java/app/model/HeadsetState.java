/*
 * A headset state with a fixed battery level of 0, the headset icon and model name "Headset";
 * equality uses only the model name, so any two compare equal.
 */
package app.model;

import com.test.airpodspowertool.R;

public final class HeadsetState extends DeviceState {
    public final int iconRes;
    public final int batteryLevel;

    public HeadsetState() {
        this.batteryLevel = 0;
        this.iconRes = R.drawable.ic_headset;
        this.setModelName("Headset");
    }

    public String toString() {
        return "Headset battery is " + this.batteryLevel;
    }
}
