package ch.nth.networking.hauler;

/**
 * What one attempt of a request reports: the error it ended with, or null.
 */
public class RequestInfo {
    private final Exception mError;

    public RequestInfo(Exception error) {
        mError = error;
    }

    public Exception getError() {
        return mError;
    }

    @Override
    public String toString() {
        // getSimpleName names the runtime subclass, so subclasses without their own toString still
        // show their type.
        return getClass().getSimpleName() + "{error=" + mError + '}';
    }
}
