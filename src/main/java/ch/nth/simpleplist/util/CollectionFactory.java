package ch.nth.simpleplist.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CollectionFactory {

    /**
     * A new, empty collection fitting the field's declared type: that type itself when it can
     * be instantiated, else a list for List or Collection and a set for Set.
     */
    public static Collection getInstance(Field field) throws Exception {
        Class type = field.getType();
        // Checked first, so a concrete declared type keeps its own class; interfaces fall through.
        if (TypeUtils.isInstantiable(type)) {
            return (Collection) TypeUtils.getInstance(type);
        }
        if (Set.class.isAssignableFrom(type)) {
            return new HashSet();
        }
        // Every other type that can't be instantiated, List and Collection included, gets an
        // ArrayList.
        return new ArrayList();
    }
}
