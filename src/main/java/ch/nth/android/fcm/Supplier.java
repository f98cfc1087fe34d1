/*
 * Single-method producer; the call classes here return CallResult through get.
 */
package ch.nth.android.fcm;

interface Supplier<T> {

    T get();

}
