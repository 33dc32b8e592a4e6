/*
 * Steps the phone through four level and power states and reads pixels from slot 1 of each widget,
 * which shows the highest-id item, the phone's. The four-item widget shows the ring picture and
 * the two-item widget the fill. NATIVE graphics mode makes drawing produce real pixels that
 * getPixel can read.
 */
package com.test.airpodspowertool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.widget.ImageView;

import com.test.airpodspowertool.controller.widgetController.FourItemWidget;
import com.test.airpodspowertool.controller.widgetController.TwoItemWidget;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The phone's battery pictures as the widgets show them: rings on one, fills on the other. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryPicturesTest extends AppTest {

    @Test
    public void colourFollowsTheLevelAndTheBoltShowsWhileCharging() {
        int four = widgets.createWidget(FourItemWidget.class, R.layout.four_item_widget);
        int two = widgets.createWidget(TwoItemWidget.class, R.layout.two_item_widget);
        startService();
        // level, charging, ring and fill colour, bolt colour (0: none)
        Object[][] cases = {
                {80, false, R.color.ios_green, R.color.ios_green_25, 0},
                {40, true, R.color.ios_yellow, R.color.ios_yellow_25, 0xFF8E8E93},
                {10, false, R.color.ios_red, R.color.ios_red_50, 0},
                {100, true, R.color.ios_green, R.color.ios_green_25, 0xFF34C759}};
        for (Object[] c : cases) {
            int level = (Integer) c[0];
            // The level comes only from the capacity property; no battery-change broadcast is
            // sent, just the power one.
            shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
            app.sendBroadcast(new Intent((Boolean) c[1] ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
            // A full second of looper time, so any delayed refresh has run before the pictures are
            // read.
            idle(1000);
            Bitmap ring = picture(four);
            Bitmap fill = picture(two);
            int size = ring.getWidth();
            // The arc starts at 12 o'clock and runs clockwise: 27 degrees on, right of the bolt
            assertEquals(app.getColor((Integer) c[2]), ring.getPixel(size / 2 + 7, size / 2 - 14));
            // The top-centre pixel is fully transparent (0) without a bolt; c[4] is boxed, so the
            // Integer from getPixel is compared by value.
            assertEquals(c[4], ring.getPixel(size / 2, 1));
            // The fill rises from the bottom: its top stays clear below 100 %
            assertEquals(app.getColor((Integer) c[3]) >>> 24, fill.getPixel(size / 2, size - 4) >>> 24);
            assertEquals(level == 100 ? 0x40 : 0, fill.getPixel(size / 2, 2) >>> 24);
        }
    }

    private Bitmap picture(int widgetId) {
        ImageView view = widgets.getViewFor(widgetId).findViewById(R.id.battery1);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
