/*
 * Marker type implemented by action parameter objects such as ChangeLanguageParams; it declares no
 * members.
 */
package ch.nth.android.fcm;

public interface FcmActionParams {
}
