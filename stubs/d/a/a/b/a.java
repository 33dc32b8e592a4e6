// Stand-in for the compat library's result-receiver binder interface that d.a.a.b.b carries.
// The platform's Binder does the work: a local stub attaches itself under the descriptor, and a
// binder from elsewhere is wrapped in a proxy.
package d.a.a.b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * This interface declares no send method, unlike the compat IResultReceiver, so no result can pass
 * through it.
 */
public interface a extends IInterface {

    class a_2 extends Binder implements a {
        public a_2() {
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class a_3 implements a {
            private final IBinder remote;

            public a_3(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
