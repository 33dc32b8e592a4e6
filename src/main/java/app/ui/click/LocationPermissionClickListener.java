/*
 * Click handler that requests fine location permission with request code 101 on every click, with
 * no version check.
 */
package app.ui.click;

import android.view.View;

import com.test.airpodspowertool.view.MainActivity;

public final class LocationPermissionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View v) {
        // Code 101 tells this result apart from the background request's 102 in the activity's
        // callback.
        activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 101);
    }

    public LocationPermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
