/*
 * Shared zero-argument function whose invoke returns a new DST_OUT xfermode; BatteryFillView uses
 * it to erase the pixels it draws over.
 */
package app.ui.widget;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DstOutXfermodeHolder extends Lambda implements Function0 {
    public static final DstOutXfermodeHolder instance = new DstOutXfermodeHolder();

    @Override
    public PorterDuffXfermode invoke() {
        return new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    public DstOutXfermodeHolder() {
        // An arity of 0 matches the Function0 contract that invoke takes no arguments.
        super(0);
    }
}
