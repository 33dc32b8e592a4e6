/*
 * Packs battery-optimization and missing-location-permission conditions into one int bit mask, so
 * callers can test each condition with a bitwise AND.
 */
package app.power;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public final class PermissionFlags {
   // Bits: 1 = battery optimization active, 16 = fine location missing, 256 = background location missing
   public static final int getPermissionFlags(Context ctx) {
      int flag = 0;
      // Bit 256 is only computed from Android 11 (API R) on, so below it the mask holds at most 1
      // and 16; for example, optimization active and background location missing gives 1 | 256 =
      // 257.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

         // A check result of 0 leaves its bit clear; any other result sets it.
         flag = flag | getBatteryOptimizationFlag(ctx)
                 | (e.h.c.a.a(ctx, "android.permission.ACCESS_FINE_LOCATION") == 0 ? 0 : 16)
                 | (e.h.c.a.a(ctx, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0 ? 0 : 256);
      } else {
          flag = flag | getBatteryOptimizationFlag(ctx) | (e.h.c.a.a(ctx, "android.permission.ACCESS_FINE_LOCATION") == 0 ? 0 : 16);
      }
      return flag;
   }

   public static final int getBatteryOptimizationFlag(Context context) {
      int flag = 0;
      // Any Throwable while reading the power service is printed and treated as 0, the same as
      // optimization being off.
      try {
         if (!context.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(context.getPackageName())) {
            flag = 1;
         }
      } catch (Throwable th) {
         th.printStackTrace();
      }
      return flag;
   }
}
