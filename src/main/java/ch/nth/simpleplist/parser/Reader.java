package ch.nth.simpleplist.parser;

import java.io.InputStream;

/**
 * Reads a plist into an instance of an annotated class.
 */
public interface Reader {

    <T> T read(Class<T> clazz, String plist) throws PlistParseException;

    <T> T read(Class<T> clazz, InputStream plist) throws PlistParseException;
}
