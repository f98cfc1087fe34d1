/*
 * Checked exception for FCM registration problems; the no-argument form supplies a default
 * message.
 */
package ch.nth.android.fcm.exceptions;

/**
 * An exception with FCM registration
 */
public class RegistrationException extends Exception {

    public RegistrationException() {
        super("FCM not registered or token changed");
    }

    public RegistrationException(String msg) {
        super(msg);
    }
}
