package ch.nth.networking.hauler.toolbox;

import java.nio.charset.StandardCharsets;

/**
 * Writes a string body as UTF-8.
 */
public class StringBodyWriter extends ByteArrayBodyWriter {
    public StringBodyWriter(String body) {
        // The charset is fixed to UTF-8, so the body never depends on the platform default
        // charset.
        super(body.getBytes(StandardCharsets.UTF_8));
    }
}
