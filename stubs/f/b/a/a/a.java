// Stand-in for the library's lazy helper. Hands on to kotlin-stdlib's LazyKt.lazy.
package f.b.a.a;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class a {
    public static Lazy o(Function0 initializer) {
        return LazyKt.lazy(initializer);
    }
}
