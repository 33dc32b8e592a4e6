/*
 * Builds the anti-aliased, round-capped Paint for BatteryProgressView, taking the stroke width
 * from the view at the moment invoke runs.
 */
package app.ui.widget;

import android.graphics.Paint;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PaintFactory extends Lambda implements Function0 {
    public final BatteryProgressView view;

    public PaintFactory(BatteryProgressView view) {
        super(0);
        this.view = view;
    }

    @Override
    public Paint invoke() {
        Paint paint = new Paint();
        // Round caps give both ends of the progress arc rounded tips.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(this.view.strokeWidth);
        return paint;
    }
}
