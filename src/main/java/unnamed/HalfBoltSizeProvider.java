/*
 * Returns half of a bolt bitmap's width when which is 1, else half its height, taking the bitmap
 * from BatteryProgressView.boltGrayOf for the held view. Dividing by 2.0F keeps halves, so 25
 * pixels give 12.5.
 */
package unnamed;

import app.ui.widget.BatteryProgressView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Half the gray bolt's size: 1 its width, 0 its height.
 */
public final class HalfBoltSizeProvider extends Lambda implements Function0 {
    public final int which;
    public final BatteryProgressView view;

    public HalfBoltSizeProvider(int which, BatteryProgressView view) {
        super(0);
        this.which = which;
        this.view = view;
    }

    @Override
    public Float invoke() {
        android.graphics.Bitmap bolt = BatteryProgressView.boltGrayOf(view);
        return (which == 1 ? bolt.getWidth() : bolt.getHeight()) / 2.0F;
    }
}
