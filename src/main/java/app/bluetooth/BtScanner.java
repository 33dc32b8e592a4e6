/*
 * Controls the phone's Bluetooth LE scan and the broadcasts about device links, device battery and
 * the adapter's state. startScan and stopScan always pass the same BleScanCallback, so a stop
 * matches the scan it ends. The receiver given to the superclass is likewise one fixed
 * BluetoothStateReceiver. The flags enabled, running and connected are plain public fields, read
 * and written without locking. When no scanner can be had, startScan reports it through the
 * superclass's handler instead of scanning.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import app.controller.WorkHandler;

/**
 * Runs the Bluetooth LE scan whose results BleScanCallback keeps, and registers the
 * BluetoothStateReceiver that follows links and the adapter's state.
 */
public final class BtScanner extends ReceiverRegistrar {

    public final String tag = "BtScanner";
    public final List<ScanResult> scanResults = new ArrayList<>();
    /** A scan is wanted, so Bluetooth turning on starts it again. */
    public boolean enabled;
    /** The scan is running. Kotlin callers see it as isScanning. */
    public boolean running;
    public boolean connected;
    private final BluetoothStateReceiver receiver = new BluetoothStateReceiver(this);
    private final BleScanCallback scanCallback = new BleScanCallback(this);

    public BtScanner(Context ctx) {
        super(ctx);
    }

    public IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    public BroadcastReceiver createReceiver() {
        return receiver;
    }

    /** Null when the phone has no Bluetooth. */
    public BluetoothAdapter getAdapter() {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        return manager != null ? manager.getAdapter() : null;
    }

    public boolean isScanning() {
        return running;
    }

    public void setScanning(boolean scanning) {
        running = scanning;
    }

    /**
     * Posts WHAT_UNSCANNED when Bluetooth is missing or off. A second start while scanning does
     * nothing, since the system would fail it with SCAN_FAILED_ALREADY_STARTED.
     */
    public void startScan() {
        // Set before any check, so the wish for a scan is recorded even when Bluetooth is off now.
        enabled = true;
        BluetoothAdapter adapter = getAdapter();
        // getBluetoothLeScanner gives null while Bluetooth is off, and checking isEnabled first
        // sends an off adapter down the same path.
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            // With no handler set, nothing is reported and the call simply returns.
            if (handler != null) {
                handler.sendEmptyMessage(WorkHandler.WHAT_UNSCANNED);
            }
            return;
        }
        if (running) {
            return;
        }
        scanner.startScan(scanCallback);
        running = true;
    }

    public void stopScan() {
        BluetoothAdapter adapter = getAdapter();
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        // Cleared even when no scanner was found, so a later startScan is not stopped by a stale
        // running flag; enabled is left as it was.
        running = false;
    }

    /** The payload as upper-case hex, two digits a byte, as AirPodsState.parse reads it. */
    public static String parseScanRecord(BtScanner scanner, byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Formatter treats a negative Byte as unsigned, so (byte) 0xFF gives FF rather than a
            // sign, and {0x07, 0x19} becomes 0719.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    public static void setConnected(BtScanner scanner, boolean connected) {
        scanner.connected = connected;
    }
}
