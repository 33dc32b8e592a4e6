/*
 * Click handler that makes the activity recompute and show its permission status on demand, such
 * as after the user changes settings elsewhere.
 */
package app.ui.click;

import android.view.View;

import com.test.airpodspowertool.view.MainActivity;

public final class RefreshClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View v) {
        activity.updatePermissionStatus();
    }

    public RefreshClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
