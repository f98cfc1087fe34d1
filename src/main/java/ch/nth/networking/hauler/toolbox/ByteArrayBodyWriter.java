/*
 * Body writer for a fixed byte array: the whole array goes out in one write, followed by a flush.
 */
package ch.nth.networking.hauler.toolbox;

import ch.nth.networking.hauler.BodyWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the given bytes as the body, then flushes.
 */
public class ByteArrayBodyWriter implements BodyWriter {
    private final byte[] mBody;

    public ByteArrayBodyWriter(byte[] body) {
        // The array is kept by reference, so changing it afterwards changes the body sent.
        mBody = body;
    }

    @Override
    public void writeBody(OutputStream outputStream) throws IOException {
        outputStream.write(mBody);
        outputStream.flush();
    }
}
