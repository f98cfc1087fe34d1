/*
 * Parses plist text or a stream with dd-plist's PropertyListParser and hands the root NSObject to
 * the private overload. That overload accepts only a dictionary root and passes it to a new
 * DdTraverser for each read. The String overload only encodes and delegates, so both public entry
 * points share one error path.
 */
package ch.nth.simpleplist.parser;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reader on dd-plist: XML, binary and ASCII plists are parsed, then the root dictionary fills
 * the class through DdTraverser.
 */
public class DdReader implements Reader {

    @Override
    public <T> T read(Class<T> clazz, String plist) throws PlistParseException {
        // UTF-8 bytes are what PropertyListParser sees, so non-ASCII keys and values in the text
        // survive the trip to the stream overload.
        return read(clazz, new ByteArrayInputStream(plist.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public <T> T read(Class<T> clazz, InputStream plist) throws PlistParseException {
        try {
            return read(clazz, PropertyListParser.parse(plist));
        } catch (PlistParseException e) {
            // Rethrown as is, so the root check's own message does not get the parse prefix added
            // below.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as malformed input or a stream error, is wrapped with its
            // cause kept.
            throw new PlistParseException("Can't parse plist: " + e.getMessage(), e);
        }
    }

    private <T> T read(Class<T> clazz, NSObject root) throws PlistParseException {
        if (!(root instanceof NSDictionary)) {
            throw new PlistParseException("Plist root is not a dictionary");
        }
        return new DdTraverser((NSDictionary) root).read(clazz);
    }
}
