package ch.nth.simpleplist.parser;

import ch.nth.simpleplist.annotation.Array;
import ch.nth.simpleplist.annotation.Dictionary;
import ch.nth.simpleplist.annotation.Property;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * Declares a reflection-driven reader that fills an object of a given class from plist data. The
 * read methods take a class and optionally a starting Path. scan works at class level and per
 * field, and separate methods handle fields annotated with Property, Dictionary or Array. The
 * output object and current Path are passed down through every call.
 */
interface Traverser<T> {

    <U> U read(Class<U> clazz, Path rootPath) throws PlistParseException;

    <U> U read(Class<U> clazz) throws PlistParseException;

    void scan(Class clazz, Object outputObject, Path rootPath) throws PlistParseException;

    void scan(Field field, Annotation currentAnnotation, Object outputObject, Path rootPath) throws PlistParseException;

    void processProperty(Field field, Property propertyAnnotation, Object outputObject, Path rootPath) throws PlistParseException;

    void processDictionary(Field field, Dictionary dictionary, Object outputObject, Path rootPath) throws PlistParseException;

    void processArray(Field field, Array array, Object outputObject, Path path) throws PlistParseException;
}
