/*
 * Collects timestamped log entries in memory and writes them to the Android debug log, each
 * stamped with the time elapsed since this debugger was created.
 */
package ch.nth.android.simpleplist.debug;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Debugger {
    private static final String TAG = "Debugger";

    private long startTime;
    private List<LogEntry> messageLog;

    public Debugger() {
        startTime = System.currentTimeMillis();
        messageLog = new ArrayList<LogEntry>();
    }

    public void addEntry(LogEntry entry) {
        messageLog.add(entry);
    }

    public void clearAllMessages() {
        messageLog.clear();
    }

    public void printAllMessages() {
        for(LogEntry entry : messageLog) {
            // Elapsed time is the entry's timestamp minus startTime, padded on the left to 10
            // characters, so 1042 minus 1000 gives "   42ms - ".
            Log.d(TAG, padLeft(entry.getTimestamp() - startTime + "ms - ", 10) + entry.getMessage());
        }
    }

    public static String padLeft(String s, int n) {
        return String.format("%1$"+n+"s", s);
    }
}
