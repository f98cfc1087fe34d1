package ch.nth.networking.hauler;

import java.io.InputStream;

/**
 * Turns a response stream into data; returning null counts as a failed request.
 */
public interface Parser<T> {
    /**
     * A null return leaves the result without data, so its isSuccess is false.
     */
    T parse(InputStream stream) throws Exception;
}
