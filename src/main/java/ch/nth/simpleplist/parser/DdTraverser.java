/*
 * Builds Java objects from a plist by reflection: read instantiates the requested class, then scan
 * walks the declared fields of that class and each superclass and hands each Property, Dictionary
 * or Array annotation to the matching process method. Values come through one DdProvider, which
 * caches resolved sub-dictionaries by Path. Dictionary fields are filled by recursing into scan
 * with a nested path, and arrays of dictionaries by a fresh traverser per element. Failures on
 * fields marked required propagate as PlistParseException with path and annotation prepended;
 * other failures are printed to standard output and parsing continues.
 */
package ch.nth.simpleplist.parser;

import ch.nth.simpleplist.annotation.Array;
import ch.nth.simpleplist.annotation.Dictionary;
import ch.nth.simpleplist.annotation.Property;
import ch.nth.simpleplist.util.CollectionFactory;
import ch.nth.simpleplist.util.TypeUtils;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collection;

/**
 * This class traverses the plist with the help of annotations
 */
class DdTraverser implements Traverser<NSDictionary> {

    private final DdProvider mProvider;

    /**
     * @param dictionary the plist
     */
    DdTraverser(NSDictionary dictionary) {
        // Each traverser built this way gets its own provider, so nothing is cached across
        // separate plists.
        this(new DdProvider(dictionary));
    }

    DdTraverser(DdProvider provider) {
        mProvider = provider;
    }

    /**
     * {@inheritDoc}
     */
    public <T> T read(final Class<T> clazz) throws PlistParseException {
        return read(clazz, new Path(""));
    }

    /**
     * {@inheritDoc}
     */
    public <T> T read(final Class<T> clazz, Path path)
            throws PlistParseException {
        T result;
        try {
            // Any exception from instantiation is replaced by a PlistParseException naming the
            // class, without the original cause.
            result = clazz.cast(TypeUtils.getInstance(clazz));
        } catch (final Exception e) {
            throw new PlistParseException(
                    "Can't instantiate type - " + clazz.getCanonicalName());
        }

        // Fields are filled in place on the new instance; an exception from a required field
        // aborts the read and no partly filled object is returned.
        scan(clazz, result, path);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public void scan(final Class clazz, final Object result, Path path)
            throws PlistParseException {

        Class currentClazz = clazz;

        // Walks from the given class up through every superclass to Object, so subclass fields are
        // handled before inherited ones and private fields of superclasses are filled too.
        do {
            for (final Field field : currentClazz.getDeclaredFields()) {
                final Annotation[] annotations = field.getAnnotations();
                for (final Annotation annotation : annotations) {
                    scan(field, annotation, result, path);
                }
            }
            currentClazz = currentClazz.getSuperclass();
        } while(currentClazz != null);
    }

    /**
     * {@inheritDoc}
     */
    public void scan(final Field field, final Annotation annotation,
                     final Object result, Path path)
            throws PlistParseException {

        // Annotations of other types are ignored, so fields without one of these three are never
        // touched.
        if (annotation instanceof Property) {
            processProperty(field, (Property) annotation, result, path);
        } else if (annotation instanceof Dictionary) {
            processDictionary(field, (Dictionary) annotation, result, path);
        } else if (annotation instanceof Array) {
            processArray(field, (Array) annotation, result, path);
        }
    }

    public void processProperty(
            final Field field, final Property property, final Object result, Path path)
            throws PlistParseException {

        field
            .setAccessible(true);  // allows setting non-public fields

        try {
            // The field's declared type picks the reader; a field of any other type, such as long,
            // matches no branch and is left unchanged without an error.
            if (field.getType() == String.class) {
                field.set(result, mProvider.getString(property.name(), Path.rootForProperty(property, path)));
            } else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                field.set(result, mProvider.getBoolean(property.name(), Path.rootForProperty(property, path), property.stringCompatibility()));

            } else if (field.getType() == int.class || field.getType() == Integer.class) {
                field.set(result, mProvider.getInt(property.name(), Path.rootForProperty(property, path), property.stringCompatibility()));

            } else if (field.getType() == float.class || field.getType() == Float.class) {
                field.set(result, mProvider.getFloat(property.name(), Path.rootForProperty(property, path), property.stringCompatibility()));

            } else if (field.getType() == double.class || field.getType() == Double.class) {
                field.set(result, mProvider.getDouble(property.name(), Path.rootForProperty(property, path), property.stringCompatibility()));

            }
        } catch (final PlistParseException e) {
            // An optional property that is absent or of the wrong type is only logged, so the
            // field keeps whatever its constructor or initializer set.
            if(property.required()) {
                throw new PlistParseException("[Property] " + path + " " + property + " " + e.getMessage(), e);
            } else {
                System.out.println("Can't process property: " + property.name());
            }
        } catch (final IllegalArgumentException e) {
            // reflection failures leave the field unchanged
        } catch (IllegalAccessException e) {
            // reflection failures leave the field unchanged
        }
    }

