package ch.nth.networking.hauler;

/**
 * Receives the result of Hauler.request on the main thread.
 */
public interface Listener<T> {
    /**
     * Called on the main thread, so it may touch views directly.
     */
    void onResult(Result<T> result);
}
