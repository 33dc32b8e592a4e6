/*
 * A shared no-argument function object: every invoke returns a new Paint with anti-aliasing on,
 * and super(0) sets the Lambda's arity to zero.
 */
package app.ui.widget;

import android.graphics.Paint;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds BatteryFillView's paint on first use.
 */
public final class FillPaintProvider extends Lambda implements Function0 {
    public static final FillPaintProvider instance = new FillPaintProvider();

    @Override
    public Paint invoke() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        return paint;
    }

    public FillPaintProvider() {
        super(0);
    }
}
