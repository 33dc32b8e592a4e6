/*
 * Checks MainActivity and the service together through Robolectric. It covers the permission
 * lines' text and colour on each check and resume, and the intent or permission request a tap on
 * each line makes. It also covers the start button on a fresh and on a running service, and the
 * saved checkbox with the static it sets. The last tests cover what the service sets up in
 * onCreate and removes in onDestroy, and a parcel round trip.
 */
package com.test.airpodspowertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.TextView;

import com.test.airpodspowertool.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import d.a.a.b.b;

public class MainScreenTest extends AppTest {

    @Test
    public void linesShowThePermissionStateOnEachCheckAndResume() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        // Before anything is allowed the battery line is red and the own-start line is yellow; the
        // own-start line is not checked again after allowAll.
        assertLine(activity, R.id.permissionBattery, "省电策略：不通过", R.color.ios_red);
        assertLine(activity, R.id.permissionOwnStart, "建议开启自启动以保证响应及时", R.color.ios_yellow);
        allowAll();
        activity.findViewById(R.id.checkPermission).performClick();
        assertLine(activity, R.id.permissionBattery, "省电策略：通过", R.color.ios_green);
        assertLine(activity, R.id.permissionLocation, "精确定位：通过", R.color.ios_green);
        assertLine(activity, R.id.permissionBackground, "后台定位：通过", R.color.ios_green);
        shadowOf(app).denyPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
        // No tap here: pause and resume alone must bring the lines up to date.
        screen.pause().resume();
        assertLine(activity, R.id.permissionLocation, "精确定位：不通过", R.color.ios_red);
        assertLine(activity, R.id.permissionBackground, "后台定位：不通过", R.color.ios_red);
    }

    @Test
    public void tappingTheLinesAsksForWhatIsMissing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.permissionBattery).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        activity.findViewById(R.id.permissionLocation).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Each line asks with its own request code: 101 for fine and 102 for background location.
        assertEquals(101, request.requestCode);
        assertEquals("android.permission.ACCESS_FINE_LOCATION", request.requestedPermissions[0]);
        activity.findViewById(R.id.permissionBackground).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertEquals("android.permission.ACCESS_BACKGROUND_LOCATION", request.requestedPermissions[0]);
        // Android 6.0 added the battery request, so it asks there too
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        activity.findViewById(R.id.permissionBattery).performClick();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void startButtonStartsTheServiceOrItsScanAgain() {
        allowAll();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.startBtn).performClick();
        PowerWatcherService service = createRequestedService();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Sent between the taps, and idle(0) delivers it before the second tap.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        activity.findViewById(R.id.startBtn).performClick();
        // The second tap must not ask Android for another service; the running one handles it and
        // is left with exactly one scan callback.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, scanCallbacks().size());
    }

    @Test
    public void checkboxIsSavedRestoredAndReadByTheService() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.ckbx).performClick();
        assertTrue(PowerWatcherService.useTestFunction);
        // Pause and stop give the activity its chance to save the box before a new one is built.
        screen.pause().stop();
        // Cleared before each check, so each assertTrue shows that the step just run set it again,
        // not an earlier one.
        PowerWatcherService.useTestFunction = false;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.ckbx)).isChecked());
        assertTrue(PowerWatcherService.useTestFunction);
        PowerWatcherService.useTestFunction = false;
        startService();
        assertTrue(PowerWatcherService.useTestFunction);
    }

    @Test
    public void serviceSetsUpOnCreateAndCleansUpOnDestroy() {
        allowAll();
        PowerWatcherService.serviceControl.start(app);
        // Counted after the start request but before create, so the three extra receivers are the
        // service's own.
        int widgetReceivers = shadowOf(app).getRegisteredReceivers().size();
        // Only create() runs, not startCommand, so everything checked next must come from
        // onCreate.
        ServiceController<PowerWatcherService> service =
                Robolectric.buildService(PowerWatcherService.class, shadowOf(app).getNextStartedService()).create();
        assertEquals(widgetReceivers + 3, shadowOf(app).getRegisteredReceivers().size());
        assertEquals(1, scanCallbacks().size());
        advertise("11:22:33:44:55:66", EARBUDS, -50);
        idle(0);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // One advertisement is enough for the service to post one notification.
        assertEquals(1, shadowOf(notifications).size());
        service.destroy();
        assertEquals(widgetReceivers, shadowOf(app).getRegisteredReceivers().size());
        assertTrue(items().isEmpty());
        assertEquals(0, shadowOf(notifications).size());
        assertNull(PowerWatcherService.serviceControl.getInstance());
    }

    @Test
    public void resultReceiverComesBackFromAParcel() {
        Parcel empty = Parcel.obtain();
        // Made from an empty parcel, then written out and read back from position 0; the copy's c
        // must be the very same object, not merely an equal one.
        b original = b.CREATOR.createFromParcel(empty);
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertSame(original.c, b.CREATOR.createFromParcel(parcel).c);
    }

    private void assertLine(MainActivity activity, int id, String text, int colour) {
        TextView line = activity.findViewById(id);
        assertEquals(text, line.getText().toString());
        // The colour is checked as the resolved int, so another resource with the same value would
        // also pass.
        assertEquals(app.getColor(colour), line.getCurrentTextColor());
    }
}
