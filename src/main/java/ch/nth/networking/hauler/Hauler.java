package ch.nth.networking.hauler;

import android.os.AsyncTask;
import android.util.SparseBooleanArray;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This handles both managing/executing requests as well as asynchronously executing them.
 */
public class Hauler {

    /**
     * Markers that were cancelled before their task finished. Each entry is removed once its
     * result is delivered or dropped.
     */
    private static final SparseBooleanArray sCancelTracker = new SparseBooleanArray();
    /**
     * Used to generate unique markers for each request
     */
    private static final AtomicInteger sCounter = new AtomicInteger();

    /**
     * Executes an series of requests. The first successful request will end the call and the result
     * will be returned.
     *
     * @param parser   the parser used to process the returned data
     * @param requests the requests to process
     * @param <T>      type to return
     *
     * @return result of contains the result of the last processed request. If an request was
     * successful, then that result will be returned. Otherwise, an unsuccessful result
     * will be returned with a concatenation of all the request info from all the requests.
     * if an empty array is provided, an unsuccessful result will be returned.
     */
    public static <T> Result<T> get(Parser<T> parser, Request... requests) {
        // Collects request info from every attempt, so a failure reports what all requests tried.
        Result<T> combinedResult = new Result<>();

        if (requests == null || requests.length == 0) {
            combinedResult.addRequestInfo(new SimpleRequestInfo("Hauler", new IllegalArgumentException("no requests provided")));
            return combinedResult;
        }

        //go serially through requests. Return when one is successful.
        //if no request is successful, return a combined failed result
        for (Request request : requests) {
            Result<T> result = request.execute(parser);

            // Injected even on success, but a success returns that request's own result, not the
            // combined one.
            combinedResult.inject(result);
            if (result != null && result.isSuccess()) {
                return result;
            }
        }
        return combinedResult;
    }

    /**
     * Like {@link #get(Parser, Request...)} but processed in a background thread instead.
     * When the background request is finished, the listener is called with the result.
     *
     * @param listener callback for after request has completed. Will be called if the request was
     *                 not cancelled and the listener is not null.
     * @param parser   the parser used to process the returned data
     * @param requests the requests to process
     * @param <T>      type to return
     *
     * @return the marker identifying the request (used for cancellations)
     */
    public static <T> int request(final Listener<T> listener, final Parser<T> parser,
                                  final Request... requests) {
        // The counter starts at 1, so 0 never appears as a marker; Request shows 0 as "-".
        final int marker = sCounter.incrementAndGet();

        if (requests != null) {
            for (Request request : requests) {
                // Every request in the batch shares one marker, so a single cancel covers the
                // whole batch.
                request.setMarker(marker);
            }
        }

        // Runs on the thread pool so that several batches can run in parallel instead of queuing
        // one after another.
        new AsyncTask<Void, Void, Result<T>>() {
            @Override
            protected Result<T> doInBackground(Void... params) {
                return Hauler.get(parser, requests);
            }

            @Override
            protected void onPostExecute(Result<T> result) {
                // Runs on the main thread, where cancel() is also expected to be called, so the
                // tracker is read without locking.
                if (!sCancelTracker.get(marker)) {
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
                sCancelTracker.delete(marker);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return marker;
    }

    /**
     * Cancels a request based off its marker (or identifier). The result of the request will
     * discarded and not delivered to the request's listener.
     *
     * @param marker request's marker
     */
    public static void cancel(int marker) {
        // Only stops delivery to the listener; the network work already under way keeps running.
        sCancelTracker.put(marker, true);
    }
}
