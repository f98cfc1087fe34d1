package ch.nth.android.simpleplist.debug;

/**
 * A debug message and the time it was made.
 */
public class LogEntry {
    private final String message;
    private final long timestamp;

    public LogEntry(String message) {
        this.message = message;
        // The time is taken once, at construction, as wall-clock milliseconds since the epoch.
        this.timestamp = System.currentTimeMillis();
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
