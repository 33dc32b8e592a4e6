/*
 * Turns a tap into a call on the service's static serviceControl, passing the held activity as the
 * context to start from.
 */
package app.ui.click;

import android.view.View;

import com.test.airpodspowertool.PowerWatcherService;
import com.test.airpodspowertool.view.MainActivity;

public final class StartClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View v) {
        // Starts the service, or restarts the scan when it already runs.
        PowerWatcherService.serviceControl.start(activity);
    }

    public StartClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
