/*
 * Keeps battery watching running as a foreground service that owns the Bluetooth, battery and
 * screen scanners and a WorkHandler on the main looper. The companion's start and stop are the
 * entry points. start launches the service only when no instance is recorded and otherwise just
 * restarts the scan, while stop does nothing as long as a widget remains. onCreate posts the
 * foreground notification, records itself in instance, creates the WorkHandler by posting the
 * first refresh, and then registers the three scanners. onDestroy clears instance, unregisters the
 * scanners, releases the ViewController and removes the notification.
 */
package com.test.airpodspowertool

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.os.Process
import android.util.Log
import app.controller.ViewController
import app.controller.WorkHandler
import app.bluetooth.BatteryScanner
import app.bluetooth.BtScanner
import app.bluetooth.ScreenReceiverRegistrar
import com.test.airpodspowertool.controller.widgetController.FourItemWidget
import com.test.airpodspowertool.controller.widgetController.TwoItemWidget

class PowerWatcherService : Service() {

    /**
     * The handler is built on first access, which is the refresh post in onCreate; building it
     * sets the handler of all three scanners and starts a scan.
     */
    private val workHandler: WorkHandler by lazy {
        WorkHandler(
            applicationContext,
            getBtScanner(),
            getBatteryScanner(),
            getScreenScanner(),
            Looper.getMainLooper()
        )
    }

    /**
     * The JvmName renames the generated getter so it does not clash on the JVM with
     * getBtScanner(); the other two scanners do the same.
     */
    @get:JvmName("btScannerLazy")
    private val btScanner: BtScanner by lazy {
        BtScanner(applicationContext)
    }

    @get:JvmName("batteryScannerLazy")
    private val batteryScanner: BatteryScanner by lazy {
        BatteryScanner(applicationContext)
    }

    @get:JvmName("screenScannerLazy")
    private val screenScanner: ScreenReceiverRegistrar by lazy {
        ScreenReceiverRegistrar(applicationContext)
    }

    fun getBatteryScanner(): BatteryScanner {
        return batteryScanner
    }

    fun getBtScanner(): BtScanner {
        return btScanner
    }

    fun getScreenScanner() = screenScanner

    override fun onBind(i: Intent?): IBinder? {
        return null
    }

    companion object ServiceControl {

        // Java callers reach the companion under this name.
        @JvmField val serviceControl = this

        /**
         * This is refreshed from the isUseTestFunction preference on each onStartCommand and stays
         * false until then.
         */
        @JvmField var useTestFunction = false

        @Volatile
        var instance: PowerWatcherService? = null

        /**
         * The method is synchronized on the companion object, as stop is, so the two calls never
         * interleave.
         */
        @Synchronized
        fun start(ctx: Context) {
            try {
                if (instance == null) {
                    val intent = Intent(ctx, PowerWatcherService::class.java)
                    // The same O check in onCreate calls startForeground, which
                    // startForegroundService requires.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        ctx.applicationContext.startForegroundService(intent)
                    else
                        ctx.applicationContext.startService(intent)
                    checkMiuiWarning(ctx)
                    Log.e("AirPodsPowerTool-${Process.myTid()}", "Create and start service")
                } else {
                    // When the service is already running, only a new Bluetooth scan is requested.
                    instance?.getBtScanner()?.startScan()
                }
            } catch (e: Throwable) {
                // Any failure, including a refused service start, is only printed.
                e.printStackTrace()
            }
        }

        /**
         * Does nothing while any FourItemWidget or TwoItemWidget is on screen, so the widgets keep
         * receiving updates.
         */
        @Synchronized
        fun stop(ctx: Context) {
            try {
                if (!FourItemWidget.hasWidgets(ctx) && !TwoItemWidget.hasWidgets(ctx)) {
                    // Both calls are made: stopSelf on the recorded instance, and stopService
                    // through the given context.
                    instance?.stopSelf()
                    ctx.stopService(Intent(ctx, PowerWatcherService::class.java))
                    Log.e("AirPodsPowerTool-${Process.myTid()}", "Stop and distory service")
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        fun checkMiuiWarning(context: Context) {
            try {
                // The property is read through reflection on the hidden SystemProperties class; a
                // missing class or method, or a null result, ends up in the outer catch.
                val clazz: Class<*> = Class.forName("android.os.SystemProperties")
                val method = clazz.getMethod("get", String::class.java)
                val version = method.invoke(clazz, "ro.miui.ui.version.code") as String
                // Only for a non-empty value is the named private file opened and closed again; if
                // the file is absent, the error is only printed.
                if (version.isNotEmpty()) {
                    try {
                        val stream = context.openFileInput("miuiwarn")
                        stream.close()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.e("AirPodsPowerTool-${Process.myTid()}", "WatchService create")

        // Notification channels exist only from API 26, so older versions run without a foreground
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel =
                NotificationChannel("FOREGROUND_ID", "Background Notification", NotificationManager.IMPORTANCE_LOW)

            notificationManager.createNotificationChannel(channel)
            val builder = Notification.Builder(this, "FOREGROUND_ID")
                .setContentTitle("Running in the background")
                .setContentText("Click to open notification settings")
            // Tapping the notification opens the system settings screen for this channel of this
            // package.
            val intent = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("android.provider.extra.APP_PACKAGE", packageName)
                .putExtra("android.provider.extra.CHANNEL_ID", "FOREGROUND_ID")
            val pendingIntent = PendingIntent.getActivity(this, 1110, intent, 0)
            val notification: Notification = builder.setContentIntent(pendingIntent).build()
            // Id 101 is the same id that onDestroy cancels.
            startForeground(101, notification)
        }

        try {
            // Any earlier recorded instance is stopped before this one replaces it.
            instance?.stopSelf()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        instance = this
        // The first refresh runs after 1 s, and each refresh then posts the next.
        workHandler.sendEmptyMessageDelayed(WorkHandler.WHAT_REFRESH, 1000L)
        // Registration follows the handler creation above, so the scanners' handler fields are
        // already set.
        getBtScanner().register()
        getScreenScanner().register()
        getBatteryScanner().register()

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The flag is re-read on each start command, so a changed preference takes effect the next
        // time the service is started.
        useTestFunction = getSharedPreferences(
            "AirPodsPwerServiceName", Context.MODE_PRIVATE
        )
            .getBoolean("isUseTestFunction", false)

        // START_STICKY lets the system recreate the service after killing it; this method then
        // runs again, possibly with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        Log.e("AirPodsPowerTool-${Process.myTid()}", "WatchService destroyed")

        try {
            instance?.stopSelf()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // instance is cleared before unregistering, so a later start call creates a fresh service
        // instead of only rescanning.
        instance = null
        getBtScanner().unregister()
        getScreenScanner().unregister()
        getBatteryScanner().unregister()
        // The controller is also released here, so it is released even when the service is
        // destroyed without exitWork having run.
        ViewController.getInstance(this).release()

        try {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(101)
        } catch (e: Throwable) { }

        super.onDestroy()
    }
}
