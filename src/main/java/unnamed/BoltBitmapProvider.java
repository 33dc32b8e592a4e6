/*
 * A no-argument function that decodes a bolt drawable from the context's resources each time it is
 * invoked, with nothing cached here. A which of 1 picks gray, and any other value picks green.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.test.airpodspowertool.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Decodes a bolt picture: 1 the gray bolt, 0 the green one. Both have one size.
 */
public final class BoltBitmapProvider extends Lambda implements Function0 {
    public final int which;
    public final Context ctx;

    public BoltBitmapProvider(int which, Context ctx) {
        super(0);
        this.which = which;
        this.ctx = ctx;
    }

    @Override
    public Bitmap invoke() {
        return BitmapFactory.decodeResource(ctx.getResources(), which == 1 ? R.drawable.bolt_gray : R.drawable.bolt_green);
    }
}
