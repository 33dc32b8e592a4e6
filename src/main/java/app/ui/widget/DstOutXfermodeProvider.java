/*
 * Shared zero-argument function whose invoke returns a new DST_OUT xfermode; BatteryProgressView
 * uses it to cut the hole for the charging bolt.
 */
package app.ui.widget;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DstOutXfermodeProvider extends Lambda implements Function0 {
    public static final DstOutXfermodeProvider instance = new DstOutXfermodeProvider();

    @Override
    public PorterDuffXfermode invoke() {
        return new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    public DstOutXfermodeProvider() {
        // An arity of 0 matches the Function0 contract that invoke takes no arguments.
        super(0);
    }

}
