package ch.nth.networking.hauler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a request body. The stream is not flushed by the request, so the writer flushes it.
 */
public interface BodyWriter {
    /**
     * Implementations flush before returning, because the request never flushes the stream itself.
     */
    void writeBody(OutputStream outputStream) throws IOException;
}
