/*
 * Click handler that opens the system prompt asking to exempt this app from battery optimization,
 * naming the app by a package: URI built from the activity's package name.
 */
package app.ui.click;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.test.airpodspowertool.view.MainActivity;

public final class BatteryOptimizationClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View v) {
        // Runs from API 23, which added the request. On older versions the click does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                // The package: scheme tells the settings screen which app the request is for.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public BatteryOptimizationClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
