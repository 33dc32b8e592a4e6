/*
 * Parcelable holder that lets a binder-backed receiver object travel inside a Parcel. Reading
 * rebuilds the receiver from a strong binder. Writing first creates a local b_2 if no receiver is
 * held, then writes that receiver's binder. j accepts a result code and bundle and does nothing
 * with them.
 */
package d.a.a.b;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class b implements Parcelable {
    public a c;

    public static final Creator<b> CREATOR = new Creator<b>() {
        public b createFromParcel(Parcel in) {
            return new b(in);
        }

        public b[] newArray(int size) {
            return new b[size];
        }
    };

    public b(Parcel in) {
        IBinder binder = in.readStrongBinder();
        a receiver;
        // A null binder leaves c null; writeToParcel later supplies a local receiver if one is
        // needed.
        if (binder == null) {
            receiver = null;
        } else {
            // use the local interface when the binder lives in this process, otherwise wrap it in a proxy
            IInterface local = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            receiver = local instanceof a ? (a) local : new a.a_2.a_3(binder);
        }
        c = receiver;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Synchronized so concurrent writes create at most one b_2 and all of them write the same
        // binder.
        synchronized (this) {
            if(this.c == null) {
                this.c = new b_2();
            }
            dest.writeStrongBinder(this.c.asBinder());
        }
    }

    public void j(int resultCode, Bundle resultData) {}

    public class b_2 extends a.a_2 {

    }
}
