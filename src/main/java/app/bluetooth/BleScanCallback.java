/*
 * Filters BLE scan results down to Apple manufacturer data of exactly 27 bytes and keeps them in a
 * list shared on the BtScanner. From that list it picks the strongest signal and passes its record
 * to BtScanner.parseScanRecord. A non-empty string is parsed into an AirPodsState and sent to the
 * scanner's handler after any queued scan-error message is cleared. Batch results go through the
 * same single-result path.
 */
package app.bluetooth;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import app.controller.WorkHandler;
import app.model.AirPodsState;

/**
 * Keeps the last 10 seconds of Apple advertisements in manager.scanResults and posts the parsed
 * state of the strongest one as WHAT_PROCESS_AIRPODS_DATA.
 */
public final class BleScanCallback extends ScanCallback {

    public final BtScanner manager;

    public BleScanCallback(BtScanner manager) {
        super();
        this.manager = manager;
    }

    /**
     * A failure is posted as WHAT_SCAN_ERROR with the error code in arg1. A later successful parse
     * removes it from the queue.
     */
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        Handler handler = this.manager.handler;
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = WorkHandler.WHAT_SCAN_ERROR;
            msg.arg1 = errorCode;
            handler.sendMessage(msg);
        }

        Log.e("AirPodsPowerTool-" + Process.myTid(), "Scan failed cause " + errorCode);
    }


    public void onScanResult(int callbackType, ScanResult result) {
        try {
            // Results that arrive while the scanner is not running are ignored before the shared
            // list is touched.
            if (!this.manager.running) {
                return;
            }

            byte[] data = null;
            if (result != null && result.getScanRecord() != null) {
                ScanRecord scanRecord = result.getScanRecord();
                if (scanRecord != null) {
                    // 76 (0x004C) is Apple's Bluetooth company identifier
                    data = scanRecord.getManufacturerSpecificData(76);
                }
            }

            // A missing record, a missing Apple entry or any other length stops here, so only
            // 27-byte Apple data enters the list.
            if (data == null || data.length != 27) {
                Log.e("AirPodsPowerTool-" + Process.myTid(), "Scan result illegal");
                return;
            }

            // Added before pruning, so it competes with the stored results for the strongest slot.
            this.manager.scanResults.add(result);
            Log.d("AirPodsPowerTool-" + this.manager.tag + "-" + Process.myTid(), result.getRssi() + "db");

            // Drop results older than 10 seconds and find the strongest remaining one
            ScanResult tempResult = null;

            for (int i = 0; i < manager.scanResults.size(); i++) {
                if (SystemClock.elapsedRealtimeNanos() - manager.scanResults.get(i).getTimestampNanos() > 10_000_000_000L) {
                    // Decrementing i after remove keeps the next element, which shifted into slot
                    // i, from being skipped.
                    manager.scanResults.remove(i--);
                    continue;
                }
                if (tempResult != null) {
                    // Strict less-than keeps the earlier entry on an RSSI tie, e.g. two results at
                    // -50 leave the first one chosen.
                    if (tempResult.getRssi() < manager.scanResults.get(i).getRssi()) {
                        tempResult = manager.scanResults.get(i);
                    }
                } else {
                    tempResult = manager.scanResults.get(i);
                }
            }
            // If the strongest result is the same device as the one just received, the newer
            // result is kept; otherwise the strongest replaces it, and a null best leaves result
            // null.
            if (tempResult == null || !tempResult.getDevice().getAddress().equals(result.getDevice().getAddress())) {
                result = tempResult;
            }
            // Signals weaker than -60 dBm are dropped, so -70 returns here while -55 goes on; a
            // null result passes and yields null data.
            if (result != null && result.getRssi() < -60) {
                return;
            }

            data = result != null ? (result.getScanRecord() != null ? result.getScanRecord().getManufacturerSpecificData(76) : null) : null;
            String s = BtScanner.parseScanRecord(this.manager, data);
            if (s != null && !TextUtils.isEmpty(s)) {
                Log.d("AirPodsPowerTool-" + this.manager.tag + "-" + Process.myTid(), s);

                Handler handler = this.manager.handler;
                if (handler != null) {
                    // Removing queued WHAT_SCAN_ERROR messages keeps an earlier failure that the
                    // handler has not yet processed from being delivered after this success.
                    handler.removeMessages(WorkHandler.WHAT_SCAN_ERROR);
                }

                handler = this.manager.handler;
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = WorkHandler.WHAT_PROCESS_AIRPODS_DATA;
                    AirPodsState airPods = new AirPodsState();
                    airPods.parse(s);
                    message.obj = airPods;
                    handler.sendMessage(message);
                }
            }
        } catch (Throwable e) {
            // Any exception, including one from parsing s, is printed and this result is
            // discarded.
            e.printStackTrace();
        }
    }


    public void onBatchScanResults(List<ScanResult> results) {
        if (results != null) {
            Iterator iterator = results.iterator();

            while (iterator.hasNext()) {
                ScanResult result = (ScanResult) iterator.next();
                // Each batch entry is handled as a single result with callbackType -1.
                onScanResult(-1, result);
            }
        }

        super.onBatchScanResults(results);
    }

}
