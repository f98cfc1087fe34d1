/*
 * Declares the readers a plist backend must offer over a dictionary type T and an array type S,
 * each taking a key and the dictionary to search and signalling missing or mistyped values with
 * PlistParseException. Every scalar type comes as a generic reader plus strict and text-based
 * variants.
 */
package ch.nth.simpleplist.parser;

/**
 * Basic plist parser functionality
 */
interface Parser<T, S> {

    // String

    public String getStringProperty(String key, T root)
            throws PlistParseException;

    // Dictionary

    public T getDictionary(String key, T root)
            throws PlistParseException;

    // Number

    public int getGenericIntegerProperty(String key, T root)
            throws PlistParseException;

    /**
     * In DdParser, the strict form accepts only a value stored as a native integer.
     */
    public int getIntegerProperty(String key, T root)
            throws PlistParseException;

    /**
     * In DdParser, the text form parses the value's string representation, so a stored "12"
     * qualifies.
     */
    public int getStringAsIntegerProperty(String key, T root)
            throws PlistParseException;

    // Boolean

    public boolean getGenericBooleanProperty(String key, T root)
            throws PlistParseException;

    public boolean getBooleanProperty(String key, T root)
            throws PlistParseException;

    public boolean getStringAsBooleanProperty(String key, T root)
            throws PlistParseException;

    // Float

    public float getGenericFloatProperty(String key, T root)
            throws PlistParseException;

    public float getFloatProperty(String key, T root)
            throws PlistParseException;

    public float getStringAsFloatProperty(String key, T root)
            throws PlistParseException;

    // Double

    public double getGenericDoubleProperty(String key, T root)
            throws PlistParseException;

    public double getDoubleProperty(String key, T root)
            throws PlistParseException;

    public double getStringAsDoubleProperty(String key, T root)
            throws PlistParseException;


    // Array

    public S getArray(String key, T root)
            throws PlistParseException;

}
