package ch.nth.networking.hauler;

/**
 * Request info of an HttpURLConnection call: the response code (0 when none came) and, when
 * asked for, the body of an error response.
 */
public class HurlRequestInfo extends RequestInfo {
    private final int mResponseCode;
    private final String mErrorResponse;

    public HurlRequestInfo(Exception error, int responseCode, String errorResponse) {
        super(error);
        // A response code of 0 means no response arrived.
        mResponseCode = responseCode;
        mErrorResponse = errorResponse;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getErrorResponse() {
        return mErrorResponse;
    }
}
