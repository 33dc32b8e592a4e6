/*
 * Handles each message from the Bluetooth, battery and screen scanners on one looper thread and
 * turns it into scanner control, device-data processing or widget refreshes. Constructing it makes
 * it the handler of all three scanners and starts a Bluetooth scan at once. Device states go to
 * one of three processors, each created on first use with the shared ViewController. WHAT_REFRESH
 * drives a once-a-second loop that rebuilds and sorts the controller's item list whenever
 * needRefresh is set. Before any message is handled, a non-zero permission flag ends the work and
 * drops that message.
 */
package app.controller

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.util.Log
import android.widget.Toast
import app.bluetooth.BatteryScanner
import app.bluetooth.BtScanner
import app.bluetooth.ScreenReceiverRegistrar
import app.device.AirPodsProcessor
import app.device.CaseProcessor
import app.device.ChargeProcessor
import app.device.DeviceDataProcessor
import app.model.AirPodsState
import app.model.HeadsetState
import app.model.PhoneState
import app.power.PermissionFlags
import com.test.airpodspowertool.PowerWatcherService
import com.test.airpodspowertool.R
import com.test.airpodspowertool.controller.widgetController.FourItemWidget
import java.util.Collections

/**
 * Every handleMessage call runs on the thread of the given looper; PowerWatcherService passes the
 * main looper.
 */
class WorkHandler(
    val context: Context,
    val btScanner: BtScanner,
    batteryScanner: BatteryScanner,
    screenScanner: ScreenReceiverRegistrar,
    looper: Looper
) : Handler(looper) {

    /**
     * Message codes are read from msg.what; the two PROCESS codes also carry a state object in
     * msg.obj, and WHAT_SCAN_ERROR carries an error code in msg.arg1.
     */
    companion object {
        const val WHAT_CHECK_DEVICE = 1

        //stop bluetooth scan
        const val WHAT_STOP_DEVICE = 2

        //refresh view
        const val WHAT_REFRESH = 0

        //process scan exception
        const val WHAT_SCAN_ERROR = -1
        const val WHAT_UNSCANNED = -2

        //record data
        const val WHAT_PROCESS_AIRPODS_DATA = 1001
        const val WHAT_PROCESS_PHONE_DATA = 2000
    }

    /**
     * The JvmName renames the generated getter so it does not clash on the JVM with the explicit
     * getWidgetState().
     */
    @get:JvmName("widgetStateLazy")
    private val widgetState: ViewController by lazy {
        ViewController.getInstance(context)
    }

    val tag = "WorkHandler"

    /**
     * These are created on first use inside handleMessage, and the isInitialized checks there keep
     * them from being read before that.
     */
    lateinit var apProcessor: DeviceDataProcessor<AirPodsState>
    lateinit var hsProcessor: DeviceDataProcessor<HeadsetState>
    lateinit var pbProcessor: DeviceDataProcessor<PhoneState>

    fun getWidgetState(): ViewController {
        return widgetState
    }

    /**
     * This runs at construction, so the first scan starts as soon as the handler exists.
     */
    init {
        btScanner.handler = this
        btScanner.startScan()
        batteryScanner.handler = this
        screenScanner.handler = this
    }

    /**
     * The shared controller is released first; the service is then asked to stop only when no
     * FourItemWidget exists, and stop itself also checks TwoItemWidget.
     */
    fun exitWork() {
        Log.e("AirPodsPowerTool-${Process.myTid()}", "work thread handle exit")
        getWidgetState().release()
        if (!FourItemWidget.hasWidgets(context))
            PowerWatcherService.stop(context)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // This check runs for every message; on a non-zero flag the return below also skips the
        // repost of WHAT_REFRESH, which ends the refresh loop.
        if (PermissionFlags.getPermissionFlags(context) != 0) {
            Toast.makeText(context, context.getString(R.string.permission_exit), Toast.LENGTH_SHORT).show()
            exitWork()
            return
        }
        when (msg.what) {
            WHAT_CHECK_DEVICE -> {
                btScanner.startScan()
            }
            // device not scanned
            WHAT_UNSCANNED -> {
                Log.e("AirPodsPowerTool-${Process.myTid()}", "Device not scanned,service will stop")
                if (!FourItemWidget.hasWidgets(context)) {
                    exitWork()
                }
            }
            // bluetooth scan error
            WHAT_SCAN_ERROR -> {
                val errorCode = msg.arg1
                // A code of 0 is ignored. For example, arg1 = 3 shows the scan_error_exit text
                // followed by 3 and then ends the work.
                if (errorCode == 0) {
                    return
                }
                Toast.makeText(context, context.getString(R.string.scan_error_exit) + errorCode, Toast.LENGTH_SHORT)
                    .show()
                exitWork()
            }
            WHAT_STOP_DEVICE -> {
                if (btScanner.isScanning) {
                    btScanner.stopScan()
                    // The flag is cleared here as well, so a second WHAT_STOP_DEVICE only logs.
                    btScanner.isScanning = false
                } else {
                    Log.d("AirPodsPowerTool-${btScanner.tag}-${Process.myTid()}", "Scanner is not scanning")
                }
            }
            // notify all widget refresh
            WHAT_REFRESH -> {
                getWidgetState().apply {
                    // The controller's monitor is held for the whole rebuild, so needRefresh and
                    // the items are read and reset together.
                    synchronized(this) {
                        if (needRefresh) {
                            Log.d("AirPodsPowerTool-$tag-${Process.myTid()}", "Refresh view")
                            context.sendBroadcast(Intent().apply {
                                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                            })
                            // The list is rebuilt each refresh from the map values and sorted with
                            // ItemComparator.
                            getItemList().clear()
                            getItemMap().forEach {
                                getItemList().add(it.value)
                            }
                            Collections.sort(getItemList(), ItemComparator())
                            updateItems()
                            notifyItemsChanged()
                            // Flags are cleared only after updateItems and notifyItemsChanged have
                            // run, so those steps still see which items changed.
                            getItemMap().forEach {
                                it.value.changed = false
                            }
                            // Later ticks skip the rebuild until needRefresh is set to true again.
                            needRefresh = false
                        }
                    }
                }
                // This is reposted whether or not a rebuild happened, so a refresh check runs
                // about once a second.
                sendEmptyMessageDelayed(WHAT_REFRESH, 1000L)
            }
            WHAT_PROCESS_AIRPODS_DATA -> {
                val data = msg.obj
                // Dispatch is on the runtime type of msg.obj; any other type is dropped without
                // processing or logging.
                when (data) {
                    is AirPodsState -> {
                        if (!::apProcessor.isInitialized) {
                            apProcessor = AirPodsProcessor(context, getWidgetState())
                        }
                        apProcessor.updateData(data)
                        Log.d("AirPodsPowerTool-$tag-${Process.myTid()}", data.toString())
                    }
                    is HeadsetState -> {
                        if (!::hsProcessor.isInitialized) {
                            hsProcessor = ChargeProcessor(context, getWidgetState())
                        }
                        hsProcessor.updateData(data)
                        Log.d("AirPodsPowerTool-$tag-${Process.myTid()}", data.toString())
                    }
                }
            }
            WHAT_PROCESS_PHONE_DATA -> {
                if (!::pbProcessor.isInitialized) {
                    pbProcessor = CaseProcessor(context, getWidgetState())
                }
                // msg.obj must be a PhoneState; anything else throws ClassCastException here.
                val data = msg.obj as PhoneState
                pbProcessor.updateData(data)
                Log.d("AirPodsPowerTool-$tag-${Process.myTid()}", data.toString())
            }
        }
    }
}
