/*
 * Click handler that copies the checkbox state into the static PowerWatcherService.useTestFunction
 * flag.
 */
package app.ui.click;

import android.view.View;
import android.widget.CheckBox;

import com.test.airpodspowertool.PowerWatcherService;

public final class ChargeCheckListener implements View.OnClickListener {
    public final CheckBox checkBox;

    @Override
    public final void onClick(View v) {
        // The state is read at click time, after the box has toggled, and the flag is static, so
        // every reader sees the new value.
        PowerWatcherService.useTestFunction = this.checkBox.isChecked();
    }

    public ChargeCheckListener(CheckBox checkBox) {
        this.checkBox = checkBox;
    }
}