    public void processDictionary(
            final Field field, final Dictionary dictionary, final Object result,
            Path path)
            throws PlistParseException {

        Object value = null;
        try {
            // This lookup only checks that the dictionary exists under its key; the returned
            // dictionary is discarded and the nested scan below resolves its own path.
            mProvider.getDictionary(dictionary.name(), path.withNewPathSegment(dictionary.path()));
            value = TypeUtils.getInstance(field.getType());
            field.setAccessible(true);
            // The new instance is stored on the field before its contents are read, so when an
            // optional nested dictionary fails to parse, the field still holds a partly filled
            // object.
            field.set(result, value);
        } catch (PlistParseException e) {
            if(dictionary.required()) {
                throw new PlistParseException("[Dictionary Missing] " + path + " " + dictionary + " " + e.getMessage(), e);
            } else {
                System.out.println("[Dictionary Missing] " + path + " " + dictionary + " "+e.getMessage());
            }
        } catch (Exception e) {
            // If instantiation fails, value stays null and the nested scan below is skipped.
            if(dictionary.required()) {
                throw new PlistParseException(
                        "Can't process dictionary: " + dictionary.name() +
                                ", info: " + e.getMessage(), e);
            } else {
                System.out.println(
                        "Can't process dictionary: " + dictionary.name() +
                                ", info: " + e.getMessage());
            }
        }

        if(value != null) {
            try {
                scan(field.getType(), value, Path.rootForDictionary(dictionary, path));
            } catch (PlistParseException e) {
                if (dictionary.required()) {
                    throw new PlistParseException("[Dictionary Parsing Error] " + path + " " + dictionary + " " + e.getMessage(), e);
                } else {
                    System.out.println("[Dictionary Parsing Error] " + path + " " + dictionary + " " + e.getMessage());
                }
            }
        }

    }

    public void processArray(final Field field, final Array array,
            final Object result, Path path) throws PlistParseException {

        field.setAccessible(true);

        try {
            // Existence check only: the array is fetched again below. For an optional missing
            // array the second fetch throws too and is reported under the parse-error branch,
            // leaving the field unchanged.
            mProvider.getArray(array.name(), Path.rootForProperty(array, path));
        } catch (PlistParseException e) {
            if(array.required()) {
                throw new PlistParseException("[Array Missing] " + path + " " + array + " " + e.getMessage(), e);
            } else {
                System.out.println("[Array Missing] " + path + " " + array + " " + e.getMessage());
            }
        }

        try {
            final Collection fieldContent = CollectionFactory.getInstance(field);

            final NSArray providerArray = mProvider.getArray(array.name(), Path.rootForProperty(array, path));


            // Elements are mapped to objects only when dictionary is set and a class other than
            // Object is named; otherwise every element goes through the raw branch below.
            if(array.dictionary() && array.clazz() != Object.class) {

                Class parserClass = array.clazz();

                for(int index = 0; index < providerArray.count(); index++) {
                    NSObject object = providerArray.objectAtIndex(index);

                    if(object instanceof NSDictionary) {
                        NSDictionary dictionary = (NSDictionary) object;
                        // Each element is read by a fresh traverser rooted at that element's
                        // dictionary, with its own provider and cache.
                        Traverser traverser = new DdTraverser(dictionary);
                        fieldContent.add(traverser.read(parserClass, new Path("")));
                    } else {
                        // One non-dictionary element aborts the whole array; since the field is
                        // set only after the loop, it keeps its earlier value.
                        throw new PlistParseException(
                                "Array element: " + array.name() + " is not a dictionary!");
                    }
                }

            } else {

                for(int index = 0; index < providerArray.count(); index++) {
                    NSObject object = providerArray.objectAtIndex(index);
                    // toJavaObject converts each plist element to its plain Java counterpart, such
                    // as a String for a plist string.
                    fieldContent.add(object.toJavaObject());
                }

            }

            field.set(result, fieldContent);

        } catch (PlistParseException e) {
            if(array.required()) {
                throw new PlistParseException("[Array Parse Error] " + path + " " + array + " " + e.getMessage(), e);
            } else {
                System.out.println("[Array Parse Error] " + path + " " + array + " " + e.getMessage());
            }
        } catch (final Exception e) {

            // Unlike the branch above, this rethrow drops the original exception as cause and
            // keeps only its message.
            if(array.required()) {
                throw new PlistParseException(
                        "Can't process array: " + array.name() + " ; info: " +
                                e
                                        .getMessage());
            } else {
                System.out.println(
                        "Can't process array: " + array.name() + " ; info: " +
                                e
                                        .getMessage());
            }
        }
    }
}
