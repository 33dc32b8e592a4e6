// Stand-in for the compat library's activity base class. MainActivity calls only
// android.app.Activity methods, so the platform's Activity does all the work.
package e.b.c;

public class g_2 extends android.app.Activity {
}
