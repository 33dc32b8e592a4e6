// Stand-in for the compat library's permission check. Hands on to the platform's
// Context.checkPermission; 0 means granted.
package e.h.c;

import android.content.Context;
import android.os.Process;

public final class a {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
