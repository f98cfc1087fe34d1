package ch.nth.simpleplist.parser;

/**
 * Thrown when a plist can't be parsed or doesn't fit the class it is read into.
 */
public class PlistParseException extends Exception {

    public PlistParseException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, as DdReader does when it wraps a parser error.
     */
    public PlistParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
