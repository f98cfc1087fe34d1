/*
 * Parses through Transformer.streamToString; an empty body gives an empty string, which is
 * non-null and so counts as success.
 */
package ch.nth.networking.hauler.toolbox;

import ch.nth.networking.hauler.Parser;

import java.io.InputStream;

/**
 * Parses the response as UTF-8 text.
 */
public class StringParser implements Parser<String> {
    @Override
    public String parse(InputStream stream) throws Exception {
        return Transformer.streamToString(stream);
    }
}
