/*
 * Serves a request from the shared disk cache instead of the network. execute asks HurlCache for
 * its DiskCache and has it parse what is stored for the URL. The result carries one "cache"
 * request info, and any exception is logged and recorded there rather than thrown.
 */
package ch.nth.networking.hauler;

/**
 * Reads what HurlRequest cached for a URL.
 */
public class CacheRequest extends Request {
    private final String mUrl;

    private CacheRequest(String url) {
        mUrl = url;
    }

    public static CacheRequest create(String url) {
        return new CacheRequest(url);
    }

    @Override
    public <T> Result<T> execute(Parser<T> parser) {
        Result<T> result = new Result<>();
        Exception error = null;
        try {
            DiskCache cache = HurlCache.get();
            // With no usable cache directory this fails like any other error: the result gets no
            // data and its info holds this exception.
            if (cache == null) {
                throw new IllegalStateException("no disk cache available");
            }
            result.setData(cache.get(mUrl, parser));
        } catch (Exception e) {
            error = e;
            HaulerLog.exception(e, "[%s] cache failed", getPrintableMarker());
        }
        result.addRequestInfo(new SimpleRequestInfo("cache", error));
        return result;
    }
}
