/*
 * Builds a source rectangle for BatteryProgressView that covers the whole gray bolt bitmap, from
 * (0, 0) to its width and height.
 */
package app.ui.widget;

import android.graphics.Rect;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SrcRectFactory extends Lambda implements Function0 {
    public final BatteryProgressView view;

    public SrcRectFactory(BatteryProgressView view) {
        super(0);
        this.view = view;
    }

    @Override
    public Rect invoke() {
        // The size comes from the gray bitmap alone, and the same rectangle is also used when the
        // green bolt is drawn.
        return new Rect(0, 0, BatteryProgressView.boltGrayOf(this.view).getWidth(), BatteryProgressView.boltGrayOf(this.view).getHeight());
    }
}
