package ch.nth.simpleplist.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field to a nested plist dictionary, whose own annotated fields are read from it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Dictionary {
    /**
     * Key of the nested dictionary; path names the dictionaries to pass through before it.
     */
    String name();

    boolean required() default true;

    String path() default "";
}
