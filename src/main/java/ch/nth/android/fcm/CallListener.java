/*
 * Callback that receives one result value of type T through onResult.
 */
package ch.nth.android.fcm;

public interface CallListener<T> {
    void onResult(T result);
}
