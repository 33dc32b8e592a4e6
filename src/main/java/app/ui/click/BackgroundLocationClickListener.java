/*
 * Click handler that asks the activity for background location permission with request code 102,
 * which comes back to the activity's permission-result callback.
 */
package app.ui.click;

import android.os.Build;
import android.view.View;

import com.test.airpodspowertool.view.MainActivity;

public final class BackgroundLocationClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View v) {
        // This only runs on Android 11 (API R) and above; on older versions the click does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.requestPermissions(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 102);
        }
    }

    public BackgroundLocationClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
