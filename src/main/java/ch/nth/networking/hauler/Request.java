package ch.nth.networking.hauler;

/**
 * Abstract class outlining what all requests should do
 */
public abstract class Request {

    private int mMarker;

    /**
     * @return the request's associated marker used to cancel the request
     */
    public int getMarker() {
        return mMarker;
    }

    /**
     * @return a printable marker to needed to be concat with Strings
     */
    String getPrintableMarker() {
        // 0 means no marker was assigned, which happens when the request was run directly and not
        // through Hauler.request.
        return mMarker == 0 ? "-" : String.valueOf(mMarker);
    }

    /**
     * Sets the marker used to identify this request (primarily used for canceling the the request
     * and logging). The marker should be unique for each request, HOWEVER if you're adding
     * multiple request to run synchronously, they will all have the same marker.
     *
     * @param marker the marker
     */
    void setMarker(int marker) {
        mMarker = marker;
    }

    /**
     * Execute the request (i.e. networking, etc)
     *
     * @param parser parser used to process the result of the execution
     * @param <T>    return type
     *
     * @return result (never null)
     */
    public abstract <T> Result<T> execute(Parser<T> parser);
}
