/*
 * Main screen showing permission check results and a saved test-function checkbox, with buttons to
 * start the service and re-run the checks. Each permission row and the checkbox are held in a Lazy
 * whose initializer finds the view and attaches its click listener, so that work runs on first
 * use, after setContentView. onCreate copies the checkbox state into
 * PowerWatcherService.useTestFunction and onStop saves it to shared preferences. onResume repaints
 * the three permission rows from a bit set returned by PermissionFlags.
 */
package com.test.airpodspowertool.view;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.test.airpodspowertool.PowerWatcherService;
import com.test.airpodspowertool.R;

import app.power.PermissionFlags;
import app.ui.click.BackgroundLocationClickListener;
import app.ui.click.BatteryOptimizationClickListener;
import app.ui.click.ChargeCheckListener;
import app.ui.click.LocationPermissionClickListener;
import app.ui.click.RefreshClickListener;
import app.ui.click.StartClickListener;

import e.b.c.g_2;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainActivity extends g_2 {
    /**
     * Each of these holds a view looked up on the first getValue call; see the inner initializer
     * classes below.
     */
    public final Lazy locationView;
    public final Lazy batteryView;
    public final Lazy backgroundView;
    public final Lazy checkBoxHolder;
    public static final int DEFAULT_MODE = 0;

    public final TextView getBatteryView() {
        // The cast is needed because the Lazy is untyped; the first call also runs
        // BatteryViewLazy, which attaches the battery click listener.
        return (TextView)batteryView.getValue();
    }

    public final TextView getLocationView() {
        return (TextView)locationView.getValue();
    }

    public final TextView getBackgroundView() {
        return (TextView)backgroundView.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any Lazy is read, because their initializers call findViewById on this
        // layout.
        setContentView(R.layout.activity_main);
        this.findViewById(R.id.startBtn).setOnClickListener(new StartClickListener(this));
        this.findViewById(R.id.checkPermission).setOnClickListener(new RefreshClickListener(this));
        TextView textView = this.findViewById(R.id.permissionOwnStart);
        textView.setText("建议开启自启动以保证响应及时");
        textView.setTextColor(this.getResources().getColor(R.color.ios_yellow));
        // Reading the checkbox forces CheckBoxLazy, which first restores the saved preference, so
        // useTestFunction starts from the value stored at the last onStop, or false if none was
        // stored.
        PowerWatcherService.useTestFunction =((CheckBox) checkBoxHolder.getValue()).isChecked();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The file name and key must match those read in CheckBoxLazy.
        this.getSharedPreferences("AirPodsPwerServiceName", MODE_PRIVATE).edit().putBoolean("isUseTestFunction", ((CheckBox)this.checkBoxHolder.getValue()).isChecked()).apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Run on every resume so the rows reflect permission changes made while the activity was
        // not in the foreground.
        this.updatePermissionStatus();
    }

    public final void updatePermissionStatus() {
        // Each permission is one bit: a clear bit means the check passed (通过, green) and a set bit
        // means it failed (不通过, red). For example, flags 17 has bits 1 and 16 set, so the
        // power-saving and precise-location rows fail while the background-location row passes.
        int permissionFlags = PermissionFlags.getPermissionFlags(this);
        if ((permissionFlags & 1) == 0) {
            // The first getBatteryView call here also attaches the row's click listener, so the
            // three permission rows become clickable only once this method has run.
            this.getBatteryView().setText(this.getString(R.string.permission_check_result, "省电策略", "通过"));
            this.getBatteryView().setTextColor(this.getColor(R.color.ios_green));
        } else {
            this.getBatteryView().setText(this.getString(R.string.permission_check_result, "省电策略", "不通过"));
            this.getBatteryView().setTextColor(this.getColor(R.color.ios_red));
        }

        if ((permissionFlags & 16) == 0) {
            this.getLocationView().setText(this.getString(R.string.permission_check_result, "精确定位", "通过"));
            this.getLocationView().setTextColor(this.getColor(R.color.ios_green));
        } else {
            this.getLocationView().setText(this.getString(R.string.permission_check_result, "精确定位", "不通过"));
            this.getLocationView().setTextColor(this.getColor(R.color.ios_red));
        }

        if ((permissionFlags & 256) == 0) {
            this.getBackgroundView().setText(this.getString(R.string.permission_check_result, "后台定位", "通过"));
            this.getBackgroundView().setTextColor(this.getColor(R.color.ios_green));
        } else {
            this.getBackgroundView().setText(this.getString(R.string.permission_check_result, "后台定位", "不通过"));
            this.getBackgroundView().setTextColor(this.getColor(R.color.ios_red));
        }

    }

    /**
     * The constructor only wraps the initializers; no view lookup happens yet, because the layout
     * does not exist until onCreate calls setContentView.
     */
    public MainActivity() {
        this.locationView = f.b.a.a.a.o(new LocationViewLazy());
        this.batteryView = f.b.a.a.a.o(new BatteryViewLazy());
        this.backgroundView = f.b.a.a.a.o(new BackgroundViewLazy());
        this.checkBoxHolder = f.b.a.a.a.o(new CheckBoxLazy());
    }

    final class LocationViewLazy extends Lambda implements Function0 {
        public final Object invoke() {
            // Runs once, on the first read of locationView, and returns the view so later reads
            // reuse it.
            View view = MainActivity.this.findViewById(R.id.permissionLocation);
            view.setOnClickListener(new LocationPermissionClickListener(MainActivity.this));
            return view;
        }

        LocationViewLazy() {
            // Arity 0 matches Function0, whose invoke takes no arguments.
            super(0);
        }
    }

    final class BatteryViewLazy extends Lambda implements Function0 {
        public final Object invoke() {
            View view = MainActivity.this.findViewById(R.id.permissionBattery);
            view.setOnClickListener(new BatteryOptimizationClickListener(MainActivity.this));
            return view;
        }

        BatteryViewLazy() {
            super(0);
        }
    }

    final class BackgroundViewLazy extends Lambda implements Function0 {
        public final Object invoke() {
            View view = MainActivity.this.findViewById(R.id.permissionBackground);
            view.setOnClickListener(new BackgroundLocationClickListener(MainActivity.this));
            return view;
        }

        BackgroundViewLazy() {
            super(0);
        }
    }

    final class CheckBoxLazy extends Lambda implements Function0 {
        public final Object invoke() {
            View view = MainActivity.this.findViewById(R.id.ckbx);
            CheckBox checkBox = (CheckBox)view;
            // Uses the same file name and key that onStop writes, with false as the default when
            // the key is absent.
            checkBox.setChecked(MainActivity.this.getSharedPreferences("AirPodsPwerServiceName", MODE_PRIVATE).getBoolean("isUseTestFunction", false));
            // The listener receives the checkbox itself rather than the activity.
            checkBox.setOnClickListener(new ChargeCheckListener(checkBox));
            return view;
        }

        CheckBoxLazy() {
            super(0);
        }
    }
}
