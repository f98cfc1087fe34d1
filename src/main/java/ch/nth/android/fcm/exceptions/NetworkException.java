package ch.nth.android.fcm.exceptions;

/**
 * An exception in network communication
 */
public class NetworkException extends Exception {
}
