/*
 * Stream helpers for the hauler toolbox.
 */
package ch.nth.networking.hauler.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Transformer {

    /**
     * Reads the stream to its end as UTF-8 text.
     */
    public static String streamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes are collected first and decoded once at the end, so a UTF-8 character split across
        // two 4096-byte reads still decodes correctly.
        byte[] buffer = new byte[4096];
        int read;
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
