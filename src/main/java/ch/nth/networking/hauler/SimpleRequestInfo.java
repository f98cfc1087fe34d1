package ch.nth.networking.hauler;

/**
 * Request info of an attempt that isn't an HTTP call, named by its source.
 */
public class SimpleRequestInfo extends RequestInfo {
    private final String mSource;

    public SimpleRequestInfo(String source, Exception error) {
        super(error);
        // The source names the kind of attempt, as "cache" does for CacheRequest.
        mSource = source;
    }

    @Override
    public String toString() {
        return "SimpleRequestInfo{source=" + mSource + ", error=" + getError() + '}';
    }
}
