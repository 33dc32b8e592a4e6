/*
 * Carries the phone's battery level and charging flag with the phone icon and model name "phone".
 */
package app.model;

import com.test.airpodspowertool.R;

public final class PhoneState extends DeviceState {
    public final int iconRes;
    public final int batteryLevel;
    public final boolean charging;

    public PhoneState() {
        // The no-argument form means level 0 and not charging.
        this(0, false);
    }

    public PhoneState(int batteryLevel, boolean charging) {
        this.batteryLevel = batteryLevel;
        this.charging = charging;
        this.iconRes = R.drawable.phone;
        this.setModelName("phone");
    }

    public boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        } else if (!(other instanceof PhoneState)) {
            return false;
        } else {
            PhoneState o = (PhoneState) other;
            // Equal only when model name, level and charging all match; iconRes is not compared.
            return o.batteryLevel == this.batteryLevel && o.charging == this.charging;
        }
    }

    public String toString() {
        return "Phone battery is " + this.batteryLevel + ", is chargeing " + this.charging;
    }
}
