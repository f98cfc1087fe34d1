package ch.nth.simpleplist.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field to a plist value by key, optionally below a path of dictionaries.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {
    String name();

    /**
     * Defaults to true; set it false for keys the plist may leave out.
     */
    boolean required() default true;

    /**
     * Empty by default, meaning no dictionaries above the key.
     */
    String path() default "";

    /**
     * Also accepts the value written as a string, e.g. "42" for an int.
     */
    boolean stringCompatibility() default false;
}
